/*
 * ScrollView that can pass its touch results to an optional GestureDetector while still scrolling
 * normally, and that reports every dispatched event as consumed.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FriendlyScrollView extends ScrollView {
	
	GestureDetector gestureDetector;

	public FriendlyScrollView(Context context) {
		super(context);
	}

	public FriendlyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FriendlyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setGestureDetector(GestureDetector gestureDetector){
		this.gestureDetector = gestureDetector;
	}
	

	/**
	 * 设置了手势检测器时，滚动照常处理，返回值由手势检测器决定
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result;
		if (gestureDetector != null){
			// Scrolling still runs, but its return value is dropped in favour of the detector's.
			super.onTouchEvent(ev);
			result = gestureDetector.onTouchEvent(ev);
		}else{
			result = super.onTouchEvent(ev);
		}
		return result;
	}


	/**
	 * 始终消费触摸事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// Returning true whatever the children did means the parent treats every event, including
		// ACTION_DOWN, as handled by this view.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);
		return result;
	}

}
