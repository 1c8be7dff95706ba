/*
 * Lists the user's own jiyu posts and starts or stops listening through a bound JiYuListenService.
 * onCreate sets up the list, requests the first page if a network is available, and binds the
 * service, whose binder arrives later through serviceConnection. Between onResume and onPause the
 * screen takes EventBus strings that start or stop listening, and getJiYuTask delivers page
 * results. A JiYuAdapter broadcast, registered on the first onResume and kept until onDestroy,
 * hands its extras to the adapter. Paging uses lastInfoId as a cursor and the refresh flag to
 * choose between replacing and appending rows.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.adapter.JiYuAdapter;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.pelnotra.icodestar.zandouji.zdjsdk.asynctask.NetworkAsyncTask;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.ContentBeanListDataTranslate;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_myjiyu)
public class MyJiYuActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "MyJiYuActivity";

    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_titleStyleBackMyJiYu;

    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_titleStyleDescriptionMyJiYu;

    @ViewInject(R.id.MyJiYu_List)
    private PullAndSlideListView listView;

    @ViewInject(R.id.ListEmpty_Tips_Text)
    private TextView ListEmpty_Tips_Text;

    @ViewInject(R.id.ListEmpty_Loading_Layout)
    private View emptyLoading;

    @ViewInject(R.id.ListEmpty_Refresh_Layout)
    private View emptyRefresh;

    @ViewInject(R.id.My_JiYu_EmptyView)
    private View My_JiYu_EmptyView;

    private JiYuAdapter adapter = null;

    /**
     * Paging cursor: the id of the last row received, sent as infoId; 0 asks for the start of the
     * list.
     */
    private int lastInfoId = 0;
    /**
     * When true, the next non-empty page replaces the adapter's rows instead of appending; it
     * starts true so the first load replaces.
     */
    private boolean refresh = true;

    /**
     * Null until onServiceConnected and again after a disconnect; every use checks it first.
     */
    private JiYuListenService.ServiceBinder jiYuListenService = null;

    /**
     * Created once in registerReceiver and kept afterwards, so repeated onResume calls do not
     * register a second receiver.
     */
    private BroadcastReceiver updateDataReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);

        initUI();
        initData();
        bindJiYuListenService();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // EventBus registration here is undone in onPause, and getJiYuTask.come is paired with
        // leave there.
        EventBus.getDefault().register(this);
        registerReceiver();
        getJiYuTask.come(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        EventBus.getDefault().unregister(this);
        getJiYuTask.leave(this);
        // Leaving the screen also cancels any running request and stops listening if the service
        // is bound.
        getJiYuTask.cancelDoInBackground();
        if (jiYuListenService != null) {
            jiYuListenService.onJiYuListenStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding matches the bind in onCreate; the receiver from onResume is removed here
        // rather than in onPause.
        unbindService(serviceConnection);
        unRegisterReceiver();
        super.onDestroy();
    }

    private void initUI() {
        but_titleStyleBackMyJiYu.setOnClickListener(this);
        but_titleStyleBackMyJiYu.setText("我的叽言叽语");
        tv_titleStyleDescriptionMyJiYu.setVisibility(View.GONE);

        My_JiYu_EmptyView.setVisibility(View.GONE);
        ListEmpty_Tips_Text.setText(getResources().getString(R.string.no_contribute));
        emptyRefresh.setVisibility(View.GONE);
        // The empty view starts hidden with its loading layout shown, and the first result decides
        // what it shows next.
        emptyLoading.setVisibility(View.VISIBLE);

        adapter = new JiYuAdapter(this, true);
        adapter.isMyJiYu(true);

        listView.setAdapter(adapter);
        listView.setOnRefreshListener(onRefreshListener);
        listView.lockRefresh();
        listView.setEmptyView(My_JiYu_EmptyView);
    }

    private void initData() {
        // Without a network the empty view shows its refresh layout and the no-network text, and
        // no request is made.
        if (NetworkUtils.isConnectInternet(this)) {
            getJiYu();
        } else {
            My_JiYu_EmptyView.setVisibility(View.VISIBLE);
            emptyRefresh.setVisibility(View.VISIBLE);
            emptyLoading.setVisibility(View.GONE);
            ListEmpty_Tips_Text.setText(getResources().getString(R.string.Warning_No_Network));
        }
    }

    PullAndSlideListView.OnRefreshListener onRefreshListener = new PullAndSlideListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Pull-to-refresh resets the cursor to 0 and marks the next result as a replacement.
            refresh = true;
            lastInfoId = 0;
            getJiYuTask.execute();
        }

        @Override
        public void onFinish() {
            // Once the list reports the refresh or load as over, the flag returns to append mode.
            refresh = false;
        }

        @Override
        public void onLoading() {
            // Loading more keeps lastInfoId, so the request continues after the last row already
            // shown.
            refresh = false;
            getJiYuTask.execute();
        }

        @Override
        public void onLoadFinish() {
            refresh = false;
        }
    };

    private void bindJiYuListenService() {
        bindService(new Intent(this, JiYuListenService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * EventBus calls this for String events on the main thread, and only between the register in
     * onResume and the unregister in onPause.
     */
    public void onEventMainThread(String updateUI) {
        // Both events are ignored while the binder is null. Start passes the list's window token
        // and 50, 50 to the service.
        if (updateUI.equals("listen_jiyu")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStart(listView.getWindowToken(), 50, 50);
            }
        } else if (updateUI.equals("listen_jiyu_over")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStop();
            }
        }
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

    // 获取叽言叽语数据
    public void getJiYu() {
        // Leaves refresh untouched, so the first call relies on refresh starting true to replace
        // rather than append.
        lastInfoId = 0;
        getJiYuTask.execute();
    }

    private NetworkAsyncTask<List<ContentBean>> getJiYuTask = new NetworkAsyncTask<List<ContentBean>>() {

        @Override
        public List<ContentBean> postInBackground(Object... params) {

            // updateWay is always 0 here; paging is carried only by infoId, read from lastInfoId
            // when the request is built.
            ServerRequest serverRequest = new ServerRequest("myJyjyList");
            serverRequest.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
            serverRequest.getDataRequest().getUser().setSessionId(BaseConstant.SESSION_ID);
            serverRequest.getDataRequest().getUser().setMyUserId(BaseConstant.USER_ID);
            serverRequest.getDataRequest().getRequestParams().setImei(BaseConstant.IMEI);
            serverRequest.getDataRequest().getRequestParams().setDeviceId(BaseConstant.DEVICE_ID);
            serverRequest.getDataRequest().getRequestParams().setUpdateWay(0);
            serverRequest.getDataRequest().getRequestParams().setContType(1);

            serverRequest.getDataRequest().getInfo().setInfoId(lastInfoId);

            return (List<ContentBean>) ZanDouJiSDK.getInstance().post(serverRequest, new ContentBeanListDataTranslate());
        }

        @Override
        public boolean onSuccess(List<ContentBean> contentBeenList) {

            if (contentBeenList != null && contentBeenList.size() > 0) {
                // The last row's id becomes the next cursor: a page ending with id 88 makes the
                // next load send infoId 88.
                lastInfoId = contentBeenList.get(contentBeenList.size() - 1).getId();

                // Replace when refreshing or when nothing is shown yet; otherwise append.
                if (adapter.getCount() == 0 || refresh) {
                    adapter.setList(contentBeenList);
                } else {
                    adapter.addList(contentBeenList);
                }
            } else {
                // A null or empty page shows a toast only during load-more; an empty refresh stays
                // silent.
                if (!refresh) {
                    ZandoJiToast.shows(context, context.getResources().getString(R.string.Warning_No_Data), Toast.LENGTH_SHORT);
                }
            }

            // Only an empty adapter forces the empty view visible. In every case its loading
            // layout is swapped for the refresh layout.
            if (adapter.getCount() == 0) {
                My_JiYu_EmptyView.setVisibility(View.VISIBLE);
            }

            emptyRefresh.setVisibility(View.VISIBLE);
            emptyLoading.setVisibility(View.GONE);

            // Both states end after every success, so neither a refresh nor a load stays open.
            listView.refreshFinish();
            listView.loadFinish();

            return false;
        }

        @Override
        public void onFailed(int errNo) {
            super.onFailed(errNo);
            // After the base failure handling, the list's refresh and load states are closed as on
            // success.
            listView.refreshFinish();
            listView.loadFinish();
        }
    };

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

    public void registerReceiver() {
        if (updateDataReceiver == null) {
            Log.i(TAG, "###registerReceiver: ");
            updateDataReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(TAG, "###onReceive: action = " + intent.getAction());
                    Bundle args = intent.getExtras();
                    // Only this action is filtered, and its extras go straight to the adapter's
                    // updateUI.
                    if (intent.getAction().equals("JiYuAdapter")) {
                        adapter.updateUI(args);
                    }
                }
            };
            registerReceiver(updateDataReceiver, new IntentFilter("JiYuAdapter"));
        }
    }

    public void unRegisterReceiver() {
        Log.i(TAG, "###unRegisterReceiver: ");
        unregisterReceiver(updateDataReceiver);
    }

}
