package com.pelnotra.icodestar.zandouji.logic.publish.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 图片列表的间距：每张图左右各留一半间距，下面留一个间距，相邻两列之间正好一个间距。
 */
public class ImageItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 间距(单位:px)
     */
    private int space;

    public ImageItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space / 2;
        outRect.right = space / 2;
        outRect.top = 0;
        outRect.bottom = space;
    }
}
