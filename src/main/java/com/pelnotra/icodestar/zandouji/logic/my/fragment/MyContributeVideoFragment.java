/*
 * Lists the signed-in user's contributed videos, loading pages from the server with a POST and
 * appending more when the list asks to load. onAttach binds the listen service, and
 * onActivityCreated builds the adapter, requests the first page or shows the no-network view, then
 * registers for EventBus events and the "NewDataAdapter" broadcast. myContributeCallback fills the
 * adapter or switches between the list, no-data and no-network views. String events start or stop
 * the service's listening, and EvenMessage events remove an item. onDestroy undoes the
 * registrations and the bind.
 */
package com.pelnotra.icodestar.zandouji.logic.my.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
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
import com.pelnotra.icodestar.zandouji.logic.message.utils.EvenMessage;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.net.SocketTimeoutException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * MyContributeVideoFragment的类
 *
 */
@ContentView(R.layout.fragment_mycontribute_vedio)
public class MyContributeVideoFragment extends BaseFragment {

  /**
   * Used as the log tag, as the adapter's EventBus tag, and as the string event that starts
   * listening in onEventMainThread(String).
   */
  public static final String TAG = "ContributeVideoFragment";

  // 上下文
  private Context context;

  // 用户ID
  private int userId;
  // 监听机遇的服务
  private JiYuListenService.ServiceBinder jiYuListenService;
  @ViewInject(R.id.list_myContribute_video)
  private PullAndSlideListView lv_myContribute_video;
  /**
   * Created in initUI; the request callback, refresh listener, receiver and event handlers all
   * dereference it, so they rely on initUI having run first.
   */
  private NewDataAdapter adapter;

  @ViewInject(R.id.myContribute_noData)
  private View myContribute_noData;

  @ViewInject(R.id.myContribute_noNet)
  private View myContribute_noNet;

  @ViewInject(R.id.tv_noData_desc)
  private TextView tv_noData_desc;

  /**
   * Stays true until the first server reply of any kind reaches onSuccess. While true, an empty or
   * failed reply swaps in the no-data view or a toast; once false, replies only toast.
   */
  private boolean isFirst = true;

  // 服务连接
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      // The binder arrives asynchronously after bindService, so the event handlers check it for
      // null before use.
      jiYuListenService = (JiYuListenService.ServiceBinder) iBinder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      jiYuListenService = null;
    }
  };

  // 获取视频List回调
  private Callback.CommonCallback<ZanDouJiDataBean> myContributeCallback =
      new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
          if (result.getResult().isSuccess()) {

            myContribute_noNet.setVisibility(View.GONE);
            myContribute_noData.setVisibility(View.GONE);
            lv_myContribute_video.setVisibility(View.VISIBLE);

            List<HomeListBean> list = JSON.parseArray(result.getData(), HomeListBean.class);

            // An empty adapter takes the page as its whole data set. Otherwise a non-empty page is
            // appended and the list notified. For example, 10 shown items plus a 10-item page
            // gives 20, while an empty page leaves the 10 unchanged.
            if (adapter.getCount() < 1) {
              if (adapter.getCount() == 0) {
                adapter.setData(list);
              }
            } else {
              if (adapter.getCount() != 0) {
                if (list.size() != 0) {
                  adapter.addData(list);
                  adapter.notifyDataSetChanged();
                }
              }
            }
          } else {
            int tempResultCode = result.getResult().getResultCode();
            String resultDescr = result.getResult().getResultDescr();
            // On later loads, a DATA_EMPTY code shows the all_fans_data string, and any other
            // failure shows the server's description.
            if (!isFirst) {
              if (tempResultCode == ServerResponseState.DATA_EMPTY) {
                String s = getResources().getString(R.string.all_fans_data);
                ZandoJiToast.shows(getActivity(), s, Toast.LENGTH_SHORT);
              } else {
                ZandoJiToast.shows(getActivity(), resultDescr, Toast.LENGTH_SHORT);
              }
            } else {
              // On the first load, DATA_EMPTY hides the list and the no-network view and shows the
              // no-data view with the no_contribute text.
              if (tempResultCode == ServerResponseState.DATA_EMPTY) {
                myContribute_noData.setVisibility(View.VISIBLE);
                tv_noData_desc.setText(getResources().getString(R.string.no_contribute));
                lv_myContribute_video.setVisibility(View.GONE);
                myContribute_noNet.setVisibility(View.GONE);
              } else {
                ZandoJiToast.shows(getActivity(), resultDescr, Toast.LENGTH_SHORT);
              }
            }
          }
          // Cleared after every reply, successful or not, so a later failure never replaces the
          // list with the empty view.
          isFirst = false;
          // Runs for every outcome so the list's pending-load state always ends once the server
          // answers.
          lv_myContribute_video.lockRefresh();
          lv_myContribute_video.loadFinish();
        }

        // isFirst is left untouched here, so the next reply that reaches onSuccess is still
        // handled as the first load.
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
          // Any error ends both the load and refresh indicators while the list has a request in
          // flight. A socket timeout also shows a toast. A failed first load shows the no-network
          // view.
          if (lv_myContribute_video != null && lv_myContribute_video.isRequesting()) {
            lv_myContribute_video.loadFinish();
            lv_myContribute_video.refreshFinish();
            if (ex != null && ex instanceof SocketTimeoutException) {
              ZandoJiToast.shows(getContext(), getString(R.string.network_slow),
                  Toast.LENGTH_SHORT);
            }
          } else if (lv_myContribute_video != null && adapter.getCount() < 1) {
            lv_myContribute_video.setVisibility(View.GONE);
            myContribute_noData.setVisibility(View.GONE);
            myContribute_noNet.setVisibility(View.VISIBLE);
          }
        }

        // Cancellation and completion need no handling; all view state is set in onSuccess and
        // onError.
        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
      };

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initUI must come first because initData's request callback and the load listener use the
    // adapter it creates.
    initUI();
    initData();
    // Guarded so a repeated onActivityCreated on a still-registered fragment does not register it
    // twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    registerReceiver();

    Log.i(TAG, "##### onActivityCreated: ");
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Becoming invisible, for example by switching tabs, stops every playing video, just as
    // onPause does.
    if (!isVisibleToUser) {
      JCVideoPlayer.releaseAllVideos();
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    // Binds with the attach context, which is kept so onDestroy can unbind through the same
    // context.
    bindJiYuListenService();

    Log.i(TAG, "##### onAttach: ");
  }

  @Override
  public void onPause() {
    super.onPause();
    JCVideoPlayer.releaseAllVideos();
    Log.i(TAG, "##### onPause: ");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    Log.i(TAG, "##### onDestroyView: ");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Reverses the EventBus registration and the receiver from onActivityCreated, then releases
    // the onAttach bind.
    EventBus.getDefault().unregister(this);

    unRegisterReceiver();

    context.unbindService(serviceConnection);

    Log.i(TAG, "##### onDestroy: ");
  }

  @Override
  public void onDetach() {
    super.onDetach();

    Log.i(TAG, "##### onDetach: ");
  }

  // 绑定机遇监听服务
  private void bindJiYuListenService() {
    Intent intent = new Intent(context, JiYuListenService.class);
    context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  // EventBus 监听机遇服务回调
  public void onEventMainThread(String updateUI) {
    // The TAG event starts listening at x 25 and y equal to the 50dp title height in pixels plus
    // 25. If 50dp converts to 100px, y is 125.
    if (updateUI.equals(TAG)) {
      if (jiYuListenService != null) {
        int titleHeight = AppUtils.dpTopx(context, 50);
        jiYuListenService.onJiYuListenStart(lv_myContribute_video.getWindowToken(),
            25, titleHeight + 25);
      }
    } else if (updateUI.equals("listen_jiyu_over")) {
      if (jiYuListenService != null) {
        jiYuListenService.onJiYuListenStop();
      }
    }
  }

  public void onEventMainThread(EvenMessage evenMessage) {
    // Only MYCONTRI_REFRESH messages are handled. The item with the message's infoId is removed,
    // and the no-data view replaces the list when none remain.
    if (evenMessage.getMessage() != MyContributeAllFragment.MYCONTRI_REFRESH) {
      return;
    }
    adapter.remove(evenMessage.getInfoId());
    Log.i("onEventMainThread: ", adapter.getDataList().size() + "");
    if (adapter.getDataList().size() == 0) {
      myContribute_noData.setVisibility(View.VISIBLE);
      tv_noData_desc.setText(getResources().getString(R.string.no_contribute));
      lv_myContribute_video.setVisibility(View.GONE);
      myContribute_noNet.setVisibility(View.GONE);
    }
  }

  // 获取数据
  private void initData() {

    // The first page uses updateWay 0 and infoId 0. When offline, no request is sent and only the
    // no-network view shows.
    if (NewrokUtils.isConnected(getContext())) {
      getMyContributeVideoData(0, 0, 1, 2);
    } else {
      lv_myContribute_video.setVisibility(View.GONE);
      myContribute_noData.setVisibility(View.GONE);
      myContribute_noNet.setVisibility(View.VISIBLE);
    }
  }

  // 初始化UI
  private void initUI() {
    // A copy of the user ID is taken once here, and every later request sends this copy.
    userId = BaseConstant.USER_ID;

    adapter = new NewDataAdapter((BaseActivity) getActivity());
    // Gives the adapter the same TAG string that onEventMainThread(String) compares against.
    adapter.setEventBusTag(TAG);
    lv_myContribute_video.setAdapter(adapter);
    lv_myContribute_video.setOnRefreshListener(refreshListener);
  }

  /**
   * 滑动UI回调
   */
  private PullAndSlideListView.OnRefreshListener refreshListener =
      new PullAndSlideListView.OnRefreshListener() {

        // Pulling down does nothing; only onLoading fetches data.
        @Override
        public void onRefresh() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onLoading() {
          // The next page is keyed by the infoId of the last shown item. If the last item's infoId
          // is 57, the request sends infoId 57 and onSuccess appends the reply.
          HomeListBean homeListBean = (HomeListBean) adapter.getItem(adapter.getCount() - 1);
          getMyContributeVideoData(0, homeListBean.getInfo().getInfoId(), 1,
              2);
        }

        @Override
        public void onLoadFinish() {

        }
      };

  // 注册广播接收机
  public void registerReceiver() {
    // The null check keeps the receiver from being created and registered more than once.
    if (updateDataReceiver == null) {
      Log.i(TAG, "###registerReceiver: ");
      updateDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          Log.i(TAG, "###onReceive: action = " + intent.getAction());
          Bundle args = intent.getExtras();
          // Only the "NewDataAdapter" action is passed on, with its extras, to the adapter's
          // updateUI.
          if (intent.getAction().equals("NewDataAdapter")) {
            adapter.updateUI(args);
          }
        }
      };
      IntentFilter filter = new IntentFilter("NewDataAdapter");
      // From API 33, the receiver is registered as not exported, so broadcasts from other apps do
      // not reach it. Older versions use the two-argument form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getActivity().registerReceiver(updateDataReceiver, filter,
            Context.RECEIVER_NOT_EXPORTED);
      } else {
        getActivity().registerReceiver(updateDataReceiver, filter);
      }
    }
  }

  // 广播接收机注销
  public void unRegisterReceiver() {
    Log.i(TAG, "###unRegisterReceiver: ");
    // Goes through getActivity(), so it needs the fragment still attached. onDestroy calls it
    // before onDetach.
    getActivity().unregisterReceiver(updateDataReceiver);
  }

  private BroadcastReceiver updateDataReceiver;

  /**
   * 获取我的贡献视频数据
   */
  private void getMyContributeVideoData(int updateWay, int infoId, int contType, int typeId) {
    // updateWay and contType go in the request section, infoId and typeId in the info section, and
    // userId in the user section. commit is called after all of them, and the reply goes to
    // myContributeCallback.
    ZanDouJiRequestParams params = new ZanDouJiRequestParams(getActivity(),
        "http://app-server.example/api/index.php");
    params.addRequestParams("interfaceName", "myContList");
    params.addRequestParams("updateWay", updateWay);
    params.addRequestParams("contType", contType);
    params.addInfoParams("infoId", infoId);
    params.addInfoParams("typeId", typeId);
    params.addUserParams("userId", userId);
    params.commit();
    mHttpConnect.post(params, myContributeCallback);
  }

}
