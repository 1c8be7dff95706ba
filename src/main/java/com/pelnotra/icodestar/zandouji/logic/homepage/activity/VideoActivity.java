/*
 * Shows a video inside a full-screen WebView, using an HTML string passed in the "VideoData"
 * intent extra. onCreate reads the extra and calls initWeb, which builds and configures the
 * WebView. initWeb then loads one of two pages: a generated player page when the string contains
 * both "vid" and "embsig", or the string itself otherwise. The lifecycle overrides pass resume and
 * pause to the WebView and the analytics agent, and release the WebView on destroy.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.umeng.analytics.MobclickAgent;

public class VideoActivity extends BaseActivity{

	private final static String TAG ="VideoActivity";
	
	private WebView webView = null;
	private String videoData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 隐藏标题栏
		setConcealTitle();
		BaseConstant.SCREEN_CHANGED =2;
		// initWeb needs this extra to be present, because it calls contains on it without a null
		// check.
		videoData = getIntent().getStringExtra("VideoData");
		
		// Must run before setContentView, since webView stays null until initWeb creates it.
		initWeb();
		setContentView(webView);
	}
	
	/**
	 * 初始化webview
	 */
	private void initWeb() {
		webView = new WebView(this);
		webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		webView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
		webView.setBackgroundColor(0xff000000);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		
		Log.i(TAG, "##### initWeb: 播放地址==== "+ videoData);
		
		// 优酷嵌入代码：取出 vid 与 embsig 之间引号中的视频ID
		if(videoData.contains("vid") && videoData.contains("embsig")){
			// Both searches use the last occurrence, so the cut runs from the last "vid" up to
			// just before the last "embsig". For input "vid: 'ab12', embsig: 'x'", substring is
			// "vid: 'ab12', " and str becomes "ab12". This needs that "vid" comes before "embsig".
			int startIndex = videoData.lastIndexOf("vid");
			int endIndex = videoData.lastIndexOf("embsig");
			String substring = videoData.substring(startIndex, endIndex);
			String str = "";
			for (int i = 0; i < substring.length(); i++) {
				// Single quotes are tried first; double quotes are used only when the cut has no
				// single quote.
				if(substring.contains("'")){
					int strat = substring.indexOf("'")+1;
					int end = substring.lastIndexOf("'");
					str = substring.substring(strat, end);
				}else if(substring.contains("\"")){
					int strat = substring.indexOf("\"")+1;
					int end = substring.lastIndexOf("\"");
					str = substring.substring(strat, end);
				}
			}
			
			String url = "<style>body{margin:0px;}</style>"
			+ "<div id=\"youkuplayer\" style=\"width:100%;height:100%\"></div> "
			+ "<script type=\"text/javascript\" src=\"http://player.youku.com/jsapi\"> "
			+ "player = new YKU.Player(\"youkuplayer\",{ styleid: \"0\",client_id: \"YOUR_YOUKU_CLIENT_ID\", "+ " vid: \""+str+"\",embsig: \"VERSION_TIMESTAMP_SIGNATURE\" });"
			+ "  </script>";
			
			webView.loadDataWithBaseURL("http://www.youku.com/", url, "text/html", "utf-8", "");
			Log.i(TAG, "##### initWeb:   ==================" +substring+"============="+  str);
		}else{
			webView.loadDataWithBaseURL("http://www.youku.com/", videoData, "text/html", "utf-8", "");
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Reloading before pausing resets the page, so the player starts again from its initial
		// state when the user comes back.
		webView.reload();
		webView.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
		finish();
	}
	
}
