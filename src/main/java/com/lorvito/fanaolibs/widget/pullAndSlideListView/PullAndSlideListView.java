/*
 * A ListView that hides a pull-to-refresh header above the first row and a pull-up-to-load footer
 * below the last row by giving them negative padding, and lets rows swipe left to show a hidden
 * area. dispatchTouchEvent feeds each gesture to three handlers: header pull, footer pull and row
 * swipe. The two panels each run a four-state machine whose Runnable animates the padding in 10 ms
 * steps, and each reports state changes through OnRefreshListener. Row swipes are driven by a
 * shared Scroller that computeScroll applies to the row being touched. Callers end a refresh or
 * load with refreshFinish or loadFinish.
 */
package com.lorvito.fanaolibs.widget.pullAndSlideListView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.lorvito.fanaolibs.R;
import com.lorvito.fanaolibs.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class PullAndSlideListView extends ListView{

	@SuppressWarnings("unused")
	private static final String TAG = "PullAndSlideListView";
	private Context context = null;
	private float density = 0.0f;
	private OnRefreshListener onRefreshListener = null;
	private OnSlideListener onSlideListener = null;
	/**
	 * The caller's own scroll listener, forwarded to by the image-loader wrapper that
	 * setOnSpecialScroll installs.
	 */
	private OnScrollListener onSpecialScrollListener = null;
	private OnSlideItemClickListener onSlideItemClickListener = null;

	/**
	 * Set when a header drag moved the header below its hidden position; on release it makes the
	 * list swallow the next item click or intercept.
	 */
	private boolean isPulling = false;
	/**
	 * True only while the finger is scrolling the list, so a touch that scrolled is not reported
	 * as a row click.
	 */
	private boolean isScroll = false;
	private boolean isSlideing = false;
	/**
	 * One-shot flag: when set, the next onInterceptTouchEvent or performItemClick consumes the
	 * event and clears it.
	 */
	private boolean shouldInterceptTouchEvent = false;
	
	private Scroller scroller = null;
	
	/**
	 * The swipe-capable row under the last ACTION_DOWN; the Scroller, slide and the release logic
	 * all act on it.
	 */
	private SlideItemLayout itemView = null;
	private int downX = 0;
	private int downY = 0;
	/**
	 * True from the moment a leftward drag qualifies as a swipe until the finger lifts.
	 */
	private boolean isSideslip = false;
	/**
	 * True while the Scroller animates a row open or shut; all touch input is swallowed during
	 * that time.
	 */
	private boolean isAnimationSideslip = false;
	private boolean isSlideEnabled = false;
	private int itemPosition = 0;
	/**
	 * Decides which callback computeScroll sends when the snap animation ends: onOpen if true,
	 * otherwise onClose.
	 */
	private boolean isOpen = false;
	
	private View headerView = null;
	private TextView headerTitle = null;
	private ImageView headerImg = null;
	private AnimationDrawable headerAnima = null;
	private int headerViewHeight = 0;
	private int firstVisibleItem = 0;
	private int pullStartY = 0;
	/**
	 * Set on ACTION_DOWN when the list is at its top and refresh is enabled; it arms pullMove and
	 * pullRelease.
	 */
	private boolean isPull = false;
	/**
	 * True from the release of a header drag until the header is hidden again, including the whole
	 * refresh; isRefreshing reports it.
	 */
	private boolean isAnimPull = false;
	private final int PULL_STATE_PULL = 0;
	private final int PULL_STATE_RELEASE_REFRESH = 1;
	private final int PULL_STATE_REFRESHING = 2;
	private final int PULL_STATE_FINISH = 3;
	private int state = PULL_STATE_PULL;
	/**
	 * Nominal animation length in milliseconds; dividing by 10 gives the number of 10 ms steps, so
	 * 100 gives 10 steps.
	 */
	private int duration = 100;
	private float frequency = 0.0f;
	/**
	 * Padding change per animation step for the header, and below it the same for the footer; both
	 * are set just before their Runnable is posted.
	 */
	private float headerDifference = 0.0f;
	private float difference = 0.0f;
	private String titlePull = null;
	private String titleRefresh = null;
	private String titleRelease = null;
	private String titleFinish = null;
	private boolean isRefreshEnabled = false;
	/**
	 * While set, header drags are ignored, and loadLock below does the same for footer drags;
	 * release animations still run.
	 */
	private boolean refreshLock = false;
	/**
	 * The isRefreshEnabled value taken from XML, which updateGesturesEnabled falls back to on each
	 * layout; defaultLoadEnabled does the same for loading.
	 */
	private boolean defaultRefreshEnabled = false;
	
	private View footerView = null;
	private TextView footerTitle = null;
	private ImageView footerImg = null;
	private AnimationDrawable footerAnim = null;
	private int visibleItemCount = 0;
	/**
	 * Pixel offset used as the threshold: once the footer's top reaches it, a footer drag switches
	 * to release-to-load.
	 */
	private int totalItemHeight = 0;
	private int footerViewHeight = 0;
	private int loadStartY = 0;
	/**
	 * True when the last visible position equals the last position of the whole list, which
	 * includes the footer row.
	 */
	private boolean isFooterReached = false;
	private boolean isLoadAnim = false;
	private final int LOAD_STATE_PULL = 0;
	private final int LOAD_STATE_RELEASE_REFRESH = 1;
	private final int LOAD_STATE_REFRESHING = 2;
	private final int LOAD_STATE_FINISH = 3;
	private int loadState = LOAD_STATE_PULL;
	private String loadTitlePull = null;
	private String loadTitleRefresh = null;
	private String loadTitleRelease = null;
	private String loadTitleFinish = null;
	private boolean isLoadEnabled = false;
	private boolean loadLock = false;
	private boolean defaultLoadEnabled = false;
	
	
	/**
	 * Keeps the image loader's pause-while-touch-scrolling behaviour and also records the scroll
	 * position that the pull and load logic read.
	 */
	private class ImageLoaderScrollListener extends PauseOnScrollListener
	{

		public ImageLoaderScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			this(imageLoader, pauseOnScroll, pauseOnFling, null);
		}
		
		public ImageLoaderScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, OnScrollListener customListener) {
			super(imageLoader, pauseOnScroll, pauseOnFling, customListener);
		}
		
		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
			PullAndSlideListView.this.firstVisibleItem = firstVisibleItem;
			PullAndSlideListView.this.visibleItemCount = visibleItemCount;
			PullAndSlideListView.this.isFooterReached = getLastVisiblePosition() == totalItemCount - 1;
			// The threshold is measured only while the footer is fully collapsed, so it is not
			// skewed by a footer that is already stretched.
			if(null != footerView && isFooterReached && footerView.getHeight() == 0)
			{
				totalItemHeight = getRangeHeight();
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				isScroll = false;
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isScroll = true;
				break;
			default:
				break;
			}
		}
	};
	
	public PullAndSlideListView(Context context) {
		this(context, null);
	}
	
	public PullAndSlideListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PullAndSlideListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PullAndSlideListView);
		String titlePull = array.getString(R.styleable.PullAndSlideListView_titlePull);
		String titleRefresh = array.getString(R.styleable.PullAndSlideListView_titleRefresh);
		String titleRelease = array.getString(R.styleable.PullAndSlideListView_titleRelease);
		String titleFinish = array.getString(R.styleable.PullAndSlideListView_titleFinish);		
		// Each title falls back to a built-in default when the XML attribute is missing or empty.
		this.titlePull = StringUtils.isEmpty(titlePull) ? "下拉刷新" : titlePull;
		this.titleRefresh = StringUtils.isEmpty(titleRefresh) ? "正在刷新" : titleRefresh;
		this.titleRelease = StringUtils.isEmpty(titleRelease) ? "松开刷新" : titleRelease;
		this.titleFinish = StringUtils.isEmpty(titleFinish) ? "刷新完成" : titleFinish;	
		String loadTitlePull = array.getString(R.styleable.PullAndSlideListView_loadTitlePull);
		String loadTitleRefresh = array.getString(R.styleable.PullAndSlideListView_loadTitleRefresh);
		String loadTitleRelease = array.getString(R.styleable.PullAndSlideListView_loadTitleRelease);
		String loadTitleFinish = array.getString(R.styleable.PullAndSlideListView_loadTitleFinish);
		this.loadTitlePull = StringUtils.isEmpty(loadTitlePull) ? "上拉加载" : loadTitlePull;
		this.loadTitleRefresh = StringUtils.isEmpty(loadTitleRefresh) ? "正在加载" : loadTitleRefresh;
		this.loadTitleRelease = StringUtils.isEmpty(loadTitleRelease) ? "松开加载" : loadTitleRelease;
		this.loadTitleFinish = StringUtils.isEmpty(loadTitleFinish) ? "完成加载" : loadTitleFinish;
		defaultRefreshEnabled = array.getBoolean(R.styleable.PullAndSlideListView_isRefreshEnabled, defaultRefreshEnabled);
		defaultLoadEnabled = array.getBoolean(R.styleable.PullAndSlideListView_isLoadEnabled, defaultLoadEnabled);
		isSlideEnabled = array.getBoolean(R.styleable.PullAndSlideListView_isSlideEnabled, false);
		// These are only starting values. updateGesturesEnabled recomputes both on every layout.
		isRefreshEnabled = defaultRefreshEnabled;
		isLoadEnabled = defaultLoadEnabled;
		array.recycle();
		init(context);
	}
	
	private void init(Context context)
	{
		this.context = context;
		// Overscroll glow is turned off because the header and footer give the pull feedback
		// themselves.
		this.setOverScrollMode(OVER_SCROLL_NEVER);
		// Passing true, false means image loading pauses during touch scrolling but keeps running
		// during a fling.
		this.setOnScrollListener(new ImageLoaderScrollListener(ImageLoader.getInstance(), true, false));
		this.scroller = new Scroller(context);
		this.density = getResources().getDisplayMetrics().density;
		initHeader();
		initFooter();
	}
	
	private void initHeader()
	{
		this.headerView = LayoutInflater.from(context).inflate(R.layout.slide_item_head, null);
		this.headerTitle = (TextView) headerView.findViewById(R.id.SlideItemHead_Title);
		this.headerTitle.setText(titlePull);
		this.headerImg = (ImageView) headerView.findViewById(R.id.SlideItemHead_Icon);
		this.headerAnima = (AnimationDrawable) headerImg.getDrawable();
		measureView(headerView);
		this.headerViewHeight = headerView.getMeasuredHeight();
		// A negative top padding equal to the measured height hides the header above the first
		// row; pulling raises the padding toward 0.
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		addHeaderView(headerView);
	}
	
	private void initFooter()
	{
		this.footerView = LayoutInflater.from(context).inflate(R.layout.slide_item_footer, null);
		this.footerTitle = (TextView) footerView.findViewById(R.id.SlideItemFooter_Title);
		this.footerTitle.setText(loadTitlePull);
		this.footerImg = (ImageView) footerView.findViewById(R.id.SlideItemFooter_Icon);
		this.footerAnim = (AnimationDrawable) footerImg.getDrawable();
		measureView(footerView);
		footerViewHeight = footerView.getMeasuredHeight();
		// Negative bottom padding hides the footer the same way; the load drag raises it toward 0.
		footerView.setPadding(0, 0, 0, -footerViewHeight);
		addFooterView(footerView);
	}
	
	@Override
	public void computeScroll() {
		// Runs on each frame while a row snap is animating; postInvalidate from the start of a
		// snap triggers the first call.
		if(scroller.computeScrollOffset())
		{
			itemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
			if(scroller.isFinished())
			{
				isAnimationSideslip = false;
				if(null != onSlideListener)
				{
					if(isOpen)
					{
						onSlideListener.onOpen(itemPosition);
						// isOpen is cleared after onOpen so that a later animation closing the row
						// reports onClose.
						isOpen = false;
					}else
					{
						onSlideListener.onClose(itemPosition);
					}
				}
			}
		}
	}
	
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Gesture availability is recomputed after every layout because it depends on the current
		// scroll position and the heights of the children.
		updateGesturesEnabled();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While a row is animating, or when this touch has just closed an open row, the event goes
		// no further.
		if(isAnimationSideslip || releaseSlide(ev))
		{
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The three handlers are stored in separate variables so that every one of them runs
			// on each move and keeps its own state current, even when another one has already
			// claimed the event.
			boolean pulled = pullMove(ev);
			boolean slid = slide(ev);
			boolean loadMoved = moveLoad(ev);
			if(pulled || slid || loadMoved)
			{
				return true;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// Each handler records its own start point; the footer's is kept only when the footer
			// is reached, and getPositionItemView also picks the row that may be swiped.
			recordPullY(ev);
			recordLoadY(ev);
			getPositionItemView(ev);
			shouldInterceptTouchEvent = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pullRelease();
			loadRelease();
			animationSlide();
			// A pull that stretched the header makes the list swallow the click that the same
			// release would otherwise produce.
			if(isPulling)
			{
				shouldInterceptTouchEvent = true;
				isPulling = false;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if(shouldInterceptTouchEvent)
		{
			shouldInterceptTouchEvent = false;
			return true;
		}
		return super.performItemClick(view, position, id);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(shouldInterceptTouchEvent)
		{
			shouldInterceptTouchEvent = false;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setOnSlideItemClickListener(OnSlideItemClickListener onSlideItemClickListener) {
		this.onSlideItemClickListener = onSlideItemClickListener;
	}
	
	public void setOnRefreshListener(OnRefreshListener onRefreshListener)
	{
		this.onRefreshListener = onRefreshListener;
	}
	
	private void updateGesturesEnabled()
	{
		// Start from the XML defaults, then force both gestures on when the list is scrolled or
		// its visible rows fill its height; a short list that does not fill the view uses only the
		// defaults.
		isRefreshEnabled = defaultRefreshEnabled;
		isLoadEnabled = defaultLoadEnabled;
		int firstVisiblePosition = getFirstVisiblePosition();
		if(firstVisiblePosition != 0)
		{
			isRefreshEnabled = true;
			isLoadEnabled = true;
		}
		ListAdapter adapter = getAdapter();
		if(null != adapter)
		{
			int count = adapter.getCount();
			if(count > 0)
			{
				int totalHeight = 0;
				int measuredHeight = getMeasuredHeight();
				for (int i = 0; i < count; i++) {
					View childView = getChildAt(i);
					if(null != childView)
					{
						// Summing children until they reach the list height shows that the content
						// overflows the view.
						totalHeight += childView.getMeasuredHeight() + getDividerHeight();
						if(totalHeight >= measuredHeight)
						{
							isLoadEnabled = true;
							isRefreshEnabled = true;
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Measures a view that has not been laid out yet so its natural height is known: an exact
	 * height if the layout gives a positive one, otherwise unspecified, so the content decides.
	 */
	private void measureView(View child)
	{
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if(null == params)
		{
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec = lpHeight > 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, 
				MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void lockLoad()
	{
		loadLock = true;
	}
	
	public void unLockLoad()
	{
		loadLock = false;
	}
	
	/**
	 * Shows the finish title and sends onLoadFinish, then animates the footer back to hidden.
	 * Example: footer height 80 and current padding 0 give a step of (0 + 80) / 10 = 8 px per 10
	 * ms tick.
	 */
	public void loadFinish()
	{
		loadState = LOAD_STATE_FINISH;
		refreshFooterView();
		frequency = duration / 10;
		difference = (footerView.getPaddingBottom() - -footerViewHeight) / frequency;
		removeCallbacks(loadAnim);
		post(loadAnim);
	}
	
	private void recordLoadY(MotionEvent event)
	{
		// The footer start point is recorded only when the list is at its end, no footer animation
		// is running and loading is enabled.
		if(isFooterReached && !isLoadAnim && isLoadEnabled)
		{
			loadStartY = (int) event.getY();
		}
	}

	private boolean moveLoad(MotionEvent event)
	{
		if(isFooterReached && !isLoadAnim && isLoadEnabled && !loadLock)
		{
			int moveY = (int) event.getY();
			int difference = moveY - loadStartY;
			// Finger movement is divided by the display density to damp the drag, so 90 px upward
			// at density 3 adds 30 px of padding.
			int scaleDifference = (int) (difference / density);
			// Moving up gives a negative difference, so the footer's bottom padding grows from
			// -footerViewHeight toward positive values.
			int paddingBottom = -footerViewHeight - scaleDifference;
			if(-footerViewHeight <= paddingBottom)
			{
				// Once the footer's top has risen to the precomputed threshold, releasing will
				// trigger loading; dropping back below it returns to the pull title.
				if(totalItemHeight >= footerView.getTop() && loadState == LOAD_STATE_PULL)
				{
					loadState = LOAD_STATE_RELEASE_REFRESH;
					refreshFooterView();
				}else if(footerView.getTop() > totalItemHeight && loadState == LOAD_STATE_RELEASE_REFRESH)
				{
					loadState = LOAD_STATE_PULL;
					refreshFooterView();
				}
				footerView.setPadding(0, 0, 0, paddingBottom);
			}
		}
		// The footer drag never consumes the event, so the list keeps scrolling normally while the
		// footer stretches.
		return false;
	}
	
	/**
	 * Adds up the heights of the visible rows, the first child's offset and the dividers, minus
	 * the footer height, to give the footer-top offset that marks the release-to-load point; the
	 * result is also stored in totalItemHeight.
	 */
	private int getRangeHeight()
	{
		View child = getChildAt(0);
		if(null != child)
		{
			int childHeight = 0;
			int length = visibleItemCount - 1;
			for (int i = 1; i < length; i++) {
				View view = getChildAt(i);
				if(null != view)
				{
					childHeight += view.getHeight();
				}
			}
			int dividerHeightTotal = getDividerHeight() * length;
			totalItemHeight = childHeight + child.getHeight() + child.getTop() - footerViewHeight + dividerHeightTotal;
			return totalItemHeight;
		}
		return 0;
	}
	
	private Runnable loadAnim = new Runnable() {
		
		@Override
		public void run()
		{
			// Each run moves the padding one step of difference and reposts itself every 10 ms
			// until the target for the current state is reached.
			float paddingBottom = footerView.getPaddingBottom() - difference;
			switch (loadState) {
			case LOAD_STATE_PULL:
			{
				if(paddingBottom > -footerViewHeight)
				{
					footerView.setPadding(0, 0, 0, (int) paddingBottom);
					postDelayed(this, 10);
				}else
				{
					footerView.setPadding(0, 0, 0, -footerViewHeight);
					isLoadAnim = false;
				}
			}
			break;
			case LOAD_STATE_RELEASE_REFRESH:
			{
				if(paddingBottom > 0)
				{
					footerView.setPadding(0, 0, 0, (int) paddingBottom);
					postDelayed(this, 10);
				}else
				{
					// Reaching zero padding means the footer is fully shown; entering REFRESHING
					// starts the spinner and calls onLoading.
					loadState = LOAD_STATE_REFRESHING;
					footerView.setPadding(0, 0, 0, 0);
					refreshFooterView();
				}
			}
			break;
			case LOAD_STATE_FINISH:
			{
				if(paddingBottom > -footerViewHeight)
				{
					// If the user has scrolled away from the footer, it is collapsed at once
					// instead of animating out of view.
					if(isFooterReached)
					{
						footerView.setPadding(0, 0, 0, (int) paddingBottom);
					}else
					{
						footerView.setPadding(0, 0, 0, -footerViewHeight);
					}
					postDelayed(this, 10);
				}else
				{
					footerView.setPadding(0, 0, 0, -footerViewHeight);
					isLoadAnim = false;
					// Going back to LOAD_STATE_PULL re-arms the footer for the next load gesture.
					loadState = LOAD_STATE_PULL;
					refreshFooterView();
				}
			}
			break;
				
			}
		}
	};
	
	private void loadRelease()
	{
		// On release the step is chosen by state: a footer still in PULL shrinks back to hidden,
		// while RELEASE_REFRESH moves it to zero padding and then loads. Example: padding 40 in
		// release state gives 40 / 10 = 4 px per tick.
		if(isFooterReached && !isLoadAnim && isLoadEnabled)
		{
			frequency = duration / 10;
			switch (loadState) {
			case LOAD_STATE_PULL:
				difference = (footerView.getPaddingBottom()- -footerViewHeight) / frequency;
				break;
			case LOAD_STATE_RELEASE_REFRESH:
				difference = Math.abs(footerView.getPaddingBottom()) / frequency;
				break;
			default:
				break;
			}
			isLoadAnim = true;
			// Any queued run is removed first so that two copies of the animation never step the
			// padding together.
			removeCallbacks(loadAnim);
			post(loadAnim);
		}
	}
	
	/**
	 * Applies the title for loadState; entering REFRESHING or FINISH also starts or resets the
	 * spinner and notifies the listener, so each call into these states sends one callback.
	 */
	private void refreshFooterView()
	{
		switch (loadState) {
		case LOAD_STATE_PULL:
			footerTitle.setText(loadTitlePull);
			break;
		case LOAD_STATE_RELEASE_REFRESH:
			footerTitle.setText(loadTitleRelease);
			break;
		case LOAD_STATE_REFRESHING:
			footerTitle.setText(loadTitleRefresh);
			footerAnim.start();
			if(null != onRefreshListener)
			{
				onRefreshListener.onLoading();
			}
			break;
		case LOAD_STATE_FINISH:
			footerTitle.setText(loadTitleFinish);
			footerAnim.stop();
			// Frame 0 is selected so the spinner rests on its first image after stopping.
			footerAnim.selectDrawable(0);
			if(null != onRefreshListener)
			{
				onRefreshListener.onLoadFinish();
			}
			break;
		}
	}
	
	/**
	 * Starts a refresh from code: the header is shown fully, and setting REFRESHING here makes
	 * refreshHeaderView call onRefresh.
	 */
	public void pullRefresh()
	{
		headerView.setPadding(0, 0, 0, 0);
		state = PULL_STATE_REFRESHING;
		isAnimPull = true;
		refreshHeaderView();
		pullRelease();
	}
	
	public void lockRefresh()
	{
		refreshLock = true;
	}
	
	public void unLockRefresh()
	{
		refreshLock = false;
	}
	
	public boolean isRefreshing()
	{
		return isAnimPull;
	}
	
	public boolean isRequesting()
	{
		return isAnimPull || isLoadAnim;
	}
	
	/**
	 * Shows the finish title and sends onFinish, then animates the header back to hidden. Example:
	 * header height 60 with its top at 0 gives a step of (0 + 60) / 10 = 6 px per tick.
	 */
	public void refreshFinish()
	{
		state = PULL_STATE_FINISH;
		refreshHeaderView();
		frequency = duration / 10;
		headerDifference = (headerView.getTop() - -headerViewHeight) / frequency;
		post(pullAnima);
	}
	
	/**
	 * Like the footer animation but on top padding: PULL shrinks to hidden, RELEASE_REFRESH
	 * settles at 0 and starts refreshing, FINISH hides the header and re-arms it.
	 */
	private Runnable pullAnima = new Runnable() {
		
		@Override
		public void run()
		{
			float paddingTop = headerView.getPaddingTop() - headerDifference;
			switch (state) {
			case PULL_STATE_PULL:
			{
				if(paddingTop > -headerViewHeight)
				{
					headerView.setPadding(0, (int) paddingTop, 0, 0);
					postDelayed(this, 10);
				}else
				{
					headerView.setPadding(0, -headerViewHeight, 0, 0);
					isAnimPull = false;
				}
			}
			break;
			case PULL_STATE_RELEASE_REFRESH:
			{
				if(paddingTop > 0)
				{
					headerView.setPadding(0, (int) paddingTop, 0, 0);
					postDelayed(this, 10);
				}else
				{
					headerView.setPadding(0, 0, 0, 0);
					state = PULL_STATE_REFRESHING;
					refreshHeaderView();
				}
			}
			break;
			case PULL_STATE_FINISH:
			{
				if(paddingTop > -headerViewHeight)
				{
					// When the header is already scrolled off screen, it is collapsed in one step
					// rather than animated.
					if(firstVisibleItem > 0)
					{
						paddingTop = -headerViewHeight;
					}
					headerView.setPadding(0, (int) paddingTop, 0, 0);
					postDelayed(this, 10);
				}else
				{
					headerView.setPadding(0, -headerViewHeight, 0, 0);
					isAnimPull = false;
					state = PULL_STATE_PULL;
					refreshHeaderView();
				}
			}
			break;
				
			}
		}
	};
	
	private void recordPullY(MotionEvent event)
	{
		// A header drag is armed only at the top of the list, while no header animation or refresh
		// is running and refresh is enabled.
		if(firstVisibleItem == 0 && !isAnimPull && isRefreshEnabled)
		{
			pullStartY = (int) event.getY();
			isPull = true;
		}
	}
	
	private void pullRelease()
	{
		if(isPull)
		{
			frequency = duration / 10;
			// The step is the distance from the header's top to its hidden offset, split into
			// frequency steps: a top at 30 with height 60 gives (30 + 60) / 10 = 9 px per tick.
			headerDifference = (headerView.getTop() - -headerViewHeight) / frequency;
			isPull = false;
			isAnimPull = true;
			removeCallbacks(pullAnima);
			post(pullAnima);
		}
	}
	
	private boolean pullMove(MotionEvent event)
	{
		if(isPull && !refreshLock)
		{
			int moveY = (int) event.getY();
			int difference = moveY - pullStartY;
			// Damped by density as in the footer drag: 150 px down at density 3 with a 60 px
			// header gives padding -60 + 50 = -10, still the pull state; 181 px or more gives
			// positive padding and the release state.
			int scaleDifference = (int) (difference / density);
			int paddingTop = -headerViewHeight + scaleDifference;
			if(firstVisibleItem == 0 && -headerViewHeight <= paddingTop)
			{
				if(paddingTop > 0 && state == PULL_STATE_PULL)
				{
					state = PULL_STATE_RELEASE_REFRESH;
					refreshHeaderView();
				}else if(paddingTop < 0 && state == PULL_STATE_RELEASE_REFRESH)
				{
					state = PULL_STATE_PULL;
					refreshHeaderView();
				}
				headerView.setPadding(0, paddingTop, 0, 0);
				if(paddingTop > -headerViewHeight)
				{
					isPulling = true;
				}
				// Returning true stops the list from scrolling while the header is being
				// stretched.
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the header title for state; entering REFRESHING or FINISH also starts or resets the
	 * spinner and calls onRefresh or onFinish.
	 */
	private void refreshHeaderView()
	{
		switch (state) {
		case PULL_STATE_PULL:
			headerTitle.setText(titlePull);
			break;
		case PULL_STATE_RELEASE_REFRESH:
			headerTitle.setText(titleRelease);
			break;
		case PULL_STATE_REFRESHING:
			headerTitle.setText(titleRefresh);
			headerAnima.start();
			if(null != onRefreshListener)
			{
				onRefreshListener.onRefresh();
			}
			break;
		case PULL_STATE_FINISH:
			headerTitle.setText(titleFinish);
			headerAnima.stop();
			headerAnima.selectDrawable(0);
			if(null != onRefreshListener)
			{
				onRefreshListener.onFinish();
			}
			break;
		}
	}
	
	/**
	 * Installs a new image-loader wrapper that forwards to the given listener, so the position
	 * bookkeeping used by the pull and load logic keeps working.
	 */
	public void setOnSpecialScroll(OnScrollListener onScrollListener)
	{
		this.onSpecialScrollListener = onScrollListener;
		this.setOnScrollListener(new ImageLoaderScrollListener(ImageLoader.getInstance(), true, false, this.onSpecialScrollListener));
	}
	
	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}
	
	/**
	 * Closes the current row with a 300 ms animation, but only when it is fully open and no swipe
	 * is in progress.
	 */
	public void closeSlide()
	{
		if(null == itemView)
		{
			return;
		}
		int scrollX = itemView.getScrollX();
		int deleteWidth = itemView.getDeleteWidth();
		if (scrollX == deleteWidth) {
			if(!this.isSideslip)
			{
				this.isAnimationSideslip = true;
				scroller.startScroll(scrollX, 0, -deleteWidth, 0, 300);
				postInvalidate();
			}
		}
	}
	
	private void getPositionItemView(MotionEvent ev)
	{
		downX = (int) ev.getX();
		downY = (int) ev.getY();
		// The touched adapter position minus the first visible position gives the child index:
		// position 7 with first visible 5 is child 2.
		itemPosition = pointToPosition(downX, (int) ev.getY());
		// Rows whose root is not a SlideItemLayout are left alone, and the previously touched row
		// remains the swipe target.
		if(itemPosition == INVALID_POSITION || !(getChildAt(itemPosition - getFirstVisiblePosition()) instanceof SlideItemLayout))
		{
			return;
		}
		if(itemView != null)
		{
			itemView = null;
		}
		itemView = (SlideItemLayout) getChildAt(itemPosition - getFirstVisiblePosition());
		if(null != itemView && itemView instanceof SlideItemLayout) {
			itemView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Returning true on ACTION_DOWN makes the row receive the MOVE and UP
						// events that drive swipe detection and click reporting.
						return true;
					case MotionEvent.ACTION_MOVE:
						slidingCondition(event);
						break;
					case MotionEvent.ACTION_UP:
						feelItemClick();
						break;
					}
					return false;
				}
			});
			
		} else {
			throw new NullPointerException("未获取到SideslipItemLayout, 使用SideslipItemLayout作为Item的根布局.");
		}
	}
	
	private void feelItemClick()
	{
		// A row click is reported only when the touch did not swipe, touch-scroll or pull the
		// header; both flags are reset afterwards for the next touch.
		if(null != onSlideItemClickListener && !isSlideing && !isScroll && !isPulling)
		{
			onSlideItemClickListener.onItemClick(itemView, itemPosition);
		}
		this.isSlideing = false;
		this.isPulling = false;
	}
	
	private boolean releaseSlide(MotionEvent ev)
	{
		if(itemView != null)
		{
			int scrollX = itemView.getScrollX();
			int deleteWidth = itemView.getDeleteWidth();
			if (scrollX == deleteWidth) {
				// Raw screen coordinates are used because isContains is given screen positions; a
				// touch outside a fully open row closes it and is consumed.
				if(!isSideslip && !itemView.isContains((int) ev.getRawX(), (int) ev.getRawY())) {
					this.isAnimationSideslip = true;
					scroller.startScroll(scrollX, 0, -deleteWidth, 0, 300);
					postInvalidate();
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean slide(MotionEvent event)
	{
		if(isSideslip) 
		{
			int moveX = (int) event.getX();
			// deltaX is taken from the last move point, not the down point, so each move scrolls
			// the row by the increment only.
			int deltaX = downX - moveX;
			downX = moveX;
			int newScrollX = itemView.getScrollX() + deltaX;
			// The row's scroll is clamped to between 0 (closed) and the delete width (fully open).
			if(newScrollX > itemView.getDeleteWidth()) {
				itemView.setScrollX(itemView.getDeleteWidth());
			} else if(newScrollX < 0) {
				itemView.setScrollX(0);
			} else {
				itemView.scrollBy(deltaX, 0);
			}
			return true;
		}
		return false;
	}
	
	private void slidingCondition(MotionEvent event)
	{
		if(isSlideEnabled)
		{
			int moveX = (int) event.getX();
			// A swipe starts only after the finger has moved more than 15 px left of the down
			// point; it also disarms the header pull so both do not run at once.
			if((moveX - downX) < -15)
			{
				isSlideing = true;
				isSideslip = true;
				isPull = false;
			}
		}
	}
	
	private void animationSlide() 
	{
		if(isSideslip) {
			isSideslip = false;
			int scrollX = itemView.getScrollX();
			int delataX = 0;
			// item未滑开时不做动画
			if(scrollX <= 0) 
			{
				return;
			} 
			else if(scrollX >= itemView.getDeleteWidth() / 2) 
			{
				delataX = itemView.getDeleteWidth() - scrollX;
				isOpen = true;
			} 
			else 
			{
				delataX = -scrollX;
				isOpen = false;
			}
			isAnimationSideslip = true;
			scroller.startScroll(scrollX, 0, delataX, 0, 300);
			postInvalidate();
		}
	}
	
	/**
	 * Callback for a plain tap on a swipe-capable row, with the row view and its adapter position.
	 */
	public interface OnSlideItemClickListener
	{
		void onItemClick(View view, int position);
	}
	
	/**
	 * onRefresh and onFinish come from the header states and onLoading and onLoadFinish from the
	 * footer states, each sent when that state is entered.
	 */
	public interface OnRefreshListener
	{
		void onRefresh();
		void onLoading();
		void onFinish();
		void onLoadFinish();
	}
	
	/**
	 * 滑动监听
	 */
	public interface OnSlideListener 
	{
		/**
		 * Called from computeScroll when a snap animation ends, with the position of the row that
		 * was touched last.
		 */
		void onOpen(int position);
		void onClose(int position);
	}

}
