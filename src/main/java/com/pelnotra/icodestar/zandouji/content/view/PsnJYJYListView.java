/*
 * Shows a pull-to-refresh list of content cards and fills it with pages from a ContentDataProvider
 * through several AsyncTask variants. The public entry points store the provider, the caller's
 * views and a paging cursor (lastId, page). They then start a task that maps the numeric data type
 * to a ContentFilter content type and asks the provider for that position. MessageHandler applies
 * MSG_DATA_LOADED messages to the adapter: the update flag appends cards, otherwise the list is
 * cleared and scrolled to the top. The scroll listener posts a delayed load-more when the list
 * stops at its end. The handler and adapter exist only after onFinishInflate, so loads and
 * scrolling need an inflated view.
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
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDataProvider;
import com.pelnotra.icodestar.zandouji.content.dao.ContentQuery;
import com.pelnotra.icodestar.zandouji.utils.ClickThrottle;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.LoadingDialog;
import com.haarman.listviewanimations.b.a.c_2;
import com.markmao.pulltorefresh.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PsnJYJYListView extends XListView {
    private static final String TAG = "ContentListView";
    /**
     * Every constructor overwrites these statics. appContext holds the application context, and
     * instance is cleared while that list is detached from its window. MessageHandler reads
     * appContext when it shows error toasts.
     */
    static Context appContext;
    static PsnJYJYListView instance = null;
    static int sDefault = 0;
    /**
     * Created only in onFinishInflate, so it stays null for a list built in code; the handler,
     * load-more and setNoDataView all read it.
     */
    ContentCardAdapter adapter;
    private c_2 animationHelper;
    private View contentView;
    private ContentDataProvider dataProvider;
    /**
     * Third task parameter: 0 all, 1 joke, 2 video, 3 app. Every fetch starts from ALL, so any
     * other value also loads ALL.
     */
    private int dataType;
    /**
     * Paging cursor for the next load. After a load-more it holds the id of the adapter's last
     * card, and page holds that card's index. setDataType resets both to 0.
     */
    private int lastId;
    private View emptyView;
    private int page;
    private int totalCount;

    /**
     * Touch position at ACTION_DOWN, used to tell whether a later move is mostly sideways.
     */
    private int touchDownX;
    private int touchDownY;

    /**
     * Built in onFinishInflate. It holds the list only weakly, and load-more runnables are posted
     * on it.
     */
    MessageHandler handler = null;
    LoadMoreRunnable refreshRunnable = null;
    /**
     * Created empty by each constructor and returned by LoadPageTask and LoadFirstPageTask in
     * place of the provider's return value.
     */
    List<ContentBean> results;
    boolean loaded;
    /**
     * Set from reloadCached's reset argument. When true, the next load-more shows an end-of-data
     * toast, hides the footer and clears the flag instead of loading.
     */
    boolean noMoreData = false;
    /**
     * Item class given to loadItems and used as the cache query key in LoadWithDialogTask.
     */
    Class itemClass = null;
    View topView = null;
    View headerView = null;
    View footerView = null;
    Activity activity;
    private View publishBar=null;
    /**
     * Only loadData sets it. While it is non-null, onScroll shows it once the first visible item
     * index reaches 2.
     */
    private View scrollTipView=null;

    /**
     * Each constructor starts with an empty results list and makes the new list the static
     * instance.
     */
    public PsnJYJYListView(Context context) {
        super(context);
        instance = this;
    	results = new ArrayList<ContentBean>();
    	loaded = false;
    	
        appContext = context.getApplicationContext();
        instance = this;


    }

    public PsnJYJYListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
    	results = new ArrayList<ContentBean>();
    	loaded = false;
    	
        appContext = context.getApplicationContext();
        instance = this;

    }


    public PsnJYJYListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        instance = this;
    	results = new ArrayList<ContentBean>();
    	loaded = false;
    	
        appContext = context.getApplicationContext();
        instance = this;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching makes this list the static instance again, even if another list was
        // constructed in the meantime.
        instance = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The check keeps a detaching older list from clearing the reference to a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // The handler and adapter are built here rather than in the constructors, so they exist
        // only for views inflated from a layout. The scroll listener is installed together with
        // the adapter.
        handler = new MessageHandler(this);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new ContentCardAdapter(getContext());
        setAdapter(adapter);
        
        setOnScrollListener(new ScrollListener());
    }
    
    public ContentCardAdapter getGoogleCardsAdapter() {
        return adapter;
    }
    
    public void setDataType(int type) {
    	// Switching type restarts paging, so the next reloadData or reloadCached asks for the
    	// first page.
    	this.dataType = type;
    	
    	lastId = 0;
    	page = 0;
    }
    
    public void setViews(View headerView,View footerView,Activity activity) {
    	this.headerView = headerView;
    	this.footerView = footerView;
    	this.activity = activity;
    }
    
    public void setDataProvider(ContentDataProvider provider) {
    	Log.i(TAG, "#setDataProvider provider = " + provider);
    	
    	dataProvider = provider;
    	// Loading starts at once with the stored cursor, so call setDataType first when changing
    	// type.
    	reloadData();
    }
    /**
     * Stores the caller's views and provider, then always requests id 0 and page 0 through
     * LoadPageTask, whatever the stored cursor is. A null provider loads nothing.
     */
    public void reload(ContentDataProvider provider,Activity activity,View topView,View publishBar) {
    	Log.i(TAG, "#setDataProvider provider = " + provider);
    	this.publishBar = publishBar;
    	this.activity = activity;
		this.topView = topView;
		this.dataProvider = provider;

		Log.i(TAG, "#reflesh mType = " + this.dataType + " and mLastId = "
				+ this.lastId + " and mPage = " + this.page);

		if (this.dataProvider != null) {
			new LoadPageTask().execute(0, 0, this.dataType);
		}
    }
    /**
     * Same steps as reload: the request is always id 0 and page 0 through LoadPageTask.
     */
    public void refreshList(ContentDataProvider provider,Activity activity,View topView,View publishBar,boolean reset) {
    	Log.i(TAG, "#setDataProvider provider = " + provider);
    	this.publishBar = publishBar;
    	this.activity = activity;
		this.topView = topView;
		this.dataProvider = provider;

		Log.i(TAG, "#reflesh mType = " + this.dataType + " and mLastId = "
				+ this.lastId + " and mPage = " + this.page);

		if (this.dataProvider != null) {
			new LoadPageTask().execute(0, 0, this.dataType);
		}
    }
    
/**
 * Starts only a LoadFirstPageTask from id 0 and page 0. Views stored by earlier calls are kept as
 * they are.
 */
public void setFirstData(ContentDataProvider provider){
		
		dataProvider = provider;
		if (dataProvider != null) {
			new LoadFirstPageTask().execute(0, 0, dataType);
		}
		
	}
    /**
     * With reset, the request starts from id 0 and page 0; otherwise it uses the stored cursor.
     * The log below prints the stored fields, not the values sent. Publish counts are fetched in a
     * separate task next to the page load.
     */
    public void loadData(ContentDataProvider provider,Activity activity,View topView,View publishBar,boolean reset,View scrollTipView) {
    	Log.i(TAG, "#setDataProvider provider = " + provider);
    	int id = this.lastId;
    	int pg = this.page;
		this.scrollTipView=scrollTipView;
    	if (reset) {
    		pg = 0;
    		id = 0;
    	}
    	this.publishBar = publishBar;
    	this.activity = activity;
		this.topView = topView;
		this.dataProvider = provider;

		Log.i(TAG, "#reflesh mType = " + this.dataType + " and mLastId = "
				+ this.lastId + " and mPage = " + this.page);

		if (this.dataProvider != null) {
			new PublishCountTask().execute();
			new LoadPagesTask().execute(id, pg, dataType);
		}
    }
    
    /**
     * Like loadData, but it stores itemClass for the cache query and loads through
     * LoadWithDialogTask, which shows a dialog and may serve cached cards. It does not fetch
     * publish counts.
     */
    public void loadItems(ContentDataProvider provider,Activity activity,View topView,View publishBar,Class itemClass,boolean reset) {
    	Log.i(TAG, "#setDataProvider provider = " + provider);
    	int id = this.lastId;
    	int pg = this.page;
    	
    	if (reset) {
    		pg = 0;
    		id = 0;
    	}
    	this.itemClass = itemClass;
    	this.publishBar = publishBar;
    	this.activity = activity;
		this.topView = topView;
		this.dataProvider = provider;

		Log.i(TAG, "#reflesh mType = " + this.dataType + " and mLastId = "
				+ this.lastId + " and mPage = " + this.page);

		if (this.dataProvider != null) {
			new LoadWithDialogTask().execute(id, pg, dataType);
		}
    }
    
    /**
     * Continues from the stored cursor with LoadContentTask. It does nothing until a provider is
     * set.
     */
    public void reloadData() {
    	Log.i(TAG, "#reflesh mType = " + dataType + " and mLastId = " + lastId + " and mPage = " + page);
    	
    	if(dataProvider != null){
    		new LoadContentTask().execute(lastId, page, dataType);
        }
    }
 
    /**
     * Keeps the previously set provider. reset is stored as noMoreData, so the next load-more
     * reports the end instead of requesting more.
     */
    public void reloadCached(View topView,Activity activity,View publishBar,boolean reset) {
    	this.noMoreData = reset;
    	this.activity = activity;
    	this.topView = topView;
		this.publishBar = publishBar;
    	
    	Log.i(TAG, "#reflesh mType = " + dataType + " and mLastId = " + lastId + " and mPage = " + page);
    	
    	if(dataProvider != null){
    		new LoadPageTask().execute(lastId, page, dataType);
        }
    }

    // Horizontal moves are consumed so that the list does not react to sideways swipes.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (ev.getX() - touchDownX);
                int dy = (int) (ev.getY() - touchDownY);
                // Example: dx 30 and dy 10 returns true before super runs, so neither the list nor
                // its children see that move. Equal distances still pass through.
                if (Math.abs(dx) > Math.abs(dy)) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

	public void setEmptyViews(View emptyView, View contentView) {
		this.emptyView = emptyView;
		this.contentView = contentView;
	}
    
	public void cancel(int position){
		adapter.cancel(position);
	}
	
	/**
	 * With no cards, the placeholder is shown and the list wraps its content so the placeholder
	 * has room. With cards, the placeholder is hidden and the list fills its parent. A null
	 * placeholder leaves visibility and size untouched.
	 */
	public void setNoDataView(View noview) {
    	List<ContentBean> list = adapter.getDataList();
    	if(list == null || list.isEmpty()){
    		if(noview != null){
    			noview.setVisibility(View.VISIBLE);
    			this.measure(0,0);
    			getLayoutParams().width = LayoutParams.MATCH_PARENT;
    			getLayoutParams().height = LayoutParams.WRAP_CONTENT;
    		}
    	}else{
    		if(noview != null){
    			noview.setVisibility(View.GONE);
    			getLayoutParams().width = LayoutParams.MATCH_PARENT;
    			getLayoutParams().height = LayoutParams.MATCH_PARENT;
    		}
    	}
    }
    	/**
    	 * Used by reloadData and load-more. It returns the provider's own result, but
    	 * onPostExecute only hands it to the base method.
    	 */
    	class LoadContentTask extends AsyncTask<Integer, Integer, List<ContentBean>> {

    		boolean hasPage = false;
    		@Override
    		protected List<ContentBean> doInBackground(Integer... params) {
    			return fetch(params);
    		}

    		@Override
    		protected void onPostExecute(List<ContentBean> result) {
    			deliverResult(result);
    		}

    		protected List<ContentBean> fetch(Integer... params) {
    			int id = params[0];
    			int pg = params[1];
    			int type = params[2];

    			ContentFilter.ContentType csType = ContentFilter.ContentType.ALL;
    			switch (type) {
    			case 0:
    				csType = ContentFilter.ContentType.ALL;
    				break;
    			case 1:
    				csType = ContentFilter.ContentType.JOKE;
    				break;
    			case 2:
    				csType = ContentFilter.ContentType.VIDEO;
    				break;
    			case 3:
    				csType = ContentFilter.ContentType.APP;
    				break;
    			}

    			hasPage = false;

    			// hasPage is true for any page after the first. The callback receives this task
    			// object.
    			if (pg != 0) {
    				hasPage = true;
    			}

                Log.i(TAG, "$DataTask#doInBackground lastId = " + id
    					+ " and page = " + pg + " and type = " + type);

                return  dataProvider
    					.loadContent(csType, id, pg,
    							new ContentLoadCallback(this));
    		}

    		protected void deliverResult(List<ContentBean> result) {
    			super.onPostExecute(result);
    		}
    	}
    	
    	/**
    	 * The list is held weakly so queued messages do not keep a detached list alive. A data
    	 * message that arrives after the list is collected is dropped.
    	 */
    	static class MessageHandler extends Handler {
    		public static final int MSG_DATA_LOADED = 2000;
    		public static final int MSG_ERROR = 2001;
    		
    		WeakReference<PsnJYJYListView> viewRef = null;
    		
    		public MessageHandler(PsnJYJYListView view) {
    			viewRef = new WeakReference<PsnJYJYListView>(view);
    		}
    		
    		@Override
			public void handleMessage(Message msg) {
    			Log.i(TAG, "$MyHandler#handleMessage msg.what = " + msg.what);
    			
    			PsnJYJYListView view = viewRef.get();
    			
				switch (msg.what) {
				case MSG_DATA_LOADED:
					Bundle data = msg.getData();
					if (data != null && view != null) {
						List<ContentBean> beans = data.getParcelableArrayList("data");
						Log.i(TAG, "$MyHandler#handleMessage beans.count = " + beans.size());
						
						// update false means a fresh first page: old cards are cleared and the
						// list jumps to the top before the new ones are appended. true only
						// appends, as for page 19 after 20 cards.
						if (!data.getBoolean("update", false)) {
							view.adapter.clearData();
							
                            view.setSelection(0);
						}
							
						view.adapter.addData(beans);
						
						// Hides the pull-to-refresh header once the new cards are in the adapter.
						view.hideHeaderView();
						
						Log.i(TAG, "$MyHandler#handleMessage adapter.count = " + view.adapter.getCount());
					}
					break;
				// Uses the static application context, so the error toast does not depend on the
				// list still existing. The toast text is chosen from the error code alone.
				case MSG_ERROR:
					data = msg.getData();
					final int code = data.getInt("code");
					data.getString("message");
					ToastUtils toast = ToastUtils.INSTANCE;
					new ErrorMessages();
					toast.show(appContext, null, ErrorMessages.getMessage(code, appContext));
					break;
				}
			}
    	}
    	
    	
    /**
     * Records in onScroll whether the end is visible, and acts on it only when scrolling settles.
     */
    protected class ScrollListener implements OnScrollListener {

    		boolean atBottom = false;
    		boolean hasMore = false;

    		@Override
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    			
    			// Both conditions must hold: the last item is visible and there are more items
    			// than fit on screen. A short list that fits entirely never pages.
    			if (atBottom && hasMore) {

    				if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
    					// ClickThrottle allows at most one load-more per 5000 ms. The runnable
    					// runs after one second, and clearing atBottom keeps the same stop from
    					// posting it twice.
    					if (!ClickThrottle.isFastClick(5000)) {
    		    			refreshRunnable = new LoadMoreRunnable();
    		    			handler.postDelayed(refreshRunnable, 1000);
    		        			atBottom = false;
    					}
    				}
    			}
    		}
        	
        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollTipView!=null) {
                    if (firstVisibleItem >= 2) {
                        scrollTipView.setVisibility(View.VISIBLE);
                    } else {
                        scrollTipView.setVisibility(View.GONE);
                    }
                }
    			// Example: first 15, visible 5, total 20 gives 20 >= 20, so atBottom is true. With
    			// 20 visible of 20, hasMore is false.
    			atBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
    			PsnJYJYListView.this.totalCount = totalItemCount;
				
    			hasMore = (visibleItemCount != totalItemCount);
    		}
    	}
    
    /**
     * Pages from the last card in the adapter. It does nothing while the adapter is empty.
     */
    class LoadMoreRunnable implements Runnable {

    		@Override
    		public void run() {
    			int count = adapter.getCount();
    			
    			if (count != 0) {
    				if (noMoreData) {
    					ToastUtils.getInstance().show(getContext(), null, "数据君已被调戏光了");
    					hideFooterView();
    					noMoreData = false;
    				} else {
    					// count is at least 1 here, so this always takes the last index. For
    					// example, 20 cards give page 19 and lastId equal to the id of card 19.
    					if (count - 1 >= 0) {
    						count--;
        	    		} else {
        	    			count = 0;
        	    		}
    					
    					ContentBean bean = adapter.getBean(count);
    					
    					lastId = bean.getId();
    					page = count;
    					new LoadContentTask().execute(lastId, page, dataType);
    				}
    			}
    		}
    	}
    
    /**
     * Requests with PagedLoadCallback and returns the shared results list rather than what
     * loadContent returns.
     */
    class LoadPageTask extends AsyncTask<Integer, Integer, List<ContentBean>> {

		boolean hasPage = false;
		int pageSize = 10; 
		
		@Override
		protected List<ContentBean> doInBackground(Integer... params) {
			return fetch(params);
		}

		@Override
		protected void onPostExecute(List<ContentBean> result) {
			deliverResult(result);
		}

		protected List<ContentBean> fetch(Integer... params) {
			int id = params[0];
			int pg = params[1];
			int type = params[2];

			ContentFilter.ContentType csType = ContentFilter.ContentType.ALL;
			switch (type) {
			case 0:
				csType = ContentFilter.ContentType.ALL;
				pageSize = 0;
				break;
			case 1:
				csType = ContentFilter.ContentType.JOKE;
				break;
			case 2:
				csType = ContentFilter.ContentType.VIDEO;
				break;
			case 3:
				csType = ContentFilter.ContentType.APP;
				break;
			}

			hasPage = false;

			if (pg != 0) {
				hasPage = true;
			}

            Log.i(TAG, "$DataTask#doInBackground lastId = " + id
					+ " and page = " + pg + " and type = " + type);
			
			dataProvider.loadContent(csType, id, pg, new PagedLoadCallback(
					this));

			return results;
		}

		protected void deliverResult(List<ContentBean> result) {
			super.onPostExecute(result);

		
		}
	}
    
    /**
     * Started by loadData. It sends the same request as LoadPageTask, but uses ItemLoadCallback
     * and returns the provider's own result.
     */
    class LoadPagesTask extends AsyncTask<Integer, Integer, List<ContentBean>> {

		boolean hasPage = false;
		int pageSize = 10; 
		
		@Override
		protected List<ContentBean> doInBackground(Integer... params) {
			return fetch(params);
		}

		@Override
		protected void onPostExecute(List<ContentBean> result) {
			deliverResult(result);
		}

		protected List<ContentBean> fetch(Integer... params) {
			int id = params[0];
			int pg = params[1];
			int type = params[2];

			ContentFilter.ContentType csType = ContentFilter.ContentType.ALL;
			switch (type) {
			case 0:
				csType = ContentFilter.ContentType.ALL;
				pageSize = 0;
				break;
			case 1:
				csType = ContentFilter.ContentType.JOKE;
				break;
			case 2:
				csType = ContentFilter.ContentType.VIDEO;
				break;
			case 3:
				csType = ContentFilter.ContentType.APP;
				break;
			}

			hasPage = false;

			if (pg != 0) {
				hasPage = true;
			}

            Log.i(TAG, "$DataTask#doInBackground lastId = " + id
					+ " and page = " + pg + " and type = " + type);
			
			return  dataProvider.loadContent(csType, id, pg, new ItemLoadCallback(
					this));
		}

		protected void deliverResult(List<ContentBean> result) {
			super.onPostExecute(result);

		
		}
	}
    
    /**
     * Shows a LoadingDialog while it reads cached cards, and serves them directly only when
     * offline.
     */
    private class LoadWithDialogTask extends AsyncTask<Integer, Integer, List<ContentBean>>{
    	LoadingDialog dialog = null;
    	private boolean hasPage = false;
    	
    	@Override
    	protected void onPreExecute() {
    		
    		super.onPreExecute();
    		
    		dialog = new LoadingDialog(getContext(), R.style.mdialog);
			dialog.show();
		}
    	
    	@Override
    	protected List<ContentBean> doInBackground(Integer... params) {
    		return fetch(params);
    	}

		@Override
    	protected void onPostExecute(List<ContentBean> result) {
    		deliverResult(result);
    	}
    	
    	protected List<ContentBean> fetch(Integer... params) {
			int id = params[0];
			int pg = params[1];
			int type = params[2];

			ContentFilter.ContentType csType = ContentFilter.ContentType.ALL;
			switch (type) {
			case 0:
				csType = ContentFilter.ContentType.ALL;
				break;
			case 1:
				csType = ContentFilter.ContentType.JOKE;
				break;
			case 2:
				csType = ContentFilter.ContentType.VIDEO;
				break;
			case 3:
				csType = ContentFilter.ContentType.APP;
				break;
			}

			hasPage = false;

			if (pg != 0) {
				hasPage = true;
			}

			ContentCacheReader reader = new ContentCacheReader();
			
			// Cache query keyed by itemClass and the current user id. The other filter arguments
			// are null.
			final List<ContentBean> list = reader.queryCache(getContext(), null, null, null, 
					itemClass, App.USER_ID, new ContentQuery(), null);
			
			// Cached data is shown directly only when there is no network; otherwise a fresh load is started.
			if (list != null && !list.isEmpty()) {
				// With a network connection, the cached cards are not posted here. LoadPageTask
				// requests the same cursor from the provider.
				if (NetworkUtils.isNetworkConnected(activity)) {
					new LoadPageTask().execute(id, pg, type);
				} else {
					// Offline, the cached cards go straight to the handler. update follows
					// hasPage, so page 0 replaces the list and later pages append.
					Bundle data = new Bundle();
        			data.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) list);
        			data.putBoolean("update", hasPage);
    				Message msg = new Message();
    				msg.what = MessageHandler.MSG_DATA_LOADED;
    				msg.setData(data);
    				handler.sendMessage(msg);
				}
			} else {
				new LoadPageTask().execute(id, pg, type);
			}
			
			// The cached list is returned in every branch, so deliverResult judges emptiness by
			// the cache.
			return list;
    	}

    	protected void deliverResult(List<ContentBean> result) {
			super.onPostExecute(result);

			if (dialog != null) {
				dialog.dismiss();
			}
			
			// The empty and content views are switched only when offline. Online, both keep their
			// current visibility.
			if(!NetworkUtils.isNetworkConnected(activity)){
				if(result == null || result.isEmpty()){
					if(emptyView != null && contentView != null){
						emptyView.setVisibility(View.VISIBLE);
						contentView.setVisibility(View.GONE);
					}
				}else{
					if(emptyView != null && contentView != null){
						emptyView.setVisibility(View.GONE);
						contentView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
    	
    }
    
    /**
     * Started by setFirstData. It requests with FirstLoadCallback and returns the shared results
     * list.
     */
    class LoadFirstPageTask extends AsyncTask<Integer, Integer, List<ContentBean>> {
		
		boolean hasPage = false;
		
		@Override
		protected List<ContentBean> doInBackground(Integer... params) {
			return fetch(params);
		}
		
		@Override
		protected void onPostExecute(List<ContentBean> result) {
			deliverResult(result);
		}
		
		protected List<ContentBean> fetch(Integer... params) {
			int id = params[0];
			int pg = params[1];
			int type = params[2];
			
			ContentFilter.ContentType csType = ContentFilter.ContentType.ALL;
			switch (type) {
			case 0:
				csType = ContentFilter.ContentType.ALL;
				break;
			case 1:
				csType = ContentFilter.ContentType.JOKE;
				break;
			case 2:
				csType = ContentFilter.ContentType.VIDEO;
				break;
			case 3:
				csType = ContentFilter.ContentType.APP;
				break;
			}
			
			hasPage = false;
			
			if (pg != 0) {
				hasPage = true;
			}
			
            Log.i(TAG, "$DataTask#doInBackground lastId = " + id
					+ " and page = " + pg + " and type = " + type);
			
			dataProvider.loadContent(csType, id, pg,
							new FirstLoadCallback(this));
			
			return  results;
		}
		
		protected void deliverResult(List<ContentBean> result) {
			super.onPostExecute(result);
		}
	}
    
    /**
     * Reads the publish counts off the main thread through PublishNumDao and writes them into the
     * publish bar's two labels.
     */
    private class PublishCountTask extends AsyncTask<Object, Integer, PublishNumBean>{
		TextView countView = null;
		TextView fineView = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected PublishNumBean doInBackground(Object... params) {
			return fetchCount(params);
		}

		@Override
		protected void onPostExecute(PublishNumBean result) {
			showCount(result);
		}
		
		protected PublishNumBean fetchCount(Object... params) {
			return new PublishNumDao(getContext()).getPublishNum();
		}
		
		protected void showCount(PublishNumBean result) {
			super.onPostExecute(result);
			// A null result leaves the bar untouched. A bar that lacks either label is made
			// visible but not filled.
			if (result != null) {
				if (publishBar != null) {
					publishBar.setVisibility(View.VISIBLE);
					countView = (TextView)publishBar.findViewById(R.id.tv_my_publish_tg);
					fineView = (TextView)publishBar.findViewById(R.id.tv_my_publish_jx);
				}
				if (countView != null && fineView != null) {
					countView.setText("已投稿" + result.getInfoCount());
					fineView.setText("精选" + result.getFineCount());
				}
			}
		}
    }

}
