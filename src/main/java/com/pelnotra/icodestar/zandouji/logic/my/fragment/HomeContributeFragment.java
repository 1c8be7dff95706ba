/*
 * Shows one user's posts as a paged list, fetched over HTTP and switched between four categories.
 * initUI must run before the first request, because it reads userId and installs the adapter that
 * allCallback fills. getData and the list's onLoading both call getHomeContributeData, and every
 * reply goes through the shared allCallback. That callback uses isLoading to choose between
 * replacing and appending, and requestTime to choose between a toast and the empty view. Posted
 * String events start or stop listening on the bound JiYuListenService, and a broadcast receiver
 * passes intent extras to the adapter.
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
 * xUtils inflates fragment_contribute_home for this fragment and fills the fields marked
 * ViewInject from that layout.
 */
@ContentView(R.layout.fragment_contribute_home)
public class HomeContributeFragment extends BaseFragment {
    /**
     * Also passed to the adapter as its EventBus tag, so a String event equal to this value starts
     * listening in onEventMainThread.
     */
    private final static String TAG = "HomeContributeFragment";
    @ViewInject(R.id.homeContribute_list)
    private PullAndSlideListView homeContribute_list;
    @ViewInject(R.id.homeContribute_noData)
    private View homeContribute_noData;
    @ViewInject(R.id.tv_noData_desc)
    private TextView tv_noData_desc;

    @ViewInject(R.id.homeContribute_noNet)
    private View homeContribute_noNet;
    private NewDataAdapter adapter;
    /**
     * The category index (0 to 3) last passed to getData. onLoading reuses it so that the next
     * pages ask for the same typeId.
     */
    private int mState;
    /**
     * Holds the last page parsed in allCallback.
     */
    private List<HomeListBean> allList;
    /**
     * Read from the "userId" argument. When it equals BaseConstant.USER_ID, requests from getData
     * and onLoading send contType 2; otherwise they send contType 1.
     */
    private int userId;
    /**
     * Set to true by onLoading and to false by getData. allCallback appends a reply when it is
     * true and replaces the list when it is false.
     */
    private boolean isLoading = false;
    private BroadcastReceiver updateDataReceiver;

    /**
     * Counts replies since getData last set it to 0. While it is 0, a DATA_EMPTY failure shows the
     * empty view; after that, failures only show a toast.
     */
    private int requestTime;

    /**
     * initUI comes first because initData's request sends userId, and the reply fills the adapter
     * that initUI creates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        initData();
        EventBus.getDefault().register(this);
        registerReceiver();
    }

    /**
     * Stops every video player when the fragment leaves view, so playback does not go on
     * off-screen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            JCVideoPlayer.releaseAllVideos();
        }
    }

    private Context context;

    /**
     * Keeps the context for unbindService in onDestroy and for dpTopx. The service is bound here
     * so the binder can arrive before any listen event.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        bindJiYuListenService();
    }

    /**
     * Undoes what onActivityCreated and onAttach set up: the receiver, the EventBus subscription
     * and the service binding.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
        EventBus.getDefault().unregister(this);
        context.unbindService(serviceConnection);
    }

    /**
     * The first load always sends contType 1 and typeId 0, whatever userId is, unlike getData.
     * When offline, only the no-network view is shown.
     */
    private void initData() {
        if (NewrokUtils.isConnected(getActivity())) {
            getHomeContributeData(0, 0, 1, 0);
        } else {
            homeContribute_list.setVisibility(View.GONE);
            homeContribute_noData.setVisibility(View.GONE);
            homeContribute_noNet.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        // The fragment needs an arguments bundle. A missing "userId" key reads as 0.
        userId = getArguments().getInt("userId");
        adapter = new NewDataAdapter((BaseActivity) getActivity());
        adapter.setEventBusTag(TAG);
        homeContribute_list.setAdapter(adapter);
        homeContribute_list.setOnRefreshListener(refreshListener);
    }

    /**
     * The null check means only one receiver is ever created. It listens for the action equal to
     * NewDataAdapter's simple class name and passes that intent's extras to adapter.updateUI.
     */
    public void registerReceiver() {
        if (updateDataReceiver == null) {
            Log.i(TAG, "###registerReceiver: ");
            updateDataReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(TAG, "###onReceive: action = " + intent.getAction());
                    Bundle args = intent.getExtras();
                    if (intent.getAction().equals(NewDataAdapter.class.getSimpleName())) {
                        adapter.updateUI(args);
                    }
                }
            };
            getActivity().registerReceiver(updateDataReceiver, new IntentFilter(NewDataAdapter.class.getSimpleName()));
        }
    }

    public void unRegisterReceiver() {
        Log.i(TAG, "###unRegisterReceiver: ");
        getActivity().unregisterReceiver(updateDataReceiver);
    }

    /**
     * Stays null until onServiceConnected runs and again after a disconnect, so both event
     * branches check it first.
     */
    private JiYuListenService.ServiceBinder jiYuListenService;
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

    private void bindJiYuListenService() {
        Intent intent = new Intent(context, JiYuListenService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * greenrobot EventBus delivers posted Strings here on the main thread. For example, if dpTopx
     * returns 150 for 50dp, listening starts at offsets 25 and 175 on the list's window.
     */
    public void onEventMainThread(String updateUI) {
        if (updateUI.equals(TAG)) {
            if (jiYuListenService != null) {
                int x = AppUtils.dpTopx(context, 50f) + 25;
                jiYuListenService.onJiYuListenStart(homeContribute_list.getWindowToken(), 25, x);
            }
        } else if (updateUI.equals("listen_jiyu_over")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStop();
            }
        }
    }

    /**
     * Switches category. It stops videos and clears isLoading so the reply replaces the list. It
     * also resets requestTime and requests page one with typeId equal to the state; for example,
     * state 2 with the matching user sends (0, 0, 2, 2). Any other state value only updates mState
     * and sends nothing.
     */
    public void getData(int state) {
        JCVideoPlayer.releaseAllVideos();
        mState = state;
        isLoading = false;
        switch (mState) {
            case 0:
                requestTime = 0;
                if (userId == BaseConstant.USER_ID) {
                    getHomeContributeData(0, 0, 2, 0);
                } else {
                    getHomeContributeData(0, 0, 1, 0);
                }
                break;
            case 1:
                requestTime = 0;
                if (userId == BaseConstant.USER_ID) {
                    getHomeContributeData(0, 0, 2, 1);
                } else {
                    getHomeContributeData(0, 0, 1, 1);
                }
                break;
            case 2:
                requestTime = 0;
                if (userId == BaseConstant.USER_ID) {
                    getHomeContributeData(0, 0, 2, 2);
                } else {
                    getHomeContributeData(0, 0, 1, 2);
                }
                break;
            case 3:
                requestTime = 0;
                if (userId == BaseConstant.USER_ID) {
                    getHomeContributeData(0, 0, 2, 3);
                } else {
                    getHomeContributeData(0, 0, 1, 3);
                }
                break;
        }
    }

    /**
     * Handles the replies to every request in this fragment: the first load, category changes and
     * paging.
     */
    private Callback.CommonCallback<ZanDouJiDataBean> allCallback =
            new Callback.CommonCallback<ZanDouJiDataBean>() {
                @Override
                public void onSuccess(ZanDouJiDataBean result) {
                    if (result.getResult().isSuccess()) {

                        homeContribute_noData.setVisibility(View.GONE);
                        homeContribute_list.setVisibility(View.VISIBLE);
                        homeContribute_noNet.setVisibility(View.GONE);
                        // The reply's data field is a JSON array, parsed into HomeListBean items.
                        allList = JSON.parseArray(result.getData(), HomeListBean.class);
                        // An empty adapter takes the page directly. A non-empty one is replaced
                        // after getData or extended after onLoading. An empty page while rows are
                        // already shown leaves them as they are.
                        if (adapter.getCount() < 1 && adapter.getCount() == 0) {
                            adapter.setData(allList);
                        } else if (adapter.getCount() != 0 && allList.size() != 0) {
                            if (!isLoading) {
                                adapter.clear();
                                adapter.setData(allList);
                            } else {
                                adapter.addData(allList);
                            }
                        } else if (adapter.getCount() != 0 && allList.size() == 0) {

                        }
                        adapter.notifyDataSetChanged();

                    } else {
                        // Only the first reply since reset can show the empty view. Its text
                        // depends on whether userId is the signed-in user. Other failure codes
                        // show the server's description in a toast.
                        int code = result.getResult().getResultCode();
                        if (requestTime != 0) {
                            ZandoJiToast.shows(getActivity(),
                                    getResources().getString(R.string.all_fans_data), 0);
                        } else {
                            if (code == ServerResponseState.DATA_EMPTY) {
                                homeContribute_noData.setVisibility(View.VISIBLE);
                                tv_noData_desc.setText(
                                        userId == BaseConstant.USER_ID ?
                                                HomeContributeFragment.this.getResources().getString(R.string.no_contribute) :
                                                HomeContributeFragment.this.getResources().getString(R.string.Warning_No_Publish));
                                homeContribute_list.setVisibility(View.GONE);
                                homeContribute_noNet.setVisibility(View.GONE);
                            } else {
                                ZandoJiToast.shows(getActivity(), result.getResult().getResultDescr(),
                                        0);
                            }
                        }
                    }
                    // Incremented after both success and failure, so any failure after the first
                    // reply shows a toast instead of hiding the list.
                    requestTime++;
                    adapter.notifyDataSetChanged();
                    // Runs after every server reply, success or failure, to end the list's loading
                    // state.
                    homeContribute_list.lockRefresh();
                    homeContribute_list.loadFinish();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (homeContribute_list != null && homeContribute_list.isRequesting()) {
                        homeContribute_list.loadFinish();
                        homeContribute_list.refreshFinish();
                        if (ex != null && ex instanceof SocketTimeoutException) {
                            ZandoJiToast.shows(getContext(), getString(R.string.network_slow), Toast.LENGTH_SHORT);
                        }
                    } else if (homeContribute_list != null && adapter.getCount() < 1) {
                        homeContribute_list.setVisibility(View.GONE);
                        homeContribute_noData.setVisibility(View.GONE);
                        homeContribute_noNet.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            };

    /**
     * Only onLoading acts; pull-to-refresh and the finish callbacks do nothing here.
     */
    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onLoading() {
            isLoading = true;
            // The last shown item's info id is the paging cursor. This assumes the adapter holds
            // at least one item.
            HomeListBean listBean = (HomeListBean) adapter.getItem(adapter.getCount() - 1);
            // Uses the same state-to-typeId and userId-to-contType mapping as getData, but with
            // the cursor in place of 0.
            switch (mState) {
                case 0:
                    if (userId == BaseConstant.USER_ID) {
                        getHomeContributeData(0, listBean.getInfo().getInfoId(), 2, 0);
                    } else {
                        getHomeContributeData(0, listBean.getInfo().getInfoId(), 1, 0);
                    }
                    break;
                case 1:
                    if (userId == BaseConstant.USER_ID) {
                        getHomeContributeData(0, listBean.getInfo().getInfoId(), 2, 1);
                    } else {
                        getHomeContributeData(0, listBean.getInfo().getInfoId(), 1, 1);
                    }
                    break;
                case 2:
                    if (userId == BaseConstant.USER_ID) {
                        getHomeContributeData(0, listBean.getInfo().getInfoId(), 2, 2);
                    } else {
                        getHomeContributeData(0, listBean.getInfo().getInfoId(), 1, 2);
                    }
                    break;
                case 3:
                    if (userId == BaseConstant.USER_ID) {
                        getHomeContributeData(0, listBean.getInfo().getInfoId(), 2, 3);
                    } else {
                        getHomeContributeData(0, listBean.getInfo().getInfoId(), 1, 3);
                    }
                    break;
            }
        }

        @Override
        public void onLoadFinish() {
        }
    };

    /**
     * Puts parameters into request, info and user groups, commits them, and posts with
     * mHttpConnect, inherited from BaseFragment. Every call in this file sends updateWay 0.
     */
    private void getHomeContributeData(int updateWay, int infoId, int contType, int typeId) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(getActivity(),
                "http://api.example/index.php");
        params.addRequestParams("interfaceName", "myContList");
        params.addRequestParams("updateWay", updateWay);
        params.addRequestParams("contType", contType);
        params.addInfoParams("infoId", infoId);
        params.addInfoParams("typeId", typeId);
        params.addUserParams("userId", userId);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.addUserParams("myUserId", BaseConstant.USER_ID);
        params.commit();
        mHttpConnect.post(params, allCallback);

    }
}
