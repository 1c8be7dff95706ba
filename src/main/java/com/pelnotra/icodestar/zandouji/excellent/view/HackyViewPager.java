/*
 * A ViewPager with a lock flag. While locked it neither intercepts nor handles touches, so swiping
 * between pages stops. An IllegalArgumentException thrown by the pager's intercept logic is
 * printed and treated as not intercepting.
 */
package com.pelnotra.icodestar.zandouji.excellent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

public class HackyViewPager extends  ViewPager {

	    private boolean locked;

	    public HackyViewPager(Context context) {
	        super(context);
	        locked = false;
	    }

	    public HackyViewPager(Context context, AttributeSet attrs) {
	    	super(context, attrs);
	        locked = false;
	    }

	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	        if (!locked) {
	            try {
	                return super.onInterceptTouchEvent(ev);
	            } catch (IllegalArgumentException e) {
	                e.printStackTrace();
	            }

	        }
	        return false;
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent ev) {
	        // Short-circuit evaluation means super.onTouchEvent is not called at all while locked.
	        return !locked && super.onTouchEvent(ev);
	    }

	    public void toggleLocked() {
	        locked = !locked;
	    }

	    public void setLocked(boolean isLocked) {
	        locked = isLocked;
	    }

	    public boolean isLocked() {
	        return locked;
	    }

	}
