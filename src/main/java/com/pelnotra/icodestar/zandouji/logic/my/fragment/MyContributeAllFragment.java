/*
 * Lists every contribution posted by the user in BaseConstant.USER_ID, loading pages from
 * "myContList" with content type 1 and adding more when the list slides to the end. onAttach binds
 * JiYuListenService. onActivityCreated builds the adapter, sends the first request and registers
 * with EventBus and for the "NewDataAdapter" broadcast; onDetach undoes all three. String events
 * over EventBus start or stop listening through the bound service. An EvenMessage carrying
 * MYCONTRI_REFRESH removes a row by info id. The callback switches between the list, the no-data
 * view and the no-network view depending on the result and on whether the first response has
 * arrived.
 */
package com.pelnotra.icodestar.zandouji.logic.my.fragment;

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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.base.BaseFragment;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.adapter.NewDataAdapter;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.logic.message.utils.EvenMessage;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.net.SocketTimeoutException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：我的投稿
 * All模块
 * <p/>
 * 我投稿的-列表
 */
@ContentView(R.layout.fragment_mycontribute_all)
public class MyContributeAllFragment extends BaseFragment {
    private static final String TAG = "MyContributeAllFragment";

    /**
     * The only EvenMessage code the row-removal handler acts on; it ignores messages with any
     * other code.
     */
    public static final int MYCONTRI_REFRESH = 14;//刷新

    @ViewInject(R.id.list_myContribute_all)
    private PullAndSlideListView lv_myContribute_all;

    private int userId;

    /**
     * Holds only the most recently parsed page; the adapter keeps the accumulated rows.
     */
    private List<HomeListBean> allList;

    // 数据适配器
    private NewDataAdapter adapter;

    private BroadcastReceiver updateDataReceiver;

    @ViewInject(R.id.myContribute_noData)
    private View myContribute_noData;

    @ViewInject(R.id.myContribute_noNet)
    private View myContribute_noNet;

    @ViewInject(R.id.tv_noData_desc)
    private TextView tv_noData_desc;
    /**
     * Stored in onAttach and used to bind, to convert dp and, in onDetach, to unbind the same
     * connection.
     */
    private Context context;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Binding is asynchronous,
     * so the event handler checks it before each use.
     */
    private JiYuListenService.ServiceBinder jiYuListenService;
    /**
     * True until the first onSuccess. It decides whether a failed result shows the no-data view or
     * a toast on the first load, and always a toast after that.
     */
    private boolean isFirst = true;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must come before initData so the adapter and userId exist when the request is
        // sent and answered.
        initUI();
        initData();
        // Checking isRegistered keeps a second onActivityCreated, such as for a recreated view,
        // from registering this subscriber with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this); //注册EventBus
        }
        // Only the first call registers; later calls return at registerReceiver's null check.
        registerReceiver(); //广播注册
        Log.i(TAG, "##### onActivityCreated: ");
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the bound service returns a JiYuListenService.ServiceBinder from
            // onBind.
            jiYuListenService = (JiYuListenService.ServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            jiYuListenService = null;
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            //暂停播放
            JCVideoPlayer.releaseAllVideos();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "##### onResume: ");
    }

    /***
     * 绑定收听服务
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        bindJiYuListenService();
        Log.i(TAG, "##### onAttach: ");
    }

    private void bindJiYuListenService() {
        Intent intent = new Intent(context, JiYuListenService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later in
        // onServiceConnected, so jiYuListenService stays null until then.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /***
     * fragment 对象与它关联的活动分离时调用
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Releases what onAttach and onActivityCreated set up: the service binding, the EventBus
        // registration and the broadcast receiver.
        context.unbindService(serviceConnection);
        EventBus.getDefault().unregister(this);
        unRegisterReceiver();
        Log.i(TAG, "##### onDetach: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "##### onPause: ");
    }

    /***
     * Fragment中的布局被移除时调用。但是还可以被重建。
     */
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

    /***
     * 我的投稿 -- “all” 模块
     * <p/>
     * 该模块用户投稿的所有内容
     *
     * @param content 判断是否开启定位ID 的广播
     */
    public void onEventMainThread(String content) {
        // EventBus delivers posted Strings here on the main thread; this tag is the same string
        // given to adapter.setEventBusTag in initUI.
        if (content.equals("MyContributeAllFragment")) {
            //查找设置已听过的定位ID 位置
            if (jiYuListenService != null) {
                // Passes the list's window token, 25, and the 50 dp title height in pixels plus
                // 25. If dpTopx returns 100, the last argument is 125.
                int titleHeight = AppUtils.dpTopx(context, 50.0F);
                jiYuListenService.onJiYuListenStart(lv_myContribute_all.getWindowToken(), 25, titleHeight + 25);
            }
        }
        //停止定位
        else if (content.equals("listen_jiyu_over")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStop();
            }
        }
    }

    /***
     * 从适配器中删除对应条目，列表为空时显示无投稿提示
     *
     * @param evenMessage 消息
     */
    public void onEventMainThread(EvenMessage evenMessage) {
        if (evenMessage.getMessage() != MYCONTRI_REFRESH) {
            return;
        }
        // The row is removed by info id. Only when this empties the adapter does the no-data view
        // replace the list.
        adapter.remove(evenMessage.getInfoId());
        if (adapter.getDataList().size() == 0) {
            myContribute_noData.setVisibility(View.VISIBLE);
            tv_noData_desc.setText(getResources().getString(R.string.no_contribute));
            lv_myContribute_all.setVisibility(View.GONE);
            myContribute_noNet.setVisibility(View.GONE);
        }
    }

    // 注册广播
    public void registerReceiver() {
        {
            if (updateDataReceiver == null) {
                updateDataReceiver = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        Bundle args = intent.getExtras();
                        if (intent.getAction().equals("NewDataAdapter")) {
                            adapter.updateUI(args);
                        }
                    }
                };
                // The receiver is registered on the host activity, so it receives broadcasts only
                // while registered there.
                getActivity().registerReceiver(updateDataReceiver, new IntentFilter("NewDataAdapter"));
            }
        }
    }

    // 删除广播
    public void unRegisterReceiver() {
        getActivity().unregisterReceiver(updateDataReceiver);
    }

    private void initData() {
        //判断是否有网络，有则加载投稿数据，无则显示无网络状态
        if (NewrokUtils.isConnected(getContext())) {
            // updateWay 0 and infoId 0 ask for the first page; contType 1 is used by every request
            // in this fragment.
            getMyContributeAllData(0, 0, 1);
        } else {
            lv_myContribute_all.setVisibility(View.GONE);
            myContribute_noData.setVisibility(View.GONE);
            myContribute_noNet.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        // The user id comes from BaseConstant rather than from fragment arguments, and no session
        // id is added to the request.
        userId = BaseConstant.USER_ID;
        adapter = new NewDataAdapter((BaseActivity) getActivity());
        adapter.setEventBusTag("MyContributeAllFragment");
        lv_myContribute_all.setAdapter(adapter);
        // Of the listener's callbacks, only onLoading sends a request; the others are empty.
        lv_myContribute_all.setOnRefreshListener(refreshListener);
    }

    /***
     * desc: 加载我的投稿--"all"模块数据
     *
     * @param updateWay 更新方式
     * @param infoId    动态ID
     * @param contType  内容类型
     */
    private void getMyContributeAllData(int updateWay, int infoId, int contType) {

        // Builds the same parameter layout as the collection list; commit() runs before the post.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(getActivity(),
                "http://service.example/api/index.php");
        params.addRequestParams("interfaceName", "myContList");
        params.addRequestParams("updateWay", updateWay);
        params.addRequestParams("contType", contType);
        params.addInfoParams("infoId", infoId);
        params.addUserParams("userId", userId);
        params.commit();
        mHttpConnect.post(params, myContributeCallback);
    }

    private Callback.CommonCallback<ZanDouJiDataBean> myContributeCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onError(Throwable ex, boolean arg1) {
            // Only timeouts show the slow-network toast. Any other error stops the spinners and
            // shows the no-network view when the list is empty.
            if (ex != null && ex instanceof SocketTimeoutException) {
                if (lv_myContribute_all != null && lv_myContribute_all.isRequesting()) {
                    lv_myContribute_all.loadFinish();
                    lv_myContribute_all.refreshFinish();
                    ZandoJiToast.shows(getContext(), getString(R.string.network_slow), Toast.LENGTH_SHORT);
                }
            } else {
                if (lv_myContribute_all != null) {
                    lv_myContribute_all.loadFinish();
                    lv_myContribute_all.refreshFinish();
                }
                // The no-network view appears only when nothing has loaded yet, so an error while
                // paging keeps the loaded rows visible.
                if (adapter.getCount() < 1) {
                    lv_myContribute_all.setVisibility(View.GONE);
                    myContribute_noData.setVisibility(View.GONE);
                    myContribute_noNet.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException arg0) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            //成功
            if (result.getResult().isSuccess()) {
                // Any successful result hides both overlays and shows the list.
                myContribute_noNet.setVisibility(View.GONE);
                myContribute_noData.setVisibility(View.GONE);
                lv_myContribute_all.setVisibility(View.VISIBLE);
                allList = JSON.parseArray(result.getData(), HomeListBean.class);
                Log.i(TAG, "####  投稿的数据 ==== " + allList.size());

                // An empty adapter takes the page as its data. Otherwise a non-empty page is
                // appended and the list notified, and an empty page changes nothing.
                if (adapter.getCount() < 1 && adapter.getCount() == 0) {
                    adapter.setData(allList);

                } else if (adapter.getCount() != 0 && allList.size() != 0) {
                    adapter.addData(allList);
                    adapter.notifyDataSetChanged();

                }

            } else {
                int resultCode = result.getResult().getResultCode();
                String resultDescr = result.getResult().getResultDescr();

                // After the first response, DATA_EMPTY shows the end-of-data toast and other
                // failures show the server's description.
                if (!isFirst) {
                    //当请求数据到最后没有数据时Toast 提示
                    if (resultCode == ServerResponseState.DATA_EMPTY) {
                        ZandoJiToast.shows(getActivity(), getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
                    } else {
                        ZandoJiToast.shows(getActivity(), resultDescr, Toast.LENGTH_SHORT);
                    }

                } else if (resultCode == ServerResponseState.DATA_EMPTY) {
                    myContribute_noData.setVisibility(View.VISIBLE);
                    tv_noData_desc.setText(getResources().getString(R.string.no_contribute));
                    lv_myContribute_all.setVisibility(View.GONE);
                    myContribute_noNet.setVisibility(View.GONE);
                } else {
                    ZandoJiToast.shows(getActivity(), resultDescr, Toast.LENGTH_SHORT);
                }
            }
            // Runs for both success and failure results: first-response handling ends, pull-down
            // stays locked and the slide loader stops. refreshFinish is not called here.
            isFirst = false;
            lv_myContribute_all.lockRefresh();
            lv_myContribute_all.loadFinish();
        }
    };

    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onLoading() {
            //上刷新：取最后一条的ID
            HomeListBean homeListBean = (HomeListBean) adapter.getItem(adapter.getCount() - 1);
            getMyContributeAllData(0, homeListBean.getInfo().getInfoId(), 1);

        }

        @Override
        public void onLoadFinish() {
        }
    };

}
