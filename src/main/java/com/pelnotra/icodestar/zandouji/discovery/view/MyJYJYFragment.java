/*
 * Shows a collection list inside the hosting MyCollectActivity. onCreate reads the type argument
 * and a no-drawer flag. onCreateView maps the type to a cache provider and lets the list view fill
 * itself from it, and onPause writes the adapter's ContentBean rows back to that same provider.
 * Connectivity decides whether load-more is enabled, both when the view is built and again on each
 * resume. A receiver registered in onCreateView and unregistered in onDestroy removes a collected
 * item by id and can swap in the empty view.
 */
package com.pelnotra.icodestar.zandouji.discovery.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.behavior.view.MyCollectActivity;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.ContentCacheDao;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDaoManager;
import com.pelnotra.icodestar.zandouji.content.view.MyJYJYContentListView;
import com.pelnotra.icodestar.zandouji.content.view.XListViewListener;
import com.pelnotra.icodestar.zandouji.datadeal.DealwithJSON;
import com.pelnotra.icodestar.zandouji.discovery.cache.JYJYCacheEntity;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyJYJYFragment extends Fragment {
	private static final String TAG = "JYJYFragment";

	/**
	 * Argument key for the list type; with no arguments or no such key, type stays TYPE_FIRST (0).
	 */
	public static final String typeKey = "type";

	/**
	 * TYPE_FIRST selects provider 3 and JYJYCacheEntity, TYPE_SECOND provider 1, TYPE_THIRD
	 * provider 2; only TYPE_FIRST sets entityClass.
	 */
	public static final int TYPE_FIRST = 0;

	public static final int TYPE_SECOND = 1;

	public static final int TYPE_THIRD = 2;

	private int type = 0;

	int lastState;
	long lastLoadTime;

	/**
	 * Chosen in onCreateView from type; it stays null for a type outside 0 to 2, and onPause then
	 * skips saving.
	 */
	ContentCacheDao contentCache = null;

	/**
	 * Filled by ViewUtils.inject in onCreateView, so these views are null before the view is
	 * created.
	 */
	@ViewInject(R.id.discovery_jyjy_lv)
	MyJYJYContentListView contentListView;

	@ViewInject(R.id.include_no_message)
	View noMessageView;
	@ViewInject(R.id.iv_blank_page)
	private ImageView blankPageImage;
	@ViewInject(R.id.tv_blank_page)
	private TextView blankPageText;
	@ViewInject(R.id.jyjy_no_network)
	View noNetworkView;
	@ViewInject(R.id.jyjy_fl)
	FrameLayout jyjyFrame;
	/**
	 * Not injected; onCreateView looks it up by id.
	 */
	private ImageView noNetworkImage;

	/** 发布按钮 **/
	View publishBtnView = null;
	/** 发布按钮容器 **/
	RelativeLayout publishRelativeLayout = null;
	/** 发布按钮上的文字 **/
	private TextView publishButtonText;
	/** 不带抽屉的activity通知类型过的标记 **/
	private String noDrawerFlag = "";

	/** 数据缓存实体类 **/
	Class entityClass = null;

	private ContentDaoManager daoManager;

	/**
	 * Re-created on each onCreateView call; the previous one is unregistered first so two
	 * receivers are never registered at once.
	 */
	private CollectReceiver collectReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt(typeKey, 0);
			// getString returns null when the key is absent; the "YES".equals check in
			// onCreateView accepts null and treats it like any other non-"YES" value.
			noDrawerFlag = bundle.getString("isNoDrawerActivity");
		}
	}

	private MyCollectActivity collectActivity;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.my_discovery_jyjy_fragment, container, false);
		ViewUtils.inject(this, rootView);
		// Unchecked cast, so the host must be a MyCollectActivity or a ClassCastException is
		// thrown; CollectReceiver calls back into it.
		collectActivity = (MyCollectActivity) getActivity();
		noMessageView = rootView.findViewById(R.id.include_no_message);
		noNetworkImage = (ImageView) rootView.findViewById(R.id.page_no_network_img);
		blankPageText = (TextView) rootView.findViewById(R.id.tv_blank_page);
		blankPageText.setText(getResources().getString(R.string.no_collect));
		noNetworkView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		noMessageView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		contentListView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		// A skin value of 1 swaps in the _night drawables; any other value keeps those from the
		// layout.
		if (App.skin == 1) {
			noNetworkImage.setBackground(this.getResources().getDrawable(R.drawable.prompt_bg_data_night));
			blankPageImage.setBackground(this.getResources().getDrawable(R.drawable.prompt_bg_1_night));
		}
		// Defaults: pull-to-refresh off, load-more and auto-load on.
		contentListView.setPullRefreshEnable(false);
		contentListView.setPullLoadEnable(true);
		contentListView.setAutoLoadEnable(true);

		// Offline, all loading is turned off and the list is given the no-network view and the
		// frame to switch between.
		if (!NetworkUtils.isConnected(getActivity())) {
			contentListView.setPullRefreshEnable(false);
			contentListView.setPullLoadEnable(false);
			contentListView.setAutoLoadEnable(false);
			contentListView.setStateViews(noNetworkView, jyjyFrame);
		}

		daoManager = ContentDaoManager.getInstance(getActivity());
		if (type == TYPE_FIRST) {
			contentCache = daoManager.getProvider(3);
			entityClass = JYJYCacheEntity.class;
		} else if (type == TYPE_SECOND) {
			contentCache = daoManager.getProvider(1);
		} else if (type == TYPE_THIRD) {
			contentCache = daoManager.getProvider(2);
		}

		currentActivityName = getCurrentActivityName();

		// Fills the list from the chosen provider, passing noMessageView for the empty case and
		// entityClass, which is null for types 1 and 2.
		contentListView.refreshByClass(contentCache, getActivity(), noMessageView, null, entityClass, true);

		// The publish button is set up unless the flag is exactly "YES"; its views come from the
		// activity's layout, not this fragment's.
		if (!"YES".equals(noDrawerFlag)) {
			publishBtnView = getActivity().findViewById(R.id.ll_jyjy_publish_btn);
			publishRelativeLayout = (RelativeLayout) publishBtnView.findViewById(R.id.jyjy_publish_rl);
			publishButtonText = (TextView) publishRelativeLayout.findViewById(R.id.jyjy_publish_btn);

			Log.i(TAG, "#onCreateView type = " + type);

			if (publishBtnView != null) {
				publishBtnView.setVisibility(View.VISIBLE);
			}
			// Returning false leaves every touch to the list's own handling.
			contentListView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			publishButtonText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(TAG, "#onClick type = " + type);
				}
			});
		}

		contentListView.setXListViewListener(new XListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
			}
		});

		if (collectReceiver != null) {
			getActivity().unregisterReceiver(collectReceiver);
		}
		collectReceiver = new CollectReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelnotra.icodestar.zandouji.collectview");
		getActivity().registerReceiver(collectReceiver, filter);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(collectReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Without a provider there is nowhere to save.
		if (contentCache == null) {
			return;
		}

		// Each adapter position is read and only ContentBean rows are kept; null and other row
		// objects are skipped, so an empty list is saved when none match.
		ListAdapter adapter = contentListView.getAdapter();
		Log.i(TAG, "0#onDetach adapter = " + adapter);
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		Log.i(TAG, "0#onDetach adapter.count = " + count);
		List<ContentBean> pendingItems = new ArrayList<>();
		Object obj;
		for (int i = 0; i < count; i++) {
			obj = adapter.getItem(i);
			Log.i(TAG, "#onDetach obj = " + obj);
			// Each row is turned into JSON only for the log line.
			Log.i(TAG, "#onDetach [" + i + "] str = " + new DealwithJSON().toJSON(obj));
			if (obj == null || !(obj instanceof ContentBean)) {
				continue;
			}
			pendingItems.add((ContentBean) obj);
		}

		contentCache.save(getActivity(), pendingItems);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back online, load-more is turned on again; offline, the state set in onCreateView stays.
		if (NetworkUtils.isConnected(getActivity())) {
			contentListView.setPullRefreshEnable(false);
			contentListView.setPullLoadEnable(true);
			contentListView.setAutoLoadEnable(true);
		}
	}

	private String currentActivityName; // 显示当前Activity名字

	/**
	 * Takes the top activity of the single top running task and keeps the text after its last dot,
	 * e.g. "a.b.DrawerActivity" gives "DrawerActivity"; a name with no dot is returned whole,
	 * since lastIndexOf gives -1 and substring starts at 0.
	 */
	private String getCurrentActivityName() {
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
		String runningActivity = cinfo.topActivity.getClassName();
		return runningActivity.substring(runningActivity.lastIndexOf(".") + 1, runningActivity.length());
	}

	/**
	 * On the collectview broadcast, asks the host to update its collect view, then removes the
	 * item whose id is in the "collectbeanId" extra (-1 when absent).
	 */
	class CollectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "#CollectReceiver1  接收到广播");
			collectActivity.updateCollectView();
			final int collectbeanId = intent.getIntExtra("collectbeanId", -1);
			contentListView.cancel(collectbeanId);
			int total = contentListView.getAdapter().getCount();
			Log.i(TAG, "count = " + total);
			// When the adapter count is exactly 2, the list is hidden and the no-message view
			// shown; any other count leaves visibility unchanged.
			if (total == 2) {
				contentListView.setVisibility(View.GONE);
				noMessageView.setVisibility(View.VISIBLE);
			}
		}
	}
}
