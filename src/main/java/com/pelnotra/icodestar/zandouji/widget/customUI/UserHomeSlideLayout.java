/*
 * Couples a vertical scroll of the whole layout with the lists inside the pager. scrollY runs from
 * 0 to maxScroll, which is the header height; onLayout takes it again and scrollTo enforces it.
 * onInterceptTouchEvent takes a vertical drag only while the header can still move that way.
 * onTouchEvent then scrolls the layout and flings through the OverScroller, whose positions
 * computeScroll applies. When the header reaches either end mid-drag, the gesture goes back to the
 * children as a fresh DOWN. onMeasure sizes the pager so that the pager and the pinned bars fill
 * the view once the header is gone.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.pelnotra.icodestar.zandouji.R;

/**
 * 用户主页的滑动布局(竖直)：第一个子View是头部，ViewPager(vp_myHome_viewPager)在最下面，
 * 中间的子View(如投稿数那一栏)在头部滑走后停在顶部。
 * 上滑时先把头部滑走，头部完全滑走后由当前页的列表滚动；下滑时列表回到顶部后再把头部拉出来。
 */
public class UserHomeSlideLayout extends LinearLayout {

    private View topView;
    private ViewPager viewPager;
    /**
     * 最大滑动距离 = 头部的高度
     */
    private int maxScroll;

    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Platform thresholds in pixels scaled to the screen density; the fling velocities are in
     * pixels per second.
     */
    private int touchSlop, minFlingVelocity, maxFlingVelocity;

    /**
     * downX and downY hold where the gesture began, for the slop and direction test. lastY is the
     * previous event's y and is shared by both touch methods, so a drag continues from the point
     * where it was intercepted.
     */
    private float downX, downY, lastY;
    /**
     * True from the takeover of a gesture until its UP, its CANCEL or its hand-back; only then do
     * moves scroll the layout and UP start a fling.
     */
    private boolean isDragging = false;

    public UserHomeSlideLayout(Context context) {
        this(context, null);
    }

    public UserHomeSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header must be the first child and the pager must carry this id; if either is
        // missing, onMeasure keeps the plain LinearLayout sizes.
        topView = getChildAt(0);
        viewPager = (ViewPager) findViewById(R.id.vp_myHome_viewPager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (topView == null || viewPager == null) {
            return;
        }
        // The pager fills what is left under the pinned bars once the header is gone, e.g. a
        // 1600 px layout with a 120 px bar gives a 1480 px pager.
        int pinnedHeight = 0;
        // Every visible child other than the header and the pager counts as a pinned bar.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != topView && child != viewPager && child.getVisibility() != GONE) {
                pinnedHeight += child.getMeasuredHeight();
            }
        }
        int pagerHeight = getMeasuredHeight() - pinnedHeight;
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // A second measure runs only when the pager height actually changes, and a non-positive
        // result leaves the pager's own height.
        if (pagerHeight > 0 && params.height != pagerHeight) {
            params.height = pagerHeight;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The header height changes when the activity resizes the portrait area, so the range is
        // taken again after every layout.
        maxScroll = topView == null || topView.getVisibility() == GONE ? 0 : topView.getMeasuredHeight();
        // A header that has shrunk could leave scrollY past the new range, so it is pulled back to
        // the end.
        if (getScrollY() > maxScroll) {
            scrollTo(0, maxScroll);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastY = y;
                isDragging = false;
                // A touch during a fling stops it at its current position, so the finger takes
                // over from there.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dy uses the previous event, while the takeover test uses the total movement
                // since DOWN; e.g. with a slop of 24, a finger going from y 500 to 470 has moved
                // 30 px and its direction is then read from dy.
                float dy = y - lastY;
                lastY = y;
                // Only a vertical drag past the touch slop is taken; sideways drags go to the pager.
                if (Math.abs(y - downY) > touchSlop && Math.abs(y - downY) > Math.abs(x - downX)) {
                    // Upward moves are taken only while scrollY is below maxScroll; once the
                    // header is fully hidden they stay with the list.
                    if (dy < 0 && getScrollY() < maxScroll) {
                        // Finger up while the header still shows: hide the header first.
                        startDrag(ev);
                        return true;
                    } else if (dy > 0 && getScrollY() > 0 && isCurrentListAtTop()) {
                        // Finger down with the list at its top: bring the header back.
                        startDrag(ev);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        // The base result, normally false, leaves the event with the children, so the pager and
        // its list see the gesture first.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker may already exist from startDrag in the intercept step; otherwise it starts
        // here, when the layout got the gesture directly.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastY = y;
                // Returning true for DOWN keeps the later moves coming to this view when no child
                // took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                // When the layout got the gesture directly, the drag starts only once the move
                // since lastY passes the slop; after an interception isDragging is already true.
                if (!isDragging && Math.abs(dy) > touchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    lastY = y;
                    // A finger moving down (dy > 0) lowers scrollY; scrollTo keeps it in range.
                    scrollBy(0, (int) -dy);
                    int scrollY = getScrollY();
                    // E.g. with maxScroll 400 and scrollY 390, a 30 px upward move asks for 420,
                    // scrollTo clamps it to 400, and the list receives the rest of the gesture.
                    if ((scrollY == maxScroll && dy < 0) || (scrollY == 0 && dy > 0)) {
                        // The header is at an end of its range: the rest of the gesture goes to
                        // the children, which receive it as a new DOWN.
                        isDragging = false;
                        recycleVelocityTracker();
                        // The copy keeps the current coordinates, so the children start their own
                        // gesture from where the finger is now.
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(down);
                        down.recycle();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isDragging && velocityTracker != null) {
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        // An upward swipe has a negative velocity but must raise scrollY.
                        scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, maxScroll);
                        invalidate();
                    }
                }
                isDragging = false;
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                recycleVelocityTracker();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy also ends here, so scrollY always stays between 0 and maxScroll; an unchanged y
        // does nothing.
        if (y < 0) {
            y = 0;
        }
        if (y > maxScroll) {
            y = maxScroll;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // Called while drawing; as long as the fling runs, each frame applies its position and
        // invalidates to ask for the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Marks the drag as started during interception and counts the event that triggered the
     * takeover in the fling velocity.
     */
    private void startDrag(MotionEvent ev) {
        isDragging = true;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * Runs at each gesture end and each hand-back, so that a later gesture starts with a new
     * tracker.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 当前页的列表是否已在顶部；当前页没有可滚动的视图时算在顶部
     */
    private boolean isCurrentListAtTop() {
        // canScrollVertically(-1) is false when the view cannot scroll further up, which counts as
        // being at the top.
        View scrollView = findScrollView(getCurrentPageView());
        return scrollView == null || !scrollView.canScrollVertically(-1);
    }

    /**
     * ViewPager 中正在显示的那一页：它的左边与 ViewPager 的滚动位置对齐
     */
    private View getCurrentPageView() {
        if (viewPager == null) {
            return null;
        }
        // E.g. pages 1080 px wide with lefts 0, 1080 and 2160 and a scrollX of 1080 give the
        // second page; mid-swipe, the page whose span holds scrollX is returned.
        int scrollX = viewPager.getScrollX();
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            if (page.getLeft() <= scrollX && page.getRight() > scrollX) {
                return page;
            }
        }
        return null;
    }

    private View findScrollView(View view) {
        // Searches depth-first through visible views and returns the first AbsListView or
        // ScrollView it meets; a GONE or INVISIBLE subtree is skipped.
        if (view == null || view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
