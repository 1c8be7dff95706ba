/*
 * Runs a pop-up menu. onFinishInflate finds the plus image, the menu wrapper and the shrink
 * background, loads the two rotation animations, then calls toggleMenu once; because expanded
 * starts false, that first call opens the menu. Each toggle animates the wrapper through
 * MenuAnimator with SHOW or HIDE for the screen size, rotates the plus image, and flips expanded.
 * Clicking a menu child plays a scale-out on it and reports the child's index to the
 * CloseCallback, if one is set.
 */
package com.pelnotra.icodestar.zandouji.excellent.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.widget.RelativeLayout;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.excellent.util.ScreenUtils;

public class ExcellentMenuPupView extends RelativeLayout {

	/**
	 * 加号控件
	 */
	View plusImage;
	CloseCallback closeCallback;

	/**
	 * 展开的菜单
	 */
	private ViewGroup menusWrapper;

	/**
	 * 收回菜单的按钮的背景
	 */
	private View shrinkView;

	/**
	 * 顺时针旋转
	 */
	private Animation rotateClockwise;

	/**
	 * 逆时针旋转
	 */
	private Animation rotateAnticlockwise;

	/**
	 * 按钮按下展开的状态
	 */
	private boolean expanded;

	/**
	 * 控制动画的handler
	 */
	private Handler handler = new MenuHandler(this);

	/**
	 * 菜单图标
	 */
	private int[] icons = {
			R.drawable.cast_btn_q_nor, R.drawable.cast_btn_a_nor,
			R.drawable.cast_btn_d_nor, R.drawable.cast_btn_s_nor };

	public ExcellentMenuPupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExcellentMenuPupView(Context context) {
		super(context);
	}

	public ExcellentMenuPupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		toggleMenu();
	}

	private void initViews() {
		plusImage = findViewById(R.id.imageview_plus);
		menusWrapper = (ViewGroup) findViewById(R.id.menus_wrapper);
		shrinkView = findViewById(R.id.relativelayout_shrink);

		rotateClockwise = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_clockwise);
		rotateAnticlockwise = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anticlockwise);
		shrinkView.setOnClickListener(new ShrinkClickListener(this));

		// Index i is the child's position in menusWrapper, and it is the value onMenuSelected
		// receives.
		for (int i = 0; i < menusWrapper.getChildCount(); i++) {
			menusWrapper.getChildAt(i).setOnClickListener(new MenuItemClickListener(null, i));
		}
	}

	/**
	 * 展开或者收回菜单
	 */
	public void toggleMenu() {
		int[] size = ScreenUtils.getScreenSize(getContext());
		if (!expanded) {
			MenuAnimator.animate(menusWrapper, ToggleAnimation.AnimMode.SHOW, size);
			plusImage.startAnimation(rotateClockwise);
		} else {
			MenuAnimator.animate(menusWrapper, ToggleAnimation.AnimMode.HIDE, size);
			plusImage.startAnimation(rotateAnticlockwise);
			// When closing, message 1001 goes to the handler after the anticlockwise rotation's
			// duration, but never sooner than 300 ms; a 200 ms rotation still waits 300 ms.
			final int delay = Math.max(300, (int) rotateAnticlockwise.getDuration());
			handler.sendEmptyMessageDelayed(1001, delay);
		}
		expanded = !expanded;
	}

	/**
	 * 播放按钮点击动画
	 */
	private void playClickAnimation(View v) {
		// Marks the menu as expanded so the next toggleMenu takes the closing branch.
		expanded = true;
		final Animation shrinkAnimation = new ShrinkAnimation(300);
		final ScaleOutAnimation scaleOutAnimation = new ScaleOutAnimation(300);
		shrinkAnimation.setInterpolator(new AnticipateInterpolator(2));
		shrinkAnimation.setAnimationListener(new ShrinkAnimationListener(this));
		v.startAnimation(scaleOutAnimation);
	}

	/**
	 * With no callback set, a menu click only plays its animation.
	 */
	public void setCloseCallback(CloseCallback callback) {
		this.closeCallback = callback;
	}

	/**
	 * 按钮点击事件
	 */
	private class MenuItemClickListener implements OnClickListener {
		private final Class<?> clazz;
		private int index;

		private MenuItemClickListener(Class<?> clazz, int index) {
			this.clazz = clazz;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			playClickAnimation(v);
			if (closeCallback != null)
				closeCallback.onMenuSelected(index);
		}
	}

	public interface CloseCallback {
		public void onMenuSelected(int index);
	}
}
