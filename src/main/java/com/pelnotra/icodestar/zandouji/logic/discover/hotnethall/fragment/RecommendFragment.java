/*
 * Shows a paged list of recommended users and opens a user's home page when a row is tapped. Once
 * the activity exists it builds the adapter and, if the device is online, posts a "recommendList"
 * request with recommendId 0. Each scroll-to-bottom load sends the recommendId of the last row as
 * a cursor. The shared callback either fills an empty adapter, appends to it, or shows an
 * empty-state text or toast. A receiver registered in onAttach and removed in onDetach passes
 * attention-state broadcasts to the adapter, so rows stay in step with follow actions made
 * elsewhere.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.base.BaseFragment;
import com.pelnotra.icodestar.zandouji.bean.AttentionBean;
import com.pelnotra.icodestar.zandouji.bean.BookListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter.HotPeopleHallCommonAdapter;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.ZandoJiToast;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_hotpeoplehall_common)
public class RecommendFragment extends BaseFragment {
    private static final String TAG = "RecommendFragment";

    @ViewInject(value = R.id.HotPeopleHall_List)
    private PullAndSlideListView listView;
    @ViewInject(value = R.id.HotPeopleHall_EmptyView)
    private View HotPeopleHall_EmptyView;
    @ViewInject(value = R.id.ListEmpty_Loading_Layout)
    private View emptyLoading;
    @ViewInject(value = R.id.ListEmpty_Tips_Text)
    private TextView ListEmpty_Tips_Text;
    @ViewInject(value = R.id.ListEmpty_Refresh_Layout)
    private View emptyRefresh;

    private Context context;
    private HotPeopleHallCommonAdapter adapter;
    /**
     * True until the first response arrives. A failed result then shows the empty view with a
     * text; on later page loads it only shows a toast.
     */
    private boolean isFirstRequest = true;
    private BroadcastReceiver receiver;

    /**
     * The injected views exist by now, and initUI must run before initData because the request
     * callback writes to adapter and listView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        initData();
    }

    /**
     * Keeps the context for the adapter, requests and toasts, and registers the receiver here so
     * it pairs with the unregister in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        registerUpStateReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unRegisterUpStateReceiver();
    }

    private void initUI() {
        adapter = new HotPeopleHallCommonAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the adapter index, so position 1 opens
                // adapter item 0; the user id reaches UserHomeActivity under the "userId" extra.
                AttentionBean bean = (AttentionBean) adapter.getItem(position - 1);
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userId", bean.getUserId());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // When offline, no request is sent and the empty view shows the no-network text, while
        // isFirstRequest stays true.
        if (NewrokUtils.isConnected(context)) {
            HotPeopleHall_EmptyView.setVisibility(View.GONE);
            requestHotPeopleHallData(0);
        } else {
            HotPeopleHall_EmptyView.setVisibility(View.VISIBLE);
            ListEmpty_Tips_Text.setText(getResources().getString(R.string.network_no));
        }
    }

    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoading() {
            // Pages by cursor rather than page number: the last loaded row's recommendId is sent,
            // where the first request used 0.
            AttentionBean bean = (AttentionBean) adapter.getItem(adapter.getCount() - 1);
            requestHotPeopleHallData(bean.getRecommendId());
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onLoadFinish() {

        }
    };

    /**
     * 请求推荐列表的方法
     *
     * @param recommendId
     */
    private void requestHotPeopleHallData(int recommendId) {
        // Parameters go into request, user and info groups, and commit() is called before posting;
        // first and later loads share one callback.
        ZanDouJiRequestParams requestParams = new ZanDouJiRequestParams(context, "http://service.example/api/index.php");
        requestParams.addRequestParams("interfaceName", "recommendList");
        requestParams.addRequestParams("type", 1);
        requestParams.addUserParams("userId", BaseConstant.USER_ID);
        requestParams.addUserParams("sessionId", BaseConstant.SESSION_ID);
        requestParams.addInfoParams("recommendId", recommendId);
        requestParams.commit();
        mHttpConnect.post(requestParams, hotPeopleHallDataCallback);
    }

    private Callback.CommonCallback<ZanDouJiDataBean> hotPeopleHallDataCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean dataBean) {
            if (dataBean.getResult().isSuccess()) {
                HotPeopleHall_EmptyView.setVisibility(View.GONE);
                // The data field is parsed with fastjson into BookListBean; a null bean or user
                // list adds nothing but still runs the finishing steps below.
                BookListBean bookListBean = JSON.parseObject(dataBean.getData(), BookListBean.class);
                if (bookListBean != null && bookListBean.getUser() != null) {
                    ArrayList<AttentionBean> user = (ArrayList) bookListBean.getUser();
                    // An empty adapter takes the whole list at once; otherwise each user is
                    // appended one by one after the rows already shown.
                    if (adapter.getCount() < 1) {
                        adapter.addData(user);
                    } else {
                        for (AttentionBean attentionBean : user) {
                            adapter.addItem(attentionBean);
                        }
                    }
                }
            } else {
                //处理错误提示信息
                if (isFirstRequest) {
                    //为了区分列表滚动请求，listEmpty 的显示情况为第一次没有数据显示一种情况，滑动请求没有数据显示另一种情况
                    if (dataBean.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
                        HotPeopleHall_EmptyView.setVisibility(View.VISIBLE);
                        ListEmpty_Tips_Text.setText(getResources().getString(R.string.no_data));
                    } else {
                        ZandoJiToast.shows(context, dataBean.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                    }
                } else {
                    //第一次数据添加完成之后
                    HotPeopleHall_EmptyView.setVisibility(View.GONE);
                    // After the first load, DATA_EMPTY means there are no more users, so it is
                    // shown as a toast while the list stays visible.
                    if (dataBean.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
                        ZandoJiToast.shows(context, getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
                    } else {
                        ZandoJiToast.shows(context, dataBean.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                    }
                }
            }
            // Cleared after every result, success or not, so only the very first response can show
            // the empty view.
            isFirstRequest = false;
            // Redraws the rows, then ends the load state so that scrolling can trigger the next
            // page.
            adapter.notifyDataSetChanged();
            listView.lockRefresh();
            listView.loadFinish();
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            Log.i(TAG, "##### onError: 推荐网络请求出错啦！" + throwable);
            throwable.printStackTrace();
            listView.loadFinish();
            listView.refreshFinish();
            // A timeout is reported as a slow network; any other error is reported as no network.
            if (throwable != null && throwable instanceof java.net.SocketTimeoutException) {
                ZandoJiToast.shows(context, getString(R.string.network_slow), Toast.LENGTH_SHORT);
            } else {
                ZandoJiToast.shows(context, getString(R.string.network_no), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * 列表关注按钮的接收器，用于同步更新关注状态
     */
    public void registerUpStateReceiver() {
        // The null check means a receiver is registered only once until unRegisterUpStateReceiver
        // clears the field.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    if (intent.getAction().equals("upAttentionState")) {

                    }
                    // The filter only admits the "upAttentionState" action, and each broadcast's
                    // extras go to the adapter to update the matching row.
                    adapter.upItemState(bundle);
                }
            };
            context.registerReceiver(receiver, new IntentFilter("upAttentionState"));
        }

    }

    /**
     * 注销的方法
     */
    public void unRegisterUpStateReceiver() {
        // Clearing the field lets a later onAttach register a fresh receiver.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
