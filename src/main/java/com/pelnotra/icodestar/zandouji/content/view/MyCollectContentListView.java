/*
 * Shows a user's collected content as a scrolling list, loading it in background tasks and
 * appending more as the user reaches the end. Inflation creates a ResultHandler, a ContentAdapter
 * and a ScrollListener. The public reload methods store the host's header, empty and activity
 * views, then start one of several AsyncTasks. Each task maps an integer type to
 * ContentFilter.ContentType and asks the ContentDataProvider for items after a lastId/page cursor.
 * DialogLoadTask can instead post cached items through ResultHandler, which either clears the
 * adapter or appends to it. ScrollListener schedules LoadMoreRunnable, which takes the next cursor
 * from the last adapter item, while PublishCountTask fills in the header counts.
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

public class MyCollectContentListView extends XListView {

    private static final String LOG_TAG = "ContentListView";

    /**
     * Source of all content loads. Every load path checks it for null and does nothing without it,
     * so setDataProvider or one of the reload methods must supply it first.
     */
    private ContentDataProvider dataProvider;
    /**
     * Built only in setupList during onFinishInflate. setAdapterMode, updateEmptyView, addContent
     * and LoadMoreRunnable all assume it exists.
     */
    private ContentAdapter adapter;
    /**
     * Set by the reload methods. DialogLoadTask passes it to NetworkUtils for the online checks.
     */
    Activity activity;
    /**
     * The context this view was built with. The ResultHandler reads it through its view
     * reference to show error toasts.
     */
    Context context;

    /**
     * Paging cursor. LoadMoreRunnable sets lastId to the id of the last adapter bean and page to
     * that bean's adapter index. setDataType resets both to 0.
     */
    private int lastId;
    /**
     * Values 0 to 3 select ALL, JOKE, VIDEO and APP in the tasks. Any other value keeps the ALL
     * default.
     */
    private int dataType;
    private int page;

    /**
     * Created in onFinishInflate on the UI thread, so its messages and the delayed
     * LoadMoreRunnable run on that thread.
     */
    ResultHandler handler = null;
    /**
     * Replaced each time ScrollListener schedules a load-more.
     */
    LoadMoreRunnable loadMoreRunnable = null;

    private View headerView = null;
    private View backToTopView = null;

    boolean reloading = false;

    /**
     * Stored from the updated argument of refreshListAndCount and refreshListWithExtra. When true,
     * the next LoadMoreRunnable shows a toast, hides the footer and clears the flag instead of
     * loading.
     */
    boolean dataRemoved = false;

    View emptyView = null;

    /**
     * ContentFetchTask returns this list as its result, not the value the provider call returns.
     */
    List<ContentBean> contentBeans = new ArrayList<ContentBean>();

    /**
     * Item type that DialogLoadTask passes to ContentCacheReader. It is set by loadListByClass.
     */
    Class beanClass = null;

    private TextView titleView;


    public MyCollectContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyCollectContentListView(Context context) {
        super(context);
        this.context = context;
    }

    public MyCollectContentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The handler and adapter are created only here. A view built directly in code rather than
     * inflated from XML never gets onFinishInflate, so it has neither.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handler = new ResultHandler(this);
        setupList();
    }



    /**
     * 设置Adapter，设置上拉加载
     */
    private void setupList(){
        adapter  = new ContentAdapter(context);
        setAdapter(adapter);
        // This listener drives load-more and the back-to-top button. The scrollListener field
        // further down is not the one installed.
        setOnScrollListener(new ScrollListener());
    }



    /**
     * A new type restarts paging at 0/0. Call this before setDataProvider, which loads at once
     * with whatever type and cursor are stored.
     */
    public void setDataType(int type) {
        this.dataType = type;
        this.lastId = 0;
        this.page = 0;
    }

    public void setDataProvider(ContentDataProvider mDataProvider) {
        Log.i(LOG_TAG, "#setDataProvider provider = " + mDataProvider);
        this.dataProvider = mDataProvider;

        // Starts a ListLoadTask straight away with the stored lastId, page and dataType.
        loadData();

    }

    /**
     * Always fetches from the start (lastId 0, page 0) through ContentFetchTask, whatever the
     * stored cursor is.
     */
    public void refreshList(ContentDataProvider mDataProvider, Activity activity, View emptyView,View headerView) {
        Log.i(LOG_TAG, "#setDataProvider provider = " + mDataProvider);
        this.headerView = headerView;
        this.activity = activity;
        this.emptyView = emptyView;

        this.dataProvider = mDataProvider;
        Log.i(LOG_TAG, "#reflesh mType = "+this.dataType+" and mLastId = " + this.lastId + " and mPage = " + this.page);
        if(this.dataProvider != null){
            new ContentFetchTask().execute(0,0,this.dataType);
        }
    }

    /**
     * Hands the mode to the adapter. This needs onFinishInflate to have run.
     */
    public void setAdapterMode(int mode) {
        Log.i("guijuj2", "#setDataProvider provider = " + mode);
        adapter.setMode(mode );
    }
    /**
     * isClear does not change the request: like refreshList, it always fetches from lastId 0, page
     * 0.
     */
    public void refreshListWithFlag(ContentDataProvider mDataProvider, Activity activity, View emptyView, View headerView, boolean isClear) {
        Log.i(LOG_TAG, "#setDataProvider provider = " + mDataProvider);
        this.headerView = headerView;
        this.activity = activity;
        this.emptyView = emptyView;

        this.dataProvider = mDataProvider;
        Log.i(LOG_TAG, "#reflesh mType = "+this.dataType+" and mLastId = " + this.lastId + " and mPage = " + this.page);
        if(this.dataProvider != null){
            new ContentFetchTask().execute(0,0,this.dataType);
        }
    }
    /**
     * With isClear the request starts at 0/0; otherwise it resumes at the stored cursor. Only
     * local copies are reset, so the stored lastId and page stay as they were, and the log prints
     * them rather than the values sent. It also refreshes the header counts.
     */
    public void reloadList(ContentDataProvider mDataProvider, Activity activity, View emptyView, View headerView,boolean isClear,View backToTopView) {
        Log.i(LOG_TAG, "#setDataProvider provider = " + mDataProvider);
        int mLastId = this.lastId;
        int mPage = this.page;
        this.backToTopView = backToTopView;
        if(isClear){
            mLastId = 0;
            mPage = 0;
        }
        this.headerView = headerView;
        this.activity = activity;
        this.emptyView = emptyView;

        this.dataProvider = mDataProvider;
        Log.i(LOG_TAG, "#reflesh mType = "+this.dataType+" and mLastId = " + this.lastId + " and mPage = " + this.page);
        if(this.dataProvider != null){
            new PublishCountTask().execute();
            new PageLoadTask().execute(mLastId, mPage, this.dataType);
        }
    }
    /**
     * Requests no content. It refreshes the header counts, then sets the empty view from what the
     * adapter already holds at call time. isClear has no effect.
     */
    public void reloadListWithEmptyCheck(ContentDataProvider mDataProvider, Activity activity, View emptyView, View headerView,boolean isClear,View backToTopView) {
        Log.i(LOG_TAG, "#setDataProvider provider = " + mDataProvider);

        this.backToTopView = backToTopView;
        this.headerView = headerView;
        this.activity = activity;
        this.emptyView = emptyView;

        this.dataProvider = mDataProvider;
        Log.i(LOG_TAG, "#reflesh mType = "+this.dataType+" and mLastId = " + this.lastId + " and mPage = " + this.page);
        if(this.dataProvider != null){
            new PublishCountTask().execute();
            updateEmptyView();
        }
    }


    /**
     * Stores beanClass for the cache read, then runs DialogLoadTask behind a loading dialog.
     * isClear chooses between 0/0 and the stored cursor, as in reloadList.
     */
    public void loadListByClass(ContentDataProvider mDataProvider,Activity activity, View emptyView, View headerView, Class beanClass, boolean isClear) {
        Log.i(LOG_TAG, "#setDataProvider provider = " + mDataProvider);
        int mLastId = this.lastId;
        int mPage = this.page;
        if(isClear){
            mLastId = 0;
            mPage = 0;
        }
        this.beanClass = beanClass;
        this.headerView = headerView;
        this.activity = activity;
        this.emptyView = emptyView;

        this.dataProvider = mDataProvider;
        Log.i(LOG_TAG, "#reflesh mType = "+this.dataType+" and mLastId = " + this.lastId + " and mPage = " + this.page);
        if(this.dataProvider != null){
            new DialogLoadTask().execute(mLastId, mPage, this.dataType);
        }
    }

    /**
     * Continues from the stored cursor, which is 0/0 until LoadMoreRunnable advances it.
     */
    public void loadData(){
        Log.i(LOG_TAG, "#reflesh mType = "+this.dataType+" and mLastId = " + this.lastId + " and mPage = " + this.page);
        if(this.dataProvider != null){
            new ListLoadTask().execute(this.lastId, this.page, this.dataType);
        }
    }


    /**
     * Passing updated as true makes the next load-more stop with a toast rather than request more.
     * This method fetches from the stored cursor and refreshes the header counts.
     */
    public void refreshListAndCount(View emptyView,Activity activity, View headerView, boolean updated) {
        this.dataRemoved = updated;
        this.activity = activity;
        this.emptyView = emptyView;
        this.headerView = headerView;
        Log.i(LOG_TAG, "#reflesh mType = "+this.dataType+" and mLastId = " + this.lastId + " and mPage = " + this.page);
        if(this.dataProvider != null){
            new ContentFetchTask().execute(this.lastId, this.page, this.dataType);
            new PublishCountTask().execute();
        }
    }

    private View extraView = null;
    /**
     * Works like refreshListAndCount but also keeps the extra view, and it does not refresh the
     * header counts.
     */
    public void refreshListWithExtra(View emptyView,View extra, Activity activity,
                                     View headerView,boolean updated) {
        this.dataRemoved = updated;
        this.activity = activity;
        this.emptyView = emptyView;
        this.extraView = extra;
        this.headerView = headerView;
        Log.i(LOG_TAG, "#reflesh mType = "+this.dataType+" and mLastId = " + this.lastId + " and mPage = " + this.page);
        if(this.dataProvider != null){
            new ContentFetchTask().execute(this.lastId, this.page, this.dataType);
        }
    }

    /**
     * Start point of the current gesture. It is captured on ACTION_DOWN and compared against every
     * ACTION_MOVE.
     */
    private int touchStartX;
    private int touchStartY;

    // Horizontal moves are consumed here and not passed on to the list
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchStartX = (int) event.getX();
                touchStartY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int diffX = (int) (event.getX() - touchStartX);
                int diffy = (int) (event.getY() - touchStartY);
                // Example: a move of 30 px across and 10 px down gives 30 > 10, so the event is
                // consumed. A tie such as 20 and 20 goes to the list. DOWN and UP always reach
                // super, so the list still sees the gesture begin and end.
                if(Math.abs(diffX) > Math.abs(diffy)){
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The values -1 and -2 are the LayoutParams constants MATCH_PARENT and WRAP_CONTENT. With no
     * beans the list height wraps its content; with beans it fills the parent. Nothing changes
     * when emptyView is null.
     */
    public void updateEmptyView(){
        List<ContentBean>  beans = adapter.getBeans();
        if(beans == null || beans.isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                getLayoutParams().width = -1;
                getLayoutParams().height = -2;
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
                getLayoutParams().width = -1;
                getLayoutParams().height = -1;
            }
        }
    }

    /**
     * Calls the provider with a FetchCallback that receives this task. Its onPostExecute only
     * calls the base AsyncTask method, which does nothing, so this task updates no views itself.
     */
    private class ContentFetchTask extends AsyncTask<Integer, Void, List<ContentBean>> {
        boolean paged = false;
        int pageSize = 10;

        @Override
        protected List<ContentBean> doInBackground(Integer... params) {
            return fetchContents(params);
        }

        @Override
        protected void onPostExecute(List<ContentBean> contentBeans) {
            onFetched(contentBeans);
        }

        protected List<ContentBean> fetchContents(Integer... params) {
            int lastId = params[0];
            int page = params[1];
            int type = params[2];
            ContentFilter.ContentType contentType = ContentFilter.ContentType.ALL;
            // Type 0 also sets pageSize to 0. An unknown type keeps the ALL default.
            switch (type){
                case 0:
                    contentType = ContentFilter.ContentType.ALL;
                    pageSize = 0;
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

            // paged is true for any request past the first page. For example, page 24 marks an
            // append and page 0 marks a fresh list. The callback gets this task and so can read
            // the flag.
            paged = false;
            if(page != 0){
                paged = true;
            }

            Log.i(LOG_TAG, "$DataTask#doInBackground lastId = " + lastId + " and page = "+ page + " and type = " +type);

            dataProvider.loadContents(contentType, lastId, page, new FetchCallback(this));

            return  contentBeans;
        }

        protected void onFetched(List<ContentBean> contentBeans){
            super.onPostExecute(contentBeans);
        }

    }

    /**
     * Works like ContentFetchTask, but it returns the provider's own result and passes a
     * PageLoadCallback. Its onPostExecute likewise changes no views.
     */
    private class PageLoadTask extends AsyncTask<Integer, Void, List<ContentBean>> {
        boolean paged = false;
        int pageSize = 10;

        @Override
        protected List<ContentBean> doInBackground(Integer... params) {
            return loadPage(params);
        }

        @Override
        protected void onPostExecute(List<ContentBean> contentBeans) {
            onPageLoaded(contentBeans);
        }

        protected List<ContentBean> loadPage(Integer... params) {
            int lastId = params[0];
            int page = params[1];
            int type = params[2];
            ContentFilter.ContentType contentType = ContentFilter.ContentType.ALL;
            switch (type){
                case 0:
                    contentType = ContentFilter.ContentType.ALL;
                    pageSize = 0;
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

            paged = false;
            if(page != 0){
                paged = true;
            }

            Log.i(LOG_TAG, "$DataTask#doInBackground lastId = " + lastId + " and page = "+ page + " and type = " +type);

            return dataProvider.loadContents(contentType, lastId, page, new PageLoadCallback(this));
        }

        protected void onPageLoaded(List<ContentBean> contentBeans){
            super.onPostExecute(contentBeans);
        }

    }

    /**
     * Shows a loading dialog, tries the local cache first and falls back to a provider fetch.
     * After the background step it sets the no-data views when the device is offline.
     */
    private class DialogLoadTask extends AsyncTask<Integer, Void, List<ContentBean>> {
        LoadingDialog loadingDialog = null;
        private boolean paged = false;

        @Override
        protected List<ContentBean> doInBackground(Integer... params) {
            return loadContentsWithDialog(params);
        }

        @Override
        protected void onPostExecute(List<ContentBean> contentBeans) {
            onDialogLoaded(contentBeans);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built here because onPreExecute runs on the UI thread, where dialogs must be
            // created. onDialogLoaded dismisses it.
            loadingDialog = new LoadingDialog(MyCollectContentListView.this.getContext(), R.style.mdialog);
            loadingDialog.show();
        }

        protected List<ContentBean> loadContentsWithDialog(Integer... params) {
            int lastId = params[0];
            int page = params[1];
            int type = params[2];
            ContentFilter.ContentType contentType = ContentFilter.ContentType.ALL;
            switch (type){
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

            paged = false;
            if(page != 0){
                paged = true;
            }
            // Reads cached items of beanClass for App.USER_ID before any network request. The
            // ContentQuery passed here is a new, empty one.
            List<ContentBean> beans = new ContentCacheReader().readContents(MyCollectContentListView.this.getContext(),null,null,null,beanClass, App.USER_ID,new ContentQuery(),null);
            if (beans != null && !beans.isEmpty() ){

                // Online with a cache: a fresh ContentFetchTask starts and the cached items are
                // not posted. Offline: the cached items go to ResultHandler with update set to
                // paged, so page 0 replaces the list and later pages append.
                if(NetworkUtils.isNetworkAvailable(activity)){
                    new ContentFetchTask().execute(lastId, page, type);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) beans);
                    bundle.putBoolean("update", paged);
                    // The adapter is changed through the handler because this code runs on the
                    // worker thread.
                    Message message = new Message();
                    message.what = ResultHandler.MSG_LIST_LOADED;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            } else {
                // With no cache, the code falls back to the provider whatever the network state
                // is.
                new ContentFetchTask().execute(lastId, page, type);
            }
            return beans;
        }

        protected void onDialogLoaded(List<ContentBean> contentBeans){
            super.onPostExecute(contentBeans);

            loadingDialog.dismiss();
            // Only offline does it switch between noDataView and dataView, according to whether
            // the cache returned items. Online, both views stay as they were, and a null view from
            // setNoDataViews skips the switch.
            if(!NetworkUtils.isNetworkAvailable(activity)){
                if(contentBeans == null || contentBeans.isEmpty()){
                    if(noDataView != null && dataView != null) {
                        noDataView.setVisibility(View.VISIBLE);
                        dataView.setVisibility(View.GONE);
                    }
                } else {
                    if(noDataView != null && dataView != null) {
                        noDataView.setVisibility(View.GONE);
                        dataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Used by loadData and LoadMoreRunnable. It uses the same type mapping as the other tasks,
     * passes a ListLoadCallback and returns the provider's result.
     */
    private class ListLoadTask extends AsyncTask<Integer, Void, List<ContentBean>> {

        boolean paged = false;

        protected List<ContentBean> doInBackground(Integer... params) {
            return loadContents(params);
        }

        @Override
        protected void onPostExecute(List<ContentBean> beans) {
            onLoaded(beans);
        }

        protected List<ContentBean> loadContents(Integer... params) {
            int lastId = params[0];
            int page = params[1];
            int type = params[2];
            ContentFilter.ContentType contentType = ContentFilter.ContentType.ALL;
            switch (type){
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

            paged = false;
            if(page != 0){
                paged = true;
            }

            Log.i(LOG_TAG, "$DataTask#doInBackground lastId = " + lastId + " and page = "+ page + " and type = " +type);

            return dataProvider.loadContents(contentType, lastId, page, new ListLoadCallback(this));
        }

        protected void onLoaded(List<ContentBean> beans){
            super.onPostExecute(beans);
        }
    }

    /**
     * A static class holding only a WeakReference, so pending messages and the delayed load-more
     * do not keep the view itself reachable.
     */
    static class ResultHandler extends Handler{

        public static final int MSG_LIST_LOADED = 2000;

        public static final int MSG_ERROR = 2001;

        WeakReference<MyCollectContentListView> viewRef = null;

        public ResultHandler(MyCollectContentListView self){
            this.viewRef = new WeakReference<MyCollectContentListView>(self);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(LOG_TAG, "$MyHandler#handleMessage msg.what = " + msg.what);

            MyCollectContentListView self = viewRef.get();

            switch (msg.what){
                // When update is false or missing, the adapter is cleared and the list jumps to
                // the top before the beans are added; when true, the beans are appended. Example:
                // offline page 0 with 12 cached items leaves exactly those 12.
                case MSG_LIST_LOADED:
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        List<ContentBean> beans = bundle.getParcelableArrayList("data");
                        Log.i(LOG_TAG,
                                "$MyHandler#handleMessage beans.count = " + beans.size());
                        boolean update = bundle.getBoolean("update", false);
                        if(!update){
                            self.adapter.clear();
                            self.setSelection(0);
                        }

                        self.adapter.addBeans(beans);
                        self.adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_ERROR:
                    bundle = msg.getData();
                    // ErrorMessages turns the code into the text shown in the toast. No toast
                    // appears once the view has been collected.
                    int code = bundle.getInt("code");
                    String message = bundle.getString("message");
                    if(self != null){
                        ToastUtils.instance.show(self.context, null, new ErrorMessages().getMessage(code, self.context));
                    }
                    break;

            }
        }
    }

    /**
     * 加载更多的任务
     */
    class LoadMoreRunnable implements Runnable{
        @Override
        public void run() {
            int count = adapter.getCount();
            // An empty adapter has no last bean to take a cursor from.
            if(count == 0){
                return;
            }

            if(dataRemoved){
                ToastUtils.getInstance().show(getContext(), null, "数据君已被调戏光了");
                hideFooterView();
                dataRemoved = false;
                return;
            }

            // Example: 25 items gives position 24, so page becomes 24 and lastId becomes the id of
            // the 25th bean. The next ListLoadTask asks for what follows that bean.
            int position = count-1 >= 0? count-1 : 0;
            ContentBean bean = adapter.getBean(position);
            MyCollectContentListView.this.lastId = bean.getId();
            MyCollectContentListView.this.page = position;

            new ListLoadTask().execute(MyCollectContentListView.this.lastId, page, MyCollectContentListView.this.dataType);
        }
    }

    /**
     * Reads the user's publish counts off the UI thread and writes them into two TextViews found
     * in headerView.
     */
    private class PublishCountTask extends AsyncTask<Object, Void, PublishNumBean> {
        TextView publishCountView = null;
        TextView fineCountView = null;

        @Override
        protected PublishNumBean doInBackground(Object... params) {
            return loadPublishCount(params);
        }

        @Override
        protected void onPostExecute(PublishNumBean listBeans) {
            showPublishCount(listBeans);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected PublishNumBean loadPublishCount(Object... params) {

            // Runs on the worker thread, so the PublishNumDao read does not block the UI.
            return new PublishNumDao(getContext()).getPublishNum();
        }

        protected void showPublishCount(PublishNumBean bean){
            super.onPostExecute(bean);
            // A null bean leaves the header untouched. The header is made visible and its text
            // views looked up on every run; with no headerView they stay null and no text is set.
            if(bean != null){
                if(headerView != null){
                    headerView.setVisibility(View.VISIBLE);
                    publishCountView = (TextView) headerView.findViewById(R.id.tv_my_publish_tg);
                    fineCountView = (TextView) headerView.findViewById(R.id.tv_my_publish_jx);
                }
                if(publishCountView != null && fineCountView!= null){
                    publishCountView.setText("已投稿" + bean.getInfoCount());
                    fineCountView.setText("精选" + bean.getFineCount());
                }
            }
        }
    }

    /**
     * Tracks whether the user has reached the end of a list taller than the screen. It queues a
     * load-more once scrolling stops there, and it toggles the back-to-top view.
     */
    protected class ScrollListener implements OnScrollListener {

        boolean nearEnd = false;
        boolean hasMore = false;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // All three conditions must hold: end reached, more rows than fit, and scrolling
            // stopped. ClickThrottle, given 5000, then limits how often this fires. Clearing
            // nearEnd stops a second idle event from queuing another load before onScroll
            // recomputes it.
            if(nearEnd && hasMore && scrollState == SCROLL_STATE_IDLE){
                if(!ClickThrottle.isTooFrequent(5000)){
                    loadMoreRunnable = new LoadMoreRunnable();
                    handler.postDelayed(loadMoreRunnable, 1000);
                    nearEnd = false;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(null != backToTopView){
                // Back-to-top appears once the row at index 2 or later is the first one on screen.
                if(firstVisibleItem >= 2){
                    backToTopView.setVisibility(VISIBLE);
                } else {
                    backToTopView.setVisibility(GONE);
                }
            }
            // Example: first 8, visible 5, total 13 gives 13 >= 13, so the list is at its end.
            nearEnd = (firstVisibleItem + visibleItemCount >= totalItemCount);
            MyCollectContentListView.this.firstVisibleItem = firstVisibleItem;
            MyCollectContentListView.this.totalItemCount = totalItemCount;
            // When everything fits, for example 6 visible of 6, the footer is hidden and pull-up
            // loading is turned off. Nothing in this class turns it back on.
            if (visibleItemCount == totalItemCount) {
                hasMore = false;
                hideFooterView();
                setPullLoadEnable(false);
            } else {
                hasMore = true;
            }
        }
    }

    /**
     * Latest onScroll values, written by ScrollListener.
     */
    private int firstVisibleItem;
    private  int totalItemCount;

    static int sCounter = 0;

    private View noDataView;
    private View dataView;

    /**
     * These views are switched by DialogLoadTask only when offline, and both must be non-null for
     * anything to change.
     */
    public void setNoDataViews(View noDataView,View dataView) {
        this.noDataView = noDataView;
        this.dataView = dataView;
    }


    private c_2 animationAdapter;

    private boolean autoLoad = true;

    private OnScrollListener scrollListener = new ContentScrollListener(this);

    /**
     * Appends one bean straight to the adapter without starting a task or moving the paging
     * cursor.
     */
    public void addContent(ContentBean contentBean) {
        adapter.addBean(contentBean);
    }
}
