/*
 * A pull-to-refresh list of content items that fetches pages from a ContentDataProvider on
 * background AsyncTasks and shows them through a ContentAdapter. Callers hand over the provider
 * and companion views through setDataSource, refreshData, setFirstData, prepareData or
 * setListType. All of these except prepareData start a task when the provider is non-null, and
 * each task turns the numeric list type into a ContentType and passes its own callback to
 * loadContentList. Bundle messages on MessageHandler either replace or append the adapter's items.
 * Scrolling to the end of a list taller than the screen schedules an AutoLoadRunnable, which asks
 * for the page after the last item.
 */
package com.pelnotra.icodestar.zandouji.content.view;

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
import com.pelnotra.icodestar.zandouji.utils.ClickThrottle;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.LoadingDialog;
import com.markmao.pulltorefresh.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The view shares its loading dialog and scroll-to-top flag across all instances, so the
 * most recently set scroll-to-top flag applies to whichever MessageHandler delivers next.
 */
public class PsnPublishListView extends XListView {
	static int pendingCount = 0;
	private static final String TAG = "PsnPublishListView";
	private Context context;
	ContentAdapter adapter;
	MessageHandler handler = null;
	AutoLoadRunnable loadMoreRunnable = null;
	
	/**
	 * When set, the next AutoLoadRunnable run shows a toast and disables pull-load instead of
	 * loading, then clears this flag again.
	 */
	boolean noMoreData = false;
	View headerView = null;
	private View unusedFooterView = null;
	private View footerView = null;
	private View backToTopView = null;
	List<ContentBean> items = new ArrayList<ContentBean>();
	 boolean isLoading = false;
	private ContentDataProvider dataProvider;
	/**
	 * Refreshed on every onScroll call with the list's current total item count.
	 */
	private int totalItemCount;
	/**
	 * Sent as the third task parameter; 0 to 3 map to ALL, JOKE, VIDEO and APP, and any other
	 * value falls back to ALL.
	 */
	private int listType;
	/**
	 * Set by AutoLoadRunnable from the last adapter item's id (lastId) and its index (page);
	 * refreshData reuses both unless clearIds is true.
	 */
	private int lastId;
	private int page;
	private boolean enabled = true;

	View titleView = null;
	View emptyView = null;
	Activity activity;
	private static LoadingDialog loadingDialog = null;
	PsnPublishListView selfView = null;
	private static boolean scrollToTop = false;
	/**
	 * Position of the last ACTION_DOWN, used to decide whether a later move is horizontal or
	 * vertical.
	 */
	private int touchStartY;
	private int touchStartX;

	public PsnPublishListView(Context context) {
		super(context);
		this.context = context;
		selfView = this;
	}

	public PsnPublishListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		selfView = this;
	}

	public PsnPublishListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		selfView = this;
	}

	/**
	 * The handler and adapter are created only here, so the view must be inflated from XML before
	 * any data method runs or the list scrolls; a view built in code keeps both null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handler = new MessageHandler(this);
		setupList();
	}

	private void setupList() {
		adapter = new ContentAdapter(context);
		setAdapter(adapter);
		setOnScrollListener(new ScrollListener());
	}

	public void setViews(View titleView, View emptyView, Activity activity) {
		this.titleView = titleView;
		this.emptyView = emptyView;
		this.activity = activity;
	}

	/**
	 * Always starts from the beginning (lastId 0, page 0) with the current listType; clearIds is
	 * not read, and nothing loads while the provider is null.
	 */
	public void setDataSource(ContentDataProvider provider, Activity activity, View headerView, View footerView, boolean clearIds) {
		Log.i(TAG, "#setDataProvider provider = " + provider);
		this.footerView = footerView;
		this.activity =activity;
		this.headerView = headerView;
		this.dataProvider = provider;
		Log.i(TAG, "#reflesh mType = " + listType + " and mLastId = "
				+ lastId + " and mPage = " + page);
		if(dataProvider != null){
			new InitialLoadTask().execute(new Integer[]{0, 0, listType});
		}
		
	}
	/**
	 * Replaces the provider and reloads from the start with RefreshTask, which re-enables
	 * pull-load when it finishes.
	 */
	public void setFirstData(ContentDataProvider provider){
		this.dataProvider = provider;
		if(dataProvider != null){
			new RefreshTask().execute(new Integer[]{0, 0, listType});
		}
	}
	/**
	 * lastId and page are copied into locals so clearIds resets only this request: with lastId 57
	 * and page 9, clearIds true asks for (0, 0) while the fields keep 57 and 9.
	 */
	public void refreshData(ContentDataProvider provider, Activity activity, View headerView, View footerView, boolean clearIds, View backToTopView) {
		int lastId1 = lastId;
		int page1 = page;
		this.backToTopView = backToTopView;
		if(clearIds){
			lastId1 = 0;
			page1 =0;
		}
		this.footerView = footerView;
		this.activity =activity;
		this.headerView = headerView;
		this.dataProvider = provider;
		Log.i(TAG, "#reflesh mType = " + listType + " and mLastId = "
				+ lastId + " and mPage = " + page);
		if(dataProvider != null){
			new PagedLoadTask().execute(new Integer[]{lastId1, page1, listType});
		}
	}
	
	/**
	 * Stores the provider and views without starting a task, so the list keeps its current items
	 * until another method loads.
	 */
	public void prepareData(ContentDataProvider provider, Activity activity, View headerView, View footerView, boolean clearIds, View backToTopView) {
		this.backToTopView = backToTopView;
		this.footerView = footerView;
		this.activity =activity;
		this.headerView = headerView;
		this.dataProvider = provider;
		Log.i(TAG, "#reflesh mType = " + listType + " and mLastId = "
				+ lastId + " and mPage = " + page);
		
	}
	/**
	 * The flag goes into the shared static field, and the reload starts from id 0, page 0 for the
	 * new type only when a provider is already set.
	 */
	public void setListType(int type,boolean scrollToTop) {
		this.scrollToTop = scrollToTop;
		this.listType = type;
		if(dataProvider != null)
			new RefreshTask().execute(new Integer[]{0, 0, type});
		
	}
	
	/**
	 * Task parameters are always an Integer array {lastId, page, listType}.
	 */
	class InitialLoadTask extends AsyncTask {
        boolean hasPage = false;

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPage((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverResult((List<ContentBean>) result);
		}

		/**
		 * Runs on the AsyncTask worker thread and returns the view's items list, not the
		 * provider's return value.
		 */
		protected List<ContentBean> fetchPage(Integer[] param) {
			int id = param[0];
			int pageTag = param[1];
			int contentType = param[2];
			ContentType type = ContentType.ALL;
			switch (contentType) {
			case 0:
				type = ContentType.ALL;
				break;
			case 1:
				type = ContentType.JOKE;
				break;
			case 2:
				type = ContentType.VIDEO;
				break;
			case 3:
				type = ContentType.APP;
				break;
			default:
				break;
			}
			// hasPage is true only for a non-zero page tag, so a first-page request (page 0)
			// leaves it false.
			hasPage = false;
			if (pageTag != 0) {
				hasPage = true;
			}
			Log.i(TAG,
					"$DataTask#doInBackground lastId = " + id + " and page = "
							+ pageTag + " and type = " + contentType);
			dataProvider.loadContentList(type, id, pageTag, new InitialCallback(this));
			return items;
		}

		/**
		 * Only forwards to the base AsyncTask.onPostExecute, so this step itself does not touch
		 * the adapter.
		 */
		protected void deliverResult(List<ContentBean> result) {
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Unlike InitialLoadTask, returns whatever loadContentList returns and uses a PagedCallback.
	 */
	class PagedLoadTask extends AsyncTask {
        boolean hasPage = false;
        int pageSize = 10;

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPage((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverResult((List<ContentBean>) result);
		}

		protected List<ContentBean> fetchPage(Integer[] param) {
			int id = param[0];
			int pageTag = param[1];
			int contentType = param[2];
			ContentType type = ContentType.ALL;
			switch (contentType) {
			case 0:
				type = ContentType.ALL;
				pageSize = 0;
				break;
			case 1:
				type = ContentType.JOKE;
				break;
			case 2:
				type = ContentType.VIDEO;
				break;
			case 3:
				type = ContentType.APP;
				break;
			default:
				break;
			}
			hasPage = false;
			if (pageTag != 0) {
				hasPage = true;
			}
			return dataProvider.loadContentList(type, id, pageTag, new PagedCallback(this));  
		}

		protected void deliverResult(List<ContentBean> result) {
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * Records where a touch starts so that each following move can be compared with it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	                touchStartX = (int) ev.getX();
	                touchStartY = (int) ev.getY();
	            break;
	        case MotionEvent.ACTION_MOVE:
	            int xMoveDist = (int) (ev.getX() - touchStartX);
	            int yMoveDist = (int) (ev.getY() - touchStartY);
	            if (Math.abs(xMoveDist) > Math.abs(yMoveDist)) {//horizontal movement
	                // Returning true without calling super consumes the move, so the list neither
	                // scrolls nor passes it on; for example dx 30, dy 10 is swallowed while dx 10,
	                // dy 30 goes through.
	                return true;
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	            break;
	    }
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Used by setFirstData and setListType to reload from the start.
	 */
	class RefreshTask extends AsyncTask {
        
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPage((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverResult((List<ContentBean>) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected List<ContentBean> fetchPage(Integer[] param) {
			int id = param[0];
			int pageTag = param[1];
			int contentType = param[2];
			ContentType type = ContentType.ALL;
			switch (contentType) {
				case 0:
					type = ContentType.ALL;
					break;
				case 1:
					type = ContentType.JOKE;
					break;
				case 2:
					type = ContentType.VIDEO;
					break;
				case 3:
					type = ContentType.APP;
					break;
				default:
					break;
			}
			 dataProvider.loadContentList(type, id, pageTag, new RefreshCallback(this));
			return items;
		}

		protected void deliverResult(List<ContentBean> result) {
			super.onPostExecute(result);
			// Turns pull-load back on, undoing the disable that AutoLoadRunnable applies when data
			// has run out.
			selfView.setPullLoadEnable(true);
		}
	}
	
	/**
	 * Started only by AutoLoadRunnable, with the id and index of the last adapter item.
	 */
	class AppendTask extends AsyncTask {
        boolean hasPage = false;

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPage((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverResult((List<ContentBean>) result);
		}

		protected List<ContentBean> fetchPage(Integer[] param) {
			int id = param[0];
			int pageTag = param[1];
			int contentType = param[2];
			ContentType type = ContentType.ALL;
			switch (contentType) {
			case 0:
				type = ContentType.ALL;
				break;
			case 1:
				type = ContentType.JOKE;
				break;
			case 2:
				type = ContentType.VIDEO;
				break;
			case 3:
				type = ContentType.APP;
				break;
			default:
				break;
			}
			hasPage = false;
			if (pageTag != 0) {
				hasPage = true;
			}
			Log.i(TAG,
					"$DataTask#doInBackground lastId = " + id + " and page = "
							+ pageTag + " and type = " + contentType);
			return dataProvider.loadContentList(type, id, pageTag, new AppendCallback(this));
		}

		protected void deliverResult(List<ContentBean> result) {
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Holds the view through a weak reference, so a queued message does not keep a discarded view
	 * alive; messages for a collected view are dropped.
	 */
	static class MessageHandler extends Handler {
		public static final int MSG_DATA = 2000;
		public static final int MSG_ERROR = 2001;
		
		WeakReference<PsnPublishListView> viewRef = null;
		public MessageHandler(PsnPublishListView view) {
			viewRef = new WeakReference<PsnPublishListView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "$MyHandler#handleMessage msg.what = " + msg.what);
			final PsnPublishListView view = viewRef.get();
			if (view == null) {
				return;
			}
			switch (msg.what) {
			case MSG_DATA:
				Bundle data = msg.getData();
				if (data != null) {
					// The bundle carries the items under "data" and an "update" flag that defaults
					// to false.
					List<ContentBean> list = data
							.getParcelableArrayList("data");
					boolean update = data.getBoolean("update",
							false);
					//update list
					if(!update){	//clear orginal data
						view.adapter.clearItems();
						view.setSelection(0);
					}
					view.adapter.addItems(list);
					// The shared flag is cleared before the runnable is posted, so one
					// setListType(..., true) causes only one delayed scroll, 200 ms after the data
					// arrives.
					if(scrollToTop){
						scrollToTop = false;
						new Handler().postDelayed(new ScrollToTopRunnable(this, view), 200);
					}
					// Called after both clearing and adding, so the list redraws once with the
					// final contents.
					view.adapter.notifyDataSetChanged();
					
				}
				break;
			case MSG_ERROR:
				data = msg.getData();
				// The toast text comes from ErrorMessages for the numeric code alone.
				int code = data.getInt("code");
				String message = data.getString("message");
				ToastUtils.instance.showToast(view.context,null,
						new ErrorMessages().getErrorMessage(code, view.context));
				break;
			default:
				break;
			}

		}
		
	}
	/**
	 * Posted on the handler after the list comes to rest at its end; an empty adapter is left
	 * alone.
	 */
	class AutoLoadRunnable implements Runnable {

		public void run() {
			int count = adapter.getCount();
			if(count == 0)
				return;
			if(noMoreData){
				ToastUtils.getInstance().showToast(getContext(), null,
						"数据君已被调戏光了"
				);
				setPullLoadEnable(false);
				noMoreData = false;
			}else{
				// count is at least 1 here, so index is count - 1; with 25 items, the last item's
				// id becomes lastId and 24 becomes the page.
				int index = count -1 >= 0 ? count -1 : 0  ;
				ContentBean b = adapter.getContentItem(index);
				lastId = b.getId();
				page = index;
				new AppendTask().execute(
						new Integer[]{lastId, page, listType});
			}
			
		}
		
	}
	public void addItem(ContentBean bean) {
		adapter.addContentItem(bean);
	}
	/**
	 * onScroll works out the two flags, and onScrollStateChanged acts on them once scrolling
	 * stops.
	 */
	protected class ScrollListener implements OnScrollListener {
	
		boolean reachedEnd = false;
		boolean canLoadMore = false;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (reachedEnd && canLoadMore) {
				if (scrollState == SCROLL_STATE_IDLE ) {
					// The throttle allows at most one automatic load per 5 seconds, and the load
					// itself runs 1000 ms later on the handler.
					if(!ClickThrottle.isFastClick(5 * 1000)){
						loadMoreRunnable = new AutoLoadRunnable();
						handler.postDelayed(loadMoreRunnable, 1000);
						// Clearing reachedEnd stops another scroll-state change from queuing a
						// second load until onScroll finds the end again.
						reachedEnd = false;
					}
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (backToTopView != null) {
				// The back-to-top view appears once the first visible row is index 2 or later and
				// hides again above that.
				if (firstVisibleItem >= 2) {
					backToTopView.setVisibility(View.VISIBLE);
				} else {
					backToTopView.setVisibility(View.GONE);
				}
			}
			// With first 15, visible 5 and total 20, 15 + 5 >= 20, so the end has been reached.
			reachedEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
			PsnPublishListView.this.totalItemCount = totalItemCount;
			// When every row fits on screen there is nothing to page through, so automatic loading
			// stays off.
			if(visibleItemCount == totalItemCount)	//全部条目都可见
				canLoadMore = false;
			else
				canLoadMore = true;
		}
	}
}
