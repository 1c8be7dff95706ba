/*
 * Shows the main list. Pull-to-refresh and load-more call getJiYu, which stores lastInfoId and
 * updateWay into fields that getJiYuTask reads when it builds its request. onSuccess then
 * replaces, appends or prepends the results in JiYuAdapter and saves them to cache. A broadcast
 * receiver registered in onResume applies updates sent from the details adapter. A listen service
 * is bound in onAttach, unbound in onDetach, and started or stopped through EventBus string
 * events.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.base.BaseFragment;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.PublishJiYuActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.adapter.JiYuAdapter;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiEmptyView;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.pelnotra.icodestar.zandouji.zdjsdk.asynctask.NetworkAsyncTask;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.ContentBeanListDataTranslate;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.Event;

/**
 * 技语界面
 *
 */
public class JiYuFragment extends BaseFragment {

    /**
     * Request code used when opening PublishJiYuActivity. onActivityResult refreshes the list only
     * for this code paired with PUBLISH_RESULT_SUCCESS.
     */
    public static final int PUBLISH_REQUEST_CODE = 1;
    public static final int PUBLISH_RESULT_SUCCESS = 2;

    public static final String TAG = "JiYuFragment";

    /**
     * EventBus string that either scrolls to the top and refreshes, or rebuilds the list when it
     * is empty.
     */
    public static final String REFRESH_JIYU = "refresh_jiyu";    //刷新jiyiu

    private View view;
    private Context context;                                //上下文
    private ImageButton publishBut = null;                  //发布按钮

    private PullAndSlideListView dataList = null;                         //列表控件
    private ZandoJiEmptyView emptyView = null;
    private TextView LatestList_Refresh_TextView = null;

    private JiYuAdapter adapter = null;                     //适配器

    private JiYuListenService.ServiceBinder jiYuListenService;

    /**
     * lastInfoId and updateWay are set by getJiYu just before execute and read inside
     * postInBackground and onSuccess.
     */
    private int lastInfoId = 0;
    private int updateWay = 1;                              //刷新方式,0,加载更多,1,刷新
    /**
     * The user id seen on the previous request. A mismatch with BaseConstant.USER_ID means the
     * logged-in user has changed.
     */
    private int cacheUserId = 0;                            //上次请求时的用户id

    private BroadcastReceiver updateDataReceiver;


    /**
     * 下拉刷新接口
     */
    PullAndSlideListView.OnRefreshListener onRefreshListener = new PullAndSlideListView.OnRefreshListener() {

        @Override
        public void onRefresh() {

            // Refresh anchors on the first item's id with updateWay 1 to ask for newer items. With
            // one row or fewer it sends 0, which means a full load.
            int lastInfoId = 0;

            if (adapter.getCount() > 1) {
                lastInfoId = adapter.getFirstItem().getId();
            }

            getJiYu(lastInfoId, 1);
        }

        @Override
        public void onLoading() {

            int lastInfoId = 0;
            if (adapter.getCount() > 1) {
                // Load-more anchors on the last item's id with updateWay 0, so results are
                // appended.
                lastInfoId = adapter.getLastItem().getId();
            }

            getJiYu(lastInfoId, 0);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onLoadFinish() {

        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
        // Bound here and unbound in onDetach, so the binding lasts for as long as the fragment is
        // attached.
        bindJiYuListenService();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across onCreateView calls. When reused, it is first removed
        // from its old parent, because Android throws if a view that already has a parent is added
        // again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_jiyu, null);

            initUI();

            /**
             * 从网络获取数据
             */
            if (NetworkUtils.isConnectInternet(context)) {
                // The first network fetch happens only on the first creation and only when online.
                getJiYu(0, 1);
            }
        } else {

            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }

        TextView textView = new TextView(getActivity());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so registration stays balanced across
        // resume cycles.
        EventBus.getDefault().register(this);
        registerReceiver();
        getJiYuTask.come(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        getJiYuTask.leave(this);
        // Leaving the screen cancels the pending request and stops any active listening.
        getJiYuTask.cancelDoInBackground();

        if (jiYuListenService != null) {
            jiYuListenService.onJiYuListenStop();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the binding made in onAttach. The receiver registered in onResume is also removed
        // here.
        context.unbindService(serviceConnection);
        unRegisterReceiver();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 界面初始化
     */
    private void initUI() {
        publishBut = (ImageButton) view.findViewById(R.id.Style_Publish_But);
        dataList = (PullAndSlideListView) view.findViewById(R.id.JiYu_List);
        LatestList_Refresh_TextView = (TextView) view.findViewById(R.id.LatestList_Refresh_TextView);
        emptyView = (ZandoJiEmptyView) view.findViewById(R.id.JiYu_EmptyView);

        adapter = new JiYuAdapter(getActivity());
        dataList.setAdapter(adapter);
        dataList.setOnRefreshListener(onRefreshListener);
        dataList.setEmptyView(emptyView);

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.loading();
                getJiYu(0, 1);
            }
        });

        // When online, the cache is not read because of short-circuit evaluation, and the loading
        // state is shown. When offline, cached items are loaded, and loading is shown only if that
        // fails.
        if (NetworkUtils.isConnectInternet(context) || !adapter.loadFromCache()) {
            emptyView.loading();
        }
    }

    /**
     * 绑定技语收听服务
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stays null until the connection completes and again after a disconnect, which is why
            // every use checks it first.
            jiYuListenService = (JiYuListenService.ServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            jiYuListenService = null;
        }
    };

    private void bindJiYuListenService() {
        context.bindService(new Intent(context, JiYuListenService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * EventBus事件订阅
     *
     * @param updateUI
     */
    public void onEventMainThread(String updateUI) {
        // Three events are handled: start listening, stop listening, and REFRESH_JIYU. Any other
        // string is ignored.
        if (updateUI.equals("listen_jiyu")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStart(dataList.getWindowToken(), 25, 125);
            }
        } else if (updateUI.equals("listen_jiyu_over")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStop();
            }
        } else if (updateUI.equals(REFRESH_JIYU)) {
            // A non-empty list scrolls to the top and runs a pull refresh. An empty one gets a
            // fresh adapter through initUI and a full load.
            if (adapter.getCount() > 0) {
                dataList.setSelection(0);
                dataList.pullRefresh();
            } else {
                initUI();
                getJiYu(0, 1);
            }
        }
    }

    /**
     * 获取技语
     */
    public void getJiYu(int lastInfoId, int updateWay) {

        // Example: with cacheUserId 0, a user 42 logging in forces lastInfoId to 0 so the list
        // reloads fully. After logout to 0 the anchor is kept but cacheUserId is still updated.
        if (cacheUserId != BaseConstant.USER_ID) {      //用户变更时重新加载
            if (BaseConstant.USER_ID != 0) {
                lastInfoId = 0;
            }
            cacheUserId = BaseConstant.USER_ID;
        }

        Log.i(TAG, "###getJiYu: lastInfoId = " + lastInfoId + ", updateWay = " + updateWay);

        this.lastInfoId = lastInfoId;
        this.updateWay = updateWay;
        // The task reads the fields just assigned, so they must be set before execute.
        getJiYuTask.execute();
    }

    /**
     * 获取技语异步任务
     */
    private NetworkAsyncTask<List<ContentBean>> getJiYuTask = new NetworkAsyncTask<List<ContentBean>>() {
        @Override
        public List<ContentBean> postInBackground(Object... params) {
            // The request carries the session identity, the device identifiers, the update
            // direction and the anchor id.
            ServerRequest serverRequest = new ServerRequest("getJyjyList");
            serverRequest.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
            serverRequest.getDataRequest().getUser().setSessionId(BaseConstant.SESSION_ID);
            serverRequest.getDataRequest().getRequestParams().setImei(BaseConstant.IMEI);
            serverRequest.getDataRequest().getRequestParams().setDeviceId(BaseConstant.DEVICE_ID);
            serverRequest.getDataRequest().getRequestParams().setUpdateWay(updateWay);
            serverRequest.getDataRequest().getInfo().setInfoId(lastInfoId);

            List<ContentBean> contentBeenList = ZanDouJiSDK.getInstance().post(serverRequest, new ContentBeanListDataTranslate());
            return contentBeenList;
        }

        @Override
        public boolean onSuccess(List<ContentBean> contentBeenList) {
            // An anchor of 0 or an empty adapter replaces the list. updateWay 0 appends. Otherwise
            // items are added on top and a tip shows how many were new.
            if (contentBeenList != null && contentBeenList.size() > 0) {

                if (lastInfoId == 0) {      //初始化
                    adapter.setList(contentBeenList);
                } else if (adapter.getCount() == 0) {      //无数据时
                    adapter.setList(contentBeenList);
                } else if (updateWay == 0) {
                    adapter.addList(contentBeenList);
                } else {
                    adapter.addListToTop(contentBeenList);
                    showTopTextTip(getResources().getString(R.string.homepage_new_content, contentBeenList.size()));
                }

                next(new Bundle());
                adapter.notifyDataSetChanged();
            }

            // An adapter with fewer than two rows is shown as the error state. Otherwise the empty
            // view is hidden.
            if (adapter.getCount() < 2) {
                emptyView.error();
            } else {
                emptyView.setVisibility(View.GONE);
            }

            // Both indicators are stopped whichever operation ran. onFailed does the same, so
            // neither spinner is left running.
            dataList.refreshFinish();
            dataList.loadFinish();
            return false;
        }

        @Override
        public void nextDoInBackground(List<ContentBean> list, Bundle bundle) {
            // Writes the adapter's current list to cache.
            adapter.saveToCache();
        }

        @Override
        public void onFailed(int status) {
            super.onFailed(status);

            // Status -1 gets a no-network toast. Other failures only get the base class handling.
            if (status == -1) {
                ZandoJiToast.shows(getActivity(), getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
            }

            dataList.refreshFinish();
            dataList.loadFinish();
        }
    };


    /**
     * 点击事件
     *
     * @param view
     */
    @Event(value = {R.id.Style_Publish_But}, type = View.OnClickListener.class)
    private void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            //样式技语
            case R.id.Style_Publish_But:
                // A user id below 1 counts as not logged in, so the publish screen is not opened.
                if (BaseConstant.USER_ID < 1) {
                    ZandoJiToast.shows(context, getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
                } else {
                    intent = new Intent(context, PublishJiYuActivity.class);
                    startActivityForResult(intent, PUBLISH_REQUEST_CODE);
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PUBLISH_REQUEST_CODE && resultCode == PUBLISH_RESULT_SUCCESS) {
            // A successful publish triggers a pull refresh, so the new item arrives from the
            // server.
            dataList.pullRefresh();
        }
    }


    private int getListViewScrollY() {
        int scrollY = 0;
        if (adapter.getCount() >= 1) {
            View view = dataList.getChildAt(0);
            if (view != null) {
                int top = view.getTop();
                int firstVisibleItem = dataList.getFirstVisiblePosition();
                scrollY = -top + firstVisibleItem * view.getHeight();
            }
        }
        return scrollY;
    }

    /**
     * 显示置顶上部信息提示
     *
     * @param message 提示消息
     */
    private void showTopTextTip(String message) {
        // The tip stays visible for 2000 ms and is then hidden.
        LatestList_Refresh_TextView.setText(message);
        LatestList_Refresh_TextView.setVisibility(View.VISIBLE);
        LatestList_Refresh_TextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LatestList_Refresh_TextView.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * 注册广播
     */
    public void registerReceiver() {
        // The null check prevents a second registration when onResume runs again before onDetach.
        if (updateDataReceiver == null) {
            Log.i(TAG, "###registerReceiver: ");
            updateDataReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    Log.i(TAG, "###onReceive: action = " + intent.getAction());

                    Bundle extras = intent.getExtras();
                    // Only intents with JiYuAdapter's simple name are passed on. That is the
                    // action sent by JiYuDetailsAdapter.
                    if (intent.getAction().equals(JiYuAdapter.class.getSimpleName())) {
                        adapter.updateUI(extras);
                    }
                }
            };

            context.registerReceiver(updateDataReceiver, new IntentFilter(JiYuAdapter.class.getSimpleName()));
        }
    }

    /**
     * 关闭广播
     */
    public void unRegisterReceiver() {
        Log.i(TAG, "###unRegisterReceiver: ");
        // The field is cleared so a later registerReceiver creates and registers a new receiver.
        context.unregisterReceiver(updateDataReceiver);
        updateDataReceiver = null;
    }
}
