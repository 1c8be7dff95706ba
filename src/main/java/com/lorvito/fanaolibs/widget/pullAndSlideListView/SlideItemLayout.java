/*
 * Lays out a list row horizontally, with the foreground as child 0 and a delete button as child 1.
 * Measuring widens the row by the button's width, so the button lies just past the visible width.
 * getDeleteWidth gives the distance to slide, and isContains tests whether a screen point falls on
 * the visible part of the button.
 */
package com.lorvito.fanaolibs.widget.pullAndSlideListView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可侧滑ListView的自定义View
 */
public class SlideItemLayout extends LinearLayout {

	private View deleteView = null;// 删除按钮
	private int deleteWidth = 0;// 删除按钮宽度

	public SlideItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideItemLayout(Context context) {
		this(context, null, 0);
	}

	public SlideItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 判断本布局
		int specWidthModel = MeasureSpec.getMode(widthMeasureSpec);
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Re-read on every measure, so the field follows the current second child.
		deleteView = getChildAt(1);// 获得删除View

		if (deleteView != null) {
			deleteWidth = deleteView.getMeasuredWidth();// 获得删除按钮宽度
		}
		View groupView = getChildAt(0);// 获得前景view，用此View为准
		int groupHeigth = 0;
		if (groupView != null) {
			groupHeigth = groupView.getMeasuredHeight();// 获得高度
		}
		// Only for an exact width, where 720 with a 200-pixel button measures 920 wide at the
		// foreground's height; otherwise the size from super stands.
		if (specWidthModel == MeasureSpec.EXACTLY) {// 具体度
			specWidth += deleteWidth;
			setMeasuredDimension(specWidth, groupHeigth);
		}
	}

	/* 获得删除按钮的宽度 */
	public int getDeleteWidth() {
		return deleteWidth;
	}

	public boolean isContains(int x, int y) {
		if (deleteView != null) {
			Rect rect = new Rect();
			// Uses screen coordinates and returns false while no part of the button is visible.
			boolean isGlobalVisible = deleteView.getGlobalVisibleRect(rect);
			if (isGlobalVisible) {
				return rect.contains(x, y);
			}
		}
		return false;
	}

}
