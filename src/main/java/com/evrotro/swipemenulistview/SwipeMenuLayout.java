/*
 * Holds the content view and a horizontal LinearLayout of menu items pinned to the right edge. A
 * single offset, clamped to the range from minus the menu width to 0, shifts the content left and
 * moves the menu from just past the right edge into view. onSwipe needs an ACTION_DOWN before any
 * ACTION_MOVE, because DOWN records the start x and the offset the drag builds on.
 */
package com.evrotro.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * One row of SwipeMenuListView: the adapter's view with its menu to the right. A horizontal drag
 * moves both; on release the menu opens when more than half of it shows.
 */
public class SwipeMenuLayout extends FrameLayout {

	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private int mPosition;
	private boolean mOpen;
	private float mDownX;
	private float mBaseOffset;
	private float mOffset;

	public SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
		super(context);
		mMenu = menu;
		mMenuView = new LinearLayout(context);
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		for (View item : menu.getMenuItems()) {
			mMenuView.addView(item, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		addView(mMenuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		setContentView(contentView);
	}

	void setContentView(View contentView) {
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		// Index 0 keeps the content ahead of the menu, which was added earlier, in child order, so
		// the menu draws on top of it.
		addView(contentView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		closeMenu();
	}

	public View getContentView() {
		return mContentView;
	}

	public SwipeMenu getMenu() {
		return mMenu;
	}

	public LinearLayout getMenuView() {
		return mMenuView;
	}

	public int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	private int menuWidth() {
		// Before the first layout the width is 0, so the menu is measured at its natural size;
		// this lets openMenu and the clamp work on a row that has not been laid out yet.
		int width = mMenuView.getWidth();
		if (width == 0) {
			mMenuView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			width = mMenuView.getMeasuredWidth();
		}
		return width;
	}

	private void setOffset(float offset) {
		int width = menuWidth();
		// With a menu width of 200: an offset of -250 clamps to -200, the content moves 200 left
		// and the menu sits at translation 0, fully shown; an offset of +30 clamps to 0 and the
		// menu sits at 200, just off the right edge.
		mOffset = Math.max(-width, Math.min(0, offset));
		mContentView.setTranslationX(mOffset);
		mMenuView.setTranslationX(width + mOffset);
	}

	public boolean onSwipe(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mBaseOffset = mOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			// Adding the drag distance to the base offset lets a drag that starts on an open menu
			// continue from minus the width instead of jumping back to 0.
			setOffset(mBaseOffset + ev.getX() - mDownX);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a width of 200, a release at -120 opens the menu because 120 > 100; a release
			// at exactly -100 closes it, since the test is strict.
			if (-mOffset > menuWidth() / 2f) {
				openMenu();
			} else {
				closeMenu();
			}
			break;
		default:
			break;
		}
		// Every event is reported as consumed, whatever its action.
		return true;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void openMenu() {
		setOffset(-menuWidth());
		mOpen = true;
	}

	public void closeMenu() {
		setOffset(0);
		mOpen = false;
	}
}
