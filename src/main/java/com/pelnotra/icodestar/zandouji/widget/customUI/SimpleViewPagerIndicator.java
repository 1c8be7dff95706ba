/*
 * Horizontal LinearLayout that turns a string array into equal-width title tabs and draws a
 * sliding underline beneath them. setTitles stores the titles and their count and rebuilds the
 * tabs. It must run before the view is first sized, because onSizeChanged divides the width by the
 * title count. The underline is one segment wide and is shifted by the offset that scroll computes
 * from a page position and fraction. Tapping a tab switches the ViewPager given to setViewPager
 * without animation and recolors the tabs.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI;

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

import java.util.ArrayList;

/**
 * ViewPager指示器
 * 
 * 
 */
public class SimpleViewPagerIndicator extends LinearLayout {

	private Paint indicatorPaint;
	private int indicatorColor;
	private int titleCount;

	// 滑块标题
	private String[] titles;

	// 滑块偏移量
	private float offset;

	// 每个按钮的宽度
	private int segmentWidth;
	
	/**
	 * Field initializers run after the LinearLayout constructor, so getResources is usable here.
	 */
	final int normalTextColor = getResources().getColor(R.color.color3);
	final int selectedTextColor = getResources().getColor(R.color.color42);
	private final int defaultIndicatorColor = getResources().getColor(R.color.color10);
	
	ViewPager viewPager;

	private String tag = "SimpleViewPagerIndicator";

	ArrayList<TextView> titleViews = new ArrayList<TextView>();
	public SimpleViewPagerIndicator(Context context) {
		this(context, null);
	}

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicatorColor = defaultIndicatorColor;
		indicatorPaint = new Paint();
		indicatorPaint.setColor(indicatorColor);
		indicatorPaint.setStrokeWidth(4);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.i(tag, "w = " + w + " and h = " + h + " and oldw = " + oldw + " and oldh = " + oldh );
		// Integer division: a width of 1080 with 3 titles gives 360, and with titleCount still 0
		// this throws.
		segmentWidth = w / titleCount;
	}

	/**
	 * 设置title
	 * 
	 * @param titles
	 */
	public void setTitles(String[] titles) {
		this.titles = titles;
		titleCount = titles.length;
		initTabs();
	}

	/**
	 * 设置滑块的颜色
	 * 
	 * @param indicatorColor
	 */
	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		indicatorPaint.setColor(indicatorColor);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The line is drawn after the children so it lies on top of the tabs.
		super.dispatchDraw(canvas);
		canvas.save();
		// A stroke of width 4 centered at height minus 2 covers the bottom four pixels of the
		// view.
		canvas.translate(offset, getHeight() - 2);
		canvas.drawLine(0, 0, segmentWidth, 0, indicatorPaint);
		canvas.restore();
	}

	/**
	 * 根据页面滚动位置移动滑块
	 * 
	 * @param position
	 * @param positionOffset
	 */
	public void scroll(int position, float positionOffset) {
		// getWidth() / titleCount is divided as integers first: width 1000, 3 titles, position 1,
		// fraction 0.5 gives 333 * 1.5 = 499.5.
		offset = getWidth() / titleCount * (position + positionOffset);
		invalidate();
	}

	private void initTabs() {

		// Clearing both the children and titleViews keeps list indices equal to tab ids when
		// titles are set again.
		if (getChildCount() > 0)
			this.removeAllViews();
		titleViews.clear();
		final int count = titles.length;
		this.setWeightSum(count);
		for (int i = 0; i < count; i++) {

			TextView tabView = new TextView(getContext());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT);
			params.weight = 1;

			tabView.setGravity(Gravity.CENTER);
			tabView.setTextColor(normalTextColor);
			tabView.setText(titles[i]);
			if (i == 0){
				tabView.setTextColor(selectedTextColor);
			}
			tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			// The id is the tab index, and the click handler compares against it to find the
			// tapped tab.
			tabView.setId(i);
			
			titleViews.add(tabView);
			
			tabView.setLayoutParams(params);

			tabView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					for (int i = 0; i < count; i++) {
						if (v.getId() ==  i ) {
							// viewPager must be set before the first tap, or this throws.
							viewPager.setCurrentItem(i, false);
							titleViews.get(v.getId()).setTextColor(selectedTextColor);
						}else{
							titleViews.get(i).setTextColor(normalTextColor);
						}
					}
					
				}
			});

			addView(tabView);
		}

	}

	public void setViewPager(ViewPager viewPager){
		this.viewPager = viewPager;
	}

	public void setTextColor(int position) {

		// Only positions 0 and 1 are handled, and only the first two tabs change, so at least two
		// titles are needed and any other position does nothing.
		if (position == 0){

			titleViews.get(0).setTextColor(selectedTextColor);
			titleViews.get(1).setTextColor(normalTextColor);
		}else if (position == 1){
			
			titleViews.get(0).setTextColor(normalTextColor);
			titleViews.get(1).setTextColor(selectedTextColor);
		}
	}

}
