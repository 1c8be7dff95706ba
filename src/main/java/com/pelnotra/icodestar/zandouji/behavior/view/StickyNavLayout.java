/*
 * Vertical LinearLayout that scrolls its own content so a top view slides out of sight, then lets
 * the list inside the current ViewPager page take over the scrolling. onInterceptTouchEvent claims
 * a drag that passes the touch slop when the top view is not fully hidden, or when the page's
 * ScrollView or ListView (found by getCurrentScrollView) is at its top and the finger moves down.
 * onTouchEvent then follows the drag with scrollBy, and on release it starts an OverScroller
 * fling. Every move passes through scrollTo, which clamps the offset to 0..maxScroll, recolours
 * the back and indicator views, and recomputes atTop. computeScroll feeds each fling frame back
 * into scrollTo.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.discovery.view.JYJYFragment;
import com.pelnotra.icodestar.zandouji.discovery.view.MyJYJYFragment;
import com.pelnotra.icodestar.zandouji.discovery.view.PublishFragment;

public class StickyNavLayout extends LinearLayout {
	private View indicatorView;
	private View indicatorLayout;
	private View backView;
	private View topView;
	private View tabBar;
	private ViewPager viewPager;
	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Set once a move exceeds the touch slop; cleared on up or cancel.
	 */
	private boolean dragging;
	/**
	 * True only while the scroll offset equals maxScroll, that is, while the top view is fully
	 * hidden. It is recomputed at the end of every scrollTo.
	 */
	private boolean atTop = false;

	private int minFlingVelocity;
	private int maxFlingVelocity;
	/**
	 * Height of the top view, taken in onSizeChanged; it is the upper bound for both scrollTo and
	 * fling.
	 */
	private int maxScroll;
	/**
	 * Y of the previous event, shared by the intercept and touch handlers so both measure their
	 * deltas from the same point.
	 */
	private float lastY;
	private static int navColor = 0xfff9d602;

	// 当前滑动的ScrollerView
	private ViewGroup currentScrollView;

	private String logTag = "StickyNavLayout";
	private int touchSlop;

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		scroller = new OverScroller(context);
		// One tracker per instance, reused by calling clear() on each down.
		velocityTracker = VelocityTracker.obtain();

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		maxFlingVelocity = ViewConfiguration.get(context)
				.getScaledMaximumFlingVelocity();
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		backView = findViewById(R.id.iv_back2);
		indicatorView = findViewById(R.id.id_stickynavlayout_indicator);
		indicatorLayout = findViewById(R.id.ll_indiactor);
		topView = findViewById(R.id.id_stickynavlayout_topview);
		tabBar = findViewById(R.id.id_stickynavlayout_indicator);
		View view = findViewById(R.id.myCollect);
		// The view with id myCollect must be a ViewPager, otherwise inflation fails with a
		// RuntimeException.
		if (!(view instanceof ViewPager)) {
			throw new RuntimeException(
					"id_stickynavlayout_viewpager show used by ViewPager !");
		}
		viewPager = (ViewPager) view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The pager's height is the layout's height minus the tab bar, so the tab bar and the
		// pager exactly fill the layout once the top view is hidden; for example 1800 - 120 gives
		// 1680.
		viewPager.getLayoutParams().height = getMeasuredHeight()
				- tabBar.getMeasuredHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		maxScroll = topView.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		float y = ev.getY();
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			// Down is not intercepted, so the child still receives the start of the gesture.
			lastY = y;

			break;
		case MotionEvent.ACTION_MOVE:
			// A positive value means the finger is moving down.
			float dy1 = y - lastY;
			Log.i(logTag, "#onInterceptTouchEvent dy1 = " + dy1);
			getCurrentScrollView();
			if (Math.abs(dy1) > touchSlop) {
				dragging = true;
				// 如果当前的ScrollView是ScrollerView
				// Intercept while the top view is not fully hidden, or when the
				// inner view is at its top and the user drags down
				if (currentScrollView instanceof ScrollView) {
					// For example, when collapsed with the inner scrollY at 0 and dy1 = 30 above
					// the slop, this returns true and the layout takes the drag so it can expand
					// again.
					if (!atTop || (currentScrollView.getScrollY() == 0
							&& atTop && dy1 > 0))
						return true;
				} else if (currentScrollView instanceof ListView) {
					ListView lv = (ListView) currentScrollView;
					lv.getChildAt(lv.getFirstVisiblePosition());
					// A ListView counts as at its top when its first visible position is 0.
					if (!atTop || (lv.getFirstVisiblePosition() == 0 && atTop
							&& dy1 > 0))
						return true;
				}
			}
			break;
		default:
			break;
		}
		// Otherwise the default result lets the child keep the event.
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 找出VIewPager当前显示的子View，并判断它是ScrollView还是ListView
	 */
	private void getCurrentScrollView() {
		// Takes the fragment for the current position from instantiateItem and picks its list by
		// the fragment's exact class; any other class leaves currentScrollView as it was.
		int currentItem = viewPager.getCurrentItem();
		PagerAdapter adapter = viewPager.getAdapter();

		if (adapter instanceof FragmentPagerAdapter) {
			// 获取当前Fragment
			FragmentPagerAdapter fadapter = (FragmentPagerAdapter) adapter;
			Fragment item = (Fragment) fadapter.instantiateItem(viewPager,
					currentItem);
			if (item.getClass().equals(MyCollectFragment.class)) {
				currentScrollView = (ViewGroup) item.getView().findViewById(
						R.id.discovery_publish_lv);
			} else if (item.getClass().equals(MyJYJYFragment.class)) {
				currentScrollView = (ViewGroup) item.getView().findViewById(
						R.id.discovery_jyjy_lv);
			}
		} else if (adapter instanceof FragmentStatePagerAdapter) {
			// 获取当前Fragment
			FragmentStatePagerAdapter fadapter2 = (FragmentStatePagerAdapter) adapter;
			Fragment item = (Fragment) fadapter2.instantiateItem(viewPager,
					currentItem);

			// 获取当前Fragment得到ListView
			if (item.getClass().equals(PublishFragment.class)) {
				currentScrollView = (ViewGroup) item.getView().findViewById(
						R.id.discovery_publish_lv);
			} else if (item.getClass().equals(JYJYFragment.class)) {
				currentScrollView = (ViewGroup) item.getView().findViewById(
						R.id.discovery_jyjy_lv);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event is fed to the tracker so that the velocity on release covers the whole drag.
		velocityTracker.addMovement(ev);
		boolean res = true;
		float y = ev.getY();
		int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running fling so the content stops under the finger.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			velocityTracker.clear();
			velocityTracker.addMovement(ev);
			lastY = y;
			// Returning true on down keeps the rest of the gesture coming to this view.
			return res;
		case MotionEvent.ACTION_MOVE:
			float dy = y - lastY;

			if (!dragging && Math.abs(dy) > touchSlop) {
				dragging = true;
			}

			if (dragging) {
				// The delta is negated: a finger moving up (dy < 0) raises scrollY and collapses
				// the top view. lastY moves only while dragging, so the delta builds up until it
				// passes the slop.
				scrollBy(0, (int) -dy);
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			// Velocity is measured in pixels per second and capped at the system's maximum fling
			// speed.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			if (Math.abs(velocity) > minFlingVelocity) {
				// Negated for the same reason as in scrollBy: an upward swipe has negative
				// velocity but must increase the scroll offset.
				fling(-velocity);
			}
			velocityTracker.clear();
			break;
		default:
			break;
		}
		res = super.onTouchEvent(ev);
		return res;
	}

	public void fling(int velocityY) {
		// Flings only on Y, from the current offset, within 0..maxScroll.
		scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxScroll);
		// The invalidate leads to computeScroll, which drives the animation.
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		// At 0 the back view is hidden and the indicator turns white; at maxScroll the back view
		// is shown and the indicator takes navColor.
		if (y <= 0) {
			y = 0;
			backView.setVisibility(View.GONE);
			backView.setBackgroundColor(navColor);
			indicatorView.setBackgroundColor(Color.WHITE);
		}
		if (y >= maxScroll) {
			y = maxScroll;
			backView.setVisibility(View.VISIBLE);
			backView.setBackgroundColor(navColor);
			indicatorView.setBackgroundColor(navColor);
		}

		// The superclass scroll runs only when the offset changes, and any new offset below
		// maxScroll restores the expanded look.
		if (y != getScrollY()) {
			super.scrollTo(x, y);
			if (y < maxScroll) {
				backView.setVisibility(View.GONE);
				backView.setBackgroundColor(navColor);
				indicatorView.setBackgroundColor(Color.WHITE);
			}
		}

		atTop = (getScrollY() == maxScroll);
	}

	@Override
	public void computeScroll() {
		// Each frame routes the scroller's Y through scrollTo so it is clamped, then invalidates
		// again until the scroller reports it has finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}
}
