/*
 * Shows a web page in WebActivity, with the URL taken from the "urlStr" intent extra; getPageUrl
 * returns null when that extra is missing.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import com.pelnotra.icodestar.zandouji.utils.WebActivity;

/**
 * 秀圈里打开的网页：extras "urlStr"、"title"。
 */
public class H5ReviewActivity extends WebActivity {

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("urlStr");
    }
}
