/*
 * Lists items from the server's lookBack interface in a NewDataAdapter, with pull-down refresh
 * locked so that only load-more and the title buttons fetch data. onCreate sets up the list,
 * requests the current page when connected and binds JiYuListenService. Load-more sends the last
 * item's id and createtime with a raised page. onSuccess fills, puts in front or appends items,
 * onError moves page back, and onFinished ends the indicators. EventBus strings equal to TAG, or
 * "listen_jiyu_over", start or stop listening on the bound service, and a broadcast passes item
 * updates to the adapter.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.activity;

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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.adapter.NewDataAdapter;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiEmptyView;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 穿越
 * 
 */
@ContentView(R.layout.activity_through)
public class ThroughActivity extends BaseActivity {

	@ViewInject(R.id.through_EmptyView)
	private ZandoJiEmptyView emptyView;
	/** 列表UI */
	@ViewInject(R.id.Through_List)
	private PullAndSlideListView dataList = null;

	/**
	 * Raised before each load-more request and lowered again by onError, so a failed page is asked
	 * for again on the next try.
	 */
	private int page = 1;

	private boolean isRefresh = false;

	private NewDataAdapter adapter = null;

	private Context context;

	public static final String TAG = "ThroughActivity";

	private BroadcastReceiver updateDataReceiver;

	/**
	 * Set only while the service is connected; the EventBus handler checks it for null before use.
	 */
	private JiYuListenService.ServiceBinder jiYuListenService;

	private int titleHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor(R.color.color1);
		context = this;
		initUI();
		// The first request goes out right after the list is set up, so its reply always finds a
		// ready adapter.
		requestData();
		bindJiYuListenService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		EventBus.getDefault().register(this);
		registerReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session and EventBus registration end here, pairing with onResume.
		MobclickAgent.onPause(this);
		// 这里注销
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		unRegisterReceiver();
		// Unbinding here pairs with the single bind in onCreate.
		unbindService(serviceConnection);
		super.onDestroy();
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

	private void bindJiYuListenService() {
		bindService(new Intent(this, JiYuListenService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * 自定义消息隧道 得到的消息为我们提交的自定义消息(其标识为我们提交EventBus的唯一标识,如NewsDetailActivity)
	 * 
	 * @param msg
	 */
	public void onEventMainThread(String msg) {
		Log.i(TAG, "##### onEventMainThread:  == 更新");
		if (msg.equals(TAG)) {
			if (jiYuListenService != null) {
				titleHeight = AppUtils.dpTopx(this, 50.0F);
				// Passes the list's window token and the vertical band from 25 to 25 +
				// titleHeight, as SpecialActivity does.
				jiYuListenService.onJiYuListenStart(dataList.getWindowToken(), 25, 25 + titleHeight);
			}
		} else if (msg.equals("listen_jiyu_over")) {
			if (jiYuListenService != null) {
				jiYuListenService.onJiYuListenStop();
			}
		}
	}

	private void initUI() {
		adapter = new NewDataAdapter(this);
		adapter.setEventBusTag(TAG);
		dataList.setAdapter(adapter);
		dataList.setOnRefreshListener(onRefreshListener);
		dataList.setEmptyView(emptyView);
		// Pull-down refresh is locked, so onRefresh is never used and new data arrives only
		// through load-more or the title button.
		dataList.lockRefresh();
	}

	private void requestData() {

		// Offline, no request is sent and the empty view stays in its current state.
		if (NewrokUtils.isConnected(context)) {
			initData(0, page, 0);
		}
	}

	@Event(value = { R.id.TitleStyle_Back_But, R.id.TitleStyle_Unknown_But, R.id.through_EmptyView }, type = View.OnClickListener.class)
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.through_EmptyView:
			// Shows the loading state before retrying the request.
			emptyView.loading();
			requestData();
			break;
		case R.id.TitleStyle_Back_But:
			finish();
			break;
		case R.id.TitleStyle_Unknown_But:
			requestRandomData();
			break;
		default:
			break;
		}

	}

	private void requestRandomData() {
		// Clearing only a non-empty adapter makes onSuccess treat the next reply as a first load;
		// page is not reset, so the current page is asked for again.
		if (adapter.getCount() != 0) {
			adapter.clear();
			requestData();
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
					if (intent.getAction().equals("NewDataAdapter")) {
						adapter.updateUI(args);
					}
				}
			};
			registerReceiver(updateDataReceiver, new IntentFilter("NewDataAdapter"));
		}
	}

	public void unRegisterReceiver() {
		// 取消注册广播
		unregisterReceiver(updateDataReceiver);
	}

	/**
	 * 加载的数据 并加入adpter.加载更多，旧的数据
	 * 
	 * @param infoId
	 *            当前页最后一条数据的ID
	 * @param page
	 * @param createTime
	 */
	private void initData(int infoId, int page, int createTime) {
		ZanDouJiRequestParams params = new ZanDouJiRequestParams(this, "http://api.example/api/index.php");
		params.addRequestParams("interfaceName", "lookBack");
		params.addRequestParams("page", page);
		params.addInfoParams("infoId", infoId);
		params.addInfoParams("createtime", createTime);
		params.commit();
		mHttpConnect.post(params, this);
	}

	/**
	 * listView监听
	 */
	private PullAndSlideListView.OnRefreshListener onRefreshListener = new PullAndSlideListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoading() {
			HomeListBean homeListBean = (HomeListBean) adapter.getItem(adapter.getCount() - 1);
			// The pre-increment raises page before the request, e.g. 1 to 2; if the request fails,
			// onError puts it back to 1.
			initData(homeListBean.getInfo().getInfoId(), ++page, homeListBean.getInfo().getCreatetime());
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onLoadFinish() {
		}

	};

	@Override
	public void onSuccess(ZanDouJiDataBean result) {
		if (result.getResult().isSuccess()) {
			// 数据类型转换
			ArrayList<HomeListBean> list = (ArrayList<HomeListBean>) JSON.parseArray(result.getData(), HomeListBean.class);
			// An empty adapter takes the whole list; otherwise the refresh path puts items in
			// front and jumps to the top, and any other reply is appended.
			if (adapter.getCount() < 1)
				adapter.setData(list);
			else {

				if ((dataList.isRefreshing()) || isRefresh) {
					int size = list.size() - 1;
					for (int i = size; i > 0; i--) {
						adapter.refreshData(list.get(i));
					}
					dataList.setSelection(0);
					isRefresh = false;
				} else {
					for (HomeListBean h : list) {
						adapter.addItem(h);
					}
				}
			}
		} else {
			// Only DATA_EMPTY shows a toast here; other failed results leave the list as it is.
			if (result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
				ZandoJiToast.shows(this, getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
			}
		}
		dataList.refreshFinish();
		dataList.loadFinish();
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		super.onError(ex, isOnCallback);
		// Page is rolled back only after a load-more, i.e. when it is above 1 and items are
		// already shown.
		if (page > 1 && adapter.getCount() > 0) {
			page--;
		}
		// A timeout while the list is requesting ends both indicators and shows a slow-network
		// toast; any other error shows the empty view's error state, but only when nothing is
		// loaded.
		if (ex != null && ex instanceof SocketTimeoutException && dataList != null && dataList.isRequesting()) {
			dataList.loadFinish();
			dataList.refreshFinish();
			ZandoJiToast.shows(this, getString(R.string.network_slow), Toast.LENGTH_SHORT);
		} else if (adapter.getCount() < 1) {
			emptyView.error();
		}
	}

	@Override
	public void onFinished() {
		super.onFinished();
		// Both indicators end after each request, including error paths where onError leaves them
		// running.
		dataList.refreshFinish();
		dataList.loadFinish();
	}
}
