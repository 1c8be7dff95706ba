/*
 * Shows the signed-in user's followed-content feed in a pull-to-refresh list, or a not-logged-in
 * panel when BaseConstant.USER_ID is 0. onCreateView inflates the layout once and keeps rootView.
 * On each show, setUserVisibleHint either rebuilds the adapter and reloads, or restores the saved
 * scroll position. requestData posts an attentionNews request whose reply arrives in onSuccess or
 * onError, followed by onFinished, and the refresh flag decides whether the results replace the
 * list or are appended. EventBus strings trigger refreshes and start or stop the JiYuListenService
 * binder, which is bound in onAttach and released in onDetach along with the broadcast receiver.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelnotra.icodestar.zandouji.logic.login.activity.LoginActivity;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiEmptyView;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.view.annotation.Event;

/**
 * Function:
 * <li>关注
 */
public class FollowFragment extends BaseFragment {
  private static final String TAG = "FollowFragment";
  
  /** 刷新更新关注信息 */
  public static final String REFRESH_FOLLOW = "refresh_follow";
  /**
   * Set in onAttach and used for the network check, service binding and receiver registration, so
   * it must be set before onCreateView runs.
   */
  private Context context;
  private View rootView = null;
  private PullAndSlideListView listView = null;
  private ZandoJiEmptyView emptyView = null;
  private View notLoggedView = null;
  /**
   * When true, the next visible hint with a logged-in user rebuilds the adapter and reloads
   * instead of only restoring the scroll position.
   */
  private boolean needRequestData = false;
  /** 是否刷新 */
  private boolean refresh = true;
  
  private NewDataAdapter adapter = null;
  private BroadcastReceiver updateDataReceiver;
  /**
   * Set by serviceConnection once the bind completes and cleared on disconnect or detach, so every
   * use checks it for null first.
   */
  private JiYuListenService.ServiceBinder jiYuListenService;
  /** 缓存用户的id */
  private int cacheUserId = 0;
  /**
   * 50dp converted to pixels, recomputed each time listening starts and added to the 25px offset
   * passed to the service.
   */
  private int titleHeight = 0;
  
  /** 上一个索引位置 */
  int lastIndex = -1;
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // 未登录
    if (BaseConstant.USER_ID == 0) {
      // Logged out, so the first visible hint after a login must do a full reload.
      needRequestData = true;
    }
    // rootView outlives view destruction. On reuse it is detached from its old parent first,
    // because Android refuses to add a view that still has a parent.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_follow, container, false);
      initUI(rootView);
      // The first load happens only when online and logged in; otherwise the empty view stays in
      // its loading state until setUserVisibleHint triggers a request.
      if (NetworkUtils.isConnectInternet(context) && BaseConstant.USER_ID > 0) {
        requestData(0, 0);
      }
    } else {
      ViewGroup viewGroup = (ViewGroup) rootView.getParent();
      if (viewGroup != null)
        viewGroup.removeView(rootView);
    }
    return rootView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Lets onEventMainThread receive String events; unregistered in onDetach.
    EventBus.getDefault().register(this);
    this.context = context;
    bindJiYuListenService();
    registerReceiver();
  }

  @SuppressLint("NewApi")
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      int userId = BaseConstant.USER_ID;
      // With no user, the list is cleared and hidden and the login panel is shown.
      if (userId == 0) {
        adapter.clear();
        listView.setAdapter(adapter);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        notLoggedView.setVisibility(View.VISIBLE);
        needRequestData = true;
      } else if (needRequestData || cacheUserId != userId) {
        // Rebuilds after a logout or a change of account so the previous user's items are never
        // reused. Example: if cacheUserId is 5 and USER_ID is now 7, a new adapter is created and
        // requestData(0,0) runs.
        adapter = new NewDataAdapter((BaseActivity) getActivity());
        adapter.setEventBusTag(TAG);
        listView.setVisibility(View.VISIBLE);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.loading();
        notLoggedView.setVisibility(View.GONE);
        requestData(0, 0);
        needRequestData = false;
      } else {
        // 恢复上次的列表位置
        if (lastIndex != -1 && listView != null) {
          // Restores lastIndex, using the current first child's top as the offset, or 0 when there
          // is no child yet.
          View v = listView.getChildAt(0);
          int top = (v == null) ? 0 : (v.getTop());
          listView.setSelectionFromTop(lastIndex, top);
        }
      }
    } else {
      // When hidden, saves the first visible row and stops every playing video.
      lastIndex = listView != null ? listView.getFirstVisiblePosition() : -1;
      JCVideoPlayer.releaseAllVideos();
    }
    // Updated on every call, visible or not, so the next comparison is against the id seen at the
    // last hint.
    cacheUserId = BaseConstant.USER_ID;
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
  public void onDetach() {
    super.onDetach();
    unRegisterReceiver();
    EventBus.getDefault().unregister(this);
    if (serviceConnection != null) {
      // Drops the binder by hand, because unbindService does not call onServiceDisconnected.
      context.unbindService(serviceConnection);
      jiYuListenService = null;
    }
    Log.i(TAG, "##### onDetach: ");
  }

  private void bindJiYuListenService() {
    Intent jiyuService = new Intent(context, JiYuListenService.class);
    // BIND_AUTO_CREATE starts the service if needed; the binder arrives asynchronously in
    // serviceConnection.
    context.bindService(jiyuService, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  /** eventbus返回监听事件 */
  @SuppressWarnings("deprecation")
  public void onEventMainThread(String updateUI) {
    // With more than one row, this scrolls to the top and simulates a pull so onRefresh sends
    // updateWay 1. Otherwise initUI builds a fresh adapter and the request is sent directly.
    if (updateUI.equals(REFRESH_FOLLOW)) {
      if (BaseConstant.USER_ID > 0) {
        if (adapter.getCount() > 1) {
          listView.setSelection(0);
          listView.pullRefresh();
          refresh = true;
        } else {
          if (rootView != null) {
            initUI(rootView);
            refresh = true;
            requestData(1, 0);
          }
        }
      }
    } else if (updateUI.equals(TAG)) {
      // TAG is the event-bus tag given to the adapter, so the adapter's own post starts listening,
      // anchored to the list's window with 25 and 25 plus 50dp offsets.
      if (jiYuListenService != null) {
        titleHeight = AppUtils.dpTopx(context, 50.0F);
        jiYuListenService.onJiYuListenStart(listView.getWindowToken(), 25, 25 + titleHeight);
      }
    } else if (updateUI.equals("listen_jiyu_over")) {
      // "listen_jiyu_over" stops any listening started above.
      if (jiYuListenService != null)
        jiYuListenService.onJiYuListenStop();
    }
  }

  /** 初始化UI */
  private void initUI(View rootView) {
    listView = (PullAndSlideListView) rootView.findViewById(R.id.Follow_Data_list);
    emptyView = (ZandoJiEmptyView) rootView.findViewById(R.id.Follow_EmptyView);
    notLoggedView = rootView.findViewById(R.id.Follow_NotLogged_View);
    // A new adapter is created on every call, so re-running initUI discards the items currently
    // shown.
    adapter = new NewDataAdapter((BaseActivity) getActivity());
    listView.setAdapter(adapter);
    adapter.setEventBusTag(TAG);
    listView.setOnRefreshListener(onRefreshListener);
    listView.setEmptyView(emptyView);
    emptyView.loading();
    notLoggedView.setVisibility(View.GONE);
  }

  /** 请求数据 */
  private void requestData(int updateWay, int infoId) {
    // 请求关注的数据
    ZanDouJiRequestParams params = new ZanDouJiRequestParams(getActivity(),
        "http://service.example/api/index.php");
    // updateWay is 1 for a pull refresh and 0 for an initial load or load-more. infoId is 0, or
    // the last item's id as the paging cursor. The reply comes back through this fragment's
    // onSuccess, onError and onFinished.
    params.addRequestParams("interfaceName", "attentionNews");
    params.addRequestParams("updateWay", updateWay);
    params.addInfoParams("infoId", infoId);
    params.addUserParams("userId", BaseConstant.USER_ID);
    params.addUserParams("sessionId", BaseConstant.SESSION_ID);
    params.commit();
    mHttpConnect.post(params, this);
  }

  /** view点击事件处理 */
  @Event(value = {R.id.Follow_EmptyView, R.id.NotLogged_Login_But }, type = View.OnClickListener.class)
  private void onClick(View v) {
    // Tapping the error or empty view retries the first page; the login button opens
    // LoginActivity.
    switch (v.getId()) {
    case R.id.Follow_EmptyView:
      emptyView.loading();
      requestData(0, 0);
      break;
    case R.id.NotLogged_Login_But:
      startActivity(new Intent(getActivity(), LoginActivity.class));
      break;
    }
  }

  /** 注册广播接收器 */
  public void registerReceiver() {
    // Registers only once per attachment; unRegisterReceiver nulls the field so the next onAttach
    // can register again.
    if (updateDataReceiver == null) {
      updateDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          Bundle args = intent.getExtras();
          if (intent.getAction().equals("NewDataAdapter")) {
            // Passes the broadcast's extras to the adapter, which updates its matching row.
            adapter.updateUI(args);
          }
        }
      };
      context.registerReceiver(updateDataReceiver, new IntentFilter("NewDataAdapter"));
    }
  }

  public void unRegisterReceiver() {
    if (updateDataReceiver != null) {
      context.unregisterReceiver(updateDataReceiver);
      updateDataReceiver = null;
    }
  }

  @Override
  public void onSuccess(ZanDouJiDataBean result) {
    super.onSuccess(result);
    if (result.getResult().isSuccess()) {
      // data is a JSON array parsed into HomeListBean items.
      ArrayList<HomeListBean> list = (ArrayList<HomeListBean>) JSON.parseArray(result.getData(), HomeListBean.class);
      // For an empty reply the no-follow message is always set. A load-more (refresh false) only
      // shows a no-more-data toast and keeps the rows; a refresh replaces the list with the empty
      // one.
      if (list.size() == 0) {
        emptyView.error(getResources().getString(R.string.Warning_No_Follow));
        if (!refresh) {
          ZandoJiToast.shows(getActivity(), getActivity().getResources().getString(R.string.Warning_No_Data), Toast.LENGTH_SHORT);
        } else {
          adapter.setData(list);
        }
        return;
      }
      // Replaces the list when it is empty, pull-refreshing or in refresh mode, and appends
      // otherwise. Example: with 10 rows and onLoading having cleared refresh, 5 returned items
      // give 15 rows.
      if (adapter.getCount() < 1) {
        adapter.setData(list);
      } else if (listView.isRefreshing() || refresh) {
        adapter.setData(list);
      } else {
        for (HomeListBean h : list) {
          adapter.addItem(h);
        }
      }
    } else {
      // On a server failure, DATA_EMPTY adds a toast; the empty view shows its error only when
      // there are no rows.
      if (result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
        ZandoJiToast.shows(context, getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
      }
      emptyRefreshFinish();
    }
  }

  @Override
  public void onError(Throwable ex, boolean isOnCallback) {
    super.onError(ex, isOnCallback);
    ex.printStackTrace();
    // A timeout while a request is pending closes both spinners and shows a slow-network toast.
    // Any other error writes the network warning into the empty view's tip text.
    if (ex != null && ex instanceof SocketTimeoutException && listView != null && listView.isRequesting()) {
      listView.loadFinish();
      listView.refreshFinish();
      ZandoJiToast.shows(context, getString(R.string.network_slow), Toast.LENGTH_SHORT);
    } else {
      ((TextView) (emptyView.findViewById(R.id.ListEmpty_Tips_Text))).setText(R.string.Warning_Network);
      emptyRefreshFinish();
    }
  }

  @Override
  public void onFinished() {
    super.onFinished();
    // Runs after success or error, so both the pull and load spinners always close.
    listView.refreshFinish();
    listView.loadFinish();
  }

  private void emptyRefreshFinish() {
    if (adapter.getCount() < 1) {
      emptyView.error();
    }
  }
  
  /** listView刷新监听 */
  private PullAndSlideListView.OnRefreshListener onRefreshListener = new PullAndSlideListView.OnRefreshListener() {
    
    @Override
    public void onRefresh() {
      // A pull-down refresh requests updateWay 1 and switches onSuccess to replace mode.
      refresh = true;
      requestData(1, 0);
    }
    
    @Override
    public void onLoading() {
      // Load-more switches to append mode and pages from the last row's infoId.
      refresh = false;
      HomeListBean bean = (HomeListBean) adapter.getItem(adapter.getCount() - 1);
      int infoId = bean.getInfo().getInfoId();
      requestData(0, infoId);
    }
    
    @Override
    public void onFinish() {}

    @Override
    public void onLoadFinish() {}
  };
  
  private ServiceConnection serviceConnection = new ServiceConnection() {
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The IBinder is the service's own ServiceBinder.
      jiYuListenService = (JiYuListenService.ServiceBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      jiYuListenService = null;
    }
  };
}
