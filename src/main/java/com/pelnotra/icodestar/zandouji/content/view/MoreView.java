/*
 * Shows a "more" button as a LinearLayout and, once inflated, builds a full-width PopupWindow
 * around an inflated MoreShowView whose touches go to MoreViewTouchListener. xUtils binds the
 * TextView and click handler. A click plays a short scale pulse. onData stores a ContentBean as
 * the popup content's tag. setWindowAlpha dims the host Activity, and the popup's dismiss listener
 * restores full alpha. refreshSkin picks a day or night icon from App.skin and asks the popup view
 * to retheme.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MoreView extends LinearLayout implements OnSetDataListener  {
	
	private static final String TAG="MoreView";
	@ViewInject(R.id.content_more_tv) private TextView moreTextView;
	PopupWindow popupWindow;
	MoreShowView lineView;
	/**
	 * Set by every constructor and used by refreshSkin for the dp-to-pixel conversion.
	 */
	private Context context;
	
	public MoreView(Context context) {
		super(context);
		this.context=context;
	}

	public MoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public MoreView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must run before anything touches moreTextView, since it fills the @ViewInject field and
		// wires the @OnClick method.
		ViewUtils.inject(this, this);
		
		// On first inflation popupWindow is null, so this creates it; a newly built popup has not
		// been shown, so the isShowing check below does not dim.
		getPopupWindow();
		if (popupWindow.isShowing()) {
			setWindowAlpha(0.4f);
		}
	}
	
	/**
	 * Dismissing an existing popup also fires ResetAlphaOnDismissListener, which brings the window
	 * alpha back to 1.0.
	 */
	private void getPopupWindow() {
		// 如果popWindow不为空，就关闭它
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopupWindow();
		}
	}
	
	/**
	 * 如果popWindow为空，就初始化它.
	 */
	@SuppressLint("NewApi") private void initPopupWindow() {
		// Inflated with a null root, so the layout's root element must be a MoreShowView or this
		// cast throws.
		lineView = (MoreShowView) inflate(getContext(), R.layout.content_more_show_view, null);
		// Passing true makes the popup focusable, so it takes key and touch input while shown.
		popupWindow = new PopupWindow(lineView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		// Zero-alpha color gives the popup an invisible background so only lineView's own drawing
		// shows.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOnDismissListener(new ResetAlphaOnDismissListener());
		
		lineView.setOnTouchListener(new MoreViewTouchListener(this));
	}
	
	public void setWindowAlpha(float alpha) {
		// Requires the view's context to be an Activity, otherwise the casts throw
		// ClassCastException; 0.4f draws the window at 40% opacity and 1.0f fully opaque.
		WindowManager.LayoutParams attributes = ((Activity)getContext())
				.getWindow().getAttributes();
		attributes.alpha = alpha;
		((Activity) getContext()).getWindow().setAttributes(attributes);
		((Activity) getContext()).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	public void onData(Object object) {
		// Only a ContentBean is stored, and only after onFinishInflate has created the popup;
		// other objects are ignored.
		if(object!=null && object instanceof ContentBean && popupWindow!=null){
			popupWindow.getContentView().setTag(object);
		}
	}
	
	@OnClick(R.id.content_more_tv)
	public void onViewClick(View view){
		switch(view.getId()){
		case R.id.content_more_tv:
			playScaleAnimation();
			break;
		}
		
	}
	
	private void playScaleAnimation(){
		// Scales from 1.0 to 1.5 around the view's center; with 100 ms, one repeat and REVERSE it
		// grows for 100 ms then shrinks back, 200 ms in all.
		ScaleAnimation animationScale=new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		
		animationScale.setDuration(100);
		animationScale.setRepeatCount(1);
		animationScale.setFillBefore(true);
		animationScale.setRepeatMode(Animation.REVERSE);
		
		startAnimation(animationScale);
		animationScale.setAnimationListener(new ClickAnimationListener(this));
		
	};
	
	class ResetAlphaOnDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			setWindowAlpha(1.0f);
		}
		
	}

	/**
	 * Repeats refreshSkin's icon choice but does not retheme lineView.
	 */
	class SkinChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "接收到广播");
			// Bounds must be set by hand because setCompoundDrawables uses the drawable's bounds;
			// at density 2.0, 25 dp gives a 50 by 50 pixel icon.
			int px=DensityUtils.dpToPx(context, 25.0f);
			if(App.skin==1){
				Resources res=getResources();
				Drawable d=res.getDrawable(R.drawable.content_more_selector_night);
				d.setBounds(0, 0, px,px);
				moreTextView.setCompoundDrawables(d, null, null, null);
			}else{
				Resources res=getResources();
				Drawable d=res.getDrawable(R.drawable.content_more_selector);
				d.setBounds(0, 0, px,px);
				moreTextView.setCompoundDrawables(d, null, null, null);
			}
		}
		
	}
	
	/**
	 * App.skin equal to 1 selects the night selector; any other value selects the day one.
	 */
	public  void refreshSkin() {
		if(lineView!=null){
			lineView.refreshTheme();
		}
		

		int px=DensityUtils.dpToPx(context, 25.0f);
		if(App.skin==1){
			Resources res=getResources();
			Drawable d=res.getDrawable(R.drawable.content_more_selector_night);
			d.setBounds(0, 0, px,px);
			moreTextView.setCompoundDrawables(d, null, null, null);
		}else{
			Resources res=getResources();
			Drawable d=res.getDrawable(R.drawable.content_more_selector);
			d.setBounds(0, 0, px,px);
			moreTextView.setCompoundDrawables(d, null, null, null);
		}
	}
	
	
	SkinChangeReceiver skinReceiver;
	
	
	
	
	@Override   
    protected void onDetachedFromWindow() {   
        super.onDetachedFromWindow();
        
    }   
}
