/*
 * Shows a paged list of content items from the "myJyjyList" interface. When a positive "userId"
 * argument is given, it lists that user's items; otherwise it lists the signed-in user's items
 * using the session id. getJiYuTask builds the request from the current cursor, lastInfoId, and
 * its onSuccess moves the cursor and replaces or appends according to the refresh flag. The
 * service binding and the receiver last from onAttach to onDetach. The EventBus subscription and
 * the task's attachment last only from onResume to onPause, where listening and background work
 * are also stopped.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.base.BaseFragment;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.adapter.JiYuAdapter;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.pelnotra.icodestar.zandouji.zdjsdk.asynctask.NetworkAsyncTask;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.ContentBeanListDataTranslate;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我收藏的即遇
 */
@ContentView(R.layout.fragment_my_collect_jyjy)
public class MyCollectJYJYFragment extends BaseFragment {

    /**
     * Used as the log tag for the receiver messages.
     */
    public static final String TAG = "MyCollectJYJYFragment";
    @ViewInject(R.id.My_Collect_JiYu_List)
    private PullAndSlideListView listView;
    @ViewInject(R.id.My_Collect_EmptyView)
    private View My_Collect_EmptyView;
    @ViewInject(R.id.ListEmpty_Tips_Text)
    private TextView ListEmpty_Tips_Text;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        bindJiYuListenService();
    }

    /**
     * Both arguments are optional. Without "userId", the field stays 0, which selects the
     * signed-in user's list and the Warning_No_Collect empty text.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean hideHeadr = false;
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            if (mBundle.containsKey("userId")) {
                userId = mBundle.getInt("userId");
            }
            if (mBundle.containsKey("hideHeaderDivider")) {
                hideHeadr = mBundle.getBoolean("hideHeaderDivider");
            }
        }
        initUI(hideHeadr);
        initData();
    }

    /**
     * Runs on every resume, but registerReceiver creates its receiver only once. come(this) here
     * is paired with leave(this) in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        registerReceiver();
        getJiYuTask.come(this);
    }

    /**
     * Cancels any background request that is still running and stops listening, so no list update
     * or listen overlay is left running while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        getJiYuTask.leave(this);
        getJiYuTask.cancelDoInBackground();
        if (jiYuListenService != null) {
            jiYuListenService.onJiYuListenStop();
        }
    }

    /**
     * Releases the binding and the receiver from onAttach and onResume, using the context stored
     * in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context.unbindService(serviceConnection);
        unRegisterReceiver();
    }

    private Context context;
    private int userId = 0;
    private JiYuAdapter adapter = null;

    /**
     * The empty view stays hidden until a reply arrives. Its text depends on userId: above 0 and
     * another user gives Warning_No_Publish, the signed-in user gives no_contribute, and 0 gives
     * Warning_No_Collect.
     */
    private void initUI(boolean hideHeaderDivider) {
        adapter = new JiYuAdapter(getActivity(), true);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(onRefreshListener);
        listView.lockRefresh();
        if (hideHeaderDivider) {
            // The cast needs the list's parent to be a RelativeLayout. A top margin of -6dp pulls
            // the list up over the header divider.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.setMargins(0, -AppUtils.dpTopx(context, 6f), 0, 0);
        }
        My_Collect_EmptyView.setVisibility(View.GONE);
        if (userId > 0) {
            if (userId != BaseConstant.USER_ID) {
                ListEmpty_Tips_Text.setText(getResources().getString(R.string.Warning_No_Publish));
            } else {
                ListEmpty_Tips_Text.setText(getResources().getString(R.string.no_contribute));
            }
        } else {
            ListEmpty_Tips_Text.setText(getResources().getString(R.string.Warning_No_Collect));
        }
    }

    /**
     * When offline, the empty view is shown and its text is replaced by the no-network warning.
     */
    private void initData() {
        if (NetworkUtils.isConnectInternet(getContext())) {
            getJiYu();
        } else {
            My_Collect_EmptyView.setVisibility(View.VISIBLE);
            ListEmpty_Tips_Text.setText(R.string.Warning_No_Network);
        }
    }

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
     * Unlike the contribute list, listening starts at fixed offsets of 50 and 50.
     */
    public void onEventMainThread(String updateUI) {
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

    /**
     * The id of the last item in the last non-empty page. A value of 0 requests from the start.
     */
    private int lastInfoId = 0;
    /**
     * Starts as true, so the first reply replaces the list.
     */
    private boolean refresh = true;

    /**
     * Resets the cursor so the first page is fetched again.
     */
    public void getJiYu() {
        lastInfoId = 0;
        getJiYuTask.execute();
    }

    private NetworkAsyncTask<List<ContentBean>> getJiYuTask = new NetworkAsyncTask<List<ContentBean>>() {
        @Override
        public List<ContentBean> postInBackground(Object... params) {
            ServerRequest serverRequest = new ServerRequest("myJyjyList");
            if (userId > 0) {
                serverRequest.getDataRequest().getUser().setUserId(userId);
                serverRequest.getDataRequest().getRequestParams().setContType(1);
            } else {
                serverRequest.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
                serverRequest.getDataRequest().getUser().setSessionId(BaseConstant.SESSION_ID);
                serverRequest.getDataRequest().getRequestParams().setContType(2);
            }
            serverRequest.getDataRequest().getRequestParams().setImei(BaseConstant.IMEI);
            serverRequest.getDataRequest().getRequestParams().setDeviceId(BaseConstant.DEVICE_ID);
            serverRequest.getDataRequest().getRequestParams().setUpdateWay(0);
            serverRequest.getDataRequest().getUser().setMyUserId(BaseConstant.USER_ID);
            serverRequest.getDataRequest().getInfo().setInfoId(lastInfoId);
            return ZanDouJiSDK.getInstance().
                    postDebug("http://api.example/index.php", serverRequest, new ContentBeanListDataTranslate());
        }

        @Override
        public boolean onSuccess(List<ContentBean> contentBeenList) {
            if (contentBeenList != null && contentBeenList.size() > 0) {
                // Moves the cursor to the last item's id; for example, a page ending with id 57
                // makes the next request send infoId 57.
                lastInfoId = contentBeenList.get(contentBeenList.size() - 1).getId();
                // Replaces the list on refresh or when it is empty, and appends when loading more.
                if (adapter.getCount() == 0 || refresh) {
                    adapter.setList(contentBeenList);
                } else {
                    adapter.addList(contentBeenList);
                }
            } else {
                // An empty page shows a no-data toast only when loading more.
                if (!refresh) {
                    ZandoJiToast.shows(context, context.getResources().getString(R.string.Warning_No_Data), Toast.LENGTH_SHORT);
                }
            }
            if (adapter.getCount() == 0) {
                My_Collect_EmptyView.setVisibility(View.VISIBLE);
            }
            listView.refreshFinish();
            listView.loadFinish();
            return false;
        }

        // Ends both indicators and leaves the shown items and the cursor unchanged.
        @Override
        public void onFailed(int errNo) {
            super.onFailed(errNo);
            listView.refreshFinish();
            listView.loadFinish();
        }
    };

    /**
     * A pull resets the cursor and sets refresh so the reply replaces the list. Loading more keeps
     * the cursor so the request continues after the last item. Both finish callbacks clear
     * refresh.
     */
    PullAndSlideListView.OnRefreshListener onRefreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh = true;
            lastInfoId = 0;
            getJiYuTask.execute();
        }

        @Override
        public void onFinish() {
            refresh = false;
        }

        @Override
        public void onLoading() {
            refresh = false;
            getJiYuTask.execute();
        }

        @Override
        public void onLoadFinish() {
            refresh = false;
        }
    };

    private BroadcastReceiver updateDataReceiver;

    /**
     * Uses the context from onAttach. It listens for the action equal to JiYuAdapter's simple
     * class name and passes the intent's extras to adapter.updateUI.
     */
    public void registerReceiver() {
        if (updateDataReceiver == null) {
            Log.i(TAG, "###registerReceiver: ");
            updateDataReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(TAG, "###onReceive: action = " + intent.getAction());
                    Bundle args = intent.getExtras();
                    if (intent.getAction().equals(JiYuAdapter.class.getSimpleName())) {
                        adapter.updateUI(args);
                    }
                }
            };
            context.registerReceiver(updateDataReceiver, new IntentFilter(JiYuAdapter.class.getSimpleName()));
        }
    }

    /**
     * Called from onDetach with the same context the receiver was registered on.
     */
    public void unRegisterReceiver() {
        Log.i(TAG, "###unRegisterReceiver: ");
        context.unregisterReceiver(updateDataReceiver);
    }
}
