/*
 * Shows the list of items for one topic passed in through the intent, fetching pages from the
 * server into a NewDataAdapter. initUI reads the "info" and "page" extras, and onCreate sends the
 * first request only when the device is online and a topic was supplied. Pull-down refresh and
 * load-more both advance page and request again, using the publish time of the first or last
 * adapter item. onSuccess and onError merge the results or show the retry and loading layouts,
 * then end the list's indicators. While resumed, EventBus strings start or stop listening on a
 * bound JiYuListenService, and back navigation returns the page reached to the caller.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.adapter.NewDataAdapter;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 专题详情
 * 
 */
@ContentView(R.layout.activity_special_list)
public class SpecialActivity extends BaseActivity {

	@ViewInject(R.id.TitleStyle_Back_But)
	private Button TitleStyle_Back_But;
	@ViewInject(R.id.tv_refresh)
	private TextView tv_refresh;
	@ViewInject(R.id.view_refresh_show)
	private View view_refresh_show;
	@ViewInject(R.id.tv_special_title)
	private TextView tv_special_title;
	/** 列表UI */
	@ViewInject(R.id.Special_List)
	private PullAndSlideListView listView = null;
	@ViewInject(R.id.tv_titleStyleDescription)
	private TextView title = null;
	/** ListView空显示 **/
	@ViewInject(R.id.Special_EmptyView)
	private View emptyView = null;
	/** 刷新 */
	@ViewInject(R.id.ListEmpty_Refresh_Layout)
	private View emptyRefresh = null;
	/** 空_加载 **/
	@ViewInject(R.id.ListEmpty_Loading_Layout)
	private View emptyLoading = null;
	@ViewInject(R.id.ListEmpty_Tips_Text)
	private TextView ListEmpty_Tips_Text;

	private final static String TAG = "SpecialActivity";

	// 外部传递进来的参数
	private InfoBean info = null;

	/**
	 * Starts at the "page" extra (default 1), is raised before each refresh or load-more request
	 * and is handed back to the caller in onBackPressed.
	 */
	private int page = 1;

	/**
	 * Stays 0 and is only sent by the initial and retry requests; refresh sends 1 and load-more
	 * sends 0 directly.
	 */
	private int pagePrev = 0;

	private NewDataAdapter adapter = null;

	// 广播
	private BroadcastReceiver updateDataReceiver;

	private Context context;

	/**
	 * Binder set by serviceConnection; it is null until the service connects and again after a
	 * disconnect, so the EventBus handler checks it before use.
	 */
	private JiYuListenService.ServiceBinder jiYuListenService;

	/**
	 * Recomputed as 50dp in pixels on each start event and used as the height of the band passed
	 * to the service.
	 */
	private int titleHeight = 0;

	public static final int REQUEST_CODE = 307;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUI must run before the load check, because info is only read from the intent there;
		// until then it is null and no request would be sent.
		super.onCreate(savedInstanceState);
		setStatusBarColor(R.color.color1);
		context = this;
		// 初始化界面
		initUI();
		// 加载数据
		if (NetworkUtils.isConnectInternet(SpecialActivity.this) && info != null)
			requestData(page, pagePrev, info.getTopicPublishTime(), 2);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// EventBus registration here is paired with unregistering in onPause, so events are
		// handled only while the activity is in the foreground.
		MobclickAgent.onResume(this);
		// EventBus是订阅者模式，这里注册
		EventBus.getDefault().register(this);
		// The receiver is created and registered only once, because registerReceiver skips the
		// work when updateDataReceiver is already set.
		registerReceiver();
		bindJiYuListenService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 这里注销
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		// 注销广播
		unRegisterReceiver();
		// 友盟终结一个Activity生命周期
		MobclickAgent.onPause(this);
		context.unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Handing back the current page with RESULT_OK lets the caller continue from the page
		// reached here, e.g. 4 after three load-more calls that started at 1.
		Intent data = new Intent();
		data.putExtra("page", page);
		setResult(RESULT_OK, data);
		finish();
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
		// BIND_AUTO_CREATE starts the service when needed; the binder arrives later in
		// onServiceConnected, not on return from this call.
		context.bindService(new Intent(context, JiYuListenService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * 自定义消息隧道 得到的消息为我们提交的自定义消息(其标识为我们提交EventBus的唯一标识,如NewsDetailActivity)
	 * 
	 * @param msg
	 */
	public void onEventMainThread(String msg) {
		Log.i(TAG, "##### onEventMainThread:  == 更新");
		// "SpecialActivity" equals TAG, which initUI gives the adapter as its EventBus tag; any
		// string other than the two checked here is ignored.
		if (msg.equals("SpecialActivity")) {
			if (jiYuListenService != null) {
				this.titleHeight = AppUtils.dpTopx(context, 50.0F);
				// For example, if titleHeight comes to 100, the bounds passed are 25 and 125.
				jiYuListenService.onJiYuListenStart(listView.getWindowToken(), 25, 25 + titleHeight);
			}
		} else if (msg.equals("listen_jiyu_over")) {
			if (jiYuListenService != null) {
				jiYuListenService.onJiYuListenStop();
			}
		}
	}

	private void initUI() {
		// 获取info
		info = getIntent().getParcelableExtra("info");

		// 获取开始页
		page = getIntent().getIntExtra("page", 1);

		if (info != null) {
			// 设置标题
			TitleStyle_Back_But.setText(getResources().getString(R.string.special_details));
			title.setVisibility(View.GONE);
			tv_special_title.setText(info.getTopicName());
			// 设置Adapter
			adapter = new NewDataAdapter(this);
			adapter.setEventBusTag(TAG);
			listView.setAdapter(adapter);
			listView.setOnRefreshListener(onRefreshListener);
			listView.setHeaderDividersEnabled(false);
			listView.setEmptyView(emptyView);
			listView.setOnSpecialScroll(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Index 0 is skipped, and index n maps to adapter item n-1, e.g. first visible
					// 3 shows the topic name of item 2; during a refresh the title is left alone.
					int realPosition = firstVisibleItem - 1;
					if (realPosition > -1) {
						if (!listView.isRefreshing()) {
							HomeListBean homeListBean = (HomeListBean) adapter.getItem(realPosition);
							if (homeListBean != null) {
								tv_special_title.setText(homeListBean.getInfo().getTopicName());
							}
						}
					}
				}

			});

			// Offline, the retry layout shows the no-network text; online, the loading layout
			// shows until onSuccess or onError replaces it.
			if (!NetworkUtils.isConnectInternet(SpecialActivity.this)) {
				emptyRefresh.setVisibility(View.VISIBLE);
				emptyLoading.setVisibility(View.GONE);
				ListEmpty_Tips_Text.setText(getString(R.string.Warning_No_Network));
			} else {
				emptyRefresh.setVisibility(View.GONE);
				emptyLoading.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Sends a topicInfoList request; loadType goes out as pageSource (2 for the first load or a
	 * retry, 0 for refresh and load-more), and the reply comes back to onSuccess or onError on
	 * this activity.
	 */
	private void requestData(int page, int pagePrev, String topicPublishTime, int loadType) {
		Log.i(TAG, "###requestData: page = " + page + ", pagePrev = " + pagePrev + ", topicPublishTime = " + topicPublishTime);
		ZanDouJiRequestParams params = new ZanDouJiRequestParams(this, "http://api.example/api/index.php");
		// 初始化params
		params.addRequestParams("interfaceName", "topicInfoList");
		params.addRequestParams("page", page);
		params.addRequestParams("pageSource", loadType);
		params.addRequestParams("pagePrev", pagePrev);
		params.addUserParams("userId", BaseConstant.USER_ID);
		params.addInfoParams("topicPublishTime", topicPublishTime);
		params.commit();
		// 发送请求
		mHttpConnect.post(params, this);
	}

	@Event(value = {R.id.TitleStyle_Back_But, R.id.Special_EmptyView}, type = View.OnClickListener.class)
	private void onClickListener(View view) {
		switch (view.getId()) {
		case R.id.Special_EmptyView:
			// Hiding and disabling the retry layout stops repeated taps until the reply comes
			// back; this path reads info, so it needs a topic to have been passed in.
			emptyRefresh.setVisibility(View.GONE);
			emptyRefresh.setEnabled(false);
			emptyLoading.setVisibility(View.VISIBLE);
			requestData(page, pagePrev, info.getTopicPublishTime(), 2);
			break;
		case R.id.TitleStyle_Back_But:
			onBackPressed();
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
					// Broadcasts with the "NewDataAdapter" action pass their extras to
					// adapter.updateUI, so changes made elsewhere show in the visible rows.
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
		Log.i(TAG, "###unRegisterReceiver: ");
		unregisterReceiver(updateDataReceiver);
	}

	/**
	 * listView监听
	 */
	private PullAndSlideListView.OnRefreshListener onRefreshListener = new PullAndSlideListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Refresh reads the first adapter item, so it needs at least one loaded item; pagePrev
			// 1 goes out with that item's publish time.
			HomeListBean hlb = (HomeListBean) adapter.getItem(0);
			page++;
			requestData(page, 1, hlb.getInfo().getTopicPublishTime(), 0);
		}

		@Override
		public void onLoading() {
			// Load-more reads the last item; for one fixed publish-time value it sends no request
			// and instead ends loading after 500 ms with a no-data toast.
			HomeListBean hlb = (HomeListBean) adapter.getItem(adapter.getCount() - 1);
			if (hlb.getInfo().getTopicPublishTime().equals("1443075596.0926")) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						ZandoJiToast.shows(SpecialActivity.this, getString(R.string.Warning_No_Data), Toast.LENGTH_SHORT);
						listView.loadFinish();
					}
				}, 500);
			} else {
				page++;
				requestData(page, 0, hlb.getInfo().getTopicPublishTime(), 0);
			}
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onLoadFinish() {

		}

	};

	@SuppressLint("NewApi")
	@Override
	public void onSuccess(ZanDouJiDataBean result) {

		if (result.getResult().isSuccess()) {
			// 数据类型转换
			ArrayList<HomeListBean> list = (ArrayList<HomeListBean>) JSON.parseArray(result.getData(), HomeListBean.class);
			int adNum = 0;
			if (list != null && list.size() > 0) {
				for (HomeListBean homeListBean : list) {
					if (homeListBean.getInfo().getTypeId() == 99) {
						adNum += 1;
					}
				}
			}
			if (list != null && list.size() > 0) {
				// Three cases: an empty adapter takes the whole list, an active refresh puts the
				// items in front, and otherwise they are appended at the end.
				if (adapter.getCount() < 1) {
					Log.i(TAG, "###onSuccess: 加载了 " + list.size() + "datas !");
					adapter.setData(list);
				} else {

					if (listView.isRefreshing()) {
						int size = list.size();
						Log.i(TAG, "###onSuccess: refresh " + size + " datas!");
						// Items go to refreshData from last to first, and the selection then moves
						// past the new rows, e.g. 3 new items select position 4 with a 10dp top
						// offset.
						for (int i = size - 1; i >= 0; i--) {
							adapter.refreshData(list.get(i));
						}
						listView.setSelectionFromTop(size + 1, AppUtils.dpTopx(this, 10));
						// 新内容条数（不含广告）
						int contentNum = size-adNum; 
						
						// With 5 new items of which 1 has typeId 99, the tip reports 4.
						showTopTextTip(getResources().getString(R.string.homepage_new_content, contentNum));
						
					} else {
						int size = list.size();
						Log.i(TAG, "###onSuccess: add " + size + " datas!");
						for (HomeListBean h : list) {
							adapter.addItem(h);
						}
					}
				}
			}
		} else if (adapter.getCount() <= 0 || (result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY && listView.isRefreshing())) {
			if (adapter.getCount() <= 0) {
				emptyRefresh.setVisibility(View.VISIBLE);
				emptyRefresh.setEnabled(true);
				emptyLoading.setVisibility(View.GONE);
			}

		} else {
			String errMessage = HintUtil.hintLanguage(result.getResult().getResultCode(), this);
			ZandoJiToast.shows(SpecialActivity.this, errMessage, Toast.LENGTH_SHORT);
		}
		// Both indicators end on every path, so the list never stays in a refreshing or loading
		// state after a reply.
		listView.refreshFinish();
		listView.loadFinish();
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		super.onError(ex, isOnCallback);
		// Every error ends both indicators, and a timeout also shows a slow-network toast. The
		// retry layout is shown when nothing has loaded yet.
		if (ex != null && ex instanceof SocketTimeoutException) {
			listView.loadFinish();
			listView.refreshFinish();
			ZandoJiToast.shows(SpecialActivity.this, getString(R.string.network_slow), Toast.LENGTH_SHORT);
		} else {
			listView.loadFinish();
			listView.refreshFinish();
		}
		if (adapter.getCount() < 1) {
			emptyRefresh.setVisibility(View.VISIBLE);
			emptyRefresh.setEnabled(true);
			emptyLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Description：显示刷新信息以及数字
	 * 
	 * @param message
	 */
	private void showTopTextTip(String message) {
		tv_refresh.setText(message);
		tv_refresh.setVisibility(View.VISIBLE);
		view_refresh_show.setVisibility(View.VISIBLE);
		view_refresh_show.getBackground().setAlpha(200);
		view_refresh_show.post(new Runnable() {
			@Override
			public void run() {
				Animation alphaAnimation = AnimationUtils.loadAnimation(SpecialActivity.this, R.anim.text_alpha);
				view_refresh_show.setAnimation(alphaAnimation);
				tv_refresh.setAnimation(alphaAnimation);
				tv_refresh.setVisibility(View.GONE);
				view_refresh_show.setVisibility(View.GONE);
			}
		});
	}

}
