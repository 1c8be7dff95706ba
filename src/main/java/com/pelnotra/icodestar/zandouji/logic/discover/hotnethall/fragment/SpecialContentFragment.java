/*
 * Shows the paged content list for one column, whose id arrives as the "findId" argument. When the
 * activity is created it requests page 1 with infoId 0. Each scroll-to-bottom load increments page
 * and sends the infoId of the last row, and a failed request rolls page back. One callback fills
 * an empty adapter, feeds items to refreshData in reverse while a pull refresh runs, or appends
 * them otherwise. Between onAttach and onDetach the fragment is registered on EventBus, receives
 * "NewDataAdapter" broadcasts that update card state, and stays bound to JiYuListenService, which
 * starts or stops listen playback when matching EventBus strings arrive.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.base.BaseFragment;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter.DiscoverAdapter;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.ZandoJiToast;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.net.SocketTimeoutException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_special_content)
public class SpecialContentFragment extends BaseFragment {
    public static final String TAG = "SpecialContentFragment";
    @ViewInject(value = R.id.lv_specialColumnList)
    private PullAndSlideListView listView;
    @ViewInject(value = R.id.Discover_HotNetHallSpecial_EmptyView)
    private View Discover_HotNetHallSpecial_EmptyView;
    @ViewInject(value = R.id.ListEmpty_Tips_Text)
    private TextView ListEmpty_Tips_Text;

    /**
     * Null until onServiceConnected runs and again after a disconnect, so every use of it is
     * null-checked first.
     */
    private JiYuListenService.ServiceBinder jiYuListenService;
    private BroadcastReceiver receiver;
    private DiscoverAdapter adapter;
    private Context mContext;
    /**
     * Column id read from the arguments; it is sent as columntypeId on every request.
     */
    private int findId;
    /**
     * Number of the last requested page: it starts at 1, is incremented before each load request
     * and is decremented on error.
     */
    private int page = 1;
    /**
     * True until the first response arrives, and chooses between the empty view (first load) and a
     * toast (later loads) when a result fails.
     */
    private boolean isFirst = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    /**
     * EventBus registration, the broadcast receiver and the service binding are all set up here
     * and undone in onDetach, so the three stay paired across attach cycles.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        EventBus.getDefault().register(this);
        registerReceiver();
        bindJiYuListenService();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "##### onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "##### onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "##### onStop: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "##### onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "##### onDestroy: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unRegisterReceiver();
        EventBus.getDefault().unregister(this);
        unBindJiYuListenService();
        Log.i(TAG, "##### onDetach: ");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        initData();
    }

    private void initUI() {
        // Bundle.getInt returns 0 when "findId" is absent, so a missing argument requests column
        // 0.
        findId = getArguments().getInt("findId");
        adapter = new DiscoverAdapter(mContext);
        // The adapter gets TAG, the same string onEventMainThread compares against to start
        // playback, and the column id.
        adapter.setEventBusTag(TAG);
        adapter.setType(1, findId);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(refreshListener);
    }

    private void initData() {
        if (NewrokUtils.isConnected(mContext)) {
            Discover_HotNetHallSpecial_EmptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // First request: updateWay 0, page 1 and infoId 0.
            requestContentData(0, findId, page, 0);
        } else {
            Discover_HotNetHallSpecial_EmptyView.setVisibility(View.VISIBLE);
            ListEmpty_Tips_Text.setText(R.string.network_no);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes hidden, for example swiped away in a pager, every JCVideoPlayer
        // video is released so playback does not continue off screen.
        if (!isVisibleToUser) {
            JCVideoPlayer.releaseAllVideos();
        }
    }

    /**
     * 开始或停止听播放
     *
     * @param updateUI
     */
    public void onEventMainThread(String updateUI) {
        // EventBus calls this on the main thread for each posted String. A string equal to TAG
        // starts listen playback over the list's window, passing 25 and 50dp in pixels plus 25,
        // for example 125 when 50dp is 100px. "listen_jiyu_over" stops playback. Nothing happens
        // while the service is unbound.
        if (updateUI.equals(TAG)) {
            if (jiYuListenService != null) {
                int titleHeight = AppUtils.dpTopx(mContext, 50f);
                int padding = 25;
                jiYuListenService.onJiYuListenStart(listView.getWindowToken(), padding, titleHeight + padding);
            }
        } else if (updateUI.equals("listen_jiyu_over")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStop();
            }
        }
    }

    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoading() {
            // Increments page before sending and uses the last row's infoId as the cursor, so
            // after page 1 the next load asks for page 2.
            HomeListBean homeListBean = (HomeListBean) adapter.getItem(adapter.getCount() - 1);
            if (homeListBean != null) {
                requestContentData(0, findId, ++page, homeListBean.getInfo().getInfoId());
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onLoadFinish() {

        }
    };


    private void requestContentData(int updateWay, int findId, int page, int infoId) {
        ZanDouJiRequestParams requestParams = new ZanDouJiRequestParams(mContext, "http://service.example/api/index.php");
        requestParams.addRequestParams("interfaceName", "getCartoonList");
        requestParams.addRequestParams("updateWay", updateWay);
        requestParams.addRequestParams("page", page);
        requestParams.addInfoParams("columntypeId", findId);
        requestParams.addInfoParams("infoId", infoId);
        requestParams.addUserParams("userId", BaseConstant.USER_ID);
        requestParams.commit();
        mHttpConnect.post(requestParams, contentDataCallback);
    }

    private Callback.CommonCallback<ZanDouJiDataBean> contentDataCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean resultData) {
            if (resultData.getResult().isSuccess()) {
                Discover_HotNetHallSpecial_EmptyView.setVisibility(View.GONE);
                // The data field is parsed with fastjson as a JSON array of HomeListBean.
                List<HomeListBean> homeListBeen = JSON.parseArray(resultData.getData(), HomeListBean.class);
                // An empty adapter gets the parsed list as its whole data set.
                if (adapter.getCount() < 1) {
                    adapter.setData(homeListBeen);
                } else {
                    // Only while the list reports refreshing, items go to refreshData from last to
                    // first, so for [A, B, C] the adapter receives C, B, A.
                    if (listView.isRefreshing()) {
                        //刷新时倒序逐条加入新数据
                        int size = homeListBeen.size();
                        for (int i = size - 1; i >= 0; i--) {
                            adapter.refreshData(homeListBeen.get(i));
                        }
                    } else {
                        for (HomeListBean homeListBean : homeListBeen) {
                            adapter.addItem(homeListBean);
                        }
                    }
                }
            } else {
                if (isFirst) {
                    if (resultData.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
                        Discover_HotNetHallSpecial_EmptyView.setVisibility(View.VISIBLE);
                        ListEmpty_Tips_Text.setText(getResources().getString(R.string.no_data));
                    } else {
                        ZandoJiToast.shows(mContext, resultData.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                    }
                } else {
                    // After the first load, DATA_EMPTY means no more content, so it is shown as a
                    // toast and the list stays visible.
                    Discover_HotNetHallSpecial_EmptyView.setVisibility(View.GONE);
                    if (resultData.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
                        ZandoJiToast.shows(mContext, getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
                    } else {
                        ZandoJiToast.shows(mContext, resultData.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                    }
                }
            }
            // Cleared after every result, success or not, so only the very first response can show
            // the empty view.
            isFirst = false;
            listView.lockRefresh();

        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            Log.i(TAG, "##### onError: 网红详情中的内容网络请求出错啦！" + throwable);
            throwable.printStackTrace();
            // Undoes the increment from onLoading so the next load retries the same page: a failed
            // page 3 sets page back to 2, and the next load asks for 3 again. Page never drops
            // below 1.
            if (page > 1) {
                page--;
            }
            // Only timeouts show a toast; other errors are only logged.
            if (throwable != null && throwable instanceof java.net.SocketTimeoutException) {
                ZandoJiToast.shows(mContext, getResources().getString(R.string.network_slow), Toast.LENGTH_SHORT);
            }

        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {
            // xUtils calls onFinished after success, error or cancel, so both the refresh and load
            // indicators are ended here once instead of in each branch.
            listView.refreshFinish();
            listView.loadFinish();

        }
    };

    /**
     * 网红详情中卡片item状态更新的广播
     */
    public void registerReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    // The extras of each "NewDataAdapter" broadcast go to the adapter to update
                    // the matching card.
                    if (intent.getAction().equals("NewDataAdapter")) {
                        Log.i(TAG, "##### onReceive: 接受到了新的状态");
                        adapter.upDataUI(bundle);
                    }
                }
            };
            mContext.registerReceiver(receiver, new IntentFilter("NewDataAdapter"));
        }
    }

    public void unRegisterReceiver() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 绑定听播放的服务
     */
    private void bindJiYuListenService() {
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later, through
        // serviceConnection.
        Intent intent = new Intent(mContext, JiYuListenService.class);
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑听播放的服务
     */
    private void unBindJiYuListenService() {
        // Unbinding needs the same connection object that was passed to bindService.
        mContext.unbindService(serviceConnection);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The IBinder is cast to the service's ServiceBinder, which onEventMainThread uses to
            // start and stop playback.
            jiYuListenService = (JiYuListenService.ServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            jiYuListenService = null;
        }
    };
}
