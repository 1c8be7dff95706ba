/*
 * Full-screen activity that plays a video embedded in an HTML string from the launching intent,
 * shown in a WebView with JavaScript and DOM storage on and caching off. onResume forces
 * landscape, reports the resume to MobclickAgent and resumes the WebView. onPause reports the
 * pause, reloads the page and pauses the WebView.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnotra.icodestar.zandouji.R;
import com.umeng.analytics.MobclickAgent;

public class VideoTestActivity extends Activity
{

	private String TAG = "VideoTestActivity";
	WebView webView;
	private String videoUrl, videoData;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_test);

		// The intent must carry extras: getExtras returns null when there are none, and the next
		// line would then throw. videoData is the HTML that gets loaded; videoUrl is only stored.
		Bundle bundle = getIntent().getExtras();
		videoUrl = bundle.getString("videoUrl");
		videoData = bundle.getString("videoData");

		webView = (WebView) findViewById(R.id.webview_test);

		WebSettings settings = webView.getSettings();
		// 关闭内置缩放控件
		settings.setBuiltInZoomControls(false);
		// 设置webview推荐使用的窗口
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 设置webview加载的页面的模式
		settings.setLoadWithOverviewMode(true);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		// 是否可以执行JavaScript
		settings.setJavaScriptEnabled(true);
		// 启用地理定位
		settings.setGeolocationEnabled(true);
		// 设置定位的数据库路径
		settings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());
		settings.setDomStorageEnabled(true);

		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存

		// 背景设为黑色
		webView.setBackgroundColor(Color.BLACK);

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());

		// Loads the HTML string directly as the page content, encoded as UTF-8.
		webView.loadData(videoData, "text/html; charset=UTF-8", "utf-8");
	}

	private void enableHardwareAcceleration()
	{
		// The hardware acceleration flag is set only when the API level is 14 or higher.
		if (getSdkVersion() >= 14)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Landscape is requested only when some other orientation is currently requested, so later
		// resumes don't request it again.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{// 设置横屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		webView.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// The page is reloaded from videoData before the WebView pauses, so returning to the
		// activity shows the page freshly loaded.
		webView.reload();
		webView.onPause();
	}

	// 获取系统的版本
	public int getSdkVersion()
	{
		// Parses the string form of the API level. On a malformed value it prints the trace and
		// returns 0, which fails the 14-or-higher check in enableHardwareAcceleration.
		int sdk = 0;
		try
		{
			sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return sdk;
	}

}
