/*
 * Swiping between pages can be switched off through setNoScroll, while setCurrentItem still
 * changes pages from code.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    /**
     * When true, onTouchEvent and onInterceptTouchEvent return false, so the pager neither takes
     * touches from its children nor handles swipes itself.
     */
    private boolean scrollDisabled = false;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }


    public void setNoScroll(boolean able){
        this.scrollDisabled = able;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
    /*禁止Viewpager滑动切换
    * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(scrollDisabled)
            return false;

        return super.onTouchEvent(event);
    }
    // 触摸没有反应
    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        if(scrollDisabled)
            return false;

        return super.onInterceptTouchEvent(arg0);
    }
    // 设置是否带动画滑动
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
