/*
 * Extends ListView so that a horizontal drag on a row of type SwipeMenuLayout opens that row's
 * menu. onTouchEvent runs a small state machine (closed, open, swiping) across DOWN, MOVE and UP,
 * and remembers the touched row and its position. Once a drag counts as horizontal, events go to
 * the row and the ListView gets a CANCEL instead, so it neither scrolls nor clicks. One row at a
 * time is tracked as open: touching another row closes it, and openMenu closes it before opening
 * the requested one. Every constructor calls init, which turns the dp thresholds into pixels.
 */
package com.evrotro.swipemenulistview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	/**
	 * touchState takes only these three values; STATE_SWIPING marks a gesture that turned
	 * vertical, which then goes to the ListView for scrolling until the next ACTION_DOWN.
	 */
	private static final int STATE_CLOSED = 0;
	private static final int STATE_OPEN = 1;
	private static final int STATE_SWIPING = 2;

	/**
	 * Both distances are in dp until init converts them to pixels: scrollThreshold is the vertical
	 * movement that hands the gesture to scrolling, and swipeStartDistance is the horizontal
	 * movement that starts a swipe.
	 */
	private int scrollThreshold = 5;
	private int swipeStartDistance = 3;
	private int touchState;
	private float downX, downY;
	/**
	 * Row that receives the current gesture, and the row whose menu is open; cleared when a touch
	 * elsewhere closes it or a release leaves it shut.
	 */
	SwipeMenuLayout touchView;
	private int touchPosition;
	private OnSwipeListener onSwipeListener;

	SwipeMenuCreator menuCreator;
	OnMenuItemClickListener onMenuItemClickListener;

	private Interpolator closeInterpolator;
	private Interpolator openInterpolator;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		swipeStartDistance = dpToPx(swipeStartDistance);
		scrollThreshold = dpToPx(scrollThreshold);
		touchState = STATE_CLOSED;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter is wrapped, so getAdapter returns the SwipeMenuAdapter rather than the
		// adapter passed in.
		super.setAdapter(new SwipeMenuAdapter(this, getContext(), adapter));
	}

	public void setCloseInterpolator(Interpolator closeInterpolator) {
		this.closeInterpolator = closeInterpolator;
	}

	public void setOpenInterpolator(Interpolator openInterpolator) {
		this.openInterpolator = openInterpolator;
	}

	public Interpolator getOpenInterpolator() {
		return openInterpolator;
	}

	public Interpolator getCloseInterpolator() {
		return closeInterpolator;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no tracked row, every event except ACTION_DOWN goes straight to ListView.
		if (ev.getAction() != MotionEvent.ACTION_DOWN && touchView == null) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		MotionEventCompat.getActionMasked(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:			
			int oldPos = touchPosition;
			downX = ev.getX();
			downY = ev.getY();
			touchState = STATE_CLOSED;
			// pointToPosition gives INVALID_POSITION when no row is under the touch; comparing
			// with oldPos tells whether the same row was hit again.
			touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

			// touching the row whose menu is already open keeps feeding it
			if (touchPosition == oldPos && touchView != null
					&& touchView.isOpen()) {
				touchState = STATE_OPEN;
				touchView.onSwipe(ev);
				return true;
			}

			// The child index is the position minus the first visible position, because ListView
			// keeps views only for visible rows.
			View view = getChildAt(touchPosition - getFirstVisiblePosition());
			// touching another row closes the open menu
			if (touchView != null && touchView.isOpen()) {
				touchView.closeMenu();
				touchView = null;
				return super.onTouchEvent(ev);
			}

			if (view instanceof SwipeMenuLayout) {
				touchView = (SwipeMenuLayout) view;
			}
			if (touchView != null) {
				touchView.onSwipe(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = Math.abs((ev.getY() - downY));
			float dx = Math.abs((ev.getX() - downX));
			// Once the swipe is open, every move goes to the row, and the ListView gets a CANCEL
			// copy so it does not scroll.
			if (touchState == STATE_OPEN) {
				if (touchView != null) {
					touchView.onSwipe(ev);
				}

				// Clears the pressed highlight left on the row since ACTION_DOWN.
				getSelector().setState(new int[] { 0 });
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				return true;
			} else if (touchState == STATE_CLOSED) {
				// The vertical check comes first, so a diagonal drag scrolls; at density 2, dy 11
				// px with dx 20 px gives STATE_SWIPING, because 11 > 10.
				if (Math.abs(dy) > scrollThreshold) {
					touchState = STATE_SWIPING;
				} else if (dx > swipeStartDistance) {
					touchState = STATE_OPEN;
					if (onSwipeListener != null) {
						onSwipeListener.onSwipeStart(touchPosition);
					}
				}
			}
		break;
		case MotionEvent.ACTION_UP:
			if (touchState == STATE_OPEN) {
				if (touchView != null) {
					touchView.onSwipe(ev);
					// If the release left the menu closed, the row is dropped and onSwipeEnd
					// receives INVALID_POSITION.
					if (!touchView.isOpen()) {
						touchPosition = INVALID_POSITION;
						touchView = null;
					}
				}
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeEnd(touchPosition);
				}				
				// The ListView sees a cancel, so releasing after a swipe is not taken as a row
				// click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Does nothing for rows outside the visible range or whose view is not a SwipeMenuLayout;
	 * otherwise closes the open menu and records the row, so a later touch on it keeps driving
	 * that menu.
	 */
	public void openMenu(int position) {
		if (position < getFirstVisiblePosition()
				|| position > getLastVisiblePosition()) {
			return;
		}
		View view = getChildAt(position - getFirstVisiblePosition());
		if (view instanceof SwipeMenuLayout) {
			touchPosition = position;
			if (touchView != null && touchView.isOpen()) {
				touchView.closeMenu();
			}
			touchView = (SwipeMenuLayout) view;
			touchView.openMenu();
		}
	}

	/**
	 * applyDimension scales by screen density and the cast truncates: 3 dp at density 1.5 gives
	 * 4.5, and then 4 px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(
			OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	public static interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public static interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

}
