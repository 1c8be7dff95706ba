/*
 * Shows the fans list for the user id in the launching intent, loads it from the server page by
 * page, and opens a user's home page when a row is tapped. onCreate must run initUI first, because
 * it reads userId and builds the adapter that the title, the request and the click listener use.
 * initData asks for the first page with attention id 0, and onLoading asks for each later page
 * with the attention id of the last loaded row. fansCallback either fills the empty adapter or
 * appends to it, and uses isFirst to choose between the full-screen no-data view and a short
 * toast. A broadcast receiver is registered in onCreate and removed in onDestroy; it passes
 * attention-state updates to the adapter.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
 * 我的、他人的粉丝列表，点击进入User主页
 */

@ContentView(R.layout.activity_my_fans)
public class MyFansActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MyFansActivity";
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_myFansBack;
    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_myFansDescription;
    @ViewInject(R.id.lv_myFans_list)
    private PullAndSlideListView lv_myFans_list;
    @ViewInject(R.id.myFans_noData)
    private View myFans_noData;
    @ViewInject(R.id.tv_noData_desc)
    private TextView tv_noData_desc;
    /**
     * Set to the activity itself in onCreate before anything else runs. The adapter, toasts,
     * intents and receiver registration all use it.
     */
    private Context context;
    private FollowAndFansAdapter adapter;
    /**
     * Id of the user whose fans are listed, or 0 when the intent has no userId extra. It is
     * compared with BaseConstant.USER_ID to pick the own-account or other-account texts.
     */
    private int userId;
    /**
     * Kept so that registration happens only once and onDestroy can unregister the same instance;
     * null means no receiver is registered.
     */
    private BroadcastReceiver receiver;
    /**
     * True until the first reply or error arrives. It decides whether a failed request replaces
     * the list with the no-data view or only shows a toast.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        context = this;
        // initUI has to come first: showFansListing, initData and listItemListener all depend on
        // the userId and adapter it sets.
        initUI();
        showFansListing();
        initData();
        listItemListener();
        registerUpStateReceiver();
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
        unRegisterUpStateReceiver();
    }

    /**
     * 初始化相关组件
     */
    private void initUI() {
        userId = getIntent().getIntExtra("userId", 0);
        but_myFansBack.setOnClickListener(this);
        adapter = new FollowAndFansAdapter(context);
        lv_myFans_list.setAdapter(adapter);
        // Pull-down and load-more events from the list are handled by refreshListener.
        lv_myFans_list.setOnRefreshListener(refreshListener);
    }

    private void showFansListing() {
        // Both branches hide the description line; the only difference is the title text for own
        // fans versus another user's fans.
        if (userId == BaseConstant.USER_ID) {
            but_myFansBack.setText(getResources().getString(R.string.my_fans));
            tv_myFansDescription.setVisibility(View.GONE);
        } else {
            but_myFansBack.setText(getResources().getString(R.string.her_fans));
            tv_myFansDescription.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化必要数据，请求网络资源
     */
    private void initData() {
        if (NetworkUtils.isConnectInternet(context)) {
            // Attention id 0 requests the first page. The value 2 is the action type this screen
            // sends; the follow screen sends 1 to the same interface.
            getFansData(2, 0);
        } else {
            // When offline at start, no request is made and the list is replaced by the no-data
            // view showing the network message.
            lv_myFans_list.setVisibility(View.GONE);
            myFans_noData.setVisibility(View.VISIBLE);
            tv_noData_desc.setText(R.string.network_no);
        }
    }

    /**
     * 设置list条目的监听事件
     */
    private void listItemListener() {
        lv_myFans_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position：从1 开始
                AttentionBean attentionBean = (AttentionBean) adapter.getItem(position - 1);
                if (attentionBean != null) {
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    // Passes the tapped row's user id under the same "userId" key this activity
                    // reads, so the home page opens for that user.
                    intent.putExtra("userId", attentionBean.getUserId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TitleStyle_Back_But:
                finish();
                break;
            default:
                break;
        }
    }

    private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-down does not reload anything: the refresh state is released at once and the
            // loaded rows stay.
            lv_myFans_list.lockRefresh();
        }

        @Override
        public void onLoading() {
            // The last loaded row's attention id is the paging cursor. For example, if the last
            // row has attention id 57, the next request sends 57 in the field that is 0 for the
            // first page.
            AttentionBean attentionBean = (AttentionBean) adapter.getItem(adapter.getCount() - 1);
            getFansData(2, attentionBean.getAttentionId());
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onLoadFinish() {

        }
    };

    /**
     * 获取粉丝列表
     *
     * @param actType      动作类型
     * @param attentionId  关注ID（最后一条用户的关注ID，首次为0）
     */
    private void getFansData(int actType, int attentionId) {
        // Builds an attentionList request with the viewed user's id, the paging cursor and the
        // signed-in user's id. commit is called after every parameter is added and before the
        // request is posted.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context,
                "http://backend.example/api/index.php");
        params.addRequestParams("interfaceName", "attentionList");
        params.addRequestParams("actType", actType);
        params.addUserParams("userId", userId);           // 对方的ID
        params.addUserParams("attentionId", attentionId); // 最后一条用户的关注ID
        params.addUserParams("myUserId", BaseConstant.USER_ID);    // 我的ID

        params.commit();

        mHttpConnect.post(params, fansCallback);
    }

    private CommonCallback<ZanDouJiDataBean> fansCallback = new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                // The data payload is parsed as JSON into an AttentionListBean, whose user list
                // holds this page's rows.
                AttentionListBean attentionListBean = JSON.parseObject(result.getData(), AttentionListBean.class);
                List<AttentionBean> beanList = attentionListBean.getUser();
                // An empty adapter means this is the first page, so the rows replace the data.
                // Otherwise each row is appended after those already shown: 20 shown plus a page
                // of 20 gives 40.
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
                // On the first request, DATA_EMPTY means the user has no fans, so the list is
                // swapped for the no-data view with an own-account or other-user message. Any
                // other code only shows the server's description.
                if (isFirst) {
                    if (resultCode == ServerResponseState.DATA_EMPTY) {
                        lv_myFans_list.setVisibility(View.GONE);
                        myFans_noData.setVisibility(View.VISIBLE);
                        if (userId == BaseConstant.USER_ID) {
                            tv_noData_desc.setText(R.string.no_fans_my);
                        } else {
                            tv_noData_desc.setText(R.string.no_fans_her);
                        }
                    } else {
                        ZandoJiToast.shows(context, resultDescr, Toast.LENGTH_SHORT);
                    }
                } else {
                    // On a later page, DATA_EMPTY means every fan is already loaded, so only a
                    // toast is shown and the existing rows stay.
                    if (resultCode == ServerResponseState.DATA_EMPTY) {
                        ZandoJiToast.shows(context, getResources().getString(R.string.all_fans_data),
                                Toast.LENGTH_SHORT);
                    } else {
                        ZandoJiToast.shows(context, resultDescr, Toast.LENGTH_SHORT);
                    }
                }
            }
            // After any reply, the next one is no longer treated as the first page. The list's
            // refresh and load-more states are released so another pull can start.
            isFirst = false;
            lv_myFans_list.lockRefresh();
            adapter.notifyDataSetChanged();
            lv_myFans_list.loadFinish();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A failure on the first request leaves nothing to show, so the network message takes
            // over the screen. Later failures keep the loaded rows and show a toast instead.
            if (isFirst) {
                lv_myFans_list.setVisibility(View.GONE);
                myFans_noData.setVisibility(View.VISIBLE);
                tv_noData_desc.setText(R.string.network_no);
            } else {
                ZandoJiToast.shows(context, getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
            }
            isFirst = false;
            lv_myFans_list.lockRefresh();
            lv_myFans_list.loadFinish();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * 注册更新粉丝状态的receiver，刷新关注状态
     */
    public void registerUpStateReceiver() {
        // The null check stops a second call from registering another receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    // Broadcasts with no extras or a different action are ignored. Otherwise the
                    // extras go to the adapter, which updates the follow state of the matching
                    // row.
                    if (bundle == null || !"upAttentionState".equals(intent.getAction())) {
                        return;
                    }
                    adapter.upItemState(bundle);
                }
            };
            IntentFilter filter = new IntentFilter("upAttentionState");
            // From Android 13, a receiver registered on a context must declare whether it is
            // exported. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * 注销监听
     */
    public void unRegisterUpStateReceiver() {
        if (receiver != null) {
            // Clearing the field after unregistering turns a repeated call into a no-op. Android
            // throws an exception if the same receiver is unregistered twice.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }


}
