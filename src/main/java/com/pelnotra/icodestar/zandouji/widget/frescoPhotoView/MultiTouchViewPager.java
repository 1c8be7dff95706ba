/*
 * Passes touch events to ViewPager unchanged, except that an IllegalArgumentException thrown by
 * either touch method is printed and turned into a false result.
 */
package com.pelnotra.icodestar.zandouji.widget.frescoPhotoView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片预览的 ViewPager。缩放图片时的多点触控事件会让 ViewPager 抛出
 * IllegalArgumentException（pointerIndex out of range），这里忽略这些事件。
 */
public class MultiTouchViewPager extends ViewPager {

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false from interception leaves the event with the child view.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Here false reports the event as not handled.
            return false;
        }
    }
}
