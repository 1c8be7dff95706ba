/*
 * A pull-to-refresh list that shows content beans for one category, loading a first page when
 * loadCategory is called and a further page when the user stops scrolling at the bottom. Inflation
 * creates the UiHandler and the ContentAdapter, so loadCategory, addItem and setNoDataView need
 * the view to have finished inflating from a layout. Queries run in AsyncTasks against the
 * supplied ContentDataProvider with App callbacks, and UiHandler applies MSG_LOAD_DONE bundles to
 * the adapter on the main thread, replacing or appending by an update flag. MSG_ERROR codes become
 * toasts, and horizontal drags are swallowed before the list sees them.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.pelnotra.icodestar.zandouji.content.ContentFilter.ContentType;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDataProvider;
import com.pelnotra.icodestar.zandouji.content.view.ContentAdapter;
import com.pelnotra.icodestar.zandouji.utils.ClickThrottle;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.markmao.pulltorefresh.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyPublishAppListView extends XListView {

	private static final String TAG = "ContentListView";

	/**
	 * Static so the static UiHandler can show toasts without holding the view; every constructor
	 * overwrites it with the application context, which is not tied to any activity.
	 */
	static Context appContext;

	static int counter = 0;

	private ContentAdapter adapter;

	private ContentDataProvider dao;
	
	Activity activity;

	/**
	 * Created in onFinishInflate; the scroll listener posts load-more runnables on it.
	 */
	UiHandler handler = null;

	LoadMoreRunnable loadMoreTask = null;

	private int category;

	private int currentId;

	private int currentPosition;

	private int downX;

	private int downY;

	/**
	 * When true, the next load-more attempt shows a toast instead of querying, and resets this to
	 * false.
	 */
	boolean noMoreData = false;

	View noDataView = null;
	
	private View footerView = null;

	List<ContentBean> beans = new ArrayList<ContentBean>();

	public MyPublishAppListView(Context context) {
		super(context);
		appContext = context.getApplicationContext();
	}

	public MyPublishAppListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context.getApplicationContext();
	}

	public MyPublishAppListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		appContext = context.getApplicationContext();
	}

	/**
	 * The handler is built before setupAdapter so that it exists by the time the scroll listener
	 * installed there can fire. Android calls this only after XML inflation, so a view built in
	 * code gets no adapter or handler.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		handler = new UiHandler(this);
		setupAdapter();
	}
	
	private void setupAdapter() {
		adapter = new ContentAdapter(getContext());
		setAdapter(adapter);
		setOnScrollListener(new ScrollListener());
	}

	/**
	 * Replaces the category, provider, activity and no-data view. Only with a non-null dao does it
	 * start a RefreshTask with id 0 and position 0, asking for the first page; with a null dao
	 * nothing loads.
	 */
	public void loadCategory(int ct, ContentDataProvider dao, Activity activity, View nodata) {
		this.category = ct;
		this.activity = activity;
		this.noDataView = nodata;
		this.dao = dao;

		if (dao != null) {
			RefreshTask refreshTask = new RefreshTask();
			refreshTask.execute(0, 0, ct);
		}
	}
	
	/**
	 * Records the press point on ACTION_DOWN and measures each ACTION_MOVE from it. When
	 * horizontal travel beats vertical it returns true without calling super, so the list neither
	 * scrolls nor passes the event on. Example: a press at (100,200) moved to (160,220) gives 60
	 * against 20 and is swallowed; moved to (110,260) it gives 10 against 60 and goes through.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) (ev.getX() - downX);
			int moveY = (int) (ev.getY() - downY);

			if (Math.abs(moveX) > Math.abs(moveY)) {
				return true; // swallow horizontal drags
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void addItem(ContentBean item) {
		adapter.addBean(item);

	}
	
	/**
	 * Uses the view passed in, not the noDataView field: an empty or null bean list shows v and
	 * hides the list, otherwise the reverse. With a null v nothing changes.
	 */
	public void setNoDataView(View v) {
		List<ContentBean> beans = adapter.getBeans();
		if (beans == null || beans.isEmpty()) {
			if (v != null) {
				v.setVisibility(View.VISIBLE);
				this.setVisibility(View.GONE);
			}
			
		} else {
			if (v != null) {
				v.setVisibility(View.GONE);
				this.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs on the UI handler after the delay posted by ScrollListener; an empty adapter means
	 * there is no anchor item, so it returns.
	 */
	class LoadMoreRunnable implements Runnable {

		@Override
		public void run() {
			int count = adapter.getCount();
			if (count==0) {
				return;
			}

			// The end-of-data flag is consumed here: one toast, then cleared, so the following
			// attempt queries again.
			if (noMoreData) {
				ToastUtils.getInstance().show(getContext(), null, "数据君已被调戏光了");
				noMoreData=false;
			} else {
				// The last row is the page anchor: with 15 items, index 14 supplies the id, and
				// position 14 goes to PageLoadTask along with the category.
				count = (count - 1) >= 0 ? count - 1 : 0;
				ContentBean item = adapter.getBean(count);
				currentId = item.getId();
				currentPosition = count;
				PageLoadTask loadTask = new PageLoadTask();
				loadTask.execute(currentId, currentPosition, category);
			}
		}
	}
	
	/**
	 * Fetches the page after the anchor item in the background; onPostExecute hands the list to
	 * the base AsyncTask method, so nothing in this class adds it to the adapter.
	 */
	class PageLoadTask extends AsyncTask<Integer, Void, List<ContentBean>> {
		boolean loadingMore = false;

		@Override
		protected List<ContentBean> doInBackground(Integer... arg0) {
			return queryBeans(arg0);
		}

		@Override
		protected void onPostExecute(List<ContentBean> result) {
			deliverResult(result);
		}

		private PageLoadTask() {
		}

		protected List<ContentBean> queryBeans(Integer... arg0) {
			int id = arg0[0];
			int pos = arg0[1];
			int category = arg0[2];
			
			// Categories 0 to 3 map to ALL, JOKE, VIDEO and APP; any other number keeps the ALL
			// default.
			ContentType ct = ContentType.ALL;
			switch (category) {
			case 0:
				ct = ContentType.ALL;
				break;
			case 1:
				ct = ContentType.JOKE;
				break;
			case 2:
				ct = ContentType.VIDEO;
				break;
			case 3:
				ct = ContentType.APP;
				break;
			}
			
			loadingMore = false;
			// Position 0 marks a first-page load, any other position a continuation.
			loadingMore = pos == 0 ? false : true;
			AppPageLoadCallback callback = new AppPageLoadCallback(this);
			// This task returns the provider's list, and the AppPageLoadCallback is given this
			// task.
			return dao.queryContents(ct, id, pos, callback);
		}

		protected void deliverResult(List<ContentBean> result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Requests a first page for the category; loadCategory passes id 0 and position 0.
	 */
	class RefreshTask extends AsyncTask<Integer, Void, List<ContentBean>> {
		
		boolean loadingMore = false;

		private RefreshTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<ContentBean> doInBackground(Integer... arg0) {
			return queryBeans(arg0);
		}

		protected List<ContentBean> queryBeans(Integer... arg0) {
			int id = arg0[0];
			int pos = arg0[1];
			int category = arg0[2];
			
			ContentType ct = ContentType.ALL;
			switch (category) {
			case 0:
				ct = ContentType.ALL;
				break;
			case 1:
				ct = ContentType.JOKE;
				break;
			case 2:
				ct = ContentType.VIDEO;
				break;
			case 3:
				ct = ContentType.APP;
				break;
			}
			
			loadingMore = false;
			loadingMore = pos == 0 ? false : true;
			AppRefreshCallback callback = new AppRefreshCallback(this);
			// The provider's return value is dropped and the task yields the view's beans field,
			// so what reaches onPostExecute is not this query's result.
			dao.queryContents(ct, id, pos, callback);
			
			return beans;
		}

		protected void deliverResult(List<ContentBean> result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPostExecute(List<ContentBean> result) {
			deliverResult(result);
		}
	}

	/**
	 * Static and holding only a weak reference, so a queued message does not keep a discarded view
	 * alive.
	 */
	static class UiHandler extends Handler {

		public static final int MSG_LOAD_DONE = 2000;

		public static final int MSG_ERROR = 2001;

		WeakReference<MyPublishAppListView> viewRef = null;

		public UiHandler(MyPublishAppListView view) {
			this.viewRef = new WeakReference<MyPublishAppListView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "$MyHandler#handleMessage msg.what = " + msg.what);
			MyPublishAppListView view = viewRef.get();
			switch (msg.what) {
			case MSG_LOAD_DONE:
				Bundle data = msg.getData();
				// The view check guards load results only; errors still toast after the view is
				// gone, since they use appContext.
				if (data != null && view != null) {
					List<ContentBean> newBeans = data.getParcelableArrayList("data");
					Log.i(TAG, "$MyHandler#handleMessage beans.count = " + newBeans.size());
					boolean update = data.getBoolean("update", false);
					// update false, which is also the default when the key is absent, means a
					// fresh list: the adapter is emptied and the selection jumps to the top before
					// the new beans are added. update true appends them.
					if (!update) {
						view.adapter.clearBeans();
						view.setSelection(0);
					}
					view.adapter.addBeans(newBeans);
					view.adapter.notifyDataSetChanged();
					
				}
				break;
			case MSG_ERROR:
				data = msg.getData();
				int code = data.getInt("code");
				String errorStr = data.getString("message");
				// The toast text comes from ErrorMessages for the numeric code.
				ToastUtils.instance.show(appContext, null, new ErrorMessages().getMessage(code, appContext));
				break;
			}
		}
	}

	protected class ScrollListener implements OnScrollListener {

		boolean atBottom = false;

		boolean scrollable = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Load-more fires only when the list comes to rest at the bottom of content taller
			// than the screen, and ClickThrottle.isTooFrequent(5000) does not report a recent
			// trigger. The runnable runs 1000 ms later on the handler. Clearing atBottom stops
			// another idle event from queuing a second load until onScroll sets it again.
			if (atBottom && scrollable && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (!ClickThrottle.isTooFrequent(5000)) {
					loadMoreTask = new LoadMoreRunnable();
					handler.postDelayed(loadMoreTask, 1000);
					atBottom = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: first visible 10, 6 visible and 16 in total gives 16 >= 16, so the list is
			// at the bottom. When every row fits, visible equals total and scrollable is false, so
			// a short list never loads more.
			atBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
			if (visibleItemCount == totalItemCount) {
				scrollable = false;
			} else {
				scrollable = true;
			}
		}
	}
}
