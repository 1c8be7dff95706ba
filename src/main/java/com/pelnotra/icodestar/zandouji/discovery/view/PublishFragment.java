/*
 * Shows published items in a list with load-more. onCreate maps the type argument to a cache
 * provider and takes the shared ContentCache.cachedItems as the starting rows. onCreateView builds
 * the view only once, seeds the adapter from those rows and chooses between the list and the
 * no-network view by connectivity. Three receivers handle skin changes, publish events and a
 * discovery refresh request, and the refresh request reloads the list from the provider. saveItems
 * writes the adapter's ContentBean rows to the provider and, under DrawerActivity, back into
 * ContentCache.
 */
package com.pelnotra.icodestar.zandouji.discovery.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.concurrent.AsyncExecutor;
import com.pelnotra.icodestar.zandouji.concurrent.DelayedExecutor;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.ContentCacheDao;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDaoManager;
import com.pelnotra.icodestar.zandouji.content.view.ContentAdapter;
import com.pelnotra.icodestar.zandouji.content.view.PublishContentListView;
import com.pelnotra.icodestar.zandouji.content.view.XListViewListener;
import com.pelnotra.icodestar.zandouji.datadeal.DealwithJSON;
import com.pelnotra.icodestar.zandouji.discovery.cache.PublishCacheEntiry;
import com.pelnotra.icodestar.zandouji.utils.ContentCache;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.miridor.libs.share.listener.ShareListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Published-items list. View, cache and activity fields belong to each instance, so every
 * instance works on its own list view and provider.
 */
public class PublishFragment extends Fragment {
	private static final String TAG = "PublishFragment";

	/**
	 * Argument key for the list type; with no arguments or no such key, type stays TYPE_FIRST (0).
	 */
	public static final String typeKey = "type";

	/**
	 * TYPE_FIRST selects provider 5 and PublishCacheEntiry, TYPE_SECOND provider 4, TYPE_THIRD
	 * provider 0.
	 */
	public static final int TYPE_FIRST = 0;

	public static final int TYPE_SECOND = 1;

	public static final int TYPE_THIRD = 2;

	private ContentDaoManager daoManager;

	/**
	 * Simple class name of the top activity, set in onCreateView; saveItems compares it with
	 * "DrawerActivity", so it needs onCreateView to have run first.
	 */
	private String activityName;

	private int type = 0;

	ContentCacheDao contentCache = null;

	PublishContentListView publishListView;

	View noMessageView;

	/** 已发布条目的无网络提示 **/
	View noNetworkView;

	/** 空白页 **/
	private View blankPageView;

	/** 空白的无消息页面的文字 **/
	private TextView noMessageText;

	/** 空白页的文字 **/
	private TextView blankPageText;

	/** 空白页的图片 **/
	private ImageView blankPageImage;

	/**
	 * Both activity and appContext hold the activity captured in onCreate; appContext is used for
	 * connectivity checks and to register refurbishReceiver.
	 */
	Activity activity = null;

	Context appContext = null;

	FrameLayout frameLayout;

	SkinReceiver skinReceiver;

	PublishReceiver publishReceiver;

	RefurbishReceiver refurbishReceiver;

	List<ContentBean> pendingItems = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getActivity();
		activity = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt(typeKey, 0);
		}

		daoManager = ContentDaoManager.getInstance(getActivity());
		if (type == TYPE_FIRST) {
			contentCache = daoManager.getProvider(5);
			entityClass = PublishCacheEntiry.class;
		} else if (type == TYPE_SECOND) {
			contentCache = daoManager.getProvider(4);
		} else if (type == TYPE_THIRD) {
			contentCache = daoManager.getProvider(0);
		}

		// The field now refers to the same list object as ContentCache.cachedItems, so changes to
		// either list are seen through both.
		pendingItems = ContentCache.cachedItems;
	}

	/**
	 * Static, so a value set by a TYPE_FIRST instance is seen by every PublishFragment; the other
	 * types do not reset it.
	 */
	static Class entityClass = null;

	private View rootView;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is kept after the first call, so the setup below, including receiver
		// registration, runs once per fragment instance.
		if (rootView != null) {
			return rootView;
		}

		rootView = inflater.inflate(R.layout.discovery_publish_fragment, container, false);

		noNetworkView = rootView.findViewById(R.id.jyjy_no_network);
		blankPageImage = (ImageView) rootView.findViewById(R.id.iv_blank_page);
		blankPageView = rootView.findViewById(R.id.blank_page);
		blankPageText = (TextView) blankPageView.findViewById(R.id.tv_blank_page);
		// Placeholder text; refreshContentView hides this blank page again.
		blankPageText.setText("正在读取...");
		blankPageView.setVisibility(View.VISIBLE);
		frameLayout = (FrameLayout) rootView.findViewById(R.id.jyjy_fl);

		publishListView = (PublishContentListView) rootView.findViewById(R.id.discovery_publish_lv);
		publishListView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		if (App.skin == 1) {
			blankPageImage.setBackground(this.getResources().getDrawable(R.drawable.prompt_bg_1_night));
		}
		// Starts hidden; refreshContentView decides whether the list or the no-network view is
		// shown.
		publishListView.setVisibility(View.GONE);
		activityName = getCurrentActivityName();

		// Load-more is enabled here only outside DrawerActivity; inside it, the list keeps its
		// defaults until onResume calls updatePullState.
		if (!activityName.equals("DrawerActivity")) {
			publishListView.setPullRefreshEnable(false);
			publishListView.setPullLoadEnable(true);
			publishListView.setAutoLoadEnable(true);
		}

		noMessageView = rootView.findViewById(R.id.include_no_message);
		noMessageText = (TextView) rootView.findViewById(R.id.tv_blank_page_no_message);
		noMessageText.setText(getResources().getString(R.string.no_collect));

		Log.i(TAG, "#onCreateView type = " + type);

		noNetworkView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Offline, the list gets the no-network view and the frame to switch between, and all
		// loading is off.
		if (!NetworkUtils.isConnected(getActivity())) {
			publishListView.setEmptyAndContentViews(noNetworkView, frameLayout);
			publishListView.setPullRefreshEnable(false);
			publishListView.setPullLoadEnable(false);
			publishListView.setAutoLoadEnable(false);
		}

		refreshContentView(publishListView);

		DelayedExecutor.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 2000);

		publishListView.setXListViewListener(new XListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
			}
		});
		// The skin and publish receivers are registered on getActivity() and the refurbish
		// receiver on appContext, which is the same activity, so onDestroy can unregister all
		// three through getActivity().
		skinReceiver = new SkinReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelnotra.icodestar.zandouji.skin");
		getActivity().registerReceiver(skinReceiver, filter);

		publishReceiver = new PublishReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.pelnotra.icodestar.zandouji.publish");
		getActivity().registerReceiver(publishReceiver, filter2);

		refurbishReceiver = new RefurbishReceiver();
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("com.pelnotra.icodestar.zandouji.refurbishDISCOVERY");
		appContext.registerReceiver(refurbishReceiver, filter4);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; any exception here is swallowed, so the remaining receivers may stay
		// registered after a failure.
		try {
			if (skinReceiver != null) {
				getActivity().unregisterReceiver(skinReceiver);
			}
			if (publishReceiver != null) {
				getActivity().unregisterReceiver(publishReceiver);
			}
			if (refurbishReceiver != null) {
				getActivity().unregisterReceiver(refurbishReceiver);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		updatePullState();
	}

	/**
	 * Online, this also turns pull-to-refresh on, which onCreateView keeps off; offline, the
	 * current settings stay.
	 */
	private void updatePullState() {
		if (NetworkUtils.isConnected(getActivity())) {
			publishListView.setPullRefreshEnable(true);
			publishListView.setPullLoadEnable(true);
			publishListView.setAutoLoadEnable(true);
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Returns the simple class name of the top activity in the top running task, e.g.
	 * "a.b.DrawerActivity" gives "DrawerActivity".
	 */
	private String getCurrentActivityName() {
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
		String runningActivity = cinfo.topActivity.getClassName();
		return runningActivity.substring(runningActivity.lastIndexOf(".") + 1, runningActivity.length());
	}

	/**
	 * Seeds the adapter only when it is empty and pendingItems has rows, so rows already shown are
	 * never replaced: an adapter with 0 rows and 3 pending items gets those 3, while an adapter
	 * with 5 rows is left alone.
	 */
	public void refreshContentView(PublishContentListView view) {
		blankPageView.setVisibility(View.GONE);

		ContentAdapter adapter = view.getPublishGoogleCardsAdapter();
		if (adapter != null && pendingItems != null && pendingItems.size() > 0 && adapter.getCount() == 0) {
			adapter.setData(pendingItems);
		}

		// Offline with no pending rows, the standalone no-network view replaces the list; with
		// rows, the list stays visible; with pendingItems null, visibility is left unchanged.
		if (!NetworkUtils.isConnected(appContext)) {
			publishListView.setVisibleNetworkView();
			if (pendingItems != null) {
				if (pendingItems.size() == 0) {
					noNetworkView.setVisibility(View.VISIBLE);
					publishListView.setVisibility(View.GONE);
				} else {
					noNetworkView.setVisibility(View.GONE);
					publishListView.setVisibility(View.VISIBLE);
				}
			}
		}
		// Online, the list is always shown and both no-network views are hidden.
		if (NetworkUtils.isConnected(appContext)) {
			publishListView.hideNetworkView();
			noNetworkView.setVisibility(View.GONE);
			publishListView.setVisibility(View.VISIBLE);

			DelayedExecutor.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 2000);
		}

	}

	/**
	 * 保存列表中的投稿条目
	 */
	final void saveItems() {
		// Needs both a provider and an adapter; without either, nothing is saved and pendingItems
		// is kept.
		if (contentCache == null) {
			return;
		}

		ListAdapter adapter = publishListView.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		Object obj;
		// A fresh local list that shadows the field; only ContentBean rows are added to it, and
		// null or other row objects are skipped.
		List<ContentBean> pendingItems = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			obj = adapter.getItem(i);
			new DealwithJSON();
			if (obj == null || !(obj instanceof ContentBean)) {
				continue;
			}
			pendingItems.add((ContentBean) obj);
		}

		contentCache.save(getActivity(), pendingItems);

		// Only under DrawerActivity are the saved rows also put into the shared ContentCache that
		// onCreate reads from.
		if (this.activityName.equals("DrawerActivity")) {
			ContentCache.cache(pendingItems);
		}
		// After this, refreshContentView cannot seed from pending rows until onCreate assigns the
		// field again.
		this.pendingItems = null;
	}

	/**
	 * On a skin broadcast, refreshes the adapter and repaints the list from colour map entry
	 * color9; a skin value of 1 picks the _night blank-page image, and any other value picks the
	 * day one.
	 */
	class SkinReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "接收到广播");
			if (publishListView != null) {
				publishListView.notifyAdapterChanged();
			}
			publishListView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
			if (App.skin == 1) {
				blankPageImage.setBackground(PublishFragment.this.getResources().getDrawable(R.drawable.prompt_bg_1_night));
			} else {
				blankPageImage.setBackground(PublishFragment.this.getResources().getDrawable(R.drawable.prompt_bg_1));
			}
		}
	}

	/**
	 * On a publish broadcast, reruns refreshContentView so the visibility choice follows current
	 * connectivity.
	 */
	class PublishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PublishFragment.this.refreshContentView(publishListView);

			DelayedExecutor.getInstance().postDelayed(new Runnable() {

				@Override
				public void run() {
				}
			}, 200);

		}
	}

	/**
	 * On a refurbishDISCOVERY broadcast, reloads the list from the provider with noMessageView for
	 * the empty case; offline, the broadcast is ignored.
	 */
	class RefurbishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (NetworkUtils.isConnected(getActivity())) {
				publishListView.startLoadReset(contentCache, getActivity(), noMessageView, null, true);
				DelayedExecutor.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 1000);

			}

		}
	}

	/**
	 * Listens to share events from the share library; only onSuccess acts, by handing a task to
	 * AsyncExecutor.
	 */
	class ShareCallback implements ShareListener {
		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess() {
			AsyncExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
				}
			});

		}

		@Override
		public void onError() {
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onResult(HashMap<String, String> result) {

		}
	}

	ShareCallback shareCallback = new ShareCallback();
}
