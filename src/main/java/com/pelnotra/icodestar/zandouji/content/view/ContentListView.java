/*
 * Pull-to-refresh list of content cards that fills a ContentCardsAdapter from a
 * ContentDataProvider through several AsyncTask variants, chosen by which setDataProvider overload
 * or reflesh call the host makes. Inflation must come first: onFinishInflate creates the
 * UpdateHandler and attaches the adapter and scroll listener that later tasks and the load-more
 * path rely on. Every task reads the paging cursor mLastId and mPage and the content type mType.
 * setDataType resets the cursor, and LoadMoreRunnable advances it from the last adapter item when
 * the scroll listener sees the bottom at rest. Cached results reach the adapter as MSG_LOAD_DATA
 * messages on UpdateHandler, which clears the list for a first page and appends otherwise.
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
import com.pelnotra.icodestar.zandouji.adapter.ContentCacheReader;
import com.pelnotra.icodestar.zandouji.behavior.PublishNumDao;
import com.pelnotra.icodestar.zandouji.behavior.bean.PublishNumBean;
import com.pelnotra.icodestar.zandouji.content.ContentFilter.ContentType;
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

/**
 * 内容展示列表
 */
public class ContentListView extends XListView {
    private final static String TAG = "ContentListView";

    /**
     * Static so the static UpdateHandler can show toasts. Every constructor overwrites it, so it
     * holds the application context of the most recently created list.
     */
    static Context context;

    /**
     * Position of the first visible row, copied from each onScroll callback.
     */
    int mFirstVisibleItem;

    ContentCardsAdapter mGoogleCardsAdapter;
    /**
     * Paging cursor passed to fetches as (lastId, page). setDataType resets both to 0, and
     * LoadMoreRunnable sets mLastId to the id of the last adapter item and mPage to that item's
     * index, so mPage counts items, not pages.
     */
    private int mLastId;
    private int mPage;
    /**
     * Content type code; the tasks map 0 to ALL, 1 to JOKE, 2 to VIDEO and 3 to APP, and any other
     * value stays ALL.
     */
    private int mType;
    /**
     * Source of content; every fetch entry point does nothing while this is null.
     */
    private ContentDataProvider mDataProvider;

    /**
     * Set on inflation and on attach, cleared on detach. The last inflated list replaces any earlier one.
     */
    private static ContentListView contentListView = null;
    private c_2 swingBottomInAnimationAdapter;
    /**
     * Created in onFinishInflate; it receives cache results from CacheLoadTask and runs the
     * delayed load-more runnable.
     */
    UpdateHandler mHandler = null;
    /**
     * Last load-more runnable posted by the scroll listener.
     */
    LoadMoreRunnable myRunnable = null;


    private int mTotalItemCount;
    private TextView mTv;


    /**
     * Set by the four-argument reflesh. When true, the next load-more shows a "no more data"
     * toast, hides the footer and clears the flag instead of fetching.
     */
    boolean dataEmptyFlag = false;
    /**
     * Bean class handed to ContentCacheReader by CacheLoadTask; set by the beanClass overload of
     * setDataProvider.
     */
    Class mcacheClass = null;

    Activity mActivity;
    static int count = 0;


    private View mViewHeader = null;
    /**
     * Optional view set by the refreshToken overload; the scroll listener shows it once the first
     * visible row is 2 or later and hides it above that.
     */
    private View mlLayou = null;

    /**
     * List that NetworkFetchTask returns as its result in place of the provider's own return
     * value.
     */
    List<ContentBean> mDataContentBean = new ArrayList<ContentBean>();
    boolean isLastItem = false;
    private AbsListView.OnScrollListener scrollListener = new ContentScrollListener(this);

    //构造函数
    public ContentListView(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    public ContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
    }

    public ContentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mHandler is only created in onFinishInflate, so only an inflated list re-registers
        // itself as the static instance when it is attached again.
        if (mHandler != null) {
            contentListView = this;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the static reference only if it still points to this list, so detaching an older
        // list does not drop a newer one.
        if (contentListView == this) {
            contentListView = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentListView = this;
        // The handler created here is what CacheLoadTask and the load-more path post to, so a list
        // built in code without inflation has none.
        mHandler = new UpdateHandler(this);
        initView();

    }

    private void initView() {
        // This adapter instance is filled directly by UpdateHandler and read by LoadMoreRunnable
        // to find the next cursor.
        mGoogleCardsAdapter = new ContentCardsAdapter(getContext());
        setAdapter(mGoogleCardsAdapter);
        setOnScrollListener(new ScrollListener());//设置滚动监听
    }


    public ContentCardsAdapter getGoogleCardsAdapter() {
        return mGoogleCardsAdapter;
    }

    /*设置内容的类型*/

    public void setDataType(int type) {
        // Changing the type restarts paging, so the next fetch asks for the first page of the new
        // type; no fetch is started here.
        this.mType = type;
        this.mLastId = 0;
        this.mPage = 0;
    }

    /*设置内容的提供者**/
    public void setDataProvider(ContentDataProvider dataProvider) {
        Log.i(TAG, "#setDataProvider provider = " + dataProvider);
        this.mDataProvider = dataProvider;
        // Fetches with the current cursor, so call setDataType first to start from page 0.
        reflesh();
    }

    /*设置内容的提供者**/
    public void setDataProvider(ContentDataProvider dataProvider, Activity act, View include, View header) {
        Log.i(TAG, "#setDataProvider provider = " + dataProvider);
        mViewHeader = header;
        // The activity is what CacheLoadTask checks network availability against.
        mActivity = act;
        mInclude_no_message = include;
        this.mDataProvider = dataProvider;
        Log.i(TAG, "#reflesh mType = " + mType + " and mLastId = " + mLastId + " and mPage = " + mPage);
        if (this.mDataProvider != null) {
            // Always starts from lastId 0 and page 0 whatever the stored cursor is, and leaves
            // mLastId and mPage unchanged.
            new NetworkFetchTask().execute(0, 0, mType);

        }
    }

    /*设置内容的提供者**/
    public void setDataProvider(ContentDataProvider dataProvider, Activity act, View include, View header,boolean flag) {
        Log.i(TAG, "#setDataProvider provider = " + dataProvider);
        // Behaves the same as the four-argument overload: stores the views and activity, then
        // fetches the first page over the network.
        mViewHeader = header;
        mActivity = act;
        mInclude_no_message = include;
        this.mDataProvider = dataProvider;
        Log.i(TAG, "#reflesh mType = " + mType + " and mLastId = " + mLastId + " and mPage = " + mPage);
        if (this.mDataProvider != null) {
            new NetworkFetchTask().execute(0, 0, mType);

        }
    }

    /*设置内容的提供者--2*/


    public void setDataProvider(ContentDataProvider dataProvider, Activity act, View include, View header, boolean refreshToken, View layout) {
        Log.i(TAG, "#setDataProvider provider = " + dataProvider);
        // Works on local copies, so the stored cursor is never reset here. With refreshToken true
        // the fetch starts at (0, 0); otherwise it continues from the cursor, e.g. mLastId 57 and
        // mPage 19 fetch (57, 19, mType).
        int lid = this.mLastId;
        int pg = this.mPage;
        this.mlLayou = layout;
        if (refreshToken) {
            pg = 0;
            lid = 0;
        }
        mViewHeader = header;
        mActivity = act;
        mInclude_no_message = include;
        this.mDataProvider = dataProvider;
        Log.i(TAG, "#reflesh mType = " + mType + " and mLastId = " + mLastId + " and mPage = " + mPage);
        if (this.mDataProvider != null) {
            // Loads the header counts next to the content; PublishStatsTask only touches
            // mViewHeader.
            new PublishStatsTask().execute();
            new PagedFetchTask().execute(lid, pg, mType);

        }
    }

    /*设置内容的提供者--3*/
    public void setDataProvider(ContentDataProvider dataProvider, Activity act, View include, View header, Class beanClass, boolean refreshToken) {
        Log.i(TAG, "#setDataProvider provider = " + dataProvider);
        // Same cursor rule as the layout overload: refreshToken true starts at (0, 0), false
        // continues from the stored cursor without changing it.
        int lid = this.mLastId;
        int pg = this.mPage;
        if (refreshToken) {
            pg = 0;
            lid = 0;

        }
        // Must be set before the task starts, because CacheLoadTask reads mcacheClass on its
        // background thread.
        mcacheClass = beanClass;
        mViewHeader = header;
        mActivity = act;
        mInclude_no_message = include;
        this.mDataProvider = dataProvider;
        Log.i(TAG, "#reflesh mType = " + mType + " and mLastId = " + mLastId + " and mPage = " + mPage);
        if (this.mDataProvider != null) {
            // Tries the cache first; CacheLoadTask decides whether to go to the network.
            new CacheLoadTask().execute(lid, pg, mType);

        }
    }




    /*刷新内容*/

    public void reflesh() {
        Log.i(TAG, "#reflesh mType = " + mType + " and mLastId = " + mLastId + " and mPage = " + mPage);
        if (this.mDataProvider != null) {
            // Uses the stored cursor unchanged, so repeated calls request the same page.
            new ContentFetchTask().execute(mLastId, mPage, mType);
        }
    }

    /*重新设置并刷新内容*/

    public void reflesh(View refreshView, Activity act, View header, boolean flag) {
        // A true flag arms the no-more-data path in LoadMoreRunnable.
        dataEmptyFlag = flag;
        mActivity = act;
        mInclude_no_message = refreshView;
        mViewHeader = header;
        Log.i(TAG, "#reflesh mType = " + mType + " and mLastId = " + mLastId + " and mPage = " + mPage);
        if (this.mDataProvider != null) {
            // Unlike the four-argument setDataProvider, this keeps the current cursor instead of
            // forcing (0, 0).
            new NetworkFetchTask().execute(mLastId, mPage, mType);
        }
    }


    private int downX;//按下时的点坐标X
    private int downY;//按下时的点坐标Y

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only DOWN and MOVE are inspected; every other action passes straight to XListView.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /**
                 * 保存点击的坐标
                 */
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:

                /**
                 * 计算当前坐标与按下时坐标的差值，横向移动更大时拦截事件
                 */
                int deltaX = (int) (ev.getX() - downX);
                int deltaY = (int) (ev.getY() - downY);
                // Returning true without calling super consumes the move, so a mostly horizontal
                // drag neither scrolls the list nor reaches its rows. Example: down at (100, 200)
                // and move to (160, 220) give deltaX 60 > deltaY 20, so the event stops here; a
                // tie goes to super.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    return true;
                }
                break;
            default:
                break;

        }
        return super.dispatchTouchEvent(ev);
    }




///////////////处理异步操作的类//////////////

    /*处理异步操作的类*/
    private class CacheLoadTask extends AsyncTask<Integer, Void, List<ContentBean>> {

        /**
         * Shown in onPreExecute and dismissed in onCacheLoaded, so it covers the cache read and
         * the choice to go to the network.
         */
        LoadingDialog loadingDialog = null;

        private boolean isUpdate = false;

        @Override
        protected List<ContentBean> doInBackground(Integer... params) {
            return loadCacheThenFetch(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new LoadingDialog(ContentListView.this.getContext(), R.style.mdialog);
            loadingDialog.show();

        }

        @Override
        protected void onPostExecute(List<ContentBean> beans) {
            onCacheLoaded(beans);
        }

        protected List<ContentBean> loadCacheThenFetch(Integer... params) {
            int lastId = params[0];
            int page = params[1];
            int type = params[2];
            ContentType contentType = ContentType.ALL;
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
            // A non-zero page marks an append, so the handler keeps the existing items instead of
            // clearing them.
            isUpdate = false;
            if (page != 0) {
                isUpdate = true;
            }

            ContentCacheReader reader = new ContentCacheReader();
            String path = null;
            String url = null;
            ContentQuery contentQuery = new ContentQuery();
            String em = null;
            // Path, url and em are passed as null; the reader is queried with the configured bean
            // class, the current user id and an empty ContentQuery.
            List<ContentBean> beans = reader.read(ContentListView.this.getContext(), path, url, em,
                    ContentListView.this.mcacheClass, App.USER_ID, contentQuery, null);

            // A missing or empty cache always falls through to the network fetch.
            if (beans == null || beans.isEmpty()) {
                new NetworkFetchTask().execute(lastId, page, type);
            } else {
                // Cached data is posted directly only when offline; online, the network fetch is
                // started and the cache result is not posted.
                if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    new NetworkFetchTask().execute(lastId, page, type);
                } else {
                    Bundle data = new Bundle();
                    // putParcelableArrayList takes an ArrayList, so the reader must return one for
                    // this cast to hold.
                    data.putParcelableArrayList("data", (ArrayList<ContentBean>) beans);
                    data.putBoolean("update", isUpdate);
                    Message msg = new Message();
                    msg.what = UpdateHandler.MSG_LOAD_DATA;
                    msg.setData(data);
                    // Delivered to the handler's thread, where it clears or appends depending on
                    // the update flag.
                    mHandler.sendMessage(msg);

                }
            }

            // Returned so onCacheLoaded can choose which offline view to show.
            return beans;
        }

        protected void onCacheLoaded(List<ContentBean> beans) {

            super.onPostExecute(beans);
            loadingDialog.dismiss();

            // The no-network and content views change only while offline, and only when both were
            // set through setNetworkView; online, their visibility is left as it was.
            if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                if (beans == null || beans.isEmpty()) {
                    if (jyjy_no_network != null && jyjy_fl != null) {
                        jyjy_no_network.setVisibility(View.VISIBLE);
                        jyjy_fl.setVisibility(View.GONE);
                    }

                } else {
                    if (jyjy_no_network != null && jyjy_fl != null) {
                        jyjy_no_network.setVisibility(View.GONE);
                        jyjy_fl.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


    }

    private class ContentFetchTask extends AsyncTask<Integer, Void, List<ContentBean>> {

        boolean isUpdate = false;

        @Override
        protected List<ContentBean> doInBackground(Integer... params) {
            return fetchContent(params);
        }

        @Override
        protected void onPostExecute(List<ContentBean> beans) {
            onContentLoaded(beans);
        }


        protected List<ContentBean> fetchContent(Integer... params) {
            int lastId = params[0];
            int page = params[1];
            int type = params[2];
            ContentType contentType = ContentType.ALL;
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
            // Page 0 is a fresh load and any other page an append, as in CacheLoadTask.
            isUpdate = false;
            if (page != 0) {
                isUpdate = true;
            }
            Log.i(TAG, "$DataTask#doInBackground lastId = " + lastId + " and page = " + page + " and type = " + type);
            // The provider gets a ContentFetchCallback bound to this task, and its return value
            // becomes this task's result.
            return mDataProvider.fetch(contentType, lastId, page, new ContentFetchCallback(this));
        }

        protected void onContentLoaded(List<ContentBean> beans) {
            // Only the base AsyncTask hook runs; the result is not put into the adapter in this
            // method.
            super.onPostExecute(beans);
        }

    }

    private class NetworkFetchTask extends AsyncTask<Integer, Void, List<ContentBean>> {

        boolean isUpdate = false;
        int pageSize = 10;

        @Override
        protected List<ContentBean> doInBackground(Integer... params) {
            return fetchNetworkContent(params);
        }

        @Override
        protected void onPostExecute(List<ContentBean> beans) {
            onNetworkFetched(beans);
        }


        protected List<ContentBean> fetchNetworkContent(Integer... params) {
            int lastId = params[0];
            int page = params[1];
            int type = params[2];
            ContentType contentType = ContentType.ALL;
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
            isUpdate = false;
            if (page != 0) {
                isUpdate = true;
            }
            Log.i(TAG, "$DataTask#doInBackground lastId = " + lastId + " and page = " + page + " and type = " + type);
            // The provider's return value is discarded; the task result is the shared
            // mDataContentBean list, and the provider gets a NetworkFetchCallback bound to this
            // task.
            mDataProvider.fetch(contentType, lastId, page, new NetworkFetchCallback(this));
            return mDataContentBean;
        }

        protected void onNetworkFetched(List<ContentBean> beans) {
            super.onPostExecute(beans);
        }

    }

    private class PagedFetchTask extends AsyncTask<Integer, Void, List<ContentBean>> {

        boolean isUpdate = false;
        int pageSize = 10;

        @Override
        protected List<ContentBean> doInBackground(Integer... params) {
            return fetchPagedContent(params);
        }

        @Override
        protected void onPostExecute(List<ContentBean> beans) {
            onPagedFetched(beans);
        }


        protected List<ContentBean> fetchPagedContent(Integer... params) {
            int lastId = params[0];
            int page = params[1];
            int type = params[2];
            ContentType contentType = ContentType.ALL;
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
            isUpdate = false;
            if (page != 0) {
                isUpdate = true;
            }
            Log.i(TAG, "$DataTask#doInBackground lastId = " + lastId + " and page = " + page + " and type = " + type);
            // Same type mapping and update rule as NetworkFetchTask, but returns the provider's
            // own result and passes a PagedFetchCallback.
            return mDataProvider.fetch(contentType, lastId, page, new PagedFetchCallback(this));
        }

        protected void onPagedFetched(List<ContentBean> beans) {
            super.onPostExecute(beans);
        }

    }



    /**
     * 处理列表底部的加载更多
     *
     */
    class LoadMoreRunnable implements Runnable {

        @Override
        public void run() {
            int lastIndex = mGoogleCardsAdapter.getCount();
            // An empty adapter gives no item to page from, so the runnable does nothing.
            if (lastIndex != 0) {
                // dataEmptyFlag takes priority: the toast and hidden footer replace the fetch, and
                // clearing the flag lets the next load-more fetch again.
                if (dataEmptyFlag) {
                    ToastUtils.getInstance().show(getContext(), null, "数据君已被调戏光了");
                    hideFooterView();
                    dataEmptyFlag = false;

                } else {
                    // Targets the last adapter item; lastIndex is non-zero at this point, so this
                    // gives count - 1.
                    if(lastIndex-1>=0){
                        lastIndex-=1;
                    }else {
                        lastIndex=0;
                    }
                    ContentBean bean = mGoogleCardsAdapter.getItem(lastIndex);
                    // Example: 20 items give lastIndex 19, so the cursor becomes the id of item 19
                    // with mPage 19. A single item gives page 0, which the task treats as a fresh
                    // load rather than an append.
                    mLastId = bean.getId();
                    mPage = lastIndex;
                    new ContentFetchTask().execute(mLastId, mPage, mType);

                }
            }
        }

    }


    /*滚动监听的类*/
    public class ScrollListener implements OnScrollListener {
        /**
         * True while not all rows fit on screen; recomputed on every onScroll.
         */
        boolean canLoadMore = false;
        /**
         * Set by onScroll when the last row is visible; cleared once a load-more is posted.
         */
        boolean isAtEnd = false;

        protected ScrollListener() {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //滚动到底部并停止时延迟加载更多
            if (isAtEnd) {

                if (!canLoadMore) {
                    return;
                }
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Allows at most one load-more per 5000 ms window as judged by ClickThrottle,
                    // even if the user keeps reaching the bottom.
                    if (ClickThrottle.isThrottled(5000)) {
                        return;
                    }
                    myRunnable = new LoadMoreRunnable();
                    // Runs after a 1000 ms delay. isAtEnd is cleared so further idle events do
                    // nothing until onScroll sees the bottom again.
                    mHandler.postDelayed(myRunnable, 1000);
                    isAtEnd = false;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (mlLayou != null) {

                if (firstVisibleItem >= 2) {

                    mlLayou.setVisibility(View.VISIBLE);

                } else {

                    mlLayou.setVisibility(View.GONE);

                }

            }

            // Example: first 15, visible 5, total 20 gives 20 >= 20, so the list is at its end.
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                isAtEnd = true;
            } else {
                isAtEnd = false;
            }

            mFirstVisibleItem = firstVisibleItem;
            mTotalItemCount = totalItemCount;
            // When every row is on screen there is nothing to scroll to, so load-more is off and
            // pull-to-load is disabled. A later onScroll with more rows sets canLoadMore again but
            // does not call setPullLoadEnable(true).
            if (visibleItemCount == totalItemCount) {
                canLoadMore = false;
                setPullLoadEnable(false);
            } else {
                canLoadMore = true;
            }
        }
    }

    static class UpdateHandler extends Handler {

        public static final int MSG_LOAD_DATA = 2000;
        public static final int MSG_LOAD_ERROR = 2001;

        /**
         * Weak reference, so a pending message does not keep the list alive.
         */
        WeakReference<ContentListView> viewRef = null;

        public UpdateHandler(ContentListView view) {
            viewRef = new WeakReference<ContentListView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "$MyHandler#handleMessage msg.what = " + msg.what);
            ContentListView view = viewRef.get();
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    Bundle data = msg.getData();
                    if (data != null) {
                        ArrayList<ContentBean> beans = data.getParcelableArrayList("data");
                        Log.i(TAG, "$MyHandler#handleMessage beans.count = " + beans.size());
                        boolean isUpdate = data.getBoolean("update", false);
                        // update false (page 0) replaces the list and scrolls to the top; true
                        // appends to what is shown.
                        if (!isUpdate) {
                            view.mGoogleCardsAdapter.clear();
                            view.setSelection(0);
                        }
                        view.mGoogleCardsAdapter.addAll(beans);
                        // Called after every data message, whether it replaced or appended.
                        view.hideHeaderView();
                        Log.i(TAG, "$MyHandler#handleMessage adapter.count = " + view.mGoogleCardsAdapter.getCount());
                    }
                    break;
                case MSG_LOAD_ERROR:
                    Bundle data2 = msg.getData();
                    int errCode = data2.getInt("code");
                    String errMsg = data2.getString("message");
                    // Uses the static context, which is the application context of the most
                    // recently constructed list.
                    ToastUtils.instance.show(context, null, new ErrorMessages().getMessage(errCode,
                            context));
                    break;
                default:
                    ;
            }
        }
    }


    /*异步任务 获取发布信息*/
    private class PublishStatsTask extends AsyncTask<Object, Void, PublishNumBean> {

        TextView publishedCountView = null;
        TextView fineCountView = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected PublishNumBean doInBackground(Object... params) {
            return fetchPublishStats(params);
        }

        @Override
        protected void onPostExecute(PublishNumBean bean) {

            updateHeaderCounts(bean);
        }

        protected PublishNumBean fetchPublishStats(Object... params) {
            // Reads the counts through PublishNumDao on the background thread.
            return new PublishNumDao(ContentListView.this.getContext()).load();
        }

        protected void updateHeaderCounts(PublishNumBean publishNumBean) {

            super.onPostExecute(publishNumBean);
            // A null bean leaves the header untouched, including its visibility.
            if (publishNumBean != null) {
                if (mViewHeader != null) {
                    mViewHeader.setVisibility(View.VISIBLE);
                    publishedCountView = (TextView) mViewHeader.findViewById(R.id.tv_my_publish_tg);
                    fineCountView = (TextView) mViewHeader.findViewById(R.id.tv_my_publish_jx);
                }

                // The text views are only looked up when mViewHeader is set, so without a header
                // nothing is written.
                if (publishedCountView != null && fineCountView != null) {
                    publishedCountView.setText("已投稿" + publishNumBean.getInfoCount());
                    fineCountView.setText("精选" + publishNumBean.getFineCount());
                }
            }

        }
    }

    private View jyjy_no_network;
    private View jyjy_fl;
    View mInclude_no_message = null;

    public void setNetworkView(View jyjy_no_network, View jyjy_fl) {

        // CacheLoadTask toggles these only when both are set; if either is null, going offline
        // changes neither view.
        this.jyjy_no_network = jyjy_no_network;
        this.jyjy_fl = jyjy_fl;
    }

}
