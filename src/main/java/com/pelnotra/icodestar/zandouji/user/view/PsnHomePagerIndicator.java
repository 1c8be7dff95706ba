/*
 * A LinearLayout that turns a title array into equal-width, clickable TextView tabs and draws an
 * underline beneath the current one. setTitles must run before the view is first sized, because
 * onSizeChanged and scroll divide by the tab count it stores. scroll(position, offset) moves the
 * underline, setTextColor highlights a tab, and a tab click switches the ViewPager given to
 * setViewPager.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.lorvito.fanaolibs.utils.AppUtils;

import java.util.ArrayList;

public class PsnHomePagerIndicator extends LinearLayout {
	private final int COLOR_TEXT_NORMAL = getResources().getColor(
			R.color.color47);
	private final int COLOR_TEXT_SELECT = getResources().getColor(
			R.color.color66);
	private final int COLOR_INDICATOR_COLOR = getResources().getColor(
			R.color.color66);
	private Paint mPaint;
	private String TAG = "PsnHomePagerIndicator";

	/**
	 * 画笔的颜色
	 */
	private int mIndicatorColor = COLOR_INDICATOR_COLOR;

	/**
	 * 每个标签的宽度
	 */
	private int mTabWidth;
	/**
	 * 布局中textview的个数
	 */
	private int mTabCount;

	/**
	 * 画笔平移的x坐标
	 */
	private float mTranslationX;

	/**
	 * 标题TextView的集合
	 */
	ArrayList<TextView> textViews = new ArrayList<TextView>();

	public PsnHomePagerIndicator(Context context) {
		this(context, null);
	}

	public PsnHomePagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化画笔
		mPaint = new Paint();
		// The paint takes mIndicatorColor here. setIndicatorColor also updates mPaint.
		mPaint.setColor(mIndicatorColor);
		mPaint.setStrokeWidth(4.0F);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.i(TAG, "w = " + w + " and h = " + h + " and oldw = " + oldw
				+ " and oldh = " + oldh);
		// Width of the underline; with 2 tabs on a 1080-pixel view it is 540.
		mTabWidth = w / mTabCount;
	}

	private String[] mTitles;

	public void setTitles(String[] titles) {
		mTitles = titles;
		// An empty array sets mTabCount to 0, which later makes onSizeChanged and scroll divide by
		// zero.
		mTabCount = titles.length;
		generateTitleView();

	}

	public void setIndicatorColor(int color) {
		this.mIndicatorColor = color;
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.save();
		// The 4-pixel stroke is centred 2 pixels above the bottom edge, so its lower half reaches
		// the edge.
		canvas.translate(mTranslationX, getHeight() - 2);
		canvas.drawLine(0, 0, mTabWidth, 0, mPaint);
		canvas.restore();
	}

	/**
	 * 指示器移动的方法
	 * 
	 * @param position
	 *            当前索引位置
	 * @param offset
	 *            偏移量
	 */
	public void scroll(int position, float offset) {
		// The integer division comes first: width 1080, 2 tabs, position 0 and offset 0.5 give 540
		// * 0.5 = 270 pixels.
		mTranslationX = getWidth() / mTabCount * (position + offset);
		invalidate();
	}

	public void generateTitleView() {

		if (getChildCount() > 0)
			this.removeAllViews();
		textViews.clear();
		int count = mTitles.length;

		// A weight sum equal to the tab count, with weight 1 and width 0 for each tab, splits the
		// width evenly.
		this.setWeightSum(count);

		AppUtils.dpTopx(getContext(), 40f);

		for (int i = 0; i < count; i++) {
			TextView tv = new TextView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(COLOR_TEXT_NORMAL);
			tv.setText(mTitles[i]);
			// The first tab starts highlighted, matching setTextColor(0).
			if (i == 0) {
				tv.setTextColor(COLOR_TEXT_SELECT);
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setId(i);
			textViews.add(tv);
			tv.setLayoutParams(lp);
			tv.setOnClickListener(new TabClickListener(this));
			addView(tv);
		}
	}

	ViewPager mViewPager;

	/**
	 * Blanks every tab title when clear is true, and otherwise restores each one from mTitles.
	 */
	public void setText(boolean clear) {
		for (int i = 0; i < textViews.size(); i++) {
			if (clear) {
				textViews.get(i).setText("");
			} else {
				textViews.get(i).setText(mTitles[i]);
			}
		}
	}

	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
	}

	/**
	 * 高亮文本
	 */
	public void setTextColor(int pos) {
		// Only positions 0 and 1 are handled; any other position leaves all colours as they are.
		switch (pos) {
		case 0:
			for (int i = 0; i < textViews.size(); i++) {
				if (i == 0)
					textViews.get(0).setTextColor(COLOR_TEXT_SELECT);
				else
					textViews.get(i).setTextColor(COLOR_TEXT_NORMAL);
			}
			break;
		case 1:
			for (int i = 0; i < textViews.size(); i++) {
				if (i == 1)
					textViews.get(1).setTextColor(COLOR_TEXT_SELECT);
				else
					textViews.get(i).setTextColor(COLOR_TEXT_NORMAL);
			}
			break;
		}
	}

	/**
	 * 点击标题切换到对应的页：标题的 id 就是页的索引
	 */
	static class TabClickListener implements OnClickListener {
		private final PsnHomePagerIndicator indicator;

		TabClickListener(PsnHomePagerIndicator indicator) {
			this.indicator = indicator;
		}

		@Override
		public void onClick(View v) {
			// Clicks before setViewPager has been called do nothing.
			if (indicator.mViewPager != null) {
				indicator.mViewPager.setCurrentItem(v.getId());
			}
		}
	}
}
