/*
 * A pull-to-refresh list that shows content items and pages through them with a
 * ContentDataProvider. Several start methods store the host activity, the progress view and the
 * publish-count view, then launch one of four AsyncTask kinds. Each task maps a numeric type from
 * 0 to 3 onto a ContentType and calls provider.loadData with a lastId cursor, a page and a
 * task-specific callback. The cache-first task reads stored beans and, when offline, posts them to
 * a weak-referenced MessageHandler, which clears or appends adapter data according to an "update"
 * flag. A scroll listener detects the bottom and, after idle, network and throttle checks, posts a
 * LoadMoreRunnable one second later; that runnable takes the last bean's id as lastId and
 * increments pageNumber.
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
import com.pelnotra.icodestar.zandouji.recevier.NetBroadcastReceiver;
import com.pelnotra.icodestar.zandouji.utils.ClickThrottle;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.NetworkTypeUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.LoadingDialog;
import com.miridor.libs.share.listener.ShareListener;
import com.markmao.pulltorefresh.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PublishContentListView extends XListView implements NetBroadcastReceiver.NetChangeListener {
    private int dataType;
    private int firstVisibleItem;
    private View emptyView;
    private View contentView;
    /**
     * Cursor passed to the provider. setDataType zeroes it, and LoadMoreRunnable overwrites it
     * with the id of a bean taken from the end of the adapter.
     */
    private int lastId;
    /**
     * Only setDataType assigns this field, setting it to 0. reloadData, startLoadWithTip,
     * startLoadWithPaging and startLoadByClass pass it as the page argument.
     */
    private int page;
    private ContentDataProvider dataProvider;
    private int totalItemCount;
    private com.haarman.listviewanimations.b.a.c_2 animationHelper;
    private int touchStartX;
    private int touchStartY;
    /**
     * PageLoadTask hands this shared list to onPostExecute as its result, in place of whatever the
     * provider returns.
     */
    List<ContentBean> beans = new ArrayList<ContentBean>();
    private static final String TAG = "ContentListView";

    ContentAdapter adapter;

    MessageHandler handler = null;

    /**
     * Static, so every constructor overwrites it. It holds the context of the most recently built
     * instance, which the static MessageHandler uses for error toasts.
     */
    static Context appContext;
    Activity activity;

    /**
     * Static and therefore shared by all instances. LoadMoreRunnable sets it when the adapter's
     * last item has type 99, and while it is true the handler drops the first bean of every
     * delivered batch.
     */
    static boolean hasHeaderItem = false;

    /**
     * Class passed to the cache reader in CachedLoadTask. Only startLoadByClass sets it, so it
     * must be set before that task runs.
     */
    Class beanClass;

    /**
     * One-shot flag. After the first batch is delivered, the handler calls shareHelper.saveCache
     * and then clears the flag.
     */
    boolean saveCacheFlag;

    boolean unusedFlag = false;

    /**
     * Load-more page counter. Several start methods reset it to 1, and LoadMoreRunnable increments
     * it before each request, so the first scroll-triggered load asks for page 2.
     */
    private int pageNumber = 1;

    private ShareListener shareHelper;

    static int requestCount = 0;
    private TextView headerTextView;

    public PublishContentListView(Context context) {
        super(context);
        // Each constructor replaces the static appContext, so with several instances alive the
        // handler and adapter use the latest context.
        appContext = context;
    }

    public PublishContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
    }

    public PublishContentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The handler must exist before any task posts to it. onFinishInflate runs only for views
        // inflated from a layout, so handler and adapter are created only in that case.
        handler = new MessageHandler(this);
        NetBroadcastReceiver.netListeners.add(this);
        initAdapter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onFinishInflate has already registered the view before its first attach, so the contains
        // check prevents a duplicate entry. Re-adding is still needed after a detach removes it.
        if (!NetBroadcastReceiver.netListeners.contains(this)) {
            NetBroadcastReceiver.netListeners.add(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before super stops network callbacks from reaching a detached view.
        NetBroadcastReceiver.netListeners.remove(this);
        super.onDetachedFromWindow();
    }

    private void initAdapter() {

        // Built with the static appContext rather than getContext, so it uses whichever instance
        // was constructed last.
        adapter = new ContentAdapter(appContext);

        setAdapter(adapter);

        this.setOnScrollListener(new ScrollListener());

    }

    public ContentAdapter getPublishGoogleCardsAdapter() {
        return adapter;
    }

    /**
     * The tasks map 0 to ALL, 1 to JOKE, 2 to VIDEO and 3 to APP; any other value falls through
     * and keeps ALL. The cursor fields are zeroed so the next field-based load starts from the
     * beginning.
     */
    public void setDataType(int type) {
        this.dataType = type;
        this.lastId = 0;
        this.page = 0;
    }

    public void setDataProvider(ContentDataProvider provider) {

        Log.i(TAG, "#setDataProvider provider = " + provider);

        this.dataProvider = provider;

        // Setting a provider immediately starts a LoadMoreTask with the current lastId and page
        // fields.
        reloadData();
    }

    View progressView = null;

    private View publishCountView = null;
    private View backToTopView = null;

    /**
     * Always requests the first batch with lastId 0 and page 0, whatever the fields hold. Unlike
     * the sibling start methods, it leaves pageNumber unchanged.
     */
    public void startLoad(ContentDataProvider provider, Activity activity, View progressView, View linePublish) {

        Log.i(TAG, "#setDataProvider provider = " + provider);

        this.publishCountView = linePublish;
        this.activity = activity;
        this.progressView = progressView;

        this.dataProvider = provider;

        if (dataProvider != null) {
            PageLoadTask task = new PageLoadTask();
            task.execute(0, 0, dataType);
        }
    }

    /**
     * Stores the one-shot saveCache flag, which the handler consumes on the first delivered batch.
     * It also restarts pageNumber at 1 before loading the first batch with lastId 0 and page 0.
     */
    public void startLoadWithShare(ContentDataProvider provider, Activity activity, View progressView, View linePublish, ShareListener shareHelper, boolean saveCache) {

        Log.i(TAG, "#setDataProvider provider = " + provider);
        this.saveCacheFlag = saveCache;
        this.shareHelper = shareHelper;
        this.publishCountView = linePublish;
        this.activity = activity;
        this.progressView = progressView;

        this.dataProvider = provider;

        this.pageNumber = 1;

        if (dataProvider != null) {
            PageLoadTask task = new PageLoadTask();
            task.execute(0, 0, dataType);
        }
    }

    /**
     * Like startLoad, but also restarts pageNumber at 1, so the next scroll-triggered load asks
     * for page 2.
     */
    public void startLoadReset(ContentDataProvider provider, Activity activity, View progressView, View linePublish, boolean reset) {

        Log.i(TAG, "#setDataProvider provider = " + provider);

        this.publishCountView = linePublish;
        this.activity = activity;
        this.progressView = progressView;

        this.dataProvider = provider;

        this.pageNumber = 1;
        if (dataProvider != null) {
            PageLoadTask task = new PageLoadTask();
            task.execute(0, 0, dataType);
        }
    }

    /**
     * Starts the publish-count task and the list task back to back, passing the list task either
     * the stored cursor or zeros on reset. Both tasks read the views stored just above.
     */
    public void startLoadWithPaging(ContentDataProvider provider, Activity activity, View progressView, View linePublish, boolean reset, View linkedView) {

        Log.i(TAG, "#setDataProvider provider = " + provider);

        // These are local copies. A reset zeroes them for this request and restarts pageNumber,
        // while the lastId and page fields keep their values.
        int lastId = this.lastId;
        int page = this.page;
        // Only this method sets the back-to-top view. The scroll listener then shows or hides it.
        this.backToTopView = linkedView;
        if (reset) {
            page = 0;
            lastId = 0;
            this.pageNumber = 1;
        }

        this.publishCountView = linePublish;
        this.activity = activity;
        this.progressView = progressView;

        this.dataProvider = provider;

        // Both tasks run only with a provider. The count task takes no parameters, so it gets an
        // empty array.
        if (dataProvider != null) {
            PublishCountTask task1 = new PublishCountTask();
            task1.execute(new Integer[0]);

            ListDataTask task2 = new ListDataTask();
            task2.execute(lastId, page, dataType);
        }


    }

    /**
     * Loads cache-first through CachedLoadTask, using the given bean class for the cache lookup. A
     * reset zeroes only the local cursor copies; pageNumber is left unchanged.
     */
    public void startLoadByClass(ContentDataProvider provider, Activity activity, View progressView, View linePublish, @SuppressWarnings("rawtypes") Class cl, boolean reset) {

        Log.i(TAG, "#setDataProvider provider = " + provider);

        int lastId = this.lastId;
        int page = this.page;
        if (reset) {
            page = 0;
            lastId = 0;
        }


        this.beanClass = cl;


        this.publishCountView = linePublish;
        this.activity = activity;
        this.progressView = progressView;

        this.dataProvider = provider;

        Log.i(TAG, "#reflesh mType = " + dataType + " and mLastId = " + this.lastId + " and mPage = " + this.page);

        if (dataProvider != null) {
            CachedLoadTask task = new CachedLoadTask();
            task.execute(lastId, page, dataType);
        }
    }

    /**
     * Reuses the stored lastId and page fields, and does nothing until a provider has been set.
     */
    public void reloadData() {

        if (dataProvider != null) {
            LoadMoreTask loadMore = new LoadMoreTask();
            loadMore.execute(lastId, page, dataType);
        }

    }

    /**
     * Keeps the existing dataProvider, so setDataProvider or a start method must run first. The
     * tip flag makes the next LoadMoreRunnable show a toast instead of loading.
     */
    public void startLoadWithTip(View progressView, Activity activity, View linePublish, boolean showTip) {
        this.showNoMoreTip = showTip;
        this.activity = activity;
        this.progressView = progressView;
        this.publishCountView = linePublish;

        if (dataProvider != null) {
            PageLoadTask task = new PageLoadTask();
            task.execute(lastId, page, dataType);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录用户首次点击的位置
                touchStartX = (int) ev.getX();
                touchStartY = (int) ev.getY();
                break;
            // Movement is measured from the ACTION_DOWN point. For example, a move from (100,100)
            // to (140,120) gives dx 40 and dy 20, so the move is consumed by returning true and
            // never reaches the list, its scrolling or its children.
            case MotionEvent.ACTION_MOVE:
                // 获得水平和竖直方向的移动距离
                int deltaX = (int) (ev.getX() - touchStartX);
                int deltaY = (int) (ev.getY() - touchStartY);
                // 水平方向的移动距离大于竖直方向
                if (Math.abs(deltaX) > Math.abs(deltaY))
                    return true;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * CachedLoadTask toggles these two views only when no network is available.
     */
    public void setEmptyAndContentViews(View emptyView, View contentView) {

        this.emptyView = emptyView;
        this.contentView = contentView;

    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.refresh();
        }

    }

    @Override
    public void onNetChange() {
        // A network type of 0 ends any refresh in progress. Any other value turns pull refresh,
        // pull load and auto load back on.
        if (NetworkTypeUtils.getNetworkType(getContext()) == 0) {
            stopRefresh();
        } else {
            enablePullFeatures();
        }
    }

    private void enablePullFeatures() {
        setPullRefreshEnable(true);
        setPullLoadEnable(true);
        setAutoLoadEnable(true);
    }

    /**
     * Reads the publish counts from PublishNumDao on a background thread, then writes them into
     * two text views inside publishCountView on the UI thread.
     */
    private class PublishCountTask extends AsyncTask<Integer, Void, PublishNumBean> {
        TextView publishCountText = null;
        TextView fineCountText = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PublishNumBean doInBackground(Integer... params) {
            return fetchPublishNum(params);
        }

        @Override
        protected void onPostExecute(PublishNumBean result) {
            showPublishNum(result);
        }

        protected PublishNumBean fetchPublishNum(Integer... params) {
            PublishNumDao numDao = new PublishNumDao(getContext());
            return numDao.getPublishNum();
        }

        /**
         * A null result leaves everything as it was. The text views are looked up only when
         * publishCountView is set, and the text is written only when both are found.
         */
        protected void showPublishNum(PublishNumBean result) {
            super.onPostExecute(result);

            if (result != null) {

                if (publishCountView != null) {
                    publishCountView.setVisibility(View.VISIBLE);
                    publishCountText = (TextView) publishCountView.findViewById(R.id.tv_my_publish_tg);
                    fineCountText = (TextView) publishCountView.findViewById(R.id.tv_my_publish_jx);
                }

                if (publishCountText != null && fineCountText != null) {
                    publishCountText.setText("已投稿" + result.getInfoCount());
                    fineCountText.setText("精选" + result.getFineCount());
                }
            }
        }
    }

    /**
     * Passes the provider's return value through as the task result. isLoadingMore becomes true
     * for any nonzero page.
     */
    class ListDataTask extends AsyncTask<Integer, Void, List<ContentBean>> {

        boolean isLoadingMore = false;
        int pageSize = 10;

        private ListDataTask() {
        }

        @Override
        protected List<ContentBean> doInBackground(Integer... params) {
            return fetchPage(params);
        }

        @Override
        protected void onPostExecute(List<ContentBean> result) {
            onBeansLoaded(result);
        }

        protected List<ContentBean> fetchPage(Integer... params) {
            int lastId = params[0];
            int page = params[1];
            int type = params[2];

            //@formatter:off
            ContentType tType = ContentType.ALL;
            switch (type) {
                case 0:
                    tType = ContentType.ALL;
                    pageSize = 0;
                    break;
                case 1:
                    tType = ContentType.JOKE;
                    break;
                case 2:
                    tType = ContentType.VIDEO;
                    break;
                case 3:
                    tType = ContentType.APP;
                    break;
            }
            //@formatter:on

            isLoadingMore = false;
            if (page != 0) {
                isLoadingMore = true;
            }

            Log.i(TAG, "$DataTask#doInBackground lastId = " + lastId + " and page = " + page + " and type = " + type);

            // Runs on the background thread, with a ListDataCallback wrapping this task handed to
            // the provider.
            return dataProvider.loadData(tType, lastId, page, new ListDataCallback(this));
        }

        /**
         * Only the base method runs here, so this task does not put the returned list on screen
         * itself.
         */
        protected void onBeansLoaded(List<ContentBean> beans) {
            super.onPostExecute(beans);
        }
    }

    /**
     * Same type mapping as ListDataTask, but it ignores the provider's return value and hands back
     * the view's shared beans list.
     */
    class PageLoadTask extends AsyncTask<Integer, Void, List<ContentBean>> {

        boolean isLoadingMore = false;
        int pageSize = 10;

        private PageLoadTask() {
        }

        @Override
        protected List<ContentBean> doInBackground(Integer... params) {
            return fetchPage(params);
        }

        @Override
        protected void onPostExecute(List<ContentBean> result) {
            onBeansLoaded(result);
        }

        protected List<ContentBean> fetchPage(Integer... params) {
            int lastId = params[0];
            int page = params[1];
            int type = params[2];

            //@formatter:off
            ContentType tType = ContentType.ALL;
            switch (type) {
                case 0:
                    tType = ContentType.ALL;
                    pageSize = 0;
                    break;
                case 1:
                    tType = ContentType.JOKE;
                    break;
                case 2:
                    tType = ContentType.VIDEO;
                    break;
                case 3:
                    tType = ContentType.APP;
                    break;
            }
            //@formatter:on

            isLoadingMore = false;
            if (page != 0) {
                isLoadingMore = true;
            }

            Log.i(TAG, "$DataTask#doInBackground lastId = " + lastId + " and page = " + page + " and type = " + type);

            // The provider's return value is discarded. The provider receives a PageLoadCallback
            // that holds this task.
            dataProvider.loadData(tType, lastId, page, new PageLoadCallback(this));

            return PublishContentListView.this.beans;
        }

        protected void onBeansLoaded(List<ContentBean> beans) {
            super.onPostExecute(beans);
        }
    }

    /**
     * Shows a LoadingDialog in onPreExecute on the UI thread and dismisses it in onBeansLoaded. It
     * loads from the network through PageLoadTask unless it is offline with cached data.
     */
    private class CachedLoadTask extends AsyncTask<Integer, Void, List<ContentBean>> {

        LoadingDialog dialog = null;
        private boolean isLoadingMore = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadingDialog(getContext(), R.style.mdialog);
            dialog.show();
        }

        @Override
        protected List<ContentBean> doInBackground(Integer... params) {
            return fetchPage(params);
        }

        @Override
        protected void onPostExecute(List<ContentBean> result) {
            onBeansLoaded(result);
        }

        protected List<ContentBean> fetchPage(Integer... params) {
            int lastId = params[0];
            int page = params[1];
            int type = params[2];

            //@formatter:off
            ContentType tType = ContentType.ALL;
            switch (type) {
                case 0:
                    tType = ContentType.ALL;
                    break;
                case 1:
                    tType = ContentType.JOKE;
                    break;
                case 2:
                    tType = ContentType.VIDEO;
                    break;
                case 3:
                    tType = ContentType.APP;
                    break;
            }
            //@formatter:on

            isLoadingMore = false;
            if (page != 0) {
                isLoadingMore = true;
            }
            ContentCacheReader cacheFetcher = new ContentCacheReader();
            // The cache is looked up by beanClass and App.USER_ID with a fresh ContentQuery.
            List beansInCache = cacheFetcher.readCache(getContext(), null, null, null, beanClass, App.USER_ID,
                    new ContentQuery(), null);

            // With an empty cache, or with cached data while online, the work goes to a new
            // PageLoadTask. Only the offline-with-cache case delivers the cache directly.
            if (beansInCache == null || beansInCache.isEmpty()) {
                new PageLoadTask().execute(lastId, page, type);
            } else {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    new PageLoadTask().execute(lastId, page, type);
                } else {
                    // 无网络时直接显示缓存数据
                    Bundle bundle = new Bundle();
                    // For page 0, "update" is false, so the handler clears the adapter and scrolls
                    // to the top before adding the cached beans.
                    bundle.putParcelableArrayList("data", (ArrayList) beansInCache);
                    bundle.putBoolean("update", isLoadingMore);

                    Message message = new Message();
                    message.what = MessageHandler.MSG_LOAD_DATA;
                    message.setData(bundle);
                    PublishContentListView.this.handler.sendMessage(message);
                }
            }
            // The cached list is returned on every path, so the offline empty check in
            // onBeansLoaded is based on the cache contents.
            return beansInCache;
        }

        protected void onBeansLoaded(List<ContentBean> beans) {
            super.onPostExecute(beans);

            // The dialog created in onPreExecute is always dismissed here, online or not.
            dialog.dismiss();

            // The empty and content views are switched only when offline. An empty or null cache
            // shows the empty view; otherwise the content is shown.
            if (!NetworkUtils.isNetworkAvailable(activity)) {

                if (beans == null || beans.isEmpty()) {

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
     * Static and holding only a weak reference, so queued messages do not keep the view alive. It
     * is created on the UI thread, so handleMessage runs there.
     */
    static class MessageHandler extends Handler {

        WeakReference<PublishContentListView> viewRef = null;

        public static final int MSG_LOAD_DATA = 2000;

        public static final int MSG_SHOW_ERROR = 2001;

        public MessageHandler(PublishContentListView view) {
            viewRef = new WeakReference<PublishContentListView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "$MyHandler#handleMessage msg.what = " + msg.what);

            PublishContentListView pView = viewRef.get();

            switch (msg.what) {

                case MessageHandler.MSG_LOAD_DATA:

                    // MSG_LOAD_DATA carries a parcelable list under "data" and the loading-more
                    // flag under "update".
                    Bundle data = msg.getData();
                    if (data != null) {

                        List beans = data.getParcelableArrayList("data");

                        Log.i(TAG, "$MyHandler#handleMessage beans.count = " + beans.size());

                        boolean isLoadingMore = data.getBoolean("update", false);

                        // A first-page batch ("update" false) empties the adapter and jumps to
                        // position 0. A later page is appended after the existing rows.
                        if (!isLoadingMore) {// 在更新数据时不需要进行数据清除
                            pView.adapter.clearData();
                            pView.setSelection(0);
                        }

                        // While the static flag is set, the first bean of each delivered batch is
                        // removed before it reaches the adapter.
                        if (hasHeaderItem) {
                            beans.remove(0);
                        }

                        pView.adapter.addData(beans);

                        pView.hideHeaderView();

                        Log.i(TAG, "$MyHandler#handleMessage adapter.count = " + pView.adapter.getCount());

                        Log.i(TAG, "$msaveCacheFlag = " + pView.saveCacheFlag);
                        // saveCache runs at most once per start that set the flag, because the
                        // flag is cleared right after.
                        if (pView.shareHelper != null && pView.saveCacheFlag) {
                            pView.shareHelper.saveCache();
                            pView.saveCacheFlag = false;
                        }

                    }
                    break;
                // The toast text comes from ErrorMessages for the code. The "message" string is
                // read but not shown.
                case MessageHandler.MSG_SHOW_ERROR:

                    data = msg.getData();

                    int code = data.getInt("code");
                    String msgStr = data.getString("message");

                    ToastUtils toastUtils = ToastUtils.INSTANCE;
                    toastUtils.show(appContext, null, new ErrorMessages().getMessage(code, appContext));

                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Set by startLoadWithTip and cleared by LoadMoreRunnable after it shows its toast.
     */
    boolean showNoMoreTip = false;


    /**
     * Posted through the handler with a one-second delay by the scroll listener, so it runs on the
     * UI thread. It derives the next cursor from the adapter's tail.
     */
    class LoadMoreRunnable implements Runnable {

        @Override
        public void run() {

            int count = adapter.getCount();

            // An empty adapter has no bean to take a cursor from, so no load is started.
            if (count == 0) {
                return;
            }

            if (showNoMoreTip) {
                ToastUtils.getInstance().show(getContext(), null, "数据君已被调戏光了");
                setPullLoadEnable(true);
                showNoMoreTip = false;
            } else {

                // count is at least 1 here, so this always takes the last index. For example, 10
                // items give index 9.
                if (count - 1 >= 0) {
                    count = count - 1;
                } else {
                    count = 0;
                }

                ContentBean bean = adapter.getBean(count);

                // For example, with 10 items where item 9 has type 99, index 7 is used instead,
                // and the flag makes later batches drop their first bean.
                if (bean.getType() == 99) {// 判断并忽略幻灯片
                    hasHeaderItem = true;
                    count -= 2;
                    bean = adapter.getBean(count);
                } else {
                    hasHeaderItem = false;
                }

                lastId = bean.getId();

                // With pageNumber at 1 after a start method, this request asks for page 2 with the
                // chosen bean's id as lastId.
                pageNumber++;
                LoadMoreTask loadMore = new LoadMoreTask();
                loadMore.execute(lastId, pageNumber, dataType);
            }
        }
    }

    /**
     * Keeps the provider's result in loadedBeans and returns it. Without a provider, the task
     * returns the field's current value, which is null on a fresh task.
     */
    class LoadMoreTask extends AsyncTask<Integer, Void, List<ContentBean>> {

        private List<ContentBean> loadedBeans;
        boolean isLoadingMore = false;

        private LoadMoreTask() {
        }

        @Override
        protected List<ContentBean> doInBackground(Integer... params) {
            return fetchPage(params);
        }

        @Override
        protected void onPostExecute(List<ContentBean> result) {
            onBeansLoaded(result);
        }

        protected List<ContentBean> fetchPage(Integer... params) {
            int lastId = params[0];
            int page = params[1];
            int type = params[2];

            //@formatter:off
            ContentType tType = ContentType.ALL;
            switch (type) {
                case 0:
                    tType = ContentType.ALL;
                    break;
                case 1:
                    tType = ContentType.JOKE;
                    break;
                case 2:
                    tType = ContentType.VIDEO;
                    break;
                case 3:
                    tType = ContentType.APP;
                    break;
            }
            //@formatter:on

            isLoadingMore = false;
            if (page != 0) {
                isLoadingMore = true;
            }

            Log.i(TAG, "$DataTask#doInBackground lastId = " + lastId + " and page = " + page + " and type = " + type);

            if (dataProvider != null) {
                loadedBeans = dataProvider.loadData(tType, lastId, page, new LoadMoreCallback(this));
            }
            return loadedBeans;
        }

        protected void onBeansLoaded(List<ContentBean> beans) {

            super.onPostExecute(beans);
        }
    }

    /**
     * Tracks bottom reach and scroll position between onScroll calls so that an idle scroll state
     * can decide whether to load more.
     */
    protected class ScrollListener implements OnScrollListener {

        boolean isAtBottom = false;

        /**
         * 判断滑动停止前是否有更多数据
         */
        boolean hasMoreItems = false;
        int firstVisible = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // A load is posted only when the last onScroll reached the bottom, the list had more
            // rows than fit on screen, and scrolling has stopped.
            if (isAtBottom && hasMoreItems && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    // When ClickThrottle.isFastClick(5000) reports true, the load is skipped.
                    // Clearing isAtBottom stops a second post until onScroll sees the bottom
                    // again.
                    if (!ClickThrottle.isFastClick(5000)) {
                        setPullLoadEnable(true);
                        // 停顿1秒后执行加载更多操作
                        loadMoreTask = new LoadMoreRunnable();
                        handler.postDelayed(loadMoreTask, 1000);
                        isAtBottom = false;
                    }
                } else {

                    // Offline at the bottom, pull load is turned off and a no-network toast is
                    // shown.
                    setPullLoadEnable(false);
                    ToastUtils.getInstance().show(getContext(), null, getResources().getString(R.string.network_no));
                }
            }

            // Resting at the top while offline also shows the no-network toast, so both toasts can
            // appear on the same idle event.
            if (firstVisible == 0 && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {

                    ToastUtils.getInstance().show(getContext(), null, getResources().getString(R.string.network_no));
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // 滚动超过两项时显示回到顶部按钮
            if (backToTopView != null) {
                // For example, firstVisibleItem 2 shows the button and 1 hides it.
                if(firstVisibleItem >= 2){
                    backToTopView.setVisibility(View.VISIBLE);
                }else{
                    backToTopView.setVisibility(View.GONE);
                }
            }

            // For example, first 15, visible 5 and total 20 give 20 >= 20, so the list counts as
            // at the bottom.
            isAtBottom = (firstVisibleItem + visibleItemCount) >= totalItemCount;

            PublishContentListView.this.firstVisibleItem = firstVisibleItem;
            PublishContentListView.this.totalItemCount = totalItemCount;

            // When every row fits on screen there is nothing more to scroll to, so pull load is
            // turned off.
            if (visibleItemCount == totalItemCount) {
                hasMoreItems = false;
                setPullLoadEnable(false);
            } else {
                hasMoreItems = true;
            }

            firstVisible = firstVisibleItem;
        }


    }


    /**
     * Holds the most recently posted LoadMoreRunnable.
     */
    LoadMoreRunnable loadMoreTask = null;

}
