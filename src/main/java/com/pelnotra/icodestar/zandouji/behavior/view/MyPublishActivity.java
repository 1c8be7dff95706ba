/*
 * Hosts a content list with four tab images and their labels, and swaps between that list and a
 * no-network panel depending on connectivity. onCreate injects the annotated views, lets initViews
 * collect and wire the tabs, then hands the list a data provider, the prompt views, its header and
 * the tab images. A tab click re-enables every tab, disables the chosen one, sets the list's data
 * type 0 to 3 and calls refreshListState to reload or blank the list. The lifecycle callbacks keep
 * the shared App.IS_DEL flag true from onStart or onResume until onPause, onStop or onDestroy set
 * it false.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDaoManager;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyPublishActivity extends Activity implements View.OnClickListener {
	/**
	 * Looked up by id in initViews rather than injected; it is recolored there and later passed to
	 * initContent.
	 */
	private LinearLayout headerLayout;

	@ViewInject(R.id.mypublish_fl)
	private FrameLayout contentFrame;

	private static final String TAG = "MyPublishActivity";

	private PublishListView listView;

	@ViewInject(R.id.include_no_message)
	private View emptyView; // 空的视图
	private View headerView;

	@ViewInject(R.id.mypublish_no_network)
	private LinearLayout noNetworkPanel;

	@ViewInject(R.id.iv_back)
	private ImageView backButton;

	@ViewInject(R.id.ll_no_network)
	private LinearLayout noNetworkLayout;

	@ViewInject(R.id.mypublish_no_network_Img)
	private ImageView noNetworkImage;

	@ViewInject(R.id.ll_no_network_img)
	private ImageView noNetworkIconImage;

	@ViewInject(R.id.iv_blank_page)
	private ImageView blankPageImage;
	/**
	 * Tab images set in initViews and added to tabImageViews in the order all, joke, video, app,
	 * so index i in that list pairs with label i and data type i in onClick.
	 */
	ImageView allTabImage;
	ImageView jokeTabImage;
	/**
	 * Labels supplied by the list through getArrayListViewFromPublish; onClick reads indexes 0 to
	 * 3, so the list has to return at least four.
	 */
	ArrayList<TextView> tabTextViews;
	ImageView videoTabImage;
	ImageView appTabImage;
	private ArrayList<ImageView> tabImageViews = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity_publish);
		// Injection fills the @ViewInject fields, so it must follow setContentView and precede
		// initViews, which reads noNetworkLayout, emptyView and the prompt images.
		ViewUtils.inject(this);
		initViews();
		// 点击返回按钮，关闭当前页面
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 用于判断用户是否删除或收藏了
		App.IS_DEL = true;
		listView = (PublishListView) findViewById(R.id.lv_my_publish); // 我的发布
		// Same color9 entry that initViews uses for the empty and no-network panels, so the list
		// and its prompts share one background.
		listView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		// 在加载时，检查一下网络情况
		if (!NetworkUtils.isNetworkAvailable(this)) {
			// Offline the list wraps its content instead of filling the parent and the no-network
			// layout is shown; online it fills the parent and the panel is gone. refreshListState
			// repeats this switch after every tab change.
			listView.measure(0, 0);
			listView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			listView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			noNetworkLayout.setVisibility(View.VISIBLE);
		} else {
			listView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			listView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			noNetworkLayout.setVisibility(View.GONE);
		}
		listView.setPublishActivity(this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		
		tabTextViews = listView.getArrayListViewFromPublish();

		ContentDaoManager contentDaoManager = ContentDaoManager
				.getInstance(getBaseContext());
		headerView = listView.getViewHeadr();

		// emptyView goes both to initContent and, together with the no-network layout, to
		// setPromptViews, so the list receives both prompt views.
		listView.initContent(contentDaoManager.getDataProvider(0), this, emptyView, headerView, false,
				headerLayout);
		// 加载数据失败的提示
		listView.setPromptViews(emptyView, noNetworkLayout, this);

		listView.setArrayListView(tabImageViews);
		listView.getChildCount();
		Log.i(TAG, "mlistView.getChildCount() = " + listView.getChildCount());
		listView.getChildAt(0);
		// onRefresh switches back to data type 0 and ends load-more when online, or just ends
		// refresh when offline; onLoadMore only ends the load-more state whatever the
		// connectivity.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (NetworkUtils.isNetworkAvailable(MyPublishActivity.this)) {
					listView.setDataType(0);
					listView.stopLoadMore();

				} else {
					listView.stopRefresh();
					
				}
			}

			@Override
			public void onLoadMore() {
				if (NetworkUtils.isNetworkAvailable(MyPublishActivity.this)) {
					listView.stopLoadMore();					
				} else {
					listView.stopLoadMore();
				}
			}
		});
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 200);

	}

	/**
	 * Collects the header and the four tab images, routes their clicks and the back control to
	 * onClick, and applies the colorsMap backgrounds. It reads injected fields, so onCreate calls
	 * it only after ViewUtils.inject. The NewApi suppression covers View.setBackground, which
	 * needs API 16.
	 */
	@SuppressLint("NewApi")
	private void initViews() {
		headerLayout = (LinearLayout) findViewById(R.id.ll);
		View.inflate(this,
				R.layout.my_publish_listview_header_image, null);
		View deleteAllBtn = findViewById(R.id.my_publish_back);
		allTabImage = (ImageView) findViewById(R.id.my_publish_all);
		tabImageViews.add(allTabImage);
		jokeTabImage = (ImageView) findViewById(R.id.my_publish_joke);
		tabImageViews.add(jokeTabImage);
		videoTabImage = (ImageView) findViewById(R.id.my_publish_video);
		tabImageViews.add(videoTabImage);
		appTabImage = ((ImageView) findViewById(R.id.my_publish_app));
		tabImageViews.add(appTabImage);
		deleteAllBtn.setOnClickListener(this);
		allTabImage.setOnClickListener(this);
		jokeTabImage.setOnClickListener(this);
		videoTabImage.setOnClickListener(this);
		appTabImage.setOnClickListener(this);
		// A disabled tab marks the selected one; the all tab starts in the same state onClick
		// gives it when it is tapped.
		allTabImage.setEnabled(false);

		headerLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
		noNetworkLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		emptyView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		noNetworkPanel.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));

		// Skin 1 swaps the three prompt images for their night drawables; any other skin keeps
		// those from the layout.
		if (App.skin == 1) {
			noNetworkImage.setBackground(getResources().getDrawable(
					R.drawable.prompt_bg_data_night));
			noNetworkIconImage.setBackground(getResources().getDrawable(
					R.drawable.prompt_bg_data_night));
			blankPageImage.setBackground(getResources().getDrawable(
					R.drawable.prompt_bg_1_night));
			}

	}

	/**
	 * Each tab case resets all images and labels to enabled with color41, then disables the tapped
	 * pair, paints its label color40, sets the matching data type and reloads. For example,
	 * tapping the video tab leaves only image and label 2 disabled and calls setDataType(2);
	 * my_publish_back just closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_publish_back:
			finish();
			break;
		case R.id.my_publish_all:
			for (int i = 0; i < tabImageViews.size(); i++) {
				tabImageViews.get(i).setEnabled(true);
			}
			if (tabTextViews != null) {
				for (int i = 0; i < tabTextViews.size(); i++) {
					tabTextViews.get(i).setEnabled(true);
					(tabTextViews.get(i)).setTextColor(this.getResources()
							.getColor(R.color.color41));
				}
			}
			TextView TextView = tabTextViews.get(0);
			TextView.setEnabled(false);
			TextView.setTextColor(this.getResources().getColor(R.color.color40));
			allTabImage.setEnabled(false);
			listView.setDataType(0);
			refreshListState();
			break;
		case R.id.my_publish_joke:
			for (int i = 0; i < tabImageViews.size(); i++) {
				tabImageViews.get(i).setEnabled(true);
			}
			if (tabTextViews != null) {
				for (int i = 0; i < tabTextViews.size(); i++) {
					tabTextViews.get(i).setEnabled(true);
					(tabTextViews.get(i)).setTextColor(this.getResources()
							.getColor(R.color.color41));
				}
			}
			TextView TextView2 = tabTextViews.get(1);
			TextView2.setEnabled(false);
			TextView2.setTextColor(this.getResources().getColor(R.color.color40));
			jokeTabImage.setEnabled(false);
			listView.setDataType(1);
			refreshListState();
			break;
		case R.id.my_publish_video:
			for (int i = 0; i < tabImageViews.size(); i++) {
				tabImageViews.get(i).setEnabled(true);
			}
			if (tabTextViews != null) {
				for (int i = 0; i < tabTextViews.size(); i++) {
					tabTextViews.get(i).setEnabled(true);
					(tabTextViews.get(i)).setTextColor(this.getResources()
							.getColor(R.color.color41));
				}
			}
			TextView TextView3 = tabTextViews.get(2);
			TextView3.setEnabled(false);
			TextView3.setTextColor(this.getResources().getColor(R.color.color40));
			videoTabImage.setEnabled(false);
			listView.setDataType(2);
			refreshListState();
			break;
		case R.id.my_publish_app:
			for (int i = 0; i < tabImageViews.size(); i++) {
				tabImageViews.get(i).setEnabled(true);
			}
			if (tabTextViews != null) {
				for (int i = 0; i < tabTextViews.size(); i++) {
					tabTextViews.get(i).setEnabled(true);
					(tabTextViews.get(i)).setTextColor(this.getResources()
							.getColor(R.color.color41));
				}
			}
			TextView TextView4 = tabTextViews.get(3);
			TextView4.setEnabled(false);
			TextView4.setTextColor(this.getResources().getColor(R.color.color40));
			appTabImage.setEnabled(false);
			listView.setDataType(3);
			refreshListState();
			break;
		}
	}

	public void refresh() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The paired MobclickAgent onResume and onPause calls report this screen's visit to Umeng
		// analytics.
		MobclickAgent.onResume(this);
		// 用于判断用户是否删除或收藏了
		App.IS_DEL = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 用于判断用户是否删除或收藏了
		App.IS_DEL = true;
	}

	/**
	 * While this screen runs, IS_DEL is true from onStart or onResume until the next onPause sets
	 * it false.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// 用于判断用户是否删除或收藏了
		App.IS_DEL = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 用于判断用户是否删除或收藏了
		App.IS_DEL = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 用于判断用户是否删除或收藏了
		App.IS_DEL = false;
	}

	/**
	 * Applies the connectivity switch after a tab change. Offline, the list is shrunk and its
	 * adapter removed so no items from the previous tab stay visible; online, the panel is hidden,
	 * the list reloads for the data type just set and scrolls to position 2, a position that in a
	 * ListView also counts header rows.
	 */
	private void refreshListState() {

		if (!NetworkUtils.isNetworkAvailable(this)) {
			if (noNetworkLayout != null) {
				noNetworkLayout.setVisibility(View.VISIBLE);
				listView.measure(0, 0);
				listView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				listView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				listView.setAdapter(null);
			}
		} else {
			noNetworkLayout.setVisibility(View.GONE);
			listView.measure(0, 0);
			listView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			listView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			listView.reloadContent(emptyView, this, headerView, false);
			listView.setSelection(2);
		}
	}
}
