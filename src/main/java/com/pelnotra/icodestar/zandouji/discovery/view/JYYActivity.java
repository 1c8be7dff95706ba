package com.pelnotra.icodestar.zandouji.discovery.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.view.ContentListView;
import com.pelnotra.icodestar.zandouji.publish.view.PublishJYJYActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class JYYActivity extends FragmentActivity {

	private static final String TAG = "JYJYActivity";

	@ViewInject(R.id.actionbar_title_text)
	private TextView titleText;

	@ViewInject(R.id.actionbar_back_iv)
	private ImageView backButton;

	@ViewInject(R.id.jyjy_publish_rl)
	RelativeLayout publishRl;

	@ViewInject(R.id.discovery_jyjy_lv)
	private ContentListView listView;

	@ViewInject(R.id.ll_jyjy_publish_btn)
	LinearLayout publishLayout;

	int pendingCount;

	long startTime;

	@ViewInject(R.id.iv_title_back)
	private ImageView backIcon;

	@ViewInject(R.id.tv_title_name)
	private TextView titleName;

	@ViewInject(R.id.titleBar)
	private RelativeLayout titleBar;

	@ViewInject(R.id.jyyLL)
	private LinearLayout contentLayout;

	private final int REQUEST_CODE_FIRST = 100;

	private final int REQUEST_CODE_SECOND = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jyy);
		// Injection runs after setContentView so that the ids resolve and the @OnClick handler
		// gets bound.
		ViewUtils.inject(this);

		// Only the night skin replaces the back icon. The day skin keeps the layout's own icon.
		if (App.skin == 1) {
			backIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.nav_btn_back_nor_night));
		}
		backIcon.setOnClickListener(new BackClickListener(this));
		titleName.setText("叨言叨语");
		// 列表触摸监听
		listView.setOnTouchListener(new ContentListTouchListener(this));

		titleBar.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color1")));
		listView.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color9")));
	}

	@OnClick(value = { R.id.jyjy_publish_btn })
	public void userClick(View v) {
		switch (v.getId()) {
		case R.id.jyjy_publish_btn:
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), PublishJYJYActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs so that each visit to this screen
		// is counted as a session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
