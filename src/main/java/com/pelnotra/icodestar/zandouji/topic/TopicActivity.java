/*
 * Shows a pull-to-refresh list of topics and returns the publish time of the topic the user taps.
 * setView builds a "topicList" request anchored on a publish time and runs it in a LoadTopic task
 * through ContentCacheReader. The task's listener posts LOAD_SUCCESS, LOAD_FAILE or NET_WORD_EXE
 * to mHandler, which merges the batch into TopicAdapter on the UI thread. Pulling down asks for
 * newer topics (isBack false) and stopping at the end of the list asks for older ones (isBack
 * true). The fields list, isBack, currentIndex and topicPublishTime are written when a request is
 * built or answered and read by mHandler. The activity registers as a network listener in onCreate
 * and removes itself in onDestroy.
 */
package com.pelnotra.icodestar.zandouji.topic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.adapter.ContentCacheReader;
import com.pelnotra.icodestar.zandouji.adapter.dao.IDataTranslator;
import com.pelnotra.icodestar.zandouji.adapter.dao.UploadListener;
import com.pelnotra.icodestar.zandouji.adapter.server.request.BaseRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.request.DataRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.request.InfoRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.task.DelayedTaskRunner;
import com.pelnotra.icodestar.zandouji.cache.FCache;
import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;
import com.pelnotra.icodestar.zandouji.common.error.ErrorInfo;
import com.pelnotra.icodestar.zandouji.datadeal.DealwithJSON;
import com.pelnotra.icodestar.zandouji.recevier.NetBroadcastReceiver;
import com.pelnotra.icodestar.zandouji.utils.ClickThrottle;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkTypeUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.c.a.b.a.h;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseActivity implements NetBroadcastReceiver.NetChangeListener {


	@ViewInject(R.id.titleBar)
	private RelativeLayout titleBar;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.iv_title_back)
	private ImageView iv_title_back;
	@ViewInject(R.id.layout)
	private LinearLayout layout;

	@ViewInject(R.id.topic_listview)
	TopicListView listView;

	TopicAdapter adapter;
	List<TopicResponse> list = new ArrayList<TopicResponse>();
	/**
	 * Direction of the latest request. True means older topics are appended after the last row;
	 * false means newer topics are inserted before the first row.
	 */
	boolean isBack = true;
	/**
	 * Anchor time sent with each request. It starts as the intent extra and is later replaced by
	 * the first or last adapter item's time.
	 */
	private String topicPublishTime = null;
	public static final int RESULT_CODE = 10011;
	/**
	 * Set to 1 when the screen opens on a passed publish time; load() resets it to 0 for every
	 * later request.
	 */
	private int pageSource = 0;
	/**
	 * The same extra key is used to read the starting time and to return the tapped topic's time.
	 */
	public final String PUBLISH_TIME = "topictime";
	private TopicResponse res = null;
	
	/**
	 * Size of the last batch received, used after a refresh to place the selection at the end of
	 * the newly inserted rows.
	 */
	int currentIndex = 0;
	private ServerRequest params;
	private ContentCacheReader data;
	private final String TAG = "TopicActivity";

	/**
	 * Message codes posted by the load listener and switched on in mHandler.
	 */
	public final int LOAD_SUCCESS = 1;
	public final int LOAD_FAILE = 2;
	public final int NET_WORD_EXE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_layout);
		ViewUtils.inject(this);
		// The listener list is static, so this entry must be removed in onDestroy to stop
		// callbacks to a finished activity.
		NetBroadcastReceiver.netListeners.add(this);
		
		topicPublishTime = getIntent().getStringExtra(PUBLISH_TIME);
		// A publish time passed in means the list starts from that topic
		if(!h.a(topicPublishTime)){
			pageSource=1;
		}
		initView();
		// The first load runs with isBack true while the adapter is still empty, so the intent's
		// publish time, or null, is kept as the anchor.
		setView(isBack);
		setListener();

	}

	/**
	 * Builds a new request and cache reader on every call. pagePrev is 0 with the last row's time
	 * for older topics, and 1 with the first row's time for newer ones. Example: with rows A to Z,
	 * an older load sends Z's time and a refresh sends A's time. The method then starts a new
	 * LoadTopic, because an AsyncTask instance can run only once.
	 */
	public void setView(boolean isBack) {
		params = new ServerRequest("topicList");
		data = new ContentCacheReader();
		DataRequest datas = params.getDataRequest();
		BaseRequest basePara = datas.getRequestParams();
		InfoRequest info = datas.getInfo();

		basePara.setPageSource(pageSource);
		if (isBack) {
		
			basePara.setPagePrev(0);
			if(adapter != null && adapter.getCount()>0){
				res = (TopicResponse) adapter.getItem(adapter.getCount()-1);
				topicPublishTime = res.getTopicPublishTime();
			}
			
		} else {
			basePara.setPagePrev(1);
			if(adapter!=null && adapter.getCount()>0){
				res = (TopicResponse) adapter.getItem(0);
				topicPublishTime = res.getTopicPublishTime();
			}
			
		}
		info.setTopicPublishTime(topicPublishTime);
		datas.setInfo(info);

		// Stored so mHandler knows which end of the adapter to merge the results into.
		this.isBack = isBack;

		datas.setRequestParams(basePara);
		params.setrData(datas);
		LoadTopic topics = new LoadTopic();
		topics.execute(params);

	}

	@SuppressLint("NewApi")
	public void initView() {

		tv_title_name.setText(getResources().getString(R.string.topic_title));
		titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
		listView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		adapter = new TopicAdapter(this);
		listView.setAdapter(adapter);
		// Skin 1 swaps the backgrounds and uses an 18dp divider between rows.
		if(App.skin==1){
			layout.setBackgroundColor(getResources().getColor(R.color.activity_setting_item_textColor));
			listView.setDivider(getResources().getDrawable(R.color.activity_setting_item_textColor));
			listView.setDividerHeight(DensityUtils.dip2px(this, 18));
		}
	}

	public void setListener() {
		iv_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pulling down requests topics newer than the first row.
				load(false);
			}

			@Override
			public void onLoadMore() {


			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				TopicResponse response = (TopicResponse) parent.getAdapter().getItem(position);
				if (response != null) {
					// Hands the tapped topic's publish time back to the caller under RESULT_CODE.
					// A null item leaves the screen open.
					intent.putExtra(PUBLISH_TIME, response.getTopicPublishTime());
					setResult(RESULT_CODE, intent);
					finish();
				}
			}
		});
		
		listView.setOnScrollListener(new SimpleLoadDataOnScrollListener());
	}

	class LoadTopic extends AsyncTask<ServerRequest,Void,Void>{

		@Override
		protected Void doInBackground(ServerRequest... params) {
			// Runs on the background thread. The return value becomes list, which onPostExecute
			// checks when the device is offline. The request passed in is the params field, not
			// the varargs argument.
			list = data.read(getBaseContext(), getString(R.string.server_url), TopicActivity.this.params, TopicArrayResponse.class, TopicCacheEntity.class, App.USER_ID, new TopicListDataTranslator(),
					new UploadListener<List<TopicResponse>>() {

						@Override
						protected void onSuccess(List<TopicResponse> results) {

							// A null batch is handled as a failed load.
							if (results == null) {
								mHandler.sendEmptyMessage(LOAD_FAILE);
							} else {
								currentIndex = results.size();
								// The batch replaces list and is written to FCache under the user
								// id.
								if (list != null) {
									list.clear();
									list = results;
									FCache.getInstance().put(list, TopicCacheEntity.class, App.USER_ID,TopicActivity.this.getApplicationContext());
								}
								// The listener may run off the UI thread, so the handler carries
								// the result to it.
								mHandler.sendEmptyMessage(LOAD_SUCCESS);
							}
						}

						@Override
						public void onFailure(ErrorInfo e) {
							// Error code -1 is reported as a network problem; every other code is
							// reported as a plain load failure.
							if (e.getErrorCode() == -1) {
								mHandler.sendEmptyMessage(NET_WORD_EXE);
							}else{
								mHandler.sendEmptyMessage(LOAD_FAILE);
							}
						}
					});
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Without network, show whatever was read from the cache
			if(list!=null && NetworkUtils.isNetworkAvailable(getBaseContext()) == false && list.size() > 0)
			mHandler.sendEmptyMessage(LOAD_SUCCESS);
		}

	}

	/**
	 * The field is initialised while the activity is constructed on the main thread, so messages
	 * are handled on the UI thread. super.dispatchMessage runs first, then the switch.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case LOAD_SUCCESS:
				stopRefresh();
				// Newer topics are prepended. Re-setting the adapter and calling
				// setSelection(currentIndex - 1) lands on the last new row; for example, 5 new
				// rows select position 4.
				if(!isBack){
					listView.setAdapter(adapter);
					if(list != null)adapter.setList(list, isBack);
					listView.setSelection(currentIndex - 1);
				} else {
					if(list != null) adapter.setList(list, isBack);
				}
				break;
			case LOAD_FAILE:
				stopRefresh();
				// Only a failed load of older topics turns off pull-load and shows a toast; a
				// failed refresh just stops the spinner.
				if(isBack){
					listView.setPullLoadEnable(false);
					ToastUtils.getInstance().showToast(TopicActivity.this, null, "数据君已被调戏光了");
				}
				break;
			case NET_WORD_EXE:
				stopRefresh();
				ToastUtils.getInstance().showToast(TopicActivity.this, null, "当前网络不可用,请检查你的网络设置");
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetBroadcastReceiver.netListeners.remove(this);
		adapter = null;
		if (list != null) {
			list.clear();
			list = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
    	// Reports the page resume to the analytics agent; it is paired with the onPause call.
    	MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * When offline, stops the spinner and disables pull refresh, pull load and auto-load until
	 * onNetChange re-enables them. When online, clears pageSource so the next request is anchored
	 * on the adapter's rows.
	 */
	final void load(boolean isBack) {
		if (!NetworkUtils.isNetworkAvailable(getBaseContext())) {
			stopRefresh();
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			listView.setAutoLoadEnable(false);
			return;
		}
		pageSource = 0;
		setView(isBack);

	}

	final void stopRefresh() {
		listView.stopRefresh();
	}

	private void startRefresh() {
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
	}

	@Override
	public void onNetChange() {
		// Network type 0 only stops the spinner; any other type turns pull refresh, pull load and
		// auto-load back on.
		if (NetworkTypeUtils.getNetworkType(this) == 0) {
			stopRefresh();
		} else {
			startRefresh();
		}
	}
	
	/**
	 * Loads older topics when scrolling stops at the end of a list that does not fit on one
	 * screen, and shows a toast when scrolling stops at the top while offline.
	 */
	protected class SimpleLoadDataOnScrollListener implements AbsListView.OnScrollListener {
		/**
		 * True while the last row is visible.
		 */
		boolean update = false;
		/**
		 * True when the list holds more rows than are visible at once.
		 */
		boolean oneScreen = false;
		int myFirstVisibleItem = 0;
		

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// scrollState 0 is the idle state, so this runs once the list comes to rest at its
			// first row.
			if (myFirstVisibleItem == 0 && scrollState == 0) {
				if (!NetworkUtils.isNetworkAvailable(TopicActivity.this)) {
					ToastUtils.getInstance().showToast(TopicActivity.this, null, "当前网络不可用,请检查你的网络设置");
				}
			}

			// Example: 20 rows, first visible 15 and 5 visible gives 15+5 >= 20, so update is
			// true, and 5 != 20, so oneScreen is true; an idle state then schedules a load.
			if (update && oneScreen && scrollState == 0) {
				if (!NetworkUtils.isNetworkAvailable(TopicActivity.this)) {
					ToastUtils.getInstance().showToast(TopicActivity.this, null, "当前网络不可用,请检查你的网络设置");
				} else {
					// The load runs 1000 ms later, and only if ClickThrottle.isThrottled(5000)
					// returns false at that time.
					DelayedTaskRunner.getInstance().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!ClickThrottle.isThrottled(5 * 1000)) {
								load(true);
							}
						}
					}, 1000);
					// Cleared so this stop does not schedule a second load; onScroll sets it again
					// from the next scroll position.
					update = false;
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			update = (firstVisibleItem + visibleItemCount) >= totalItemCount ? true : false;
			this.myFirstVisibleItem = firstVisibleItem;

			if (visibleItemCount == totalItemCount) {
				oneScreen = false;
			} else {
				oneScreen = true;
			}

		}

	}
	
	/**
	 * Turns either a network response or cached rows into the list of topics for
	 * ContentCacheReader.
	 */
	private class TopicListDataTranslator implements IDataTranslator<List<TopicResponse>> {

		@Override
		public List<TopicResponse> translate(Object obj) {

			// Returns the Info list nested in the response, or null when the object is another
			// type or has no data.
			if (obj instanceof TopicArrayResponse) {
				TopicArrayResponse data = (TopicArrayResponse) obj;
				if (data != null && data.getData() != null) {
					return data.getData().getInfo();
				}
			}
			return null;
		}

		@Override
		public List<TopicResponse> translteFromCache(List<CacheBase> cacheList) {

			// Each cached row holds one topic as JSON and is parsed back in order. A null input
			// gives null and an empty input gives an empty list.
			if (cacheList != null) {
				List<TopicResponse> list = new ArrayList<TopicResponse>();
				DealwithJSON json = new DealwithJSON();
				for (int i = 0, size = cacheList.size(); i < size; i++) {
					list.add((TopicResponse) json.fromJson(cacheList.get(i).getData(), TopicResponse.class));
				}
				return list;

			}
			return null;
		}

	}

}
