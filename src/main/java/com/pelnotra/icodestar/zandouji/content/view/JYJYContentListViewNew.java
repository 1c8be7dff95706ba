/*
 * Provides a pull-to-refresh list of ContentBean cards that fetches pages through a
 * ContentDataProvider on AsyncTasks, keyed by a cursor made of lastId, page and a content type.
 * Public load methods store the activity and helper views, then start one of several task classes.
 * LocalLoadTask either posts cached items to MessageHandler or falls back to a network task.
 * MessageHandler replaces or appends adapter items on the main thread. ScrollListener starts
 * load-more requests through LoadMoreRunnable, which moves the cursor forward. The view joins the
 * NetBroadcastReceiver listener list while inflated or attached and leaves it on detach.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.adapter.ContentCacheReader;
import com.pelnotra.icodestar.zandouji.behavior.PublishNumDao;
import com.pelnotra.icodestar.zandouji.behavior.bean.PublishNumBean;
import com.pelnotra.icodestar.zandouji.content.ContentFilter;
import com.pelnotra.icodestar.zandouji.content.ContentFilter.ContentType;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDataProvider;
import com.pelnotra.icodestar.zandouji.content.dao.ContentQuery;
import com.pelnotra.icodestar.zandouji.recevier.NetBroadcastReceiver;
import com.pelnotra.icodestar.zandouji.task.DelayedTaskRunner;
import com.pelnotra.icodestar.zandouji.utils.ClickThrottle;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.NetworkTypeUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.LoadingDialog;
import com.miridor.libs.share.callback.ShareListener;
import com.haarman.listviewanimations.b.a.c_2;
import com.markmao.pulltorefresh.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter, handler and network registration are only set up in onFinishInflate, so the public
 * load and content methods need an inflated view.
 */
public class JYJYContentListViewNew extends XListView implements NetBroadcastReceiver.NetChangeListener {
	private static final String TAG = "ContentListView";
	/**
	 * Set to the newest inflated view and cleared on detach only if this view still holds it, so a
	 * later list detaching does not drop an earlier one.
	 */
	private static JYJYContentListViewNew sInstance = null;
	/**
	 * Created in onFinishInflate; LocalLoadTask posts cached results through it when offline.
	 */
	MessageHandler handler = null;
	/**
	 * Null until initAdapter runs from onFinishInflate, so clearContent, addContent and
	 * setNoDataView need an inflated view.
	 */
	ContentCardAdapter adapter;
	/**
	 * Every constructor overwrites this static context, so it always holds the application context
	 * of the last list created.
	 */
	static Context appContext;
	private View emptyView;
	private View contentView;
	/**
	 * Kept up to date by ScrollListener.onScroll with the index of the top visible row.
	 */
	int firstVisibleItem;
	/**
	 * Start point of the current gesture, set on ACTION_DOWN and read by each later ACTION_MOVE.
	 */
	private int touchStartX;
	private int touchStartY;
	private ContentDataProvider dataProvider;
	/**
	 * Cursor fields passed as params[0] and params[1] to the load tasks; setDataType zeroes both
	 * and LoadMoreRunnable moves lastId to the last loaded item.
	 */
	private int lastId;
	private int page;
	/**
	 * The tasks map 0 to ALL, 1 to JOKE, 2 to VIDEO and 3 to APP; any other value falls back to
	 * ALL.
	 */
	private int dataType;
	private c_2 animationAdapter;
	/**
	 * Set by refreshFromView and read once by LoadMoreRunnable, which shows the end-of-data toast
	 * and then clears it.
	 */
	boolean noMoreData = false;
	Activity activity;
	/**
	 * Only LocalLoadTask reads this, as the bean class for the cache query.
	 */
	Class beanClass = null;
	View loadingView = null;
	private TextView titleView;
	private  View publishView=null;
	static int sCounter=0;
	/**
	 * Shown by ScrollListener once the top visible row index reaches 2, hidden otherwise.
	 */
	private View backToTopView=null;
	public ContentCardAdapter getGoogleCardsAdapter() {
		return adapter;
	}

	/**
	 * Only resets the cursor; nothing loads until a load method or reload runs.
	 */
	public void setDataType(int type) {
		dataType = type;
		lastId=0;
		page=0;
	}
	List<ContentBean> contentBeans=new ArrayList<>();
	/**
	 * Replaces the provider and reloads at once with the current cursor, so call setDataType first
	 * when switching types.
	 */
	public void setDataProvider(ContentDataProvider provider) {
		Log.i(TAG, "#setDataProvider provider = " + provider);
		dataProvider = provider;
		reload();
	}
	boolean refreshing=false;

	/**
	 * Always asks for the first page: the task gets lastId 0 and page 0 whatever the stored cursor
	 * holds. With a null provider it stores the views but loads nothing.
	 */
	public void loadContent(ContentDataProvider provider, Activity activity, View loadingView,View publishView) {
		Log.i(TAG, "#setDataProvider provider = " + provider);
		this.publishView=publishView;
		this.activity=activity;
		this.loadingView=loadingView;
		dataProvider = provider;
		Log.i(TAG, "#reflesh mType = " + dataType + " and mLastId = "
				+ lastId + " and mPage = " + page);
		if (dataProvider != null) {
			new ContentLoadTask().execute(new Integer[] { 0, 0,
					dataType });
		}
	}

	/**
	 * Same steps as loadContent, with the same first-page request.
	 */
	public void loadContentWithFlag(ContentDataProvider provider, Activity activity, View loadingView,View publishView,boolean flag) {
		Log.i(TAG, "#setDataProvider provider = " + provider);
		this.publishView=publishView;
		this.activity=activity;
		this.loadingView=loadingView;
		dataProvider = provider;
		Log.i(TAG, "#reflesh mType = " + dataType + " and mLastId = "
				+ lastId + " and mPage = " + page);
		if (dataProvider != null) {
			new ContentLoadTask().execute(new Integer[] { 0, 0,
					dataType });
		}
	}


	/**
	 * The cursor is copied into locals so reset can zero the request without touching the fields.
	 * With lastId 57, page 3 and reset true, PagedLoadTask gets {0, 0, dataType} while the fields
	 * stay 57 and 3. The publish counts load on their own task alongside the page.
	 */
	public void loadContentResetting(ContentDataProvider provider,
										  Activity activity, View loadingView, View publishView,
										  boolean reset, View lvupIcon) {
		int lastId = this.lastId;
		int page = this.page;
		this.backToTopView=lvupIcon;
		Log.i(TAG, "#setDataProvider provider = " + provider);
		if (reset) {
			page = 0;
			lastId = 0;
		}
		this.publishView = publishView;
		this.activity = activity;
		this.loadingView = loadingView;
		dataProvider = provider;
		Log.i(TAG, "#reflesh mType = " + dataType + " and mLastId = "
				+ this.lastId + " and mPage = " + this.page);
		if (dataProvider != null) {
			new PublishCountTask().execute();
			new PagedLoadTask().execute(new Integer[]{lastId, page,
					dataType});
		}
	}

	/**
	 * Notified once by MessageHandler after content arrives, and only while pendingCallback is
	 * true.
	 */
	private ShareListener shareCallback = null;

	/**
	 * Resets loadPage to 1 so the next load-more asks for page 2, then loads the first page.
	 */
	public void loadContentWithShare(ContentDataProvider provider,
			Activity activity, View loadingView,View publishView , boolean reset, ShareListener shareCallback, boolean pendingCallback) {
		Log.i(TAG, "#setDataProvider provider = " + provider);
		this.shareCallback=shareCallback;
		this.pendingCallback=pendingCallback;
		this.publishView = publishView;
		this.activity = activity;
		this.loadingView = loadingView;
		dataProvider = provider;
		Log.i(TAG, "#reflesh mType = " + dataType + " and mLastId = "
				+ this.lastId + " and mPage = " + this.page);
		if (dataProvider != null) {
			loadPage=1;
			new ContentLoadTask().execute(new Integer[] { 0, 0,
					dataType });
		}
	}

	/**
	 * Stores beanClass before starting LocalLoadTask, because that task's cache query reads it.
	 */
	public void loadContentForType(ContentDataProvider provider,
			Activity activity, View loadingView, View publishView,
			Class beanClass, boolean reset) {
		int lastId = this.lastId;
		int page = this.page;
		Log.i(TAG, "#setDataProvider provider = " + provider);
		if (reset) {
			page = 0;
			lastId = 0;
		}
		this.beanClass = beanClass;
		this.publishView = publishView;
		this.activity = activity;
		this.loadingView = loadingView;
		dataProvider = provider;
		Log.i(TAG, "#reflesh mType = " + dataType + " and mLastId = "
				+ this.lastId + " and mPage = " + this.page);
		if (dataProvider != null) {
			new LocalLoadTask().execute(new Integer[] { lastId, page,
							dataType });
		}
	}

	/**
	 * Loads with the stored cursor through ProviderTask; does nothing while no provider is set.
	 */
	public void reload() {
		Log.i(TAG, "#reflesh mType = " + dataType + " and mLastId = "
				+ lastId + " and mPage = " + page);
		if (dataProvider != null) {
			new ProviderTask().execute(new Integer[] { lastId, page, dataType });
		}
	}

	/**
	 * Unlike the loadContent variants, this keeps the stored cursor and records whether the end of
	 * data was reached for the next load-more.
	 */
	public void refreshFromView(View loadingView, Activity activity,
			View publishView, boolean noMoreData) {
		this.noMoreData = noMoreData;
		this.activity = activity;
		this.loadingView = loadingView;
		this.publishView = publishView;
		Log.i(TAG, "#reflesh mType = " + dataType + " and mLastId = "
				+ lastId + " and mPage = " + page);
		if (dataProvider != null) {
			new ContentLoadTask().execute(new Integer[] { lastId, page,
							dataType });
		}
	}

	/**
	 * Cleared by MessageHandler after it calls shareCallback, so one content delivery fires the
	 * callback once.
	 */
	boolean pendingCallback = false;

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Offsets are measured from this down point, not from the previous move, so the
                // whole drag so far decides the direction.
                touchStartX = (int) ev.getX();
                touchStartY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example dx = -25 and dy = 12 gives 25 > 12, so the move is swallowed and the
                // list does not scroll.
                int dx = (int) (ev.getX() - touchStartX);
                int dy = (int) (ev.getY() - touchStartY);
                // Horizontal drags are consumed here and not passed on to the list
                if (Math.abs(dx) > Math.abs(dy)) {
                   return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

	private OnScrollListener scrollListener = new ScrollStateListener(this);

	/**
	 * LocalLoadTask toggles these two views after an offline load to show either the empty state
	 * or the content.
	 */
	public void setPlaceholderViews(View emptyView, View contentView) {
		this.emptyView = emptyView;
		this.contentView = contentView;
	}

	public void clearContent() {
		adapter.clear();
	}

	public void addContent(ContentBean bean) {
		adapter.add(bean);
	}

	/**
	 * The list is resized to fit its content while empty and fills its parent otherwise.
	 * getLayoutParams must be non-null, so the view needs a parent. measure(0, 0) passes an
	 * UNSPECIFIED spec of size 0.
	 */
	public void setNoDataView(View contentView) {
		List<ContentBean> items = adapter.getItems();
		if (items == null || items.isEmpty()) {
			if(contentView!=null){
				contentView.setVisibility(View.VISIBLE);
				measure(0, 0);
				getLayoutParams().width = LayoutParams.MATCH_PARENT;
				getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			}
		} else {
			if(contentView!=null){
				contentView.setVisibility(View.GONE);
				getLayoutParams().width = LayoutParams.MATCH_PARENT;
				getLayoutParams().height = LayoutParams.MATCH_PARENT;
			}
		}
	}

	/**
	 * Installs a new ScrollListener, which drives load-more and the back-to-top view.
	 */
	private void initAdapter() {
		adapter = new ContentCardAdapter(getContext());
		setAdapter(adapter);
		setOnScrollListener(new ScrollListener());
	}

	public JYJYContentListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context.getApplicationContext();
	}
	
	public JYJYContentListViewNew(Context context) {
		super(context);
		appContext = context.getApplicationContext();
	}

	public JYJYContentListViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		appContext = context.getApplicationContext();
	}
	
	/**
	 * Only called when the view is inflated from XML, so a view created with new never gets a
	 * handler, adapter or network listener from here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		sInstance = this;
		handler = new MessageHandler(this);
		initAdapter();
		NetBroadcastReceiver.netListeners.add(this);
	}

	/**
	 * The contains check stops a second entry, since onFinishInflate already added this view.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (sInstance == null) {
			sInstance = this;
		}
		if (!NetBroadcastReceiver.netListeners.contains(this)) {
			NetBroadcastReceiver.netListeners.add(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the view stops the shared listener list from calling onNetChange on a detached
		// list.
		NetBroadcastReceiver.netListeners.remove(this);
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Page number used by load-more: it starts at 1 and goes up before each request, so two
	 * load-mores ask for pages 2 and 3. loadContentWithShare resets it to 1.
	 */
	private int loadPage=1;
	protected class ScrollListener implements OnScrollListener {
		/**
		 * atLastItem and loadEnabled come from the latest onScroll; scrollState holds the previous
		 * state so an idle-to-idle change can be spotted.
		 */
		boolean atLastItem = false;
		boolean loadEnabled = false;
		int scrollState = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int np) {

			// An idle-to-idle report, for example a tap without scrolling, only checks the network
			// and warns if it is down.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& np == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!NetworkUtils.isNetworkAvailable(getContext())) {

					ToastUtils.getInstance().show(getContext(), null, "当前网络不可用,请检查你的网络设置");
				}
			}
			// Load-more needs the list to rest at the bottom and to hold more items than fit on
			// screen.
			if (atLastItem && loadEnabled
					&& np == OnScrollListener.SCROLL_STATE_IDLE) {
				if (NetworkUtils.isNetworkAvailable(getContext())) {
					// The delayed load is scheduled only when ClickThrottle.check(3000) returns
					// false.
					if (!ClickThrottle.check(3000)) {
						// LoadMoreRunnable runs 1000 ms later; clearing atLastItem stops a second
						// idle event from queueing another load until onScroll reports the end
						// again.
						DelayedTaskRunner.getInstance().postDelayed(
								new LoadMoreRunnable(), 1000L);
						atLastItem = false;
					}

				} else {
					ToastUtils.getInstance().show(getContext(), null,
							"当前网络不可用,请检查你的网络设置");
					// Pull-load stays off until onNetChange turns it back on.
					setPullLoadEnable(false);
				}

			}

			scrollState = np;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(backToTopView!=null){
			if(firstVisibleItem>=2){
				backToTopView.setVisibility(View.VISIBLE);
			}else{
				backToTopView.setVisibility(View.GONE);
			}
			}
			// For example first 8, visible 5 and total 13 give lastItem 13 >= 13, so the list is
			// at its end.
			int lastItem = firstVisibleItem + visibleItemCount;
			atLastItem = lastItem >= totalItemCount;
			JYJYContentListViewNew.this.firstVisibleItem = firstVisibleItem;
			JYJYContentListViewNew.this.totalItemCount = totalItemCount;
			// When every item fits on screen, for example 4 of 4, there is nothing to scroll to
			// and pull-load is turned off.
			if (visibleItemCount == totalItemCount) {
				loadEnabled = false;
				setPullLoadEnable(false);
			} else {
				loadEnabled = true;
			}
		}

	}

	/**
	 * Holds the list through a WeakReference, so queued messages do not keep a discarded view
	 * alive.
	 */
	static class MessageHandler extends Handler {
		WeakReference<JYJYContentListViewNew> viewRef = null;

		public MessageHandler(JYJYContentListViewNew view) {
			viewRef = new WeakReference<JYJYContentListViewNew>(view);
		}

		public static final int MSG_CONTENT = 2000;
		public static final int MSG_ERROR = 2001;

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "$MyHandler#handleMessage msg.what = " + msg.what);
			JYJYContentListViewNew listView = viewRef.get();
			switch (msg.what) {
			case MSG_CONTENT:
				Bundle data = msg.getData();
				if (data != null) {
					List<ContentBean> beans = data
							.getParcelableArrayList("data");
					Log.i(TAG,
							"$MyHandler#handleMessage beans.count = "
									+ beans.size());
					// With update false the old items are dropped and the list jumps to the top
					// before the new ones are added; with true they are appended. LocalLoadTask
					// sets update for any page other than 0.
					boolean updateStatus = data.getBoolean("update", false);
					if (!updateStatus) {
						listView.adapter.reset();
						listView.setSelection(0);
					}
					listView.adapter.addAll(beans);
					listView.hideHeaderView();
					Log.i(TAG,
							"$MyHandler#handleMessage adapter.count = "
									+ listView.adapter.getCount());
					if (listView.shareCallback != null
							&& listView.pendingCallback) {
						listView.shareCallback.onShareComplete();
						listView.pendingCallback = false;
					}
				}
				break;
			// Only the code is shown: the toast text comes from ErrorMessages for that code, and
			// the message string is read but not displayed. The static appContext is used because
			// this handler class is static.
			case MSG_ERROR:
				Bundle errorData = msg.getData();
				int code = errorData.getInt("code");
				String errorMessage = errorData.getString("message");
				ToastUtils toast = ToastUtils.instance;
				Context context = appContext;
				new ErrorMessages();
				toast.show(context, null, ErrorMessages
						.getMessage(code, appContext));
				break;
			}
		}
	};

	private int totalItemCount;

	/**
	 * Uses the id of the last item in the adapter as the next cursor. With 20 items it reads
	 * getBean(19), stores its id in lastId, raises loadPage from 1 to 2 and runs ProviderTask with
	 * {id, 2, dataType}. An empty adapter does nothing.
	 */
	class LoadMoreRunnable implements Runnable {
		@Override
		public void run() {
			int count = adapter.getCount();
			if (count != 0) {
				if (noMoreData) {
					ToastUtils.getInstance().show(getContext(), null, "数据君已被调戏光了");
					setPullLoadEnable(false);
					// Clearing the flag means the end-of-data toast shows once for each
					// refreshFromView that set it.
					noMoreData = false;
				} else {
					if (count - 1 >= 0)
						count--;
					else
						count = 0;
					ContentBean lastBean = adapter.getBean(count);
					lastId = lastBean.getId();
					loadPage++;
					new ProviderTask()
							.execute(new Integer[] { lastId, loadPage, dataType });
				}
			}
		}

	}

	@Override
	public void onNetChange() {
		// A network type of 0 only stops the current refresh; every other value turns on pull
		// refresh, pull-load and auto-load.
		switch (NetworkTypeUtils.getNetworkType(getContext())) {
		case 0:
			stopRefresh();
			break;
		case 1:
		case 2:
		case 3:
		default:
			setPullRefreshEnable(true);
			setPullLoadEnable(true);
			setAutoLoadEnable(true);
			break;
		}
	}

	/**
	 * The provider's return value is discarded here, and the shared contentBeans list is returned
	 * instead; onPostExecute only calls the AsyncTask default.
	 */
	class ContentLoadTask extends AsyncTask<Integer, Void, List<ContentBean>> {
		boolean paged = false;
		int pageSize = 10;

		private ContentLoadTask() {
		}

		@Override
		protected List<ContentBean> doInBackground(Integer... params) {
			return fetchContent(params);
		}

		protected List<ContentBean> fetchContent(Integer... params) {
			int lastId = params[0];
			int page = params[1];
			int type = params[2];
			ContentFilter.ContentType contentType = ContentType.ALL;
			switch (type) {
			case 0:
				contentType = ContentType.ALL;
				// Type 0 also sets pageSize to 0; other types keep 10.
				pageSize = 0;
				break;
			case 1:
				contentType = ContentType.JOKE;
				break;
			case 2:
				contentType = ContentType.VIDEO;
				break;
			case 3:
				contentType = ContentType.APP;
				break;
			}
			paged = false;
			if (page != 0) {
				paged = true;
			}

			Log.i(TAG, "$DataTask#doInBackground lastId = " + lastId
					+ " and page = " + page + " and type = " + type);
			// Runs on the background thread and passes a ContentLoadCallback built around this
			// task.
			dataProvider.load(contentType, lastId, page, new ContentLoadCallback(this));
			return contentBeans;
		}

		@Override
		protected void onPostExecute(List<ContentBean> result) {
			deliverContent(result);
		}

		protected void deliverContent(List<ContentBean> result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Same type mapping as ContentLoadTask, but it returns the list from dataProvider.load.
	 */
	class PagedLoadTask extends AsyncTask<Integer, Void, List<ContentBean>> {
		boolean paged = false;
		int pageSize = 10;

		private PagedLoadTask() {
		}

		@Override
		protected List<ContentBean> doInBackground(Integer... params) {
			return fetchPaged(params);
		}

		protected List<ContentBean> fetchPaged(Integer... params) {
			int lastId = params[0];
			int page = params[1];
			int type = params[2];
			ContentFilter.ContentType contentType = ContentType.ALL;
			switch (type) {
			case 0:
				contentType = ContentType.ALL;
				pageSize = 0;
				break;
			case 1:
				contentType = ContentType.JOKE;
				break;
			case 2:
				contentType = ContentType.VIDEO;
				break;
			case 3:
				contentType = ContentType.APP;
				break;
			}
			paged = false;
			if (page != 0) {
				paged = true;
			}
			Log.i(TAG, "$DataTask#doInBackground lastId = " + lastId
					+ " and page = " + page + " and type = " + type);
			return dataProvider.load(contentType, lastId, page, new PagedLoadCallback(this));
		}

		@Override
		protected void onPostExecute(List<ContentBean> result) {
			deliverPaged(result);
		}

		protected void deliverPaged(List<ContentBean> result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * result stays null when dataProvider is null by the time the background work runs, for
	 * example after a load method stored a null provider.
	 */
	class ProviderTask extends AsyncTask<Integer, Void, List<ContentBean>> {
		private List<ContentBean> result;
		boolean paged = false;

		private ProviderTask() {
		}

		@Override
		protected List<ContentBean> doInBackground(Integer... params) {
			return fetchPage(params);
		}

		protected List<ContentBean> fetchPage(Integer... params) {
			int lastId = params[0];
			int page = params[1];
			int type = params[2];
			ContentFilter.ContentType contentType = ContentType.ALL;
			switch (type) {
			case 0:
				contentType = ContentType.ALL;
				break;
			case 1:
				contentType = ContentType.JOKE;
				break;
			case 2:
				contentType = ContentType.VIDEO;
				break;
			case 3:
				contentType = ContentType.APP;
				break;
			}
			paged = false;
			if (page != 0) {
				paged = true;
			}
			if (dataProvider != null)
				result = dataProvider.load(contentType, lastId, page, new ProviderCallback(this));
			return result;
		}

		@Override
		protected void onPostExecute(List<ContentBean> result) {
			deliverResult(result);
		}

		protected void deliverResult(List<ContentBean> result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Shows a loading dialog, reads the local cache and then decides between delivering cached
	 * items and starting a network load.
	 */
	private class LocalLoadTask extends
			AsyncTask<Integer, Void, List<ContentBean>> {
		LoadingDialog loadingDialog = null;
		private boolean paged = false;
		@Override
		protected List<ContentBean> doInBackground(Integer... params) {
			return fetchLocal(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new LoadingDialog(getContext(), R.style.mdialog);
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(List<ContentBean> result) {
			onLocalResult(result);
		}

		/**
		 * 获取数据库的贴子集合
		 */
		protected List<ContentBean> fetchLocal(Integer... params) {
			int lastId = params[0];
			int page = params[1];
			int type = params[2];
			ContentFilter.ContentType contentType = ContentType.ALL;
			switch (type) {
			case 0:
				contentType = ContentType.ALL;
				break;
			case 1:
				contentType = ContentType.JOKE;
				break;
			case 2:
				contentType = ContentType.VIDEO;
				break;
			case 3:
				contentType = ContentType.APP;
				break;
			}
			paged = false;
			if (page != 0) {
				paged = true;
			}

			// The cache is filtered by beanClass and App.USER_ID; the cursor values are not passed
			// to this query.
			ContentCacheReader cacheReader = new ContentCacheReader();
			List<ContentBean> result = cacheReader.query(getContext(), null,
					null, null, beanClass, App.USER_ID, new ContentQuery(), null);
			// A non-empty cache goes to the network when it is available and to MessageHandler
			// when it is not; an empty cache always starts a network load.
			if (result != null && !result.isEmpty()) {
				if (NetworkUtils.isNetworkAvailable(activity)) {
					new ContentLoadTask().execute(new Integer[] { lastId, page,
									type });
				} else {
					Bundle data = new Bundle();
					// The cast needs the query to return an ArrayList.
					data.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) result);
					data.putBoolean("update", paged);
					Message msg = new Message();
					msg.what = MessageHandler.MSG_CONTENT;
					msg.setData(data);
					handler.sendMessage(msg);
				}
			} else {
				new ContentLoadTask().execute(new Integer[] { lastId, page,
								type });
			}
			return result;
		}

		/**
		 * Dismisses the dialog created in onPreExecute. Placeholders change only while offline: an
		 * empty cache shows emptyView, and a non-empty one shows contentView. Both views must have
		 * been set.
		 */
		protected void onLocalResult(List<ContentBean> result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				if (result == null || result.isEmpty()) {
					if (emptyView != null && contentView != null) {
						emptyView.setVisibility(View.VISIBLE);
						contentView.setVisibility(View.GONE);
					}
				} else {
					if (emptyView != null && contentView != null) {
						emptyView.setVisibility(View.GONE);
						contentView.setVisibility(View.VISIBLE);
					}
				}
			}

		}

	}

	/**
	 * Loads the user's publish statistics from PublishNumDao in the background and writes them
	 * into text views found inside publishView.
	 */
	private class PublishCountTask extends
			AsyncTask<Integer, Void, PublishNumBean> {
		/**
		 * 投稿
		 */
		TextView publishCountView = null;

		/**
		 * 精选
		 */
		TextView fineCountView = null;

		@Override
		protected PublishNumBean doInBackground(Integer... params) {
			return fetchPublishCount(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(PublishNumBean result) {
			showPublishCount(result);
		}

		protected void showPublishCount(PublishNumBean result) {
			super.onPostExecute(result);
			if (result != null) {
				// The text views are looked up on each result; without publishView they stay null
				// and no text is set.
				if (publishView != null) {
					publishView.setVisibility(View.VISIBLE);
					publishCountView = (TextView) publishView
							.findViewById(R.id.tv_my_publish_tg);
					fineCountView = (TextView) publishView
							.findViewById(R.id.tv_my_publish_jx);
				}
				if (publishCountView != null && fineCountView != null) {
					// Each label is a fixed prefix followed by getInfoCount or getFineCount of the
					// loaded bean.
					publishCountView.setText("已投稿" + result.getInfoCount());
					fineCountView.setText("精选" + result.getFineCount());
				}

			}
		}

		/**
		 * 获取用户投稿数
		 */
		protected PublishNumBean fetchPublishCount(Integer... params) {
			PublishNumBean publishNumBean = null;
			PublishNumDao publishNumdao = new PublishNumDao(getContext());
			publishNumBean = publishNumdao.load();
			return publishNumBean;
		}
	}
}
