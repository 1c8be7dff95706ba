/*
 * Shows the user's collected items in a pull-to-refresh list and pages through them from the
 * server. onCreate registers with EventBus, binds the JiYu listen service, builds the adapter,
 * sends the first request and registers a broadcast receiver; onDestroy undoes those
 * registrations. Each request goes through requestCollectData, and myContributeCallback then fills
 * the adapter: it replaces the data on the first load, calls updateData on a refresh and appends
 * on load-more. The isFirst and isRefresh flags are shared between the refresh listener and the
 * callback, and they pick which message to show when the server returns no data. String events
 * arriving over EventBus start or stop listening in the bound service.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.adapter.NewDataAdapter;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mycoloect_new)
public class MyCollectNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate; used for requests, toasts, the receiver and the service
     * binding.
     */
    private Context context;

    // 变量定义
    private static final String TAG = "MyCollectNewActivity";
    /**
     * Its item count decides whether a response replaces the list or extends it, and whether a
     * refresh sends infoId 0.
     */
    private NewDataAdapter adapter;
    /**
     * Null until onServiceConnected runs and again after a disconnect, so every use checks it
     * first.
     */
    private JiYuListenService.ServiceBinder jiYuListenService;
    /**
     * Stays true until the first response succeeds; on DATA_EMPTY it chooses the empty view over a
     * toast.
     */
    private boolean isFirst = true;  // 首次加载
    private int titleHeight = 0;
    /**
     * Set by onRefresh and cleared by both callback paths, so it marks only the response to a
     * pull-down refresh.
     */
    private boolean isRefresh = false;

    // UI
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_myCollectBack;
    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_myCollectDescription;
    @ViewInject(R.id.ListEmpty_Tips_Text)
    private TextView tv_listEmpty;
    @ViewInject(R.id.My_Collect_EmptyView)
    private View view_EmptyView;
    @ViewInject(R.id.view_myCollectList)
    private PullAndSlideListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        context = this;
        EventBus.getDefault().register(this);
        bindJiYuListenService();
        initUI();
        initCollectData();
        registerReceiver();
    }

    private void initUI() {
        but_myCollectBack.setText(R.string.my_Collection);
        but_myCollectBack.setOnClickListener(this);
        tv_myCollectDescription.setVisibility(View.GONE);
        // The tag equals TAG, the same string onEventMainThread compares against to start
        // listening.
        adapter = new NewDataAdapter((BaseActivity) context);
        adapter.setEventBusTag(TAG);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);

    }

    // 获取列表数据
    private void initCollectData() {
        // When offline, no request is sent and the empty view shows the no-network text instead of
        // the list.
        if (NewrokUtils.isConnected(context)) {
            listView.setVisibility(View.VISIBLE);
            view_EmptyView.setVisibility(View.GONE);
            // First page: updateWay 0, infoId 0, contType 2. This matches what a refresh sends
            // when the list is empty.
            requestCollectData(0, 0, 2);
        } else {
            listView.setVisibility(View.GONE);
            view_EmptyView.setVisibility(View.VISIBLE);
            tv_listEmpty.setText(R.string.network_no);
        }
    }

    // 发送网络请求
    private void requestCollectData(int updateWay, int infoId, int contType) {
        // Builds request, info and user parameter groups, using the session and user id from
        // BaseConstant. The call to commit comes before post, and the answer arrives in
        // myContributeCallback.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context, "http://api.example/api/index.php");
        params.addRequestParams("interfaceName", "myContList");
        params.addRequestParams("updateWay", updateWay);
        params.addRequestParams("contType", contType);
        params.addInfoParams("infoId", infoId);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.commit();
        mHttpConnect.post(params, myContributeCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void registerReceiver() {       // 注册广播
        // The null guard means repeated calls register the receiver only once; onDestroy
        // unregisters it.
        if (updateDataReceiver == null) {
            Log.i(TAG, "###registerReceiver: ");
            updateDataReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(TAG, "###onReceive: action = " + intent.getAction());
                    Bundle args = intent.getExtras();
                    // Only the "NewDataAdapter" action is handled, and its extras go to
                    // adapter.updateUI.
                    if (intent.getAction().equals("NewDataAdapter")) {
                        adapter.updateUI(args);
                    }
                }
            };
            context.registerReceiver(updateDataReceiver, new IntentFilter("NewDataAdapter"));
        }
    }


    private void bindJiYuListenService() {    // 绑定JiYu监听服务
        Intent intent = new Intent(context, JiYuListenService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
        // serviceConnection, not here.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops every video player when the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unRegisterReceiver();
        // This undoes the binding made in bindJiYuListenService during onCreate.
        context.unbindService(serviceConnection);
    }

    public void unRegisterReceiver() {         // 注销广播
        Log.i(TAG, "###unRegisterReceiver: ");
        context.unregisterReceiver(updateDataReceiver);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TitleStyle_Back_But:                   // My Collection 头部返回键
                finish();
                break;
        }
    }


    // 开始或停止JiYu监听
    public void onEventMainThread(String updateUI) {
        Log.i(TAG, "##### onEventMainThread:  == 更新");
        if (updateUI.equals(TAG)) {
            if (jiYuListenService != null) {
                // 50dp converted to pixels; if dpTopx returns 100, the third argument passed below
                // is 125.
                titleHeight = AppUtils.dpTopx(context, 50);
                jiYuListenService.onJiYuListenStart(listView.getWindowToken(), 25, titleHeight + 25);
            }
        } else if (updateUI.equals("listen_jiyu_over")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStop();
            }
        }
    }

    //****************************    下拉刷新监听 ****************************

    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // With no items, a refresh repeats the first-page request. Otherwise it sends
            // updateWay 1 with the first item's infoId; for example, a first item with infoId 812
            // gives (1, 812, 2).
            if (adapter.getCount() < 1) {
                requestCollectData(0, 0, 2);
            } else {
                HomeListBean homeListBean = (HomeListBean) adapter.getItem(0);
                requestCollectData(1, homeListBean.getInfo().getInfoId(), 2);
            }
            // The flag is read only in the callback, which runs after this request returns.
            isRefresh = true;
        }

        @Override
        public void onLoading() {
            // Load-more sends updateWay 0 with the last item's infoId; for example, a last item
            // with infoId 640 gives (0, 640, 2).
            HomeListBean homeListBean = (HomeListBean) adapter.getItem(adapter.getCount()-1);
            requestCollectData(0, homeListBean.getInfo().getInfoId(), 2);
        }

        @Override
        public void onFinish() {

        }
        @Override
        public void onLoadFinish() {

        }
    };

    //****************************       数据广播    ****************************

    private BroadcastReceiver updateDataReceiver;          // 数据广播接收器

    //****************************        网络请求回调监听        ****************************

    private Callback.CommonCallback<ZanDouJiDataBean> myContributeCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                // The server's data string is parsed by fastjson into HomeListBean items.
                ArrayList<HomeListBean> list = (ArrayList<HomeListBean>) JSON.parseArray(
                        result.getData(), HomeListBean.class);
                if (adapter.getCount() < 1) {
                    adapter.setData(list);
                } else {
                    if (listView.isRefreshing()) {
                        // A refresh walks the list from last to first. For [A, B, C] the calls are
                        // updateData(C), then updateData(B), then updateData(A).
                        for (int i = list.size() - 1; i >= 0; i--) {
                            adapter.updateData(list.get(i));
                        }
                    }else {
                        // A load-more response is appended in server order.
                        for (HomeListBean h : list) {
                            adapter.addItem(h);
                        }
                    }
                }
            } else {
                // The no-data message depends on whether this was a refresh, the first
                // load, or a later page.
                int resultCode = result.getResult().getResultCode();
                // On DATA_EMPTY, a refresh shows a "no new data" toast, a first load shows the
                // empty view with the no-collect text, and a later page shows the all_fans_data
                // string. Any other code shows the server's description.
                if (isRefresh) {
                    if (resultCode == ServerResponseState.DATA_EMPTY) {
                        ZandoJiToast.shows(context, "暂无新数据！", Toast.LENGTH_SHORT);
                    } else {
                        ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                    }
                } else {
                    if (isFirst) {   // 首次显示列表
                        if (resultCode == ServerResponseState.DATA_EMPTY) {
                            listView.setVisibility(View.GONE);
                            view_EmptyView.setVisibility(View.VISIBLE);
                            tv_listEmpty.setText(R.string.Warning_No_Collect);
                        } else {
                            ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                        }
                    } else {
                        if (resultCode == ServerResponseState.DATA_EMPTY) {
                            ZandoJiToast.shows(context,
                                    getResources().getString(R.string.all_fans_data),
                                    Toast.LENGTH_SHORT);
                        } else {
                            ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
            // Runs after both success and failure, so every later empty response counts as a later
            // page and both indicators stop.
            isFirst = false;
            isRefresh = false;
            listView.refreshFinish();
            listView.loadFinish();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Any error stops the indicators and shows a network toast while the list is still
            // requesting; a timeout shows the slow-network toast. A failed first load shows the
            // empty view instead.
            if (listView != null && listView.isRequesting()) {
                listView.loadFinish();
                listView.refreshFinish();
                if (ex instanceof SocketTimeoutException) {
                    ZandoJiToast.shows(context, getString(R.string.network_slow), Toast.LENGTH_SHORT);
                } else {
                    ZandoJiToast.shows(context, getString(R.string.network_no), Toast.LENGTH_SHORT);
                }
            } else if (adapter.getCount() < 1) {
                listView.setVisibility(View.GONE);
                view_EmptyView.setVisibility(View.VISIBLE);
                tv_listEmpty.setText(R.string.network_no);
            }
            isRefresh = false;
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    //****************************        服务相关        ****************************

    private ServiceConnection serviceConnection = new ServiceConnection() {    // 服务连接
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to ServiceBinder so onEventMainThread can call its start and stop
            // methods.
            jiYuListenService = (JiYuListenService.ServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            jiYuListenService = null;
        }
    };

}
