/*
 * Shows a disclaimer HTML page bundled in the app's assets inside a WebView, under a title bar.
 * onCreate inflates the layout, binds views and click events through xUtils, colors the title bar
 * and sets its title, then loads the page. Two back controls close the page: iv_title_back through
 * BackClickListener and actionbar_back_iv through userClick. onResume and onPause are forwarded to
 * Umeng's MobclickAgent.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import org.xutils.x;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.Event;
import com.umeng.analytics.MobclickAgent;

public class DisclaimerActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.actionbar_title_text)
	private TextView mTitleView;
	@ViewInject(R.id.iv_title_back)
	private ImageView iv_title_back;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.titleBar)
	private RelativeLayout titleBar;
	
	private WebView webView;
	private RelativeLayout webLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer_layout);
		// Must follow setContentView, since both the @ViewInject fields and the @Event handler
		// are bound from the inflated layout.
		x.view().inject(this);
		// The title color applies in every theme; night mode only swaps the back icon.
		titleBar.setBackgroundColor(getResources().getColor(R.color.color1));
		if(BaseConstant.IS_NIGHT){
			iv_title_back.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
		}
		iv_title_back.setOnClickListener(new BackClickListener(this));
		tv_title_name.setText("免责声明");
		
		init();
	}
	
	/**
	 * The WebView is looked up by id rather than injected, so it must run after setContentView.
	 */
	private void init(){
		webView = (WebView)findViewById(R.id.disclaimer_web);
		webView.loadUrl("file:///android_asset/Disclaimer/disclaimer.html");
	}
	
	/**
	 * Does nothing; the back buttons are handled by BackClickListener and by userClick.
	 */
	@Override
	public void onClick(View v) {
	}
	/**
	 * Bound to actionbar_back_iv when x.view().inject runs; no other ids reach this method.
	 */
	@Event({ 
		R.id.actionbar_back_iv})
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
		// Paired with MobclickAgent.onPause below so Umeng can track time spent on this page.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 标题栏的返回键：关闭本页
	 */
	static class BackClickListener implements View.OnClickListener {
		private final DisclaimerActivity activity;

		BackClickListener(DisclaimerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
