/*
 * Shows a web page in a WebView under a title bar. onCreate sets the status bar colour, puts the
 * "title" extra on the back button and hides the description. It then configures the WebView and
 * only after that loads the address from getPageUrl, which subclasses may override. The system
 * back key walks back through page history before leaving the screen, while the title-bar button
 * finishes at once. The WebView is destroyed together with the activity.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 网页界面：标题栏（返回按钮上显示 "title"）和加载 "url" 的 WebView，页面里的链接也在这里打开。
 * RobotWebActivity、H5WebViewActivity、H5ReviewActivity、SignInActivity 是同一个界面。
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.TitleStyle_Back_But)
    protected Button but_webBack;
    @ViewInject(R.id.tv_titleStyleDescription)
    protected TextView tv_titleStyleDescription;
    @ViewInject(R.id.wv_web)
    protected WebView wv_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        initUI();
        initWebView();
        // The address is read after initWebView, so the settings and the link handler are in place
        // before the first load.
        String url = getPageUrl();
        // An empty url (e.g. a push with only a message count) leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            wv_web.loadUrl(url);
        }
    }

    /**
     * @return 要打开的网址，来自 "url"；用其他键传网址的界面覆盖它
     */
    protected String getPageUrl() {
        // Returns null when the extra is absent, which onCreate treats like an empty address.
        return getIntent().getStringExtra("url");
    }

    private void initUI() {
        // As on the other screens, the back button carries the title and the description is hidden.
        String title = getIntent().getStringExtra("title");
        // Without a title the button keeps whatever text the layout gave it.
        if (!TextUtils.isEmpty(title)) {
            but_webBack.setText(title);
        }
        but_webBack.setOnClickListener(this);
        tv_titleStyleDescription.setVisibility(View.GONE);
    }

    private void initWebView() {
        WebSettings settings = wv_web.getSettings();
        // Both settings are applied before any page loads. Pages that rely on scripts or DOM
        // storage would not work without them.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Without a WebViewClient, the system would send clicked links to an external browser.
        wv_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back button is registered with this listener, so any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.TitleStyle_Back_But:
                // The button closes the screen directly, unlike the system back key, which first
                // steps back through page history.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (wv_web.canGoBack()) {
            wv_web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics session covers the time the page is
        // visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // destroy releases the WebView's internal resources, so the WebView must not be used after
        // this call.
        wv_web.destroy();
        super.onDestroy();
    }
}
