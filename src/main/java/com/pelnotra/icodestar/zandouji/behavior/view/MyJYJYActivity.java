/*
 * Shows a JYJYContentListViewNew fed from data provider 2 of the ContentDaoManager singleton, or a
 * no-network page when offline. onCreate styles the page by skin and wires the back and
 * voice-animation listeners. When online, it loads the list and schedules DelayedLoadRunnable 200
 * ms later. The lifecycle methods set App.IS_DEL true in onStart and onResume and false in
 * onPause, onStop and onDestroy, so it is true only while this screen is started.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDaoManager;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDataProvider;
import com.pelnotra.icodestar.zandouji.content.view.JYJYContentListViewNew;
import com.pelnotra.icodestar.zandouji.content.view.VoicePlayAnimView;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class MyJYJYActivity extends BaseActivity {

	private static final String TAG = "MyJYJYActivity";

	private ContentDaoManager listDao;
	private ContentDataProvider jyjyDao;

	@ViewInject(R.id.include_title)
	private View includeTitle;

	@ViewInject(R.id.actionbar_title_text)
	private TextView actionBarTitleText;

	@ViewInject(R.id.iv_title_back)
	private ImageView backButton;

	@ViewInject(R.id.tv_title_name)
	private TextView titleText;

	@ViewInject(R.id.tv_line)
	private TextView lineText;

	@ViewInject(R.id.include_no_message)
	private View noMessageView;

	@ViewInject(R.id.tv_blank_page)
	private TextView blankPageText;

	@ViewInject(R.id.titleBar)
	private RelativeLayout titleBar;

	@ViewInject(R.id.jyjy_no_network)
	private View noNetworkView;

	@ViewInject(R.id.jyjy_fl)
	private View contentFrame;

	@ViewInject(R.id.voicePlayAnimView)
	VoicePlayAnimView voicePlayAnimView;

	@ViewInject(R.id.page_no_network_img)
	private ImageView noNetworkImage;

	@ViewInject(R.id.iv_blank_page)
	private ImageView blankPageImage;

	private JYJYContentListViewNew listView;

	/**
	 * Suppresses the lint check for View.setBackground, which needs API 16 and is used in the
	 * night-skin block.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_jyjy_activity);

		Log.v(TAG, "#onCreate()#");

		ViewUtils.inject(this);

		// 根据皮肤样式设置UI
		if (App.skin == 1) {
			lineText.setBackgroundColor(Color.parseColor(App.colorsMap.get("color2")));
			backButton.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
			noNetworkImage.setBackground(getResources().getDrawable(R.drawable.prompt_bg_data_night));
			blankPageImage.setBackground(getResources().getDrawable(R.drawable.prompt_bg_1_night));
			noNetworkView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
			noMessageView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		}

		// 添加返回按钮监听事件
		backButton.setOnClickListener(new JYJYBackClickListener(this));

		voicePlayAnimView.setOnClickListener(new VoiceClickListener(this));

		titleText.setText("我的叽言叽语");
		includeTitle.setVisibility(View.VISIBLE);

		// 无网络时，显示无网络提示页面
		if (!NetworkUtils.isNetworkAvailable(this)) {
			noNetworkView.setVisibility(View.VISIBLE);
			contentFrame.setVisibility(View.GONE);
		} else {
			noNetworkView.setVisibility(View.GONE);
			contentFrame.setVisibility(View.VISIBLE);

			// Set before loadContent, so the flag is already true while the list loads.
			App.IS_DEL = true;

			// listView and jyjyDao are assigned only on this branch, so both stay null when the
			// page opens offline.
			listView = (JYJYContentListViewNew) findViewById(R.id.discovery_jyjy_lv);
			// Background color9 is applied whatever the skin, unlike the night-only block above.
			listView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
			listDao = ContentDaoManager.getInstance(getBaseContext());
			listView.loadContent(listDao.getDataProvider(2), this, noMessageView, null);

			blankPageText.setText(getResources().getString(R.string.page_no_content));

			// Fetched with the same key 2 as the provider handed to loadContent.
			jyjyDao = listDao.getDataProvider(2);

			titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));

			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(true);
			listView.setAutoLoadEnable(false);
			
			// The Handler is created on the UI thread, so DelayedLoadRunnable runs there 200 ms
			// later, after onCreate has returned; it is posted only when online.
			new Handler().postDelayed(new DelayedLoadRunnable(this), 200);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so the Umeng analytics session spans the
		// resumed period.
		MobclickAgent.onResume(this);

		App.IS_DEL = true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		App.IS_DEL = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		App.IS_DEL = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		App.IS_DEL = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 反注册VoicePlayAnimView监听事件
		if (voicePlayAnimView != null) {
			// Called on teardown; the null check avoids a crash if injection never set the view.
			voicePlayAnimView.unregisterReceiver2();
		}

		App.IS_DEL = false;
	}
}
