/*
 * Extends ContentListView with a tab header and a title bar whose display follows the list's
 * scroll offset. onFinishInflate adds the inflated TabView as a header and installs
 * TabScrollListener, whose onScroll feeds the first child's offset through applyScroll to both
 * bars. setCustomActionBarView must follow inflation, since it reads tabView, sets the title bar's
 * scope and starts with the nav hidden. showMainNav and hideMainNav push both bars to one end and
 * shift the content with scrollTo.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.view.ContentListView;

public class MyPublishListView extends ContentListView implements
		View.OnTouchListener {

	private static final String TAG = "MyPublishListView";

	private static final int MSG_SCROLL_CHECK = 2457;

	private Handler handler = new MyPublishHandler(this);

	private View customActionBarView;

	private TitleBarView actionBar;

	TabView tabView;

	/**
	 * The tab header's bottom when setCustomActionBarView ran; a scroll step whose previous offset
	 * exceeds it is not forwarded to the bars.
	 */
	int maxScrollTop;

	private int currentScrollTop;

	public MyPublishListView(Context context) {
		super(context);
	}

	public MyPublishListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPublishListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		Log.d(TAG, "# onFinishInflate() #");
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tabView = (TabView) inflater.inflate(R.layout.mypublish_tab, null);
		tabView.setOnSelectItemListener(new TabSelectListener(this));
		addHeaderView(tabView);

		super.onFinishInflate();

		// Set after super so it replaces any listener installed there, since ListView keeps a
		// single one; it calls through to ScrollListener to keep that behavior.
		setOnScrollListener(new TabScrollListener());
	}

	public void setCustomActionBarView(View customActionBarView) {
		this.customActionBarView = customActionBarView;
		actionBar = (TitleBarView) customActionBarView.findViewById(R.id.title_view);
		actionBar.setOnSelectItemListener(new TitleSelectListener(this));
		Log.i(TAG, "#setCustomActionBarView mCustomActionBarView.height = "
				+ actionBar.getHeight()
				+ " and mCustomActionBarView.top = "
				+ actionBar.getTop());
		// The scope runs from the tab bottom minus the bar height up to the tab bottom, e.g. a
		// height of 48 and a bottom of 120 give 72 to 120; both are 0 if layout has not happened
		// yet.
		int start = actionBar.getHeight();
		int end = tabView.getBottom();
		Log.i(TAG, "#setCustomActionBarView tabBottom = " + end);
		actionBar.setScope(end - start, end);
		Log.i(TAG, "#setCustomActionBarView actionBar.top = " + (end - start)
				+ " and tabBottom = " + end);

		if (tabView != null) {
			int backWidth = (null != this.customActionBarView) ? this.customActionBarView
					.getLeft() : 0;
			tabView.setMarginLeft(backWidth);
			Log.i(TAG, "#setCustomActionBarView backWidth = " + backWidth);
		}

		this.maxScrollTop = end;

		hideMainNav();

		Log.i(TAG, "#setCustomActionBarView mMaxScrollTop = " + maxScrollTop);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) { // finger lifted: re-check the scroll position shortly
			// Removing pending checks first means a quick series of lifts leaves a single check,
			// 200 ms after the last lift.
			this.handler.removeMessages(MSG_SCROLL_CHECK);
			this.handler.sendEmptyMessageDelayed(MSG_SCROLL_CHECK, 200);
		}

		// Returning false lets the touch still reach the list.
		return false;
	}

	private void applyScroll(int left, int top, int oldLeft, int oldTop) {
		// Example with maxScrollTop 120: a step from 100 to 130 is forwarded, but the next from
		// 130 to 150 is not, as its previous offset is past the header. A repeat of the same top
		// is skipped too.
		if (this.currentScrollTop != top && oldTop <= maxScrollTop) {
			this.currentScrollTop = top;
			tabView.onScroll(left, top, oldLeft, oldTop);
			actionBar.onScroll(left, top, oldLeft, oldTop);
		}
	}

	final void showMainNav() {
		tabView.onScroll(0, this.maxScrollTop, 0, this.maxScrollTop);
		actionBar.onScroll(0, this.maxScrollTop, 0,
				this.maxScrollTop);
		// View.scrollTo shifts the drawn content, not the adapter position.
		scrollTo(0,
				this.maxScrollTop - Math.abs(tabView.getTop()));
	}

	final void hideMainNav() {
		Log.i(TAG, "#hideMainNav mTabView.top = " + tabView.getTop());
		tabView.onScroll(0, 0, 0, 0);
		actionBar.onScroll(0, 0, 0, 0);
		Log.i(TAG, "#hideMainNav mActionBar.isShown() = "
				+ actionBar.isShown());
		scrollTo(0, tabView.getTop());
	}

	private class TabScrollListener extends ScrollListener {

		int lastOffset = 0;

		private TabScrollListener() {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			View topChild = view.getChildAt(0);
			// How far the first visible child, header or row, sits above the list top; 0 when
			// there are no children.
			int offset = Math.abs(topChild != null ? topChild.getTop() : 0);
			applyScroll(0, offset, 0, this.lastOffset);
			// Kept so the next call passes this offset as oldTop.
			lastOffset = offset;
		}
	}

}
