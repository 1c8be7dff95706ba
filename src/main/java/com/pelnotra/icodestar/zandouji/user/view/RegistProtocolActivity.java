/*
 * Shows a titled page of long text, both taken from the launching Intent's "title" and "message"
 * extras, under a themed title bar. onCreate sets the layout, injects the annotated fields with
 * xUtils, wires the back icon and fills the views. onResume and onPause report the page to Umeng's
 * MobclickAgent.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class RegistProtocolActivity extends BaseActivity {
	
	@ViewInject(R.id.titleBar)
	private RelativeLayout titleBar; // 标题栏

	@ViewInject(R.id.actionbar_title_text)
	private TextView mTitleView;
	
	@ViewInject(R.id.tv_line)
	private TextView tv_line;

	@ViewInject(R.id.iv_title_back)
	private ImageView iv_title_back;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.textview)
	private TextView textview;
	@ViewInject(R.id.scroolview)
	private ScrollView scroolview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_regist_protocol);
		// Injection must come before setListener and initView, because the annotated fields stay
		// null until it runs.
		ViewUtils.inject(this);
		setListener();
		initView();
		
	}
	
	private void setListener() {
		iv_title_back.setOnClickListener(new BackClickListener3(this));
	}
	private void initView(){
		//获得传值参数
		String title = getIntent().getStringExtra("title");
		String message = getIntent().getStringExtra("message");
		
		//设置标题参数
		tv_title_name.setText(title);
		
		// The title bar and the divider take their colors from App.colorsMap in every skin, so
		// color1 and color2 must be present there for parseColor to succeed.
		titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
		tv_line.setBackgroundColor(Color.parseColor(App.colorsMap.get("color2")));
		// Skin 1 swaps the back icon and the scroll view and text colors; other skins keep the
		// layout defaults.
		if(App.skin==1){
			iv_title_back.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
			scroolview.setBackgroundColor(getResources().getColor(R.color.color42));
			textview.setTextColor(this.getResources().getColor(R.color.color63));
		}
		//设置大段文字
		textview.setText(message);
	}
	/**
	 * 返回按钮点击事件
	 * @param view
	 */
	@OnClick({ R.id.actionbar_back_iv })
	public void userClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_back_iv:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, since MobclickAgent expects each resume to be
		// matched by a pause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
