/*
 * Shows the user's collected items in a pull-and-slide list, loaded from the "myContList"
 * interface with content type 2, and adds further pages when the user slides to the end.
 * onActivityCreated reads userId and sessionId from the fragment arguments. It then sends the
 * first request only when the device reports a connection; otherwise the empty view shows the
 * no-network text. Every request goes through getCollectJYTGData, and one shared callback uses the
 * adapter's item count and the list's refreshing state to replace, prepend or append rows. A
 * receiver registered in onResume passes "NewDataAdapter" broadcasts to the adapter, and onDetach
 * unregisters it.
 */
package com.pelnotra.icodestar.zandouji.logic.my.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseFragment;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.adapter.NewDataAdapter;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/***
 * 描    述：我的收藏
 */
@ContentView(R.layout.fragment_my_collect_jytg)
public class MyCollectJYTGFragment extends BaseFragment {
    private static final String TAG = "MyCollectJYTGFragment";

    @ViewInject(R.id.list_myContribute_JYTG)
    private PullAndSlideListView lv_myContribute_JYTG;
    @ViewInject(R.id.My_Collect_EmptyView)
    private View My_Collect_EmptyView;
    @ViewInject(R.id.ListEmpty_Tips_Text)
    private TextView ListEmpty_Tips_Text;

    /**
     * The only data source for the list; in onSuccess, its item count decides whether a response
     * is the first page.
     */
    private NewDataAdapter adapter; //适配器
    /**
     * Sent in the user section of every request, together with userId; both are filled from the
     * arguments in initUI.
     */
    private String sessionId;
    private int userId;
    private BroadcastReceiver updateDataReceiver;
    /**
     * Incremented on every onSuccess, so 0 means the first response has not arrived yet. It is
     * reset here so a recreated view treats its next response as the first one, which shows the
     * empty view rather than a toast.
     */
    private int requestTime = 0; //首次联网标记

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化控件标记
        requestTime = 0;
        // initUI must run before initData because the request uses the sessionId and userId set
        // there, and the callback needs the adapter.
        initUI();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Releases every JCVideoPlayer video once the page is hidden, for example when swiped away
        // in a pager, so playback does not continue off-screen.
        if (!isVisibleToUser) {
            //暂停播放
            JCVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling this on every resume still registers only once, because registerReceiver returns
        // early once updateDataReceiver is non-null.
        registerReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unRegisterReceiver();
    }

    //初始化控件
    private void initUI() {
        Bundle bundle = getArguments();
        // The arguments must carry "userId" and "sessionId"; a fragment created without an
        // arguments Bundle throws a NullPointerException here.
        userId = bundle.getInt("userId");
        sessionId = bundle.getString("sessionId");
        adapter = new NewDataAdapter((BaseActivity) getActivity());
        lv_myContribute_JYTG.setAdapter(adapter);
        lv_myContribute_JYTG.setOnRefreshListener(refreshListener);
        // Pull-down is locked, so further requests normally come only from slide-to-end loading in
        // onLoading.
        lv_myContribute_JYTG.lockRefresh(); //禁止下刷新
        My_Collect_EmptyView.setVisibility(View.GONE);
        ListEmpty_Tips_Text.setText(getResources().getString(R.string.Warning_No_Collect));
    }

    private void initData() {
        if (NetworkUtils.isConnectInternet(getContext())) {
            // updateWay 0 with infoId 0 asks for the first page; contType 2 is the value every
            // call in this fragment passes.
            getCollectJYTGData(0, 0, 2);
        } else {
            //网络异常
            My_Collect_EmptyView.setVisibility(View.VISIBLE);
            ListEmpty_Tips_Text.setText(getResources().getString(R.string.Warning_No_Network));
        }
    }

    //注册广播
    public void registerReceiver() {
        {
            // The null check keeps it to a single receiver instance, created and registered on the
            // first call only.
            if (updateDataReceiver == null) {
                Log.i(TAG, "###registerReceiver: ");
                updateDataReceiver = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        Log.i(TAG, "###onReceive: action = " + intent.getAction());
                        Bundle args = intent.getExtras();
                        // The filter lets only this action through; the extras Bundle is passed
                        // unchanged to adapter.updateUI.
                        if (intent.getAction().equals(
                                "NewDataAdapter")) {
                            adapter.updateUI(args); //更新数据
                        }
                    }
                };
                getActivity().registerReceiver(
                        updateDataReceiver,
                        new IntentFilter(
                                "NewDataAdapter"));
            }
        }
    }

    //删除广播
    public void unRegisterReceiver() {
        Log.i(TAG, "###unRegisterReceiver: ");
        // Unregisters the same instance that registerReceiver stored in updateDataReceiver.
        getActivity().unregisterReceiver(updateDataReceiver);
    }

    //刷新
    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            //下刷新
            HomeListBean homeListBean = (HomeListBean) adapter.getItem(1);
            // Sends updateWay 1 with the info id of the row at adapter position 1 as the cursor.
            getCollectJYTGData(1, homeListBean.getInfo().getInfoId(), 2);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onLoading() {
            //上刷新：取最后一条的ID
            HomeListBean homeListBean = (HomeListBean) adapter.getItem(adapter.getCount() - 1);
            getCollectJYTGData(0, homeListBean.getInfo().getInfoId(), 2);
        }

        @Override
        public void onLoadFinish() {
        }
    };

    /***
     * desc: 加载我的收藏数据
     *
     * @param updateWay 更新方式
     * @param infoId    ID
     * @param contType  内容类型
     */
    private void getCollectJYTGData(int updateWay, int infoId, int contType) {
        // Parameters go into three sections (request, info and user), and commit() runs after all
        // of them are added and before the post.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(getActivity(),
                "http://service.example/api/index.php");
        params.addRequestParams("interfaceName", "myContList");
        params.addRequestParams("updateWay", updateWay);
        params.addRequestParams("contType", contType);
        params.addInfoParams("infoId", infoId);
        params.addUserParams("sessionId", sessionId);
        params.addUserParams("userId", userId);
        params.commit();

        // mHttpConnect is inherited, since it is not declared here; the response arrives in
        // myContributeCallback.
        mHttpConnect.post(params, myContributeCallback);
    }

    private Callback.CommonCallback<ZanDouJiDataBean> myContributeCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onError(Throwable ex, boolean arg1) {
            // On a timeout, the spinners are stopped and the slow-network toast shown only while
            // the list still reports a request in flight. Any other error always stops them.
            if (ex != null && ex instanceof SocketTimeoutException) {
                if (lv_myContribute_JYTG != null && lv_myContribute_JYTG.isRequesting()) {
                    lv_myContribute_JYTG.loadFinish();
                    lv_myContribute_JYTG.refreshFinish();
                    ZandoJiToast.shows(getContext(), getString(R.string.network_slow), Toast.LENGTH_SHORT);
                }
            } else if (lv_myContribute_JYTG != null) {
                lv_myContribute_JYTG.loadFinish();
                lv_myContribute_JYTG.refreshFinish();
                ZandoJiToast.shows(getContext(), getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() { }

        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            //成功
            if (result.getResult().isSuccess()) {
                // The response's data string is parsed with fastjson into HomeListBean objects.
                ArrayList<HomeListBean> list = (ArrayList<HomeListBean>) JSON.parseArray(result.getData(),
                        HomeListBean.class);
                // An empty adapter means this is the first page, so the parsed list becomes the
                // adapter's data.
                if (adapter.getCount() < 1) {
                    //初次联网
                    adapter.setData(list);
                } else {
                    //下刷新 或者 上刷新
                    if (lv_myContribute_JYTG.isRefreshing()) {
                        //下刷新,将后台得到最新数据加到首部
                        int listSize = list.size() - 1;
                        // Walks the response from its last index down to index 1, passing each
                        // item to updateData; with 3 items, that means indices 2 and 1.
                        for (int i = listSize; i > 0; i--) {
                            adapter.updateData(list.get(i));
                        }
                    } else {
                        //上刷新
                        for (HomeListBean h : list) {
                            // Slide-to-end results are appended in server order after the existing
                            // rows.
                            adapter.addItem(h);
                        }
                    }
                }
            } else {
                String resultDescr = result.getResult().getResultDescr();
                // After the first response, a description containing the marker text only shows a
                // toast. On the first response, the same case shows the empty-collection view
                // instead.
                if (requestTime != 0) {
                    if (resultDescr.contains("\u6682\u65e0\u6570\u636e")) {
                        ZandoJiToast.shows(getActivity(), getResources().getString(R.string.all_fans_data),
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    if (resultDescr.contains("\u6682\u65e0\u6570\u636e")) {
                        //显示没有收藏的提示
                        My_Collect_EmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Runs for both success and failure results, so requestTime leaves 0 and both spinners
            // stop. onError does not increment it.
            requestTime++;
            lv_myContribute_JYTG.refreshFinish();
            lv_myContribute_JYTG.loadFinish();
        }
    };
}
