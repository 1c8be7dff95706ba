/*
 * Shows the subscriptions of the user identified by BaseConstant.USER_ID in a pull-and-slide list,
 * pages them from the server, and opens the detail screen of a tapped entry. onCreate sets up the
 * UI. If the device is online it then makes the first request with numId 0, and it registers a
 * receiver for the "upSubscriberState" action. Every request is built in requestData and answered
 * in subscribeCallback, which appends items to the adapter and chooses between the list, the empty
 * view and a toast. That choice depends on two flags, isFistRequest and isUpDataSubscriberList,
 * and both are cleared after every successful response. The receiver is unregistered in onDestroy.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.BookListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.SubscribeBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity.ComicsDetailActivity;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity.SpecialColumnActivity;
import com.pelnotra.icodestar.zandouji.logic.my.adapter.SubscriptionAdapter;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.ZandoJiToast;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的订阅
 *
 */
@ContentView(R.layout.activity_subscription)
public class MySubscriptionActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "MySubscriptionActivity";

    /**
     * Stays true until the first onSuccess finishes. While it is true, a DATA_EMPTY reply swaps
     * the list for the empty view instead of showing a toast.
     */
    private boolean isFistRequest = true;
    /**
     * Set by the receiver from the broadcast's extra and cleared at the end of every onSuccess. It
     * therefore marks only the reload that a broadcast started.
     */
    private boolean isUpDataSubscriberList;
    private Context context;
    private BroadcastReceiver receiver;
    private SubscriptionAdapter adapter;
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_titleStyleBackMySubscription;
    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_titleStyleDescriptionMySubscription;
    @ViewInject(R.id.MySubscription_List)
    private PullAndSlideListView listView;
    @ViewInject(R.id.ListEmpty_Loading_Layout)
    private View emptyLoading;
    @ViewInject(R.id.ListEmpty_Refresh_Layout)
    private View emptyRefresh;
    @ViewInject(R.id.My_Subscription_EmptyView)
    private View My_Subscription_EmptyView;
    @ViewInject(R.id.ListEmpty_Tips_Text)
    private TextView ListEmpty_Tips_Text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        context = this;
        initUI();
        initData();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    /**
     * 初始化UI视图
     */
    private void initUI() {
        // The back button also carries the screen title, so the separate description text is
        // hidden.
        but_titleStyleBackMySubscription.setText(getResources().getString(R.string.my_subscription));
        but_titleStyleBackMySubscription.setOnClickListener(this);
        tv_titleStyleDescriptionMySubscription.setVisibility(View.GONE);

        adapter = new SubscriptionAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted down by one to index the adapter, so position 1
                // maps to adapter item 0.
                SubscribeBean subscribe = adapter.getItem(position-1);
                int typeId = subscribe.getTypeId();
                // Only typeId 1 opens SpecialColumnActivity. Any other value opens
                // ComicsDetailActivity. Both receive the entry's findId under the "findId" key.
                if (1==typeId){
                    Log.i(TAG, "##### onItemClick:  ===== 跳转到网红=="+typeId);
                    Intent intent = new Intent(context, SpecialColumnActivity.class);
                    intent.putExtra("findId",subscribe.getFindId());
                    startActivity(intent);
                }else{
                    Log.i(TAG, "##### onItemClick:  ======跳转到漫画 =="+typeId);
                    Intent intent = new Intent(context, ComicsDetailActivity.class);
                    intent.putExtra("findId",subscribe.getFindId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Without a connection no request is sent. The list is hidden and the empty view shows the
     * network_no text.
     */
    private void initData() {
        if (NewrokUtils.isConnected(context)) {
            listView.setVisibility(View.VISIBLE);
            My_Subscription_EmptyView.setVisibility(View.GONE);
            // numId 0 requests the first page. Later pages pass the numId of the last loaded item.
            requestData(0);
        } else {
            listView.setVisibility(View.GONE);
            My_Subscription_EmptyView.setVisibility(View.VISIBLE);
            ListEmpty_Tips_Text.setText(getResources().getString(R.string.network_no));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TitleStyle_Back_But:      //返回按钮
                finish();
                break;
        }
    }

    /**
     * A pull-down refresh does not reload anything: onRefresh locks refresh and ends it at once.
     * Loading more requests the page that follows the adapter's last item.
     */
    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            listView.lockRefresh();
            listView.refreshFinish();
        }

        @Override
        public void onLoading() {
            // Pages by the numId of the last adapter item. For example, if the last item has numId
            // 57, the next request sends numId 57.
            SubscribeBean lastItem = adapter.getItem(adapter.getCount() - 1);
            requestData(lastItem.getNumId());
            // loadFinish is called right after the post is queued, before any reply. The callback
            // calls it again when the request ends.
            listView.loadFinish();
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onLoadFinish() {

        }
    };

    /**
     * Builds the mySubscribeList request and posts it with subscribeCallback, so first loads,
     * paging and broadcast reloads all share one response handler.
     */
    private void requestData(int numId) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context, "http://api.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "mySubscribeList");
        // The user id and session are read from static fields in BaseConstant each time a request
        // is built.
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.addInfoParams("numId", numId);
        // The parameters are committed only after all of them have been added, and the params
        // object is posted after that.
        params.commit();
        mHttpConnect.post(params, subscribeCallback);
    }

    /**
     * Handles every reply of this screen. A success appends items. A failure is handled by
     * isUpDataSubscriberList first, then isFistRequest. The shared tail then resets both flags and
     * refreshes the list.
     */
    private CommonCallback<ZanDouJiDataBean> subscribeCallback = new CommonCallback<ZanDouJiDataBean>() {

        @Override
        public void onSuccess(ZanDouJiDataBean result) {

            Log.i(TAG, "######========请求结果==" + result.getResult().getResultCode());

            if (result.getResult().isSuccess()) {   //请求成功
                listView.setVisibility(View.VISIBLE);
                My_Subscription_EmptyView.setVisibility(View.GONE);

                // The data string is parsed with fastjson into BookListBean. A null result or a
                // null subscribe list adds nothing but still reaches the shared tail below.
                BookListBean subscribeListBean = JSON.parseObject(result.getData(), BookListBean.class);
                if (subscribeListBean != null && subscribeListBean.getSubscribe() != null) {
                    ArrayList<SubscribeBean> subscribeList = (ArrayList<SubscribeBean>) subscribeListBean.getSubscribe();
                    if (adapter.getCount() < 0) {
                        adapter.addData(subscribeList);
                    } else {
                        // Items are appended one by one, so pages loaded through onLoading
                        // accumulate after the earlier ones.
                        for (SubscribeBean s : subscribeList) {
                            adapter.addItem(s);
                        }
                    }
                }
            } else { //请求失败
                int resultCode = result.getResult().getResultCode();
                String resultDescr = result.getResult().getResultDescr();
                //这是订阅点击事件通知的刷新List
                if (isUpDataSubscriberList) {
                    if (resultCode == ServerResponseState.DATA_EMPTY) {
                        listView.setVisibility(View.GONE);
                        My_Subscription_EmptyView.setVisibility(View.VISIBLE);
                        ListEmpty_Tips_Text.setText(getResources().getString(R.string.no_subscribe));
                    } else {
                        ZandoJiToast.shows(context, resultDescr, Toast.LENGTH_SHORT);
                    }

                } else {
                    //首次打开页面出错，将空布局视图显示
                    if (isFistRequest) {
                        if (resultCode == ServerResponseState.DATA_EMPTY) {
                            listView.setVisibility(View.GONE);
                            My_Subscription_EmptyView.setVisibility(View.VISIBLE);
                            ListEmpty_Tips_Text.setText(getResources().getString(R.string.no_subscribe));
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            My_Subscription_EmptyView.setVisibility(View.GONE);
                            ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                        }
                    } else {
                        // On later requests the list stays visible. DATA_EMPTY shows the
                        // all_fans_data toast, and any other code shows the server's description.
                        listView.setVisibility(View.VISIBLE);
                        My_Subscription_EmptyView.setVisibility(View.GONE);
                        if (resultCode == ServerResponseState.DATA_EMPTY) {
                            ZandoJiToast.shows(context, getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
                        } else {
                            ZandoJiToast.shows(context, resultDescr, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
            // Runs after both success and failure replies, so later failures fall into the paging
            // branch. It also ends loading, locks refresh and redraws the adapter.
            isFistRequest = false;
            isUpDataSubscriberList = false;
            listView.loadFinish();
            listView.lockRefresh();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A timeout only ends the load and refresh states and shows network_slow while the
            // list reports a request in progress. Otherwise nothing happens.
            if (ex != null && ex instanceof SocketTimeoutException) {
                if (listView != null && listView.isRequesting()) {
                    listView.loadFinish();
                    listView.refreshFinish();
                    // This toast comes from the app's own widget package, not from the fanaolibs
                    // class imported above.
                    com.pelnotra.icodestar.zandouji.widget.ZandoJiToast.shows(context, getString(R.string.network_slow), Toast.LENGTH_SHORT);
                }
            } else {
                // For any other error, an empty adapter is replaced by the empty view with
                // network_no. If items are already shown, they stay and a toast appears instead.
                listView.refreshFinish();
                if (adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    My_Subscription_EmptyView.setVisibility(View.VISIBLE);
                    ListEmpty_Tips_Text.setText(getResources().getString(R.string.network_no));
                } else {
                    ZandoJiToast.shows(context, getString(R.string.network_no), Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {
            // Runs after the request ends in any of the callbacks above, so the list's loading
            // state is cleared.
            listView.loadFinish();
        }
    };

    /**
     * 注册广播
     */
    public void registerReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        // unRegisterReceiver sets the field back to null.
        if (null == receiver) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // An intent without the extra counts as true, so any "upSubscriberState"
                    // broadcast is treated as a subscription change by default.
                    isUpDataSubscriberList = intent.getBooleanExtra("upDataSubscriberList", true);
                    if (intent.getAction().equals("upSubscriberState")) {
                        // The adapter is cleared before requesting numId 0, so the reply rebuilds
                        // the list from the first page instead of appending to it.
                        adapter.clear();
                        requestData(0);
                        adapter.notifyDataSetChanged();

                    }
                    Log.i(TAG, "##### onReceive:  =====我的订阅，接受下级界面订阅了漫画发送过来的广播！！！！！！！！！！");
                }
            };
            context.registerReceiver(receiver, new IntentFilter("upSubscriberState"));
        }
    }

    /**
     * 反注册广播
     */
    public void unRegisterReceiver() {
        // Setting the field to null lets registerReceiver create and register a new receiver
        // later.
        context.unregisterReceiver(receiver);
        receiver = null;
    }
}
