package com.pelnotra.icodestar.zandouji.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 列表中播放网页视频的 WebView。使用者设置 JavaScript、WebViewClient 并载入视频的 html；
 * 这里装上 WebChromeClient，否则网页里的 HTML5 视频不能播放。
 */
public class VideoWebView extends WebView {

    public VideoWebView(Context context) {
        super(context);
        init();
    }

    public VideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWebChromeClient(new WebChromeClient());
        // Embedded players keep their state in DOM storage.
        getSettings().setDomStorageEnabled(true);
    }
}
