/*
 * Shows the list of users followed by the user id in the launching intent, loads it from the
 * server page by page, and opens a user's home page when a row is tapped. On the signed-in user's
 * own list it also shows a button that opens the add-follow screen. onCreate runs initUI first to
 * read userId and build the adapter. initData asks for the first page with attention id 0, and
 * onLoading asks for each later page with the last row's attention id. followCallback fills or
 * appends to the adapter, and uses isFirst, isBroadcast and the adapter size to choose between the
 * no-data view and a toast. A receiver registered in onCreate and removed in onDestroy clears the
 * list and reloads it from the first page when asked to.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.AttentionBean;
import com.pelnotra.icodestar.zandouji.bean.AttentionListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.my.adapter.FollowAndFansAdapter;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的、他人的关注列表
 */
@ContentView(R.layout.activity_my_follow)
public class MyFollowActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MyFollowActivity";
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button TitleStyle_Back_But;
    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_titleStyleDescription;
    @ViewInject(R.id.iv_addMyFollow)
    private ImageView iv_addMyFollow;
    @ViewInject(R.id.lv_myFollow_list)
    private PullAndSlideListView lv_myFollow_list;
    @ViewInject(R.id.myFollow_noData)
    private View myFollow_noData;
    @ViewInject(R.id.tv_noData_desc)
    private TextView tv_noData_desc;
    /**
     * Set to the activity itself in onCreate before initUI. The adapter, toasts, intents and
     * receiver registration all use it.
     */
    private Context context;
    private FollowAndFansAdapter adapter;
    /**
     * Id of the user whose follows are listed, or 0 when the intent has no userId extra. Matching
     * BaseConstant.USER_ID switches on the own-account title, add button and empty texts.
     */
    private int userId;
    /**
     * Rows of the latest successful page. Each success overwrites it, and it is only read inside
     * followCallback.
     */
    private List<AttentionBean> beanList;
    /**
     * True until the first reply or error. On a failed reply it decides between the no-data view
     * and a toast.
     */
    private boolean isFirst = true;
    /**
     * Set by the list receiver before it reloads. While it is true, a failed reply with DATA_EMPTY
     * shows the no-data view and other failure codes are not reported at all. It is cleared after
     * every reply or error.
     */
    private boolean isBroadcast = false;
    /**
     * Kept so that registration happens only once and onDestroy can unregister the same instance;
     * null means no receiver is registered.
     */
    private BroadcastReceiver listReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        context = this;
        // initUI must come first, because showFollowListing, initData and the receiver's reload
        // all depend on the userId and adapter it sets.
        initUI();
        showFollowListing();
        initData();
        registerListReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not stay registered after
        // the activity is destroyed.
        unRegisterListReceiver();
    }

    /**
     * 初始化相关组件
     */
    private void initUI() {
        userId = getIntent().getIntExtra("userId", 0);
        TitleStyle_Back_But.setOnClickListener(this);
        iv_addMyFollow.setOnClickListener(this);
        // 如果查看此信息与自己是同一个帐号，可添加关注数据
        if (userId == BaseConstant.USER_ID) {
            iv_addMyFollow.setVisibility(View.VISIBLE);
        } else {
            iv_addMyFollow.setVisibility(View.GONE);
        }
        // The adapter is created before the click listener and refreshListener, which both read
        // from it.
        adapter = new FollowAndFansAdapter(context);
        lv_myFollow_list.setAdapter(adapter);
        lv_myFollow_list.setOnRefreshListener(refreshListener);
        lv_myFollow_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position：从1 开始
                AttentionBean attentionBean = (AttentionBean) adapter.getItem(position - 1);
                if (attentionBean != null) {
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    intent.putExtra("userId", attentionBean.getUserId());
                    startActivity(intent);
                }
            }
        });
    }

    private void showFollowListing() {
        // Both branches hide the description line; the only difference is the title text for own
        // follows versus another user's follows.
        if (userId == BaseConstant.USER_ID) {
            TitleStyle_Back_But.setText(getResources().getString(R.string.my_attention));
            tv_titleStyleDescription.setVisibility(View.GONE);
        } else {
            TitleStyle_Back_But.setText(getResources().getString(R.string.her_follow));
            tv_titleStyleDescription.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化必要数据，请求网络资源
     */
    private void initData() {
        if (NetworkUtils.isConnectInternet(context)) {
            // Attention id 0 requests the first page. The value 1 is the action type this screen
            // sends; the fans screen sends 2 to the same interface.
            getFollowData(1, 0);
        } else {
            // When offline at start, no request is made and the no-data view shows the network
            // message in place of the list.
            myFollow_noData.setVisibility(View.VISIBLE);
            tv_noData_desc.setText(R.string.network_no);
            lv_myFollow_list.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TitleStyle_Back_But:
                finish();
                break;
            case R.id.iv_addMyFollow:
                // This can only be reached on the own-account list, because initUI hides the add
                // button for other users.
                goToAddFollowUI();
                break;
            default:
                break;
        }
    }

    private void goToAddFollowUI() {
        Intent intent = new Intent(context, AddFollowActivity.class);
        startActivity(intent);
    }

    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoading() {
            // The last loaded row's attention id is the paging cursor. For example, if the last
            // row has attention id 57, the next request sends 57 where the first page sent 0.
            AttentionBean attentionBean = (AttentionBean) adapter.getItem(adapter.getCount() - 1);
            getFollowData(1, attentionBean.getAttentionId());
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onLoadFinish() {

        }
    };

    /**
     * 获取关注列表
     *
     * @param actType      动作类型
     * @param attentionId  关注ID（最后一条用户的关注ID，首次为0）
     */
    private void getFollowData(int actType, int attentionId) {
        // Builds an attentionList request with the viewed user's id, the paging cursor and the
        // signed-in user's id. commit is called after every parameter is added and before the
        // request is posted to followCallback.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context,
                "http://backend.example/api/index.php");
        params.addRequestParams("interfaceName", "attentionList");
        params.addRequestParams("actType", actType);
        params.addUserParams("userId", userId);           // 对方的ID
        params.addUserParams("attentionId", attentionId); // 最后一条用户的关注ID
        params.addUserParams("myUserId", BaseConstant.USER_ID);    // 我的ID

        params.commit();

        mHttpConnect.post(params, followCallback);
    }

    private CommonCallback<ZanDouJiDataBean> followCallback = new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                // Every successful reply makes the list visible and hides the no-data view, so a
                // screen that showed the empty view earlier shows rows again once a reload returns
                // them.
                lv_myFollow_list.setVisibility(View.VISIBLE);
                myFollow_noData.setVisibility(View.GONE);
                AttentionListBean attentionListBean = JSON.parseObject(result.getData(), AttentionListBean.class);
                beanList = attentionListBean.getUser();
                // An empty adapter means this is the first page, including a reload after the
                // receiver cleared the adapter, so the rows replace the data. Otherwise they are
                // appended one by one after the rows already shown.
                if (adapter.getCount() < 1) {
                    adapter.setData(beanList);
                } else {
                    for (AttentionBean attentionBean : beanList) {
                        adapter.addItem(attentionBean);
                    }
                }
            } else {
                int resultCode = result.getResult().getResultCode();
                String resultDescr = result.getResult().getResultDescr();
                // For a broadcast reload, only DATA_EMPTY changes the screen: the list is swapped
                // for the own-account or other-user empty message. No toast is shown for other
                // codes.
                if (isBroadcast) {
                    if (resultCode == ServerResponseState.DATA_EMPTY) {
                        lv_myFollow_list.setVisibility(View.GONE);
                        myFollow_noData.setVisibility(View.VISIBLE);
                        if (userId == BaseConstant.USER_ID) {
                            tv_noData_desc.setText(R.string.no_attention);
                        } else {
                            tv_noData_desc.setText(R.string.no_attention_her);
                        }
                    }
                } else {
                    if (isFirst) { // 首次加载，显示缺省页
                        if (resultCode == ServerResponseState.DATA_EMPTY) {
                            lv_myFollow_list.setVisibility(View.GONE);
                            myFollow_noData.setVisibility(View.VISIBLE);
                            if (userId == BaseConstant.USER_ID) {
                                tv_noData_desc.setText(R.string.no_attention);
                            } else {
                                tv_noData_desc.setText(R.string.no_attention_her);
                            }
                        } else {
                            ZandoJiToast.shows(context, resultDescr, Toast.LENGTH_SHORT);
                        }
                    } else {
                        // On a later page, DATA_EMPTY means everything is already loaded, so a
                        // toast reusing the all_fans_data text is shown and the rows stay.
                        if (resultCode == ServerResponseState.DATA_EMPTY) {
                            ZandoJiToast.shows(context,
                                    getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
                        } else {
                            ZandoJiToast.shows(context, resultDescr, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
            // Both flags are reset after any reply, so the next response is treated as an ordinary
            // later page. The list's refresh and load-more states are released.
            isFirst = false;
            isBroadcast = false;
            adapter.notifyDataSetChanged();
            lv_myFollow_list.lockRefresh();
            lv_myFollow_list.loadFinish();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.e(TAG, "attentionList request failed", ex);
            // Unlike the fans screen, this choice depends on whether any rows are loaded. A failed
            // broadcast reload, which runs after the adapter is cleared, therefore also shows the
            // full-screen network message.
            if (adapter.getCount() < 1) {
                lv_myFollow_list.setVisibility(View.GONE);
                myFollow_noData.setVisibility(View.VISIBLE);
                tv_noData_desc.setText(R.string.network_no);
            } else {
                ZandoJiToast.shows(context, getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
            }
            isFirst = false;
            isBroadcast = false;
            lv_myFollow_list.lockRefresh();
            lv_myFollow_list.loadFinish();
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };

    /**
     * 注册刷新关注列表的receiver
     */
    public void registerListReceiver() {
        // The null check stops a second call from registering another receiver.
        if (listReceiver == null) {
            listReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The reload runs only when the "refreshMyFollowData" extra holds that same
                    // string. isBroadcast is set from the intent first, defaulting to true, even
                    // when no reload follows.
                    String str = intent.getStringExtra("refreshMyFollowData");
                    isBroadcast = intent.getBooleanExtra("isBroadcast", true);
                    Log.i(TAG, "##### onReceive:  ===================" + isBroadcast);
                    if ("refreshMyFollowData".equals(str)) {
                        // Clearing the adapter first makes the reply to the page-0 request take
                        // the setData path. Notifying straight away shows the empty list until
                        // that reply arrives.
                        adapter.clear();
                        getFollowData(1, 0);
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            IntentFilter filter = new IntentFilter("refreshMyFollow");
            // Listens only for the "refreshMyFollow" action. From Android 13 the receiver must
            // declare whether it is exported, and RECEIVER_NOT_EXPORTED keeps broadcasts from
            // other apps from reaching it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(listReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(listReceiver, filter);
            }
        }
    }

    /**
     * 注销监听
     */
    public void unRegisterListReceiver() {
        if (listReceiver != null) {
            // Clearing the field after unregistering turns a repeated call into a no-op. Android
            // throws an exception if the same receiver is unregistered twice.
            context.unregisterReceiver(listReceiver);
            listReceiver = null;
        }
    }


}
