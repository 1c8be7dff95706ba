/*
 * Shows a paged list of comic items for the column id passed in as the "findId" argument, fetched
 * by POST and fed into a DiscoverAdapter. onAttach registers with EventBus, registers a broadcast
 * receiver for "NewDataAdapter" and binds JiYuListenService, and onDetach undoes all three.
 * onActivityCreated builds the adapter and then requests page 1 if the device is online. Each
 * response goes to contentDataCallback, which fills, prepends to or appends to the adapter, while
 * the list's load-more callback requests the next page. String events on EventBus start or stop
 * the service's listen overlay through the binder held after binding.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.fragment;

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

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_special_content)
public class ComicsContentFragment extends BaseFragment {

    private static final String TAG = "ComicsContentFragment";
    @ViewInject(R.id.lv_specialColumnList)
    private PullAndSlideListView listView;
    @ViewInject(R.id.Discover_HotNetHallSpecial_EmptyView)
    private View Discover_HotNetHallSpecial_EmptyView;
    @ViewInject(R.id.ListEmpty_Tips_Text)
    private TextView ListEmpty_Tips_Text;

    private DiscoverAdapter adapter;
    private Context mContext;
    /**
     * One-based page index. onLoading increments it before each load-more request, and onError
     * rolls it back when above 1, so a failed page is asked for again on the next load.
     */
    private int page = 1;
    /**
     * Column type id read from the arguments in initUI and sent as "columntypeId" on every
     * request.
     */
    private int findId;
    /**
     * True until the first response arrives. A failed first load shows the empty view, while later
     * failures only show a toast.
     */
    private boolean isFirst = true;
    private BroadcastReceiver receiver;
    /**
     * 即育
     */
    private JiYuListenService.ServiceBinder jiYuListenService;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG, "##### onAttach: ");
        mContext = context;
        // Registration here is paired with the unregister in onDetach. onEventMainThread receives
        // the posted strings.
        EventBus.getDefault().register(this);
        registerReceiver();
        bindJiYuListenService();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "##### onCreateView: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "##### onActivityCreated: ");

        // initUI must run first, because initData reads findId and the response callback writes
        // into the adapter.
        initUI();
        initData();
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
        // Reverses each registration made in onAttach. The unbind relies on the same
        // serviceConnection instance that was passed to bindService.
        EventBus.getDefault().unregister(this);
        unRegisterReceiver();
        unBindJiYuListenService();
        Log.i(TAG, "##### onDetach: ");
    }

    private void initUI() {
        // Bundle.getInt returns 0 when the key is absent, so a missing argument requests column 0.
        findId = getArguments().getInt("findId");

        adapter = new DiscoverAdapter(mContext);
        adapter.setType(2, findId);
        // This tag is the same string that onEventMainThread compares against to start the listen
        // overlay.
        adapter.setEventBusTag("ComicsContentFragment");
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
    }
    private void initData() {
        // When offline, no request is made and the empty view shows the no-network text. Nothing
        // here retries later.
        boolean connected = NewrokUtils.isConnected(mContext);
        if (connected) {
            Discover_HotNetHallSpecial_EmptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The first load sends updateWay 0, infoId 0 and page 1.
            requestContentData(0, 0, page, findId);
        } else {
            Discover_HotNetHallSpecial_EmptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ListEmpty_Tips_Text.setText(R.string.network_no);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    /*
    * 如果切换到后台，或界面不可见，或逻辑上告诉切换到其他界面
    * 此时应释放所有视频
    * */
        if (!isVisibleToUser) {
            JCVideoPlayer.releaseAllVideos();
        }
    }

    /**
     * @param updateUI fragment标记
     */
    public void onEventMainThread(String updateUI) {
            // Starts the overlay against the list's window token at x 25 and y equal to
            // AppUtils.dpTopx(mContext, 50) plus 25. Any other string is ignored, apart from
            // "listen_jiyu_over".
            if (updateUI.equals("ComicsContentFragment")) {
                if (jiYuListenService != null) {
                    int titleHeight=AppUtils.dpTopx(mContext,50);
                    jiYuListenService.onJiYuListenStart(listView.getWindowToken(),25,titleHeight+25);
                }
            }else if((updateUI).equals("listen_jiyu_over")){
                if (jiYuListenService != null) {
                    jiYuListenService.onJiYuListenStop();
                }
            }
    }

    private Callback.CommonCallback<ZanDouJiDataBean> contentDataCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                Discover_HotNetHallSpecial_EmptyView.setVisibility(View.GONE);
                List<HomeListBean> homeListBeen = JSON.parseArray(result.getData(), HomeListBean.class);
                // An empty adapter takes the whole list through setData; otherwise the branch
                // depends on whether a pull refresh is in progress.
                if (adapter.getCount() < 1) {
                    adapter.setData(homeListBeen);
                } else {
                    if (listView.isRefreshing()) {//下拉刷新   前插，显示的是一个倒序的效果
                        // The list is walked from last to first. If refreshData puts each item at
                        // the front, a reply [A, B, C] is inserted as C, B, A, which leaves A on
                        // top.
                        int size = homeListBeen.size();
                        for (int i = size - 1; i >= 0; i--) {
                            adapter.refreshData(homeListBeen.get(i));
                        }
                    } else {
                        // Load-more results are appended in server order after the existing rows.
                        for (HomeListBean homeListBean : homeListBeen) {
                            adapter.addItem(homeListBean);
                        }
                    }
                }
            } else {

                if (isFirst) {
                    if (result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
                        Discover_HotNetHallSpecial_EmptyView.setVisibility(View.VISIBLE);
                        ListEmpty_Tips_Text.setText(getResources().getString(R.string.no_data));
                    } else {
                        ZandoJiToast.shows(mContext, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                    }

                } else {
                    Discover_HotNetHallSpecial_EmptyView.setVisibility(View.GONE);
                    if (result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
                        ZandoJiToast.shows(mContext, getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
                    } else {
                        ZandoJiToast.shows(mContext, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                    }
                }

            }
            // Cleared after any delivered response, whether or not the server reported success.
            isFirst = false;
            listView.lockRefresh();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.e(TAG, "##### onError: ", ex);
            // Example: a failed request for page 3 sets page back to 2, so the next onLoading
            // sends 3 again. Page never drops below 1.
            if (page > 1) {
                page--;
            }
            ZandoJiToast.shows(mContext, mContext.getString(R.string.network_no), Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {
            // onFinished runs after both success and error, so both the refresh and the load
            // indicators are always ended here.
            listView.refreshFinish();
            listView.loadFinish();
        }
    };


    /**
     * The page parameter shadows the field, and callers pass the field's current value. Parameters
     * go into request, info and user groups, and commit is called after all of them are added and
     * before the post.
     */
    private void requestContentData(int updateWay, int infoId, int page, int findId) {
        ZanDouJiRequestParams cartoonListParams = new ZanDouJiRequestParams(mContext, "http://api.example/api/index.php");
        cartoonListParams.addRequestParams("interfaceName", "getCartoonList");
        cartoonListParams.addRequestParams("updateWay", updateWay);
        cartoonListParams.addRequestParams("page", page);
        cartoonListParams.addInfoParams("columntypeId", findId);
        cartoonListParams.addInfoParams("infoId", infoId);
        cartoonListParams.addUserParams("userId", BaseConstant.USER_ID);
        cartoonListParams.commit();
        mHttpConnect.post(cartoonListParams, contentDataCallback);

    }

    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onLoading() {
            // The last row in the adapter serves as the anchor: its infoId is sent, and ++page
            // advances the field before the call so the field tracks the page being requested.
            HomeListBean homeListBean = (HomeListBean) adapter.getItem(adapter.getCount() - 1);
            if (homeListBean != null) {
                requestContentData(0, homeListBean.getInfo().getInfoId(), ++page, findId);
            }
        }

        @Override
        public void onLoadFinish() {
        }
    };

    public void registerReceiver() {
        // The null check prevents a second registration. The receiver only acts on the
        // "NewDataAdapter" action and hands the intent extras to adapter.upDataUI.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    Log.i(TAG, "##### onReceive: " + " == 更新UI");
                    if (intent.getAction().equals("NewDataAdapter")) {
                        //处理UI界面数据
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
            // Clearing the reference lets registerReceiver register again after the fragment is
            // reattached.
            receiver = null;
        }
    }

    /**
     * 绑定即育服务
     */
    private void bindJiYuListenService() {
        Intent intent = new Intent(mContext, JiYuListenService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * 解除绑定即育服务
     */
    private void unBindJiYuListenService() {
        mContext.unbindService(serviceConnection);
    }

    /***
     * 建立的Service绑定
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only when the service returns its own ServiceBinder, as it does for a
            // bind within the same process.
            jiYuListenService = (JiYuListenService.ServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            jiYuListenService = null;
        }
    };

}
