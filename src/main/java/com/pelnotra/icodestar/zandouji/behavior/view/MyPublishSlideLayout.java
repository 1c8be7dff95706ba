/*
 * A vertical sticky-header container. A top view scrolls away above an indicator and a ViewPager,
 * and the pager is sized to fill the layout minus the indicator. Once the layout has scrolled by
 * the top view's height (maxScroll), the indicator stays pinned and the pager fills the rest of
 * the screen. On each move, the touch code decides whether the layout scrolls itself or leaves the
 * event to the list or ScrollView of the current page. A release fast enough becomes a fling
 * through OverScroller, which is driven by computeScroll into the clamping scrollTo. scrollTo also
 * switches the back button and indicator styling at the two ends of the range.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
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

public class MyPublishSlideLayout extends LinearLayout {

	private ViewPager viewPager;
	private View topView, indicatorView;
	/**
	 * The height of the top view, which is the scrollY at which the header is fully hidden; it is
	 * set in onSizeChanged.
	 */
	private int maxScroll;
	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	private float lastY;
	private boolean isDragging;
	private int minFlingVelocity, maxFlingVelocity, touchSlop;
	/**
	 * This is true only while scrollY equals maxScroll, meaning the header is collapsed. scrollTo
	 * recomputes it on every call.
	 */
	private boolean atTop=false;
	/**
	 * Set when dispatchTouchEvent has handed a gesture from the inner list to the layout, so the
	 * handoff happens once per gesture. onTouchEvent clears it when the layout reaches maxScroll
	 * again while the finger is still moving up.
	 */
	private boolean interceptedByLayout = false;
	private MyPublishPagerIndicator indicator;
	private View indicatorContainer
			, backButton;
	private String TAG = "StickyNavLayout";
	private static int headerBackgroundColor = 0xFFF9D602;
	private ViewGroup currentScrollView;
	
	
	public MyPublishSlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		scroller = new OverScroller(context);
		// Obtained up front, then recycled at the end of each gesture and obtained again on demand
		// by obtainVelocityTracker.
		velocityTracker = VelocityTracker.obtain();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	@SuppressLint("CutPasteId") @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		backButton = findViewById(R.id.iv_back2);
		// indicator and indicatorView are the same view, looked up by the same id. One is cast so
		// it can be styled; the other is used for measuring.
		indicator = (MyPublishPagerIndicator)findViewById(R.id.id_stickynavlayout_indicator);
		indicatorContainer = findViewById(R.id.ll_indiactor);
		topView = findViewById(R.id.id_stickynavlayout_topview);
		indicatorView = findViewById(R.id.id_stickynavlayout_indicator);
		// The pager is found by R.id.myCollect. Any other view type aborts inflation with a
		// RuntimeException.
		View view = findViewById(R.id.myCollect);
		if (!(view instanceof ViewPager)) {
			throw new RuntimeException(
					"id_stickynavlayout_viewpager show used by ViewPager !");
		}
		viewPager = (ViewPager) view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes the pager so that indicator plus pager exactly fill the layout once the header has
		// scrolled out. Example: 1800 - 120 = 1680. The new height applies on the next layout
		// pass.
		viewPager.getLayoutParams().height = getMeasuredHeight() - indicatorView.getMeasuredHeight();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		maxScroll = topView.getMeasuredHeight();	
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - lastY;
			// The current page may have changed since the last event, so its scroll view is looked
			// up again on every move.
			getCurrentScrollView();
			if(currentScrollView instanceof ScrollView)
			{
				
				// This branch is for an inner ScrollView at its top while the header is collapsed
				// and the finger moves down. In that case the drag should pull the header back
				// into view, so the gesture is taken from the child.
				if(  currentScrollView.getScrollY() == 0  )
				{
					if( atTop&&dy > 0  )
					{
						if( !interceptedByLayout )
						{
							
							// First a CANCEL is sent down so the child ends its gesture. Then a
							// copy is re-dispatched as a new DOWN, which makes
							// onInterceptTouchEvent see a fresh gesture and take the following
							// moves.
							interceptedByLayout = true;
							ev.setAction(MotionEvent.ACTION_CANCEL);
							MotionEvent obtain = MotionEvent.obtain(ev);
							dispatchTouchEvent(ev);
							
							obtain.setAction(MotionEvent.ACTION_DOWN);
							return dispatchTouchEvent(obtain);
						}
						
					}
				}
				
			}
			else if(currentScrollView instanceof ListView)
			{
				ListView view = (ListView) currentScrollView;
				// The list counts as being at its top when the top edge of this child is at 0. A
				// null child, as in an empty list, skips the handoff.
				View childView = view.getChildAt(view.getFirstVisiblePosition());
				if( !interceptedByLayout )
				{
					if (childView != null  ) {
						boolean top = childView.getTop() == 0;
						if( top && atTop && dy > 0 )
						{
							
							interceptedByLayout = true;
							ev.setAction(MotionEvent.ACTION_CANCEL);
							MotionEvent obtain = MotionEvent.obtain(ev);
							dispatchTouchEvent(ev);
							
							obtain.setAction(MotionEvent.ACTION_DOWN);
							return dispatchTouchEvent(obtain);
						}						
					} 
				}
				
			}
			
			break;
		case MotionEvent.ACTION_UP:			
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - lastY;
			getCurrentScrollView() ;
			// Moves within touch slop are left to the children, so taps and small jitters still
			// reach the list.
			if (Math.abs(dy) > touchSlop) {
				isDragging = true;
				if(currentScrollView instanceof ScrollView)
				{
					// Intercepts any drag past the slop while the header is not fully collapsed.
					// Once it is collapsed, intercepts only a downward drag that starts when the
					// inner view is already at its top.
					if( !atTop || ( currentScrollView.getScrollY() == 0 && atTop && dy > 0 ) )
					{
						return true;
					}
				}
				else if(currentScrollView instanceof ListView)
				{
					ListView view = (ListView) currentScrollView;
					View childView = view.getChildAt(view.getFirstVisiblePosition());
					if( !atTop || ( childView != null && childView.getTop() == 0 && atTop && dy > 0 ) )
					{
						//此处获得velocityTracker，以便自己处理滑动
						obtainVelocityTracker();
						if(velocityTracker != null){
							velocityTracker.addMovement(ev);
						}
						lastY = y;
						return true;
					}
				}
			} 
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_CANCEL:
		// The gesture has ended, so dragging stops and the tracker is released; the next gesture
		// obtains a new one.
		case MotionEvent.ACTION_UP:
			isDragging = false;
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	
	/**
	 * 获取当前页面中显示的滚动视图
	 */
	private void getCurrentScrollView() {
		// instantiateItem returns the fragment for the current page so its list can be found.
		// Classes are compared with equals, so subclasses do not match. An unmatched fragment, or
		// an adapter that is not a FragmentPagerAdapter, leaves currentScrollView as it was.
		int currentItem = viewPager.getCurrentItem();
		PagerAdapter adapter = viewPager.getAdapter();
		if ( adapter instanceof FragmentPagerAdapter) {
			FragmentPagerAdapter fadapter = (FragmentPagerAdapter) adapter;
			Fragment fragment = (Fragment) fadapter.instantiateItem(viewPager, currentItem);
			if( fragment.getClass().equals(PublishAllFragment.class) )
			{
				currentScrollView = (ViewGroup)fragment.getView().findViewById(R.id.mypublish_listview_all);
			}
			else if( fragment.getClass().equals(PublishJokeFragment.class))
			{
				currentScrollView = (ViewGroup)fragment.getView().findViewById(R.id.mypublish_listview_joke);
			}
			else if( fragment.getClass().equals(PublishVideoFragment.class))
			{
				currentScrollView = (ViewGroup)fragment.getView().findViewById(R.id.mypublish_listview_video);
			}
			else if( fragment.getClass().equals(PublishAppFragment.class))
			{
				currentScrollView = (ViewGroup)fragment.getView().findViewById(R.id.mypublish_listview_app);
			}
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int velocityY = 0;
		// Every event reaching the layout is recorded, and the tracker is obtained again if a
		// previous gesture recycled it.
		obtainVelocityTracker();
		if(velocityTracker != null){
			velocityTracker.addMovement(ev);
		}
		int action = ev.getAction();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if(!scroller.isFinished()){
				scroller.abortAnimation();
			}
			
			lastY = y;
			// Returning true on DOWN makes the layout the target for the rest of the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = y - lastY;
			if (!isDragging && Math.abs(dy) > touchSlop) {
				isDragging = true;
			}
			if(isDragging){
				// The scroll is the negative of the finger movement. A finger moving up by 30 px
				// gives dy = -30 and scrollBy(0, 30), which hides more of the header. scrollTo
				// clamps the result to the range 0 to maxScroll.
				scrollBy(0, (int) -dy);
				int scrollY = getScrollY();
				// When the header is fully collapsed and the finger keeps moving up, the event is
				// re-dispatched as DOWN. This lets the inner list start its own gesture and carry
				// the same drag on.
				if(scrollY == maxScroll && dy < 0){
					ev.setAction(ev.ACTION_DOWN);
					dispatchTouchEvent(ev);
					interceptedByLayout=false;
				} 
			}
			lastY = y;
			
			break;
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			recycleVelocityTracker();
			if(!scroller.isFinished()){
				scroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_UP:
			isDragging = false;
			if(velocityTracker != null){
				// Units of 1000 give pixels per second, capped at maxFlingVelocity. velocityY
				// stays 0 if the tracker is gone, so no fling happens.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				velocityY = (int) velocityTracker.getYVelocity();
			}
			if(Math.abs(velocityY) > minFlingVelocity){
				// The velocity is negated because an upward finger velocity (negative) must
				// increase scrollY.
				fling(-velocityY);
			}
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		default:
			
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void fling(int velocityY){
		// The fling is vertical only and bounded to scrollY 0 to maxScroll. computeScroll then
		// advances it frame by frame.
		scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxScroll);
		invalidate();
	}
	
	@Override
	public void scrollTo(int x, int y) {
		// At or above the top: clamps to 0, hides the back button, makes the indicator white and
		// shows the tab titles.
		if(y <= 0){
			y=0; 
			backButton.setVisibility(View.GONE);
			backButton.setBackgroundColor(headerBackgroundColor);
			indicator.setBackgroundColor(Color.WHITE);
			indicator.setText(false);
		}
		long startTime = 0;
		// Beyond the bottom limit: clamps to maxScroll, shows the back button, gives the indicator
		// the header colour and hides the titles. startTime marks this moment.
		if(y > maxScroll){
			y = maxScroll;
			backButton.setVisibility(View.VISIBLE);
			backButton.setBackgroundColor(headerBackgroundColor);
			indicator.setBackgroundColor(headerBackgroundColor );
			indicator.setText(true);
			startTime = System.currentTimeMillis();
		}
		if(y!=getScrollY()){
			super.scrollTo(x, y);
			
			long now = System.currentTimeMillis();
			// startTime is 0 unless the request was clamped at maxScroll, so now - 0 exceeds 500
			// and the expanded styling is restored on every real scroll. When clamped, the
			// difference is about 0 and the collapsed styling is kept.
			if( (now - startTime) > 500 )
			{
				backButton.setVisibility(View.GONE);
				backButton.setBackgroundColor(headerBackgroundColor);
				indicator.setBackgroundColor(Color.WHITE);
				indicator.setText(false);
			}
		}
		
		// Recomputed even when no scroll happened, so the touch code always sees the current
		// collapsed state.
		atTop = getScrollY() == maxScroll ? true : false;
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame moves to its current y and invalidates to request
		// the next frame.
		if(scroller.computeScrollOffset()){
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}

	private void obtainVelocityTracker(){
		if(velocityTracker == null){
			velocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker(){
		if(velocityTracker != null){
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

}
