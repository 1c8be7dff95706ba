/*
 * Turns a RecyclerView into a pager by attaching a PagerSnapHelper, and reports the settled page
 * to listeners. currentPosition is the page reported last. notifyPageChanged compares it with
 * getCurrentPosition when scrolling goes idle, or when a layout follows scrollToPosition, and
 * calls the listeners only when the page has changed. pendingPosition covers the time between
 * scrollToPosition and the next layout, and insertObserver moves currentPosition when items are
 * inserted before it.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.recyclerViewPager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 按页滑动的 RecyclerView：一次滑动最多翻一页，松手后停在离中间最近的那一页。
 * 停下的页变化时(滑动停止，或 scrollToPosition 之后的布局完成时)通知 OnPageChangedListener。
 */
public class RecyclerViewPager extends RecyclerView {

    private final List<OnPageChangedListener> onPageChangedListeners = new ArrayList<OnPageChangedListener>();

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();

    /**
     * 最后一次通知的页
     */
    private int currentPosition = 0;

    /**
     * scrollToPosition 的目标页，布局完成前有效
     */
    private int pendingPosition = NO_POSITION;

    /**
     * 插在当前页前面的项把它往后推：记下的页跟着移动，插入后停在同一序号的另一页时也会通知
     */
    private final AdapterDataObserver insertObserver = new AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            Adapter adapter = getAdapter();
            // Example: with currentPosition 3, inserting 2 items at position 1 leaves 10 items; 1
            // <= 3 and 3 < 8, so currentPosition becomes 5 and the same item is not reported as a
            // new page.
            if (positionStart <= currentPosition && adapter != null
                    && currentPosition < adapter.getItemCount() - itemCount) {
                currentPosition += itemCount;
            }
        }
    };

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListeners.add(listener);
    }

    /**
     * 当前显示的页：离中间最近的那一项；scrollToPosition 之后、布局之前为它的目标页
     */
    public int getCurrentPosition() {
        if (pendingPosition != NO_POSITION) {
            return pendingPosition;
        }
        LayoutManager layoutManager = getLayoutManager();
        // findSnapView gives the child closest to the snap point, or null when nothing is laid
        // out.
        View snapView = layoutManager == null ? null : snapHelper.findSnapView(layoutManager);
        if (snapView != null) {
            // The adapter position follows items inserted before it that are not laid out yet;
            // after a full data change only the layout position is known.
            int position = getChildAdapterPosition(snapView);
            if (position == NO_POSITION) {
                position = getChildLayoutPosition(snapView);
            }
            if (position != NO_POSITION) {
                return position;
            }
        }
        // With no usable child view, the last reported page is the best answer.
        return currentPosition;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregisters from the old adapter so that its inserts no longer move currentPosition.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(insertObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(insertObserver);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        Adapter adapter = getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            // A target past either end stops at the first or the last page.
            position = Math.max(0, Math.min(position, adapter.getItemCount() - 1));
            // Set only when the adapter has items. Otherwise no target is recorded, and only
            // scrolling can later trigger a notification.
            pendingPosition = position;
        }
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingPosition != NO_POSITION) {
            // Cleared before notifying so that getCurrentPosition reads the page actually laid out
            // instead of the target.
            pendingPosition = NO_POSITION;
            notifyPageChanged();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Reporting only when idle keeps the pages passed during a drag or settle from being
        // reported.
        if (state == SCROLL_STATE_IDLE) {
            notifyPageChanged();
        }
    }

    private void notifyPageChanged() {
        int newPosition = getCurrentPosition();
        if (newPosition == NO_POSITION || newPosition == currentPosition) {
            return;
        }
        int oldPosition = currentPosition;
        currentPosition = newPosition;
        // Iterates over a copy so that a listener can add listeners during the callback without a
        // ConcurrentModificationException.
        for (OnPageChangedListener listener : new ArrayList<OnPageChangedListener>(onPageChangedListeners)) {
            listener.OnPageChanged(oldPosition, newPosition);
        }
    }
}
