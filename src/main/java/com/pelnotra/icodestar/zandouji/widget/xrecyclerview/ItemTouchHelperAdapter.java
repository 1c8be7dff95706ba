/*
 * Declares callbacks for moving an item from one position to another and for removing the item at
 * a position.
 */
package com.pelnotra.icodestar.zandouji.widget.xrecyclerview;

public interface ItemTouchHelperAdapter {

    //条目移动
    void onItemMove(int fromPosition, int toPosition);

    //条目移除
    void onItemDismiss(int position);
}
