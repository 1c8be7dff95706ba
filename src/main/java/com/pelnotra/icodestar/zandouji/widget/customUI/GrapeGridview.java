/*
 * Measures the grid at its full content height when any ancestor is a ScrollView or
 * NestedScrollView, so that the outer container does the scrolling; otherwise the height spec
 * passed in is kept.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ScrollView;

/**
 * 宫格列表。放在滚动容器(ScrollView)里时按全部内容的高度测量，不再自己滚动；
 * 其他情况按普通 GridView 测量。
 */
public class GrapeGridview extends GridView {

    public GrapeGridview(Context context) {
        super(context);
    }

    public GrapeGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The ancestor check runs on every measure, so moving the view to another parent takes
        // effect at the next measure.
        if (isInsideScrollView()) {
            // AT_MOST with the largest size the spec can hold lets GridView measure every row.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean isInsideScrollView() {
        ViewParent parent = getParent();
        // Walks up to the root, so the scroll container may be any number of levels above the
        // grid.
        while (parent != null) {
            if (parent instanceof ScrollView || parent instanceof NestedScrollView) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
