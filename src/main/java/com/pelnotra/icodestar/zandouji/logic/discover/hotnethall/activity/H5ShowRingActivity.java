/*
 * Hosts a WebView for a fixed page and exposes a JavaScript bridge named "android" whose function5
 * opens H5ReviewActivity. onCreate calls initUI, which sets the start url, and then initWebDatas,
 * which configures the WebView, registers the bridge and loads the page when online. The
 * WebViewClient records the URL of each page that starts loading. function5 reads that URL and
 * acts only when its host matches the start url's host, then pulls a url and title out of the JSON
 * argument, appends the userId and launches the review screen.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.lorvito.fanaolibs.widget.ZandoJiToast;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_h5_showring)
public class H5ShowRingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "H5ShowRingActivity";
    private Context context;
    private String url;
    private volatile String currentPageUrl;
    @ViewInject(R.id.wv_showRing)
    private WebView wv_showRing;
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_h5WebViewBack;
    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_titleStyleDescription;
    @ViewInject(R.id.but_showRing)
    private Button but_showRing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        context = H5ShowRingActivity.this;
        // initUI must run first, because initWebDatas loads and compares against url.
        initUI();
        initWebDatas();
    }

    private void initUI() {
        url = "http://h5.example/index.php?m=Showpic&a=showpic_android";
        but_h5WebViewBack.setOnClickListener(this);
        but_h5WebViewBack.setText("秀圈");
        tv_titleStyleDescription.setVisibility(View.GONE);
        but_showRing.setVisibility(View.GONE);
    }

    private void initWebDatas() {
        wv_showRing.setVerticalScrollBarEnabled(false);
        wv_showRing.setHorizontalScrollBarEnabled(false);
        wv_showRing.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = wv_showRing.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        //设置与js交互的权限
        wv_showRing.addJavascriptInterface(new JavaScriptInterface(), "android");
        boolean connectInternet = NetworkUtils.isConnectInternet(context);
        // When offline, nothing is loaded and no client is set. currentPageUrl then stays null, so
        // every function5 call returns early.
        if (connectInternet) {
            wv_showRing.loadUrl(url);
            wv_showRing.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    currentPageUrl = url;
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Each navigation is loaded again in this same WebView, keeping links inside
                    // the activity.
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title back button is handled, and it closes the activity.
        switch (v.getId()) {
            case R.id.TitleStyle_Back_But:
                finish();
                break;
        }
    }

    /**
     * 调用java代码的function5
     */
    public class JavaScriptInterface {
        @JavascriptInterface
        public void function5(String json, String functionName) {
            // functionName is only checked for null and is not otherwise used.
            if (!isShowRingPage()) {
                return;
            }
            if (json != null && functionName != null) {
                function5Str(json);
            } else {
                ZandoJiToast.shows(context, "无效的连接地址", Toast.LENGTH_SHORT);
            }
        }
    }

    private boolean isShowRingPage() {
        String pageUrl = currentPageUrl;
        // Before any page has started loading, currentPageUrl is null and the check fails.
        if (pageUrl == null || url == null) {
            return false;
        }
        // Hosts are compared case-insensitively. A page URL without a host gives null, which
        // equalsIgnoreCase treats as unequal.
        String baseHost = Uri.parse(url).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    private void function5Str(String result) {
        JSONObject jsonObject1 = com.alibaba.fastjson.JSON.parseObject(result);
        // The argument must have the shape {"RequestParams": {"url": ..., "title": ...}}. The
        // inner object is re-serialized and then parsed again before its fields are read.
        String requestParams = jsonObject1.getJSONObject("RequestParams").toString();
        JSONObject jsonObject = JSON.parseObject(requestParams);
        String urlStr = jsonObject.getString("url");
        String title = jsonObject.getString("title");
        //要传的值
        Intent intent = new Intent(context, H5ReviewActivity.class);
        String url;
        // The userId is joined with "&", so urlStr is expected to already carry a query string.
        // For example, USER_ID 42 gives urlStr + "&userId=42", and any value of 0 or below sends
        // "&userId=0".
        if (BaseConstant.USER_ID > 0) {
            url = urlStr + "&userId=" + BaseConstant.USER_ID;
        } else {
            url = urlStr + "&userId=0";
        }
        intent.putExtra("urlStr", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }



}
