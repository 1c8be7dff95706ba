/*
 * Shows content cards in a pull-to-refresh list and loads them in pages from a
 * ContentDataProvider. Each load runs as an AsyncTask that receives {lastId, page, type}, maps
 * type to a ContentFilter content type and calls the provider off the UI thread; results either
 * replace the adapter's beans (page 0) or are appended to them. The paging cursor (lastId, page)
 * is reset by setDataType and advanced by LoadMoreRunnable, which ScrollListener posts after
 * scrolling stops at the bottom. DialogFetchTask reads cached beans first and, when offline,
 * passes them to MyHandler as a message. No task starts until a provider has been set through
 * setDataProvider or one of the refresh methods.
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
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.adapter.CacheDataAdapter;
import com.pelnotra.icodestar.zandouji.behavior.PublishNumLoader;
import com.pelnotra.icodestar.zandouji.behavior.bean.PublishNumBean;
import com.pelnotra.icodestar.zandouji.content.ContentFilter;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDao;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDataProvider;
import com.pelnotra.icodestar.zandouji.utils.ErrorCodeUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ThrottleUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.LoadingDialog;
import com.haarman.listviewanimations.b.a.c_2;
import com.markmao.pulltorefresh.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The header and footer of the XListView base class are hidden after deliveries through
 * hideHeaderView and hideFooterView, and setPullLoadEnable turns pull-loading off.
 */
public class MyJYJYContentListView extends XListView {

	private static final String TAG = "ContentListView";
	
	/**
	 * Holds the displayed beans. Every delivery path clears or appends here, and LoadMoreRunnable
	 * reads its last bean to build the next cursor.
	 */
	ContentCardsAdapter adapter;
	private c_2 animationAdapter;
	/**
	 * Values 0 to 3 map to ALL, JOKE, VIDEO and APP in every fetch task; any other value keeps the
	 * default ALL.
	 */
	private int dataType;
	private ContentDataProvider dataProvider;
	
	MyHandler handler = null;
	/**
	 * lastId and page form the paging cursor. page 0 makes a task replace the list, and any other
	 * page makes it append.
	 */
	private int lastId;
	private int page;
	
	/**
	 * Holds the load-more runnable most recently posted to handler.
	 */
	LoadMoreRunnable scrollRunnable = null;
	/**
	 * Static and overwritten by every constructor, so it holds the application context of the most
	 * recently created list; the handler's error toast reads it.
	 */
	static Context appContext;
	
	Activity activity;
	
	/**
	 * Set by refreshFromHeader and consumed once by LoadMoreRunnable, which then resets it to
	 * false.
	 */
	boolean endReached = false;
	/**
	 * Set by refreshByClass and passed to the cache query in DialogFetchTask.
	 */
	Class dataClass = null;
	View headerView = null;
	private View publishStatsView = null;
	private View backTopView = null;

	/**
	 * Set in onFinishInflate, so it points at the last list inflated from XML while it is attached.
	 */
	private static MyJYJYContentListView instance = null;
	
	/**
	 * A single list object that RefreshFetchTask refills in its provider callback and returns as
	 * its task result.
	 */
	List<ContentBean> items = new ArrayList<ContentBean>();

	boolean loading = false;

	private AbsListView.OnScrollListener scrollListener = new ContentListScrollListener(this);

    private int touchDownX;
    private int touchDownY;
	
    static int sessionCount = 0;
    
	/**
	 * handler and adapter are created only in onFinishInflate, so a list built in code must be
	 * inflated or set up that way before any load or scroll callback runs.
	 */
	public MyJYJYContentListView(Context context) {
		super(context);
		appContext = context.getApplicationContext();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attaching claims instance only when no list holds it, so a list that set it during
		// inflation keeps it.
		if (instance == null) {
			instance = this;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the list currently held clears instance, so detaching another list leaves the
		// reference alone.
		if (instance == this) {
			instance = null;
		}
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		instance = this;
		// The handler must exist before setupAdapter, because ScrollListener and DialogFetchTask
		// post to it.
		handler = new MyHandler(this);
		setupAdapter();
	}
	
	private void setupAdapter() {
		adapter = new ContentCardsAdapter(getContext());
		setAdapter(adapter);
		// Replaces any earlier scroll listener with ScrollListener, which drives both the
		// back-to-top button and load-more.
		setOnScrollListener(new ScrollListener());

	}

	public MyJYJYContentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context.getApplicationContext();
	}

	public MyJYJYContentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		appContext = context.getApplicationContext();
	}

	/**
	 * Resets the cursor so that the next reload starts at the first page of the new type. It does
	 * not fetch anything itself.
	 */
	public void setDataType( int type ) {
		this.dataType = type;
		this.lastId = 0;
		this.page = 0;
	}
	
	public ContentCardsAdapter getGoogleCardsAdapter() {
		return this.adapter;
	}
	
	public void setDataProvider(ContentDataProvider provider) {
		Log.i(TAG, "#setDataProvider provider = " + provider);

		this.dataProvider = provider;
		// Fetches with the current cursor. After setDataType that is lastId 0 and page 0, so the
		// list is replaced.
		reload();
	}

	/**
	 * Always fetches lastId 0 and page 0 with RefreshFetchTask, so the adapter is cleared and
	 * scrolled to the top. The stored views are used by later tasks and scroll handling.
	 */
	public void refreshContent(ContentDataProvider provider,Activity act, View headerView,View publishStatsView) {
		Log.i(TAG, "#setDataProvider provider = " + provider);

        this.publishStatsView = publishStatsView;
        this.activity = act;
        this.headerView = headerView;
		this.dataProvider = provider;
        Log.i(TAG, "#reflesh mType = " + this.dataType + " and mLastId = " + this.lastId + " and mPage = " + this.page);
        if (this.dataProvider != null) {
            int lastId = 0;
            int page = 0;
            new RefreshFetchTask().execute(new Integer[] {lastId, page, dataType} );
        }

	}
    public void refreshContent(ContentDataProvider provider,Activity act, View headerView,View publishStatsView, boolean isCollect) {
        Log.i(TAG, "#setDataProvider provider = " + provider);

        this.publishStatsView = publishStatsView;
        this.activity = act;
        this.headerView = headerView;
        this.dataProvider = provider;
        Log.i(TAG, "#reflesh mType = " + this.dataType + " and mLastId = " + this.lastId + " and mPage = " + this.page);
        if (this.dataProvider != null) {
            int lastId = 0;
            int page = 0;
            new RefreshFetchTask().execute(new Integer[] {lastId, page, dataType} );
        }

    }

    /**
     * Keeps the stored cursor unless isCollect is true, which restarts at 0. Publish counts and
     * content are loaded by two independent tasks, and these may finish in either order.
     */
    public void refreshWithBackTop(ContentDataProvider provider,Activity act, View headerView,View publishStatsView, boolean isCollect, View backTop) {
        Log.i(TAG, "#setDataProvider provider = " + provider);

        int lastId = this.lastId;
        int page = this.page;
        this.backTopView = backTop;
        if (isCollect) {
            lastId = 0;
            page = 0;
        }
        this.publishStatsView = publishStatsView;
        this.activity = act;
        this.headerView = headerView;
        this.dataProvider = provider;
        Log.i(TAG, "#reflesh mType = " + this.dataType + " and mLastId = " + this.lastId + " and mPage = " + this.page);
        if (this.dataProvider != null) {
            new PublishCountTask().execute(new Integer[0]);

            // With page 0 the list is replaced. With a stored page of 9 the result is appended
            // instead.
            new LoadMoreFetchTask().execute(new Integer[] {lastId, page, dataType} );
        }
    }

    /**
     * Same cursor rule as refreshWithBackTop. dataClass picks the cached table that
     * DialogFetchTask queries while its loading dialog is shown.
     */
    public  void refreshByClass(ContentDataProvider provider,Activity act, View headerView,View publishStatsView,Class dataClass, boolean isCollect) {
        Log.i(TAG, "#setDataProvider provider = " + provider);

        int lastId = this.lastId;
        int page = this.page;
        if (isCollect) {
            lastId = 0;
            page = 0;
        }
        this.dataClass = dataClass;
        this.publishStatsView = publishStatsView;
        this.activity = act;
        this.headerView = headerView;
        this.dataProvider = provider;
        Log.i(TAG, "#reflesh mType = " + this.dataType + " and mLastId = " + this.lastId + " and mPage = " + this.page);
        if (this.dataProvider != null) {
            new DialogFetchTask().execute(new Integer[] {lastId, page, dataType} );
        }
    }
    /**
     * Uses ContentFetchTask, which updates the adapter from inside the provider callback rather
     * than in onPostExecute.
     */
    public void reload() {
		Log.i(TAG, "#reflesh mType = " + this.dataType + " and mLastId = " + this.lastId + " and mPage = " + this.page);
		if (this.dataProvider != null) {
			new ContentFetchTask().execute(new Integer[] {lastId, page, dataType} );
		}

	}
	
	/**
	 * Reloads at the stored cursor. The endReached flag passed here is checked by the next
	 * LoadMoreRunnable.
	 */
	public void refreshFromHeader(View headerView, Activity act, View publishStatsView, boolean endReached) {
		this.endReached = endReached;
		this.activity = act;
		this.headerView = headerView;
        this.publishStatsView = publishStatsView;
		Log.i(TAG, "#reflesh mType = " + this.dataType + " and mLastId = " + this.lastId + " and mPage = " + this.page);
		if (this.dataProvider != null) {
			new RefreshFetchTask().execute(new Integer[] {lastId, page, dataType} );
		}

	}
		
		
	/**
	 * Its flags persist between callbacks: onScroll computes them and onScrollStateChanged
	 * consumes them.
	 */
	protected class ScrollListener implements OnScrollListener {

        boolean wasAtBottom = false;
        boolean canLoadMore = false;


        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(backTopView != null) {
                // Example: with the third row on top (firstVisibleItem 2) the back-to-top view
                // shows, and with rows 0 or 1 on top it is gone.
                if(firstVisibleItem >= 2) {
                    backTopView.setVisibility(VISIBLE);
                }else{
                    backTopView.setVisibility(GONE);
                }
            }
            // Example: first 7, visible 3, total 10 gives 10 >= 10, so the last row is on screen.
            wasAtBottom = (firstVisibleItem + visibleItemCount) >= totalItemCount;

            MyJYJYContentListView.this.firstVisibleItem = firstVisibleItem;
            MyJYJYContentListView.this.totalItemCount = totalItemCount;

            // When every row fits on screen there is no further page to reach by scrolling, so
            // pull-loading is switched off.
            if (visibleItemCount == totalItemCount) {
                // all views are shown, there is nothing to load more...
                canLoadMore = false;
                setPullLoadEnable(false);
            } else {
                canLoadMore = true;
            }
        }

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Load-more fires only when the list comes to rest while its bottom is visible and it
            // holds more rows than fit on screen.
            boolean doItSlowly = wasAtBottom && canLoadMore && (scrollState == SCROLL_STATE_IDLE);

            // ThrottleUtils blocks repeats within 5000 ms. The runnable then waits another 1000 ms
            // before it reads the adapter.
            if (doItSlowly && !ThrottleUtils.isTooFrequent(5000)) {
				scrollRunnable = new LoadMoreRunnable();
				handler.postDelayed(scrollRunnable, 1000);
				// Cleared so that a second idle state does not post again before onScroll
				// recomputes it.
				wasAtBottom = false;
            }
		}
	}

	/**
	 * The result is the shared items list, which the provider callback refilled. deliverItems then
	 * replaces or appends according to the page.
	 */
	class RefreshFetchTask extends AsyncTask {
		boolean loadMore = false;
		int pageSize = 10;

		private RefreshFetchTask() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			Integer[] paramsArr = (Integer[]) params;
			return fetchItems(paramsArr);
		}

		@Override
		protected void onPostExecute(Object obj) {
			List<ContentBean> beans = (List<ContentBean>) obj;
			deliverItems(beans);
		}

		protected List<ContentBean> fetchItems(Integer[] paramsArr) {
			ContentFilter.ContentType contentType = ContentFilter.ContentType.ALL;
			// The parameter order {lastId, page, type} is the same in every fetch task.
			int lastId = paramsArr[0];
			int page = paramsArr[1];
			int type = paramsArr[2];

			switch (type) {
			case 0:
				contentType = ContentFilter.ContentType.ALL;
				this.pageSize = 0;
				break;
			case 1:
				contentType = ContentFilter.ContentType.JOKE;
				break;
			case 2:
				contentType = ContentFilter.ContentType.VIDEO;
				break;
			case 3:
				contentType = ContentFilter.ContentType.APP;
				break;
			}

			this.loadMore = false;
			
			// Any nonzero page marks this as an append. For example, page 4 keeps the current
			// beans and adds the new ones.
			if (page != 0) {
				this.loadMore = true;
			}

			Log.i(TAG, "$DataTask#doInBackground lastId = " + lastId + " and page = " + page + " and type = " + type);

			dataProvider.loadContents(contentType, lastId, page, new DataCallback() {

				@Override
				public List<ContentBean> onData(List<ContentBean> beans) {
					Log.i(TAG, "$DataTask#onData beans.count = " + beans.size());

					// Clearing first makes items hold only the latest batch, not an accumulation
					// of all batches.
					items.clear();
					items.addAll(beans);
					
					return beans;
				}

			});

			// Returned after loadContents returns. Its contents are whatever the callback last
			// stored.
			return items;
		}

		/**
		 * Page 0 clears the adapter and scrolls to the top; other pages append.
		 */
		protected void deliverItems(List<ContentBean> beans) {
			super.onPostExecute(beans);
			if (!loadMore) {
				adapter.clearBeans();
				setSelection(0);
			}
			adapter.addBeans(beans);
			hideHeaderView();

		}

	}
	
	
	
	
	/**
	 * Static, with a weak reference, so queued messages do not keep the list view alive on their
	 * own.
	 */
	static class MyHandler extends Handler {
		
		WeakReference<MyJYJYContentListView> viewRef = null;
		
		public static final int MSG_CONTENT_LOADED = 2000;
		public static final int MSG_ERROR = 2001;
		
		public MyHandler(MyJYJYContentListView view) {
			viewRef = new WeakReference<MyJYJYContentListView>(view);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "$MyHandler#handleMessage msg.what = " + msg.what);
			MyJYJYContentListView view = viewRef.get();
			switch(msg.what) {
            case MSG_CONTENT_LOADED:
				Bundle data = msg.getData();
				if (data != null) {
					List<ContentBean> beans = data.getParcelableArrayList("data");
					Log.i(TAG, "$MyHandler#handleMessage beans.count = " + beans.size());

					// A missing update flag counts as false, so the list is replaced and scrolled
					// to the top. The sender sets it to true for nonzero pages.
					boolean isUpdate = data.getBoolean("update", false);
					if (!isUpdate) {
						view.adapter.clearBeans();
						view.setSelection(0);
					}
					view.adapter.addBeans(beans);
                    view.hideHeaderView();
					Log.i(TAG, "$MyHandler#handleMessage adapter.count = " + view.adapter.getCount());
				}
				break;
            case MSG_ERROR:
                Bundle errorData = msg.getData();
                int code = errorData.getInt("code");
                String message = errorData.getString("message");
                // The toast text comes from ErrorCodeUtils for the error code, using the static
                // application context rather than the view.
                ToastUtils.instance.show(MyJYJYContentListView.appContext, null, new ErrorCodeUtils().getMessage(code, MyJYJYContentListView.appContext));

                break;
			}
		}

	}
	
	
	
	
	/**
	 * The provider's list becomes the task result and is handed to the adapter in onPostExecute.
	 */
	class LoadMoreFetchTask extends AsyncTask {
		boolean loadMore = false;
		int pageSize = 10;

		private LoadMoreFetchTask() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			Integer[] paramsArr = (Integer[]) params;
			return fetchPagedItems(paramsArr);
		}

		@Override
		protected void onPostExecute(Object obj) {
			@SuppressWarnings("unchecked")
			List<ContentBean> beans = (List<ContentBean>) obj;
			deliverPagedItems(beans);
		}

		protected List<ContentBean> fetchPagedItems(Integer[] paramsArr) {
			ContentFilter.ContentType contentType = ContentFilter.ContentType.ALL;
			int lastId = paramsArr[0];
			int page = paramsArr[1];
			int type = paramsArr[2];

			switch (type) {
			case 0:
				contentType = ContentFilter.ContentType.ALL;
				this.pageSize = 0;
				break;
			case 1:
				contentType = ContentFilter.ContentType.JOKE;
				break;
			case 2:
				contentType = ContentFilter.ContentType.VIDEO;
				break;
			case 3:
				contentType = ContentFilter.ContentType.APP;
				break;
			}

			this.loadMore = false;

			if (page != 0) {
				this.loadMore = true;
			}

			Log.i(TAG, "$DataTask#doInBackground lastId = " + lastId + " and page = " + page + " and type = " + type);

			// The provider's return value becomes the task result directly; the callback only logs
			// the list and passes it through.
			return dataProvider.loadContents(contentType, lastId, page, new DataCallback() {

				@Override
				public List<ContentBean> onData(List<ContentBean> beans) {
					Log.i(TAG, "$DataTask#onData beans.count = " + beans.size());

					return beans;
				}

			});
		}

		protected void deliverPagedItems(List<ContentBean> beans) {
			super.onPostExecute(beans);
			// A null result leaves the adapter and header untouched.
			if (beans != null) {
				if (!loadMore) {
					adapter.clearBeans();
					setSelection(0);
				}
				adapter.addBeans(beans);
				hideHeaderView();
			}

		}

	}

	
	
	
	/**
	 * The adapter is changed inside the provider callback, so delivery does not depend on the task
	 * result.
	 */
	class ContentFetchTask extends AsyncTask {
		boolean loadMore = false;

		private ContentFetchTask() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			Integer[] paramsArr = (Integer[]) params;
			return fetchContent(paramsArr);
		}

		@Override
		protected void onPostExecute(Object obj) {
			List<ContentBean> beans = (List<ContentBean>) obj;
			deliverResult(beans);
		}

		protected List<ContentBean> fetchContent(Integer[] paramsArr) {
			ContentFilter.ContentType contentType = ContentFilter.ContentType.ALL;
			int lastId = paramsArr[0];
			int page = paramsArr[1];
			int type = paramsArr[2];

			switch (type) {
			case 0:
				contentType = ContentFilter.ContentType.ALL;
				break;
			case 1:
				contentType = ContentFilter.ContentType.JOKE;
				break;
			case 2:
				contentType = ContentFilter.ContentType.VIDEO;
				break;
			case 3:
				contentType = ContentFilter.ContentType.APP;
				break;
			}

			this.loadMore = false;
			
			if (page != 0) {
				this.loadMore = true;
			}

			Log.i(TAG, "$DataTask#doInBackground lastId = " + lastId + " and page = " + page + " and type = " + type);

			return dataProvider.loadContents(contentType, lastId, page, new DataCallback() {

				@Override
				public List<ContentBean> onData(List<ContentBean> beans) {
					Log.i(TAG, "$DataTask#onData beans.count = " + beans.size());

					// A page-0 batch replaces the adapter's beans, and any later page is appended.
					if (!loadMore) {
						adapter.clearBeans();
						setSelection(0);
					}
					
					adapter.addBeans(beans);
                    hideHeaderView();
					Log.i(TAG, "$DataTask#onData adapter.count = " + adapter.getCount());


					return beans;
				}
			});
		}

		/**
		 * Only forwards to the base onPostExecute; the adapter was already updated in the
		 * callback.
		 */
		protected void deliverResult(List<ContentBean> beans) {
			super.onPostExecute(beans);

		}

	}

    /**
     * Shows a loading dialog, tries cached beans for dataClass and the current user, and falls
     * back to a network refresh.
     */
    private  class DialogFetchTask extends AsyncTask {
        LoadingDialog dialog = null;
        private boolean isUpdate = false;
        @Override
        protected Object doInBackground(Object[] params) {
            Integer[] paramsArr = (Integer[]) params;
            return fetchWithDialog(paramsArr);
        }


        @Override
        protected void onPostExecute(Object result) {
            List<ContentBean> beans = (List<ContentBean>) result;
            showResult(beans);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute, on the UI thread, before the background query begins;
            // showResult dismisses it.
            dialog = new LoadingDialog(getContext(),R.style.mdialog);
            dialog.show();
        }
        protected  List<ContentBean> fetchWithDialog(Integer[] paramsArr) {
            ContentFilter.ContentType contentType = ContentFilter.ContentType.ALL;
            int lastId = paramsArr[0];
            int page = paramsArr[1];
            int type = paramsArr[2];

            switch (type) {
                case 0:
                    contentType = ContentFilter.ContentType.ALL;
                    break;
                case 1:
                    contentType = ContentFilter.ContentType.JOKE;
                    break;
                case 2:
                    contentType = ContentFilter.ContentType.VIDEO;
                    break;
                case 3:
                    contentType = ContentFilter.ContentType.APP;
                    break;
            }

            isUpdate = false;
            if (page != 0) {
                isUpdate = true;
            }
            // Reads the cached list for dataClass and App.USER_ID. The result may be null or
            // empty.
            List<ContentBean> beans = new CacheDataAdapter().queryList(getContext(),null,null,null,dataClass, App.USER_ID,new ContentDao(),null);
            if(beans != null && !beans.isEmpty()) {
                // Without network the cached list is shown, otherwise it is fetched again
                if(!NetworkUtils.isNetworkAvailable(activity)) {
                     // The keys "data" and "update" are the ones MyHandler reads for
                     // MSG_CONTENT_LOADED.
                     Bundle bundle = new Bundle();
                     bundle.putParcelableArrayList("data",(ArrayList)beans);
                     bundle.putBoolean("update",isUpdate);
                     Message message = new Message();
                     message.what = MyHandler.MSG_CONTENT_LOADED;
                     message.setData(bundle);
                     handler.sendMessage(message);
                }else{
                    // With network available the cached list is not shown here; RefreshFetchTask
                    // loads fresh data for the same cursor.
                    new RefreshFetchTask().execute(new Integer[] {lastId, page, type} );

                }
            }else {
                new RefreshFetchTask().execute(new Integer[] {lastId, page, type} );
            }
            // The cached list is returned even when a refresh was started instead, so that
            // showResult can judge emptiness.
            return beans;
        }

        protected void showResult(List<ContentBean> beans) {
            super.onPostExecute(beans);
            dialog.dismiss();
            // The empty and content views are toggled only when offline, and only if both were
            // given through setStateViews.
            if(!NetworkUtils.isNetworkAvailable(activity)) {
                if (beans == null || beans.isEmpty()) {
                    if (emptyView != null && contentView != null) {
                        emptyView.setVisibility(VISIBLE);
                        contentView.setVisibility(GONE);
                    }
                } else {
                    if (emptyView != null && contentView != null) {
                        emptyView.setVisibility(GONE);
                        contentView.setVisibility(VISIBLE);
                    }
                }
            }
        }

    }
	/**
	 * Builds the next cursor from the last bean in the adapter and starts an appending
	 * ContentFetchTask.
	 */
	class LoadMoreRunnable implements Runnable {

		@Override
		public void run() {
			// Example: with 10 beans, lastIndex becomes 9, lastId becomes bean 9's id, and page
			// becomes 9.
			int lastIndex = MyJYJYContentListView.this.adapter.getCount();
			
			// An empty adapter has no bean to build a cursor from, so nothing is loaded.
			if (lastIndex == 0) {
				return;
			}
			
			// Shows a fixed toast and hides the footer instead of loading. Clearing the flag lets
			// the next scroll load again.
			if (endReached) {
                ToastUtils.getInstance().show(getContext(), null, "数据君已被调戏光了");
                hideFooterView();
                endReached = false;
				return;
			}

			if (lastIndex - 1 >= 0) {
				lastIndex--;
			} else {
				lastIndex = 0;
			}
			
			ContentBean cardBean = MyJYJYContentListView.this.adapter.getBean(lastIndex);
			// The cursor is stored on the view, so later refreshes that keep the cursor continue
			// from this point.
			MyJYJYContentListView.this.lastId = cardBean.getId();
			MyJYJYContentListView.this.page = lastIndex;
			// The page is nonzero here unless the adapter holds a single bean, so the batch is
			// normally appended.
			new ContentFetchTask().execute(new Integer[] {lastId, page, dataType} );
			
		}
	}
	
	/**
	 * Delegates directly to the adapter's cancel with the given value.
	 */
	public void cancel(int remove) {
		adapter.cancel(remove);
	}

	

	/**
	 * Shows the given view when the adapter has no beans and hides it otherwise. A null view
	 * changes nothing, not even the layout params.
	 */
	public void setNoDataView(View view) {
		List<ContentBean> items = adapter.getBeans();
		
		if (items == null || items.isEmpty()) {
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				measure(0,0);
                // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. An empty list shrinks to its content
                // height so the no-data view has room.
                getLayoutParams().width = -1;
                getLayoutParams().height = -2;
			}
		} else {
			if (view != null) {
				view.setVisibility(View.GONE);
                getLayoutParams().width = -1;
                getLayoutParams().height = -1;
			}
		}
	}

    private TextView titleView;

    /**
     * Example: a touch down at (100,200) that moves to (130,210) gives disX 30 and disY 10, so the
     * move is consumed and never reaches the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                int disX = (int) (ev.getX() - touchDownX);
                int disY = (int) (ev.getY() - touchDownY);

                // Mostly horizontal moves are swallowed so the list does not scroll
                if (Math.abs(disX) > Math.abs(disY))
                    return true;
                break;

        }

        return super.dispatchTouchEvent(ev);
    }

    private View emptyView;
    private View contentView;

    /**
     * Only DialogFetchTask.showResult reads these views, and only when both are non-null.
     */
    public void setStateViews(View emptyView,View contentView){
        this.emptyView = emptyView;
        this.contentView = contentView;

    }

    /**
     * Loads publish counts with PublishNumLoader off the UI thread and writes them into
     * publishStatsView.
     */
    private class PublishCountTask extends AsyncTask {
        TextView publishedCountView = null;
        TextView fineCountView = null;

        @Override
        protected Object doInBackground(Object... params) {
            return fetchPublishNum((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            PublishNumBean bean = (PublishNumBean) result;
            showPublishNum(bean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected  PublishNumBean fetchPublishNum(Integer ... params) {
            PublishNumLoader publishlistTask = new PublishNumLoader(getContext());
            return publishlistTask.load();
        }

        protected void showPublishNum(PublishNumBean data) {
            super.onPostExecute(data);


            // A null result changes nothing. The text views are looked up afresh in each task, so
            // a null publishStatsView leaves them null and no text is set.
            if (data != null) {

                if (publishStatsView != null) {
                    publishStatsView.setVisibility(View.VISIBLE);
                    publishedCountView = (TextView)publishStatsView.findViewById(R.id.tv_my_publish_tg);
                    fineCountView = (TextView)publishStatsView.findViewById(R.id.tv_my_publish_jx);

                }

                if (null != publishedCountView && null != fineCountView) {

                    publishedCountView.setText("已投稿" + data.getInfoCount());
                    fineCountView.setText("精选" + data.getFineCount());

                }
            }
        }

    }


    /**
     * Both are overwritten by ScrollListener.onScroll on every scroll callback.
     */
    int firstVisibleItem;
    private int totalItemCount;

}
