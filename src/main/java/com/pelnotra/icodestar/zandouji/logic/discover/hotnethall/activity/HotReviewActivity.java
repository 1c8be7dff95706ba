/*
 * Shows a hot-review feed that can be refreshed from the top and extended from the bottom, and
 * lets list rows start and stop voice reading through a bound JiYuListenService. onCreate
 * registers with EventBus, registers a broadcast receiver and binds the service, then builds the
 * list and sends the first request; onDestroy undoes those three registrations. Requests go
 * through requestHotReviewData to hotReviewDataCallback, which sets, refreshes or appends rows in
 * the shared adapter. The fields page, isFirst and isrefresh carry the paging state and request
 * kind between the refresh listener and that callback.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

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
import com.pelnotra.icodestar.zandouji.widget.ZandoJiEmptyView;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.net.SocketTimeoutException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 注释：热评页面
 */
@ContentView(R.layout.activity_hot_review)
public class HotReviewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "HotReviewActivity";
    private Context context;
    private NewDataAdapter adapter;
    //热评列表控件
    @ViewInject(R.id.Discover_HotReview_List)
    private PullAndSlideListView listView;
    //标题栏  样式定义
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_hotReviewBack;
    //空数据   无网络
    @ViewInject(R.id.Discover_HotReview_EmptyView)
    private View Discover_HotReview_EmptyView;

    //空数据属性信息定义
    @ViewInject(R.id.view_EmptyView)
    private ZandoJiEmptyView view_EmptyView; //数据显示加载动画
    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_titleStyleDescription;
    @ViewInject(R.id.ListEmpty_Tips_Text)
    private TextView ListEmpty_Tips_Text;
    private BroadcastReceiver receiver;
    /**
     * The page number sent with each request: 1 at start and after a refresh, and raised by each
     * load-more.
     */
    private int page = 1;
    /**
     * True until the first successful reply, so only that reply can show the no-data empty view.
     */
    private boolean isFirst = true;
    /**
     * Set by pull-down refresh and cleared when the reply or error arrives; it selects the refresh
     * branch of the failure handling.
     */
    private boolean isrefresh = false;
    //语音朗读监听
    private JiYuListenService.ServiceBinder jiYuListenService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStatusBarColor(R.color.color1);
        this.context = this;
        // Registering makes onEventMainThread receive posted String events on the main thread.
        EventBus.getDefault().register(this);
        registerReceiver();
        bindJiYuListenService();
        initUI();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.i(TAG, "##### onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.i(TAG, "##### onPause: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unRegisterReceiver();
        unBindJiYuListenService();
        Log.i(TAG, "##### onDestroy: ");
    }

    private void initUI() {
        String params = getIntent().getStringExtra("params");
        // Without a "params" extra nothing is set up and adapter stays null, which makes initData
        // return without sending a request.
        if (params != null) {
            but_hotReviewBack.setOnClickListener(this);
            tv_titleStyleDescription.setVisibility(View.GONE);
            but_hotReviewBack.setText(params);
            adapter = new NewDataAdapter((BaseActivity) context);
            // The adapter gets TAG as its event tag, and onEventMainThread compares incoming
            // strings against that same value.
            adapter.setEventBusTag(TAG);
            listView.setAdapter(adapter);
            listView.setEmptyView(view_EmptyView);
            view_EmptyView.loading();
            listView.setOnRefreshListener(refreshListener);
        }
    }

    /**
     * 注释： 判断网络状态，发起网络请求
     */

    private void initData() {
        if (adapter == null) {
            return;
        }
        if (NewrokUtils.isConnected(context)) {
            Discover_HotReview_EmptyView.setVisibility(View.GONE);
            // The opening request uses updateWay 0, infoId 0 and page 1.
            requestHotReviewData(0, 0, page);
        } else {
            Discover_HotReview_EmptyView.setVisibility(View.VISIBLE);
            ListEmpty_Tips_Text.setText(getResources().getString(R.string.network_no));
        }
    }

    /**
     * 注释：处理语音播放消息的订阅事件
     */
    public void onEventMainThread(String updateUI) {
        if (updateUI.equals(TAG)) {
            if (jiYuListenService != null) {
                // Passes the list's window token with 25 and with 25 plus the 50 dp title height
                // converted to pixels; at density 3 the values are 25 and 175.
                int titleHeight = AppUtils.dpTopx(context, 50);
                jiYuListenService.onJiYuListenStart(HotReviewActivity.this.listView.getWindowToken(), 25, 25 + titleHeight);
            }
        }
        // The string "listen_jiyu_over" asks the bound service to stop listening.
        if (updateUI.equals("listen_jiyu_over")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStop();
            }
        }
    }

    /**
     * * 注释： 发起热评页面数据网络访问
     */

    private void requestHotReviewData(int updateWay, int infoId, int page) {
        // The request carries interface getHotReviewList, the page, updateWay (1 for refresh, 0
        // otherwise), the anchor infoId and the user id.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context, "http://api.example/index.php");
        params.addRequestParams("interfaceName", "getHotReviewList");
        params.addRequestParams("page", page);
        params.addRequestParams("updateWay", updateWay);
        params.addInfoParams("infoId", infoId);
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.commit();
        mHttpConnect.post(params, hotReviewDataCallback);
    }

    /**
     * * 注释： 处理网络请求结果，成功和失败
     */
    private Callback.CommonCallback<ZanDouJiDataBean> hotReviewDataCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                List<HomeListBean> list = JSON.parseArray(result.getData(), HomeListBean.class);
                //添加数据
                if (adapter.getCount() < 1) {
                    //第一次请求网络，添加数据
                    adapter.setData(list);
                } else {
                    //下拉刷新时更新数据，否则追加数据
                    if (listView.isRefreshing()) {
                        // During a pull-down refresh, the new list goes to updateData from its
                        // last element to its first; with three rows the order is index 2, 1, 0.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            adapter.updateData(list.get(i));
                        }
                    } else {
                        // Load-more rows are appended in the order the server returned them.
                        for (HomeListBean bean : list) {
                            adapter.addItem(bean);
                        }
                    }
                }
            } else {
                //请求失败
                if (isrefresh) {
                    // During a refresh only DATA_EMPTY gives feedback, as a "no new data" toast;
                    // other failure codes pass silently.
                    if (result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
                        ZandoJiToast.shows(context, "暂无新数据！", Toast.LENGTH_SHORT);
                    }
                } else if (isFirst) {
                    // On the first reply, DATA_EMPTY shows the empty view with the no-data text,
                    // and other codes show the server's description in a toast.
                    if (result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
                        Discover_HotReview_EmptyView.setVisibility(View.VISIBLE);
                        ListEmpty_Tips_Text.setText(getResources().getString(R.string.no_data));
                    } else {
                        ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                    }
                } else {
                    // Later failures hide the empty view; DATA_EMPTY shows the all_fans_data text,
                    // and other codes show the server's description.
                    Discover_HotReview_EmptyView.setVisibility(View.GONE);
                    if (result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
                        ZandoJiToast.shows(context, getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
                    } else {
                        ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                    }
                }
            }
            // Both flags reset after every successful reply. onError also resets isrefresh.
            isFirst = false;
            isrefresh = false;
            // Runs after every successful reply, including failure results that added no rows.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.i(TAG, "##### onError: 热评区页面网络请求出错!:" + ex);
            isrefresh = false;
            // Undoes the load-more increment: a failed request for page 3 returns page to 2, so
            // the next load-more asks for page 3 again, and page never drops below 1.
            if (page > 1) {
                page--;
            }
            ex.printStackTrace();
            // Only timeouts get a toast here; onFinished also closes the indicators.
            if (ex != null && ex instanceof SocketTimeoutException) {
                listView.loadFinish();
                listView.refreshFinish();
                ZandoJiToast.shows(context, getString(R.string.network_slow), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
            // Runs as each request ends and closes both the refresh and load-more indicators,
            // whatever the outcome.
            listView.refreshFinish();
            listView.loadFinish();
        }
    };

    /**
     * 函数介绍:UI刷新回调接口
     */
    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh is anchored on the first row's infoId and resets page to 1; with no rows no
            // request is sent, though isrefresh is still set.
            final HomeListBean bean = adapter.getFirstItem();
            if (bean != null) {
                page = 1;
                int iid = bean.getInfo().getInfoId();
                requestHotReviewData(1, iid, page);
            }
            isrefresh = true;
        }

        @Override
        public void onLoading() {
            // Load-more is anchored on the last row's numId rather than its infoId, and is sent
            // with updateWay 0.
            int position = adapter.getCount() - 1;
            final HomeListBean bean = (HomeListBean) adapter.getItem(position);
            // page is raised before sending; onError lowers it again if the request fails.
            page++;
            int numId = bean.getInfo().getNumId();
            requestHotReviewData(0, numId, page);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onLoadFinish() {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TitleStyle_Back_But:
                finish();
                break;
        }
    }

    /**
     * 注释：注册广播接收者
     * 第一步：注册广播
     * 第二步：设置广播过滤器
     * 第三步：接受广播事件，进行事件显示
     */

    public void registerReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    if (intent.getAction().equals("NewDataAdapter")) {
                        // A "NewDataAdapter" broadcast passes its extras to adapter.updateUI.
                        adapter.updateUI(bundle);
                    }
                }
            };
            this.context.registerReceiver(receiver, new IntentFilter("NewDataAdapter"));
        }
    }

    public void unRegisterReceiver() {
        // The null check lets this run more than once; only the first call unregisters.
        if (receiver != null) {
            this.context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * * 注释：语音监听服务的连接
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            jiYuListenService = (JiYuListenService.ServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            jiYuListenService = null;
        }
    };

    /**
     * * 注释：绑定语音监听服务
     */
    private void bindJiYuListenService() {
        Intent intent = new Intent(context, JiYuListenService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, and the binder arrives later
        // in onServiceConnected.
        context.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * * 注释：解除绑定语音监听服务
     */
    private void unBindJiYuListenService() {
        // serviceConnection is set to null after unbinding, so a second call does nothing.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }
}
