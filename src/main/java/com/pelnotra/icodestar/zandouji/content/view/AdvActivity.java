package com.pelnotra.icodestar.zandouji.content.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Shows one page in a WebView, loaded from the "url" extra or, when that is absent, from the
 * inline HTML in the "data" extra.
 */
public class AdvActivity extends BaseActivity {

	@ViewInject(R.id.content_adv_wv)
	private WebView webView;

	@ViewInject(R.id.actionbar_title_text)
	private TextView titleText;// 设置Activity的标题

	@ViewInject(R.id.iv_title_back)
	private ImageView backButton;// 返回按钮

	@ViewInject(R.id.tv_title_name)
	private TextView titleName;

	private String url = null;
	private String title = null;

	private static final String TAG = "AdvActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_adv_activity);

		Intent intent = getIntent();

		title = intent.getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}

		url = intent.getStringExtra("url");

		// Injection must come after setContentView, because the annotated views only exist once
		// the layout is set. Every view field is null before this line.
		ViewUtils.inject(this);
		// 设置返回按钮显示
		if (App.skin == 1) {
			backButton.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
		}
		backButton.setOnClickListener(new BackClickListener(this));
		titleName.setText(title);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 设置可以自动打开窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置插件支持
		settings.setPluginState(WebSettings.PluginState.ON);

		// A URL takes precedence over inline HTML. If both extras are missing, the WebView stays
		// blank.
		if (url != null) {
			webView.loadUrl(url);
		} else {
			String html = intent.getStringExtra("data");
			if (html != null) {
				webView.loadData(html, "text/html; charset=UTF-8", null);
			}
		}

		webView.setWebViewClient(new AdvWebViewClient(this));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		int itemId = item.getItemId();
		switch (itemId) {
		// The action-bar home button closes the activity. Every other item goes to the base class.
		case android.R.id.home:
			this.finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		com.umeng.a.g.b(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		com.umeng.a.g.a(this);
	}
}
