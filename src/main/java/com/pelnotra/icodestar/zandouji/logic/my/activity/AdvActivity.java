/*
 * Shows a web page in a WebView with a custom title bar. It reads the title, url and data extras
 * from the launching intent. The back button finishes the activity. With a url it loads that page
 * with JavaScript enabled; without one it shows the data extra as HTML. MobclickAgent session
 * tracking follows onResume and onPause.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_h5_showring)
public class AdvActivity extends BaseActivity {

	@ViewInject(R.id.wv_showRing)
	private WebView webView;

	@ViewInject(R.id.TitleStyle_Back_But)
	private Button backButton;// 返回按钮

	@ViewInject(R.id.tv_titleStyleDescription)
	private TextView titleName;

	private String url = null;
	private String title = null;

	private static final String TAG = "AdvActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		title = intent.getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}

		url = intent.getStringExtra("url");

		// The shared layout includes but_showRing, which this screen hides.
		findViewById(R.id.but_showRing).setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleName.setText(title);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 设置可以自动打开窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置插件支持
		settings.setPluginState(WebSettings.PluginState.ON);

		if (url != null) {
			webView.loadUrl(url);
		} else {
			// Used only when there is no url extra. With neither extra present, the WebView stays
			// blank.
			String html = intent.getStringExtra("data");
			if (html != null) {
				webView.loadData(html, "text/html; charset=UTF-8", null);
			}
		}

		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		int itemId = item.getItemId();
		switch (itemId) {
		// The action-bar home item closes the screen, as the back button does.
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
		// Paired with MobclickAgent.onPause in onPause, so each visible period is reported as a
		// session.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
