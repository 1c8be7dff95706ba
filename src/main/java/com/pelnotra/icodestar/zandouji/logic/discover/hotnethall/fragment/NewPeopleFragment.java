/*
 * Lists users from the recommendList service with type 3, page by page, using the same layout and
 * adapter as the type 2 list. Attaching stores the context and registers a receiver for
 * "upAttentionState" broadcasts, whose extras update adapter items; detaching unregisters it.
 * After the activity is created, the list is set up and, if connected, the first page is requested
 * with recommendId 0. Loading more sends the last item's recommendId. One callback appends each
 * page, reports empty or failed replies and closes the loading state.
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

/**
 * Description :最新公开人物
 */
@ContentView(R.layout.fragment_hotpeoplehall_common)
public class NewPeopleFragment extends BaseFragment {

    private static final String TAG = "NewPeopleFragment";

    @ViewInject(R.id.HotPeopleHall_EmptyView)
    private View HotPeopleHall_EmptyView;
    @ViewInject(R.id.HotPeopleHall_List)
    private PullAndSlideListView listView;
    @ViewInject(R.id.ListEmpty_Loading_Layout)
    private View emptyLoading;
    @ViewInject(R.id.ListEmpty_Refresh_Layout)
    private View emptyRefresh;
    @ViewInject(R.id.ListEmpty_Tips_Text)
    private TextView ListEmpty_Tips_Text;

    private Context context;
    private HotPeopleHallCommonAdapter adapter;
    /**
     * True until the first success callback runs. It chooses between the empty-view tip (first
     * reply) and a toast (later replies) when the server reports a failure.
     */
    private boolean isFirstRequst = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter and listeners must exist before the first request, because its callback adds
        // rows to the adapter.
        initUI();

        initData();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, toasts and receiver registration, so it is set before
        // registerUpStateReceiver runs.
        this.context = context;

        registerUpStateReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Undoes the onAttach registration so the receiver lives only while the fragment is
        // attached.
        unRegisterUpStateReceiver();
    }

    private void initUI() {
        adapter = new HotPeopleHallCommonAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one against the adapter, so list position 1 maps to
                // adapter item 0.
                AttentionBean bean = (AttentionBean) adapter.getItem(position - 1);
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userId", bean.getUserId());
                startActivity(intent);
            }
        });
    }


    private void initData() {
        boolean isConnected = NewrokUtils.isConnected(context);
        if (isConnected) {
            HotPeopleHall_EmptyView.setVisibility(View.GONE);
            // A recommendId of 0 requests the first page.
            requestHotPeopleHallData(0);

        } else {
            HotPeopleHall_EmptyView.setVisibility(View.VISIBLE);
            ListEmpty_Tips_Text.setText(getResources().getString(R.string.network_no));
        }
    }

    /**
     * Sends one page request; type 3 selects this list. commit runs after every parameter is added
     * and before the post.
     */
    private void requestHotPeopleHallData(int recommendId) {
        // list: 最新公开人物
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context,
                "http://service.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "recommendList");
        params.addRequestParams("type", 3);
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.addInfoParams("recommendId", recommendId);
        params.commit();

        mHttpConnect.post(params, hotPeopleHallDataCallback);
    }

    //最新公开人物  刷新 、加载 监听
    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {

        // Only onLoading among these callbacks sends a request.
        @Override
        public void onRefresh() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onLoading() {
            //加载 时的监听
            AttentionBean bean = (AttentionBean) adapter.getItem(adapter.getCount() - 1);
            // Paging continues from the last adapter item's recommendId; with 10 rows loaded, row
            // 9's id is sent.
            requestHotPeopleHallData(bean.getRecommendId());

        }

        @Override
        public void onLoadFinish() {
        }
    };

    //最新公开人物 网络请求及回调
    private Callback.CommonCallback<ZanDouJiDataBean> hotPeopleHallDataCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {

            if (result.getResult().isSuccess()) {
                HotPeopleHall_EmptyView.setVisibility(View.GONE);
                // The data string is parsed into a BookListBean, and rows are added only when it
                // and its user list are non-null.
                BookListBean bookList = JSON.parseObject(result.getData(), BookListBean.class);
                if (bookList != null && bookList.getUser() != null) {
                    ArrayList<AttentionBean> beanList = (ArrayList<AttentionBean>) bookList.getUser();

                    // The first page fills an empty adapter in one addData call. Later pages are
                    // appended item by item after the existing rows.
                    if (adapter.getCount() < 1) {
                        adapter.addData(beanList);

                    } else {
                        for (AttentionBean bean : beanList) {
                            adapter.addItem(bean);
                        }
                    }
                }
            } else {
                // On the first reply, DATA_EMPTY shows the no-data tip in the empty view, and
                // other failure codes toast the server message.
                if (isFirstRequst) {
                    if (result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
                        HotPeopleHall_EmptyView.setVisibility(View.VISIBLE);
                        ListEmpty_Tips_Text.setText(getResources().getString(R.string.no_data));
                    } else {
                        ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                    }
                } else {
                    // On later replies the empty view stays hidden. DATA_EMPTY becomes an
                    // end-of-list toast, and other failures toast the server message.
                    HotPeopleHall_EmptyView.setVisibility(View.GONE);
                    if (result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
                        ZandoJiToast.shows(context, getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
                    } else {
                        ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                    }
                }
            }

            // Cleared after any success callback, so later failures never show the empty view.
            isFirstRequst = false;

            // lockRefresh, notifyDataSetChanged and loadFinish run after every reply, including
            // failures, so loading does not stay open.
            listView.lockRefresh();

            adapter.notifyDataSetChanged();

            listView.loadFinish();

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.i(TAG, "##### onError: 新人来了网络请求出错！" + ex);
            ex.printStackTrace();

            // Load and refresh states are closed on every error before the cause is checked.
            listView.loadFinish();
            listView.refreshFinish();
            // A timeout toasts the slow-network message, and any other error toasts the no-network
            // message. Neither changes the empty view.
            if (ex != null && (ex instanceof SocketTimeoutException)) {
                ZandoJiToast.shows(context, getString(R.string.network_slow), Toast.LENGTH_SHORT);
            } else {
                ZandoJiToast.shows(context, getString(R.string.network_no), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };


    /**     广播接收者（ 用来接收关注状态变化 ）     **/

    private BroadcastReceiver receiver;

    public void registerUpStateReceiver() {

        // The null check prevents registering a second receiver on repeated calls. Only
        // "upAttentionState" broadcasts pass the filter.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // The extras of each delivered intent are handed unchanged to the adapter's
                    // upItemState.
                    Bundle data = intent.getExtras();

                    if (intent.getAction().equals("upAttentionState")) {
                    }
                    // 适配器---局部刷新状态

                    adapter.upItemState(data);
                }
            };

            context.registerReceiver(receiver, new IntentFilter("upAttentionState"));
        }
    }

    public void unRegisterUpStateReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Resetting to null lets the next onAttach register a new receiver.
            receiver = null;
        }
    }

}
