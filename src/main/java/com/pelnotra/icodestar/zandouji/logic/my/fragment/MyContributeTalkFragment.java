/*
 * Shows the signed-in user's contributions of another list type (typeId 1) in a list that reloads
 * on pull-down and loads more rows at the end. onAttach keeps the context, joins EventBus and
 * binds JiYuListenService, and onActivityCreated builds the adapter, requests the first page and
 * registers a "NewDataAdapter" receiver. onDetach undoes all of these, so the registrations last
 * from attach to detach. Each server reply shows the list, the no-data page or the no-network
 * page. EventBus events start or stop listening through the service, or remove a row.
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

import java.net.SocketTimeoutException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * TALK类型 贡献界面
 *
 */
@ContentView(R.layout.fragment_mycontribute_talk)
public class MyContributeTalkFragment extends BaseFragment {

    /**
     * Log tag, and also the adapter's EventBus tag; a String event equal to it starts listening.
     */
    private final static String TAG = "MyContributeTalk";
    @ViewInject(R.id.list_myContribute_talk)
    private PullAndSlideListView lv_myContribute_talk;
    @ViewInject(R.id.tv_noData_desc)
    private TextView tv_noData_desc;
    @ViewInject(R.id.myContribute_noData)
    private View myContribute_noData;
    @ViewInject(R.id.myContribute_noNet)
    private View myContribute_noNet;

    private Context context;

    /**
     * Marks the first server response: only then does DATA_EMPTY show the empty page instead of a
     * toast.
     */
    private boolean isFirst = true;
    private NewDataAdapter adapter;
    private int userId;

    private BroadcastReceiver updateDataReceiver;
    /**
     * Null until onServiceConnected and after onServiceDisconnected; every use is guarded.
     */
    private JiYuListenService.ServiceBinder jiYuListenService;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        initData();
        registerReceiver();
        Log.i(TAG, "##### onActivityCreated: ");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Registered here without an isRegistered check, so each attach must be matched by the
        // unregister in onDetach.
        EventBus.getDefault().register(this);
        bindJiYuListenService();
        Log.i(TAG, "##### onAttach: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "##### onPause: ");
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
        // All teardown happens in onDetach, which pairs with the registrations made in onAttach
        // and onActivityCreated.
        EventBus.getDefault().unregister(this);
        unRegisterReceiver();
        context.unbindService(serviceConnection);
        Log.i(TAG, "##### onDetach: ");
    }

    /**
     * TAG starts listening with the offsets 25 and 25 plus dpTopx of 50; "listen_jiyu_over" stops
     * it; other strings are ignored. Both need the binder to be connected.
     */
    public void onEventMainThread(String msg) {
        if (msg.equals(TAG)) {
            if (jiYuListenService != null) {
                int dp50 = AppUtils.dpTopx(context, 50.0F);
                jiYuListenService.onJiYuListenStart(lv_myContribute_talk.getWindowToken(), 25, 25 + dp50);
            }
        } else if (msg.equals("listen_jiyu_over")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStop();
            }
        }
    }

    /**
     * Only MYCONTRI_REFRESH messages remove a row; an emptied list switches to the no-contribution
     * page.
     */
    public void onEventMainThread(EvenMessage message) {
        if (message.getMessage() != MyContributeAllFragment.MYCONTRI_REFRESH) {
            return;
        }
        adapter.remove(message.getInfoId());
        if (adapter.getDataList().size() == 0) {
            myContribute_noData.setVisibility(View.VISIBLE);
            tv_noData_desc.setText(getResources().getString(R.string.no_contribute));
            lv_myContribute_talk.setVisibility(View.GONE);
            myContribute_noNet.setVisibility(View.GONE);

        }
    }

    /**
     * Pull-down and load-more both go through getMyContributeTalkData and differ only in updateWay
     * and infoId.
     */
    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {

            // Pull-down sends updateWay 1 and infoId 0. onSuccess replaces data only when the
            // adapter is empty, so when rows are already shown this response's rows go to addData.
            getMyContributeTalkData(1, 0, 1, 1);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onLoadFinish() {

        }

        @Override
        public void onLoading() {

            // Uses the last row's infoId as the cursor, e.g. 812 is sent with updateWay 0; this
            // needs at least one row, otherwise getItem receives -1.
            HomeListBean lastListBean = (HomeListBean) adapter.getItem(adapter.getCount() - 1);
            getMyContributeTalkData(0, lastListBean.getInfo().getInfoId(), 1, 1);
        }
    };

    private void bindJiYuListenService() {
        context.bindService(new Intent(context, JiYuListenService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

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

    private void initData() {

        if (NewrokUtils.isConnected(getContext())) {
            // First page: updateWay 0, infoId 0, contType 1, typeId 1.
            getMyContributeTalkData(0, 0, 1, 1);
        } else {
            lv_myContribute_talk.setVisibility(View.GONE);
            myContribute_noData.setVisibility(View.GONE);
            myContribute_noNet.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        // Copied once at setup; later requests reuse this value.
        userId = BaseConstant.USER_ID;
        // The host activity must be a BaseActivity, or the cast throws.
        adapter = new NewDataAdapter((BaseActivity) getActivity());
        adapter.setEventBusTag(TAG);
        lv_myContribute_talk.setAdapter(adapter);
        lv_myContribute_talk.setOnRefreshListener(refreshListener);
    }

    /**
     * Built and registered only once; it forwards the extras of each "NewDataAdapter" broadcast to
     * adapter.updateUI.
     */
    public void registerReceiver() {
        if (updateDataReceiver == null) {
            Log.i(TAG, "###registerReceiver: ");
            updateDataReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(TAG, "###onReceive: action = " + intent.getAction());
                    Bundle extras = intent.getExtras();
                    if (intent.getAction().equals("NewDataAdapter")) {
                        adapter.updateUI(extras);
                    }
                }
            };
            getActivity().registerReceiver(updateDataReceiver, new IntentFilter("NewDataAdapter"));
        }
    }

    public void unRegisterReceiver() {
        Log.i(TAG, "###unRegisterReceiver: ");
        getActivity().unregisterReceiver(updateDataReceiver);
    }

    /**
     * Adds the request, info and user parameters, commits them, then posts with the shared
     * callback.
     */
    private void getMyContributeTalkData(final int updateWay, int infoId, int contType, int typeId) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(getActivity(), "http://api.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "myContList");
        params.addRequestParams("updateWay", updateWay);//0 上拉 1下拉
        params.addRequestParams("contType", contType);

        params.addInfoParams("infoId", infoId);//上次最后一条数据的infoId
        params.addInfoParams("typeId", typeId);//列表类型
        params.addUserParams("userId", userId);

        params.commit();
        mHttpConnect.post(params, myContributeCallback);
    }

    private Callback.CommonCallback<ZanDouJiDataBean> myContributeCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // When a request was in progress, both indicators stop and a toast names the cause:
            // slow network for a timeout, no network for anything else.
            if (lv_myContribute_talk != null && lv_myContribute_talk.isRequesting()) {
                lv_myContribute_talk.loadFinish();
                lv_myContribute_talk.refreshFinish();
                if (ex instanceof SocketTimeoutException) {
                    ZandoJiToast.shows(getContext(), getString(R.string.network_slow), Toast.LENGTH_SHORT);
                } else {
                    ZandoJiToast.shows(getContext(), getString(R.string.network_no), Toast.LENGTH_SHORT);
                }

            } else if (lv_myContribute_talk != null && adapter.getCount() < 1) {
                lv_myContribute_talk.setVisibility(View.GONE);
                myContribute_noData.setVisibility(View.GONE);
                myContribute_noNet.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                myContribute_noNet.setVisibility(View.GONE);
                myContribute_noData.setVisibility(View.GONE);
                lv_myContribute_talk.setVisibility(View.VISIBLE);
                List<HomeListBean> data = JSON.parseArray(result.getData(), HomeListBean.class);

                // An empty adapter takes the parsed list; a non-empty one appends only a non-empty
                // page and then refreshes its views.
                if (adapter.getCount() < 1) {
                    if (adapter.getCount() == 0) {
                        adapter.setData(data);
                    }
                } else if (adapter.getCount() != 0 && data.size() != 0) {
                    adapter.addData(data);
                    adapter.notifyDataSetChanged();
                }
            } else {

                int resultCode = result.getResult().getResultCode();
                String resultDescr = result.getResult().getResultDescr();
                // Later failures only show a toast; on the first response DATA_EMPTY shows the
                // empty page.
                if (!isFirst) {
                    if (resultCode == ServerResponseState.DATA_EMPTY) {
                        ZandoJiToast.shows(getActivity(), getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
                    } else {
                        ZandoJiToast.shows(getActivity(), resultDescr, Toast.LENGTH_SHORT);
                    }
                } else {
                    if (resultCode == ServerResponseState.DATA_EMPTY) {
                        myContribute_noData.setVisibility(View.VISIBLE);
                        tv_noData_desc.setText(getResources().getString(R.string.no_contribute));
                        lv_myContribute_talk.setVisibility(View.GONE);
                        myContribute_noNet.setVisibility(View.GONE);
                    } else {
                        ZandoJiToast.shows(getActivity(), resultDescr, Toast.LENGTH_SHORT);
                    }
                }

            }
            // Reached on both outcomes, so after any reply isFirst is false and the list leaves
            // its loading state.
            isFirst = false;
            lv_myContribute_talk.lockRefresh();
            lv_myContribute_talk.loadFinish();
        }
    };

}
