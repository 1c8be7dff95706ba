/*
 * Loads the web page named by the "urlStr" extra through WebActivity's getPageUrl hook, and can
 * add one button that opens H5ShowRingActivity. onCreate runs the base setup before it touches
 * that button. onClick handles the button itself and passes every other view id to WebActivity.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.utils.WebActivity;

import org.xutils.view.annotation.ViewInject;

/**
 * 发现页打开的网页：extras "urlStr"、"title"、"displays"（是否显示秀圈按钮）。
 */
public class H5WebViewActivity extends WebActivity {

    @ViewInject(R.id.but_showRing)
    private Button but_showRing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "1" shows the 秀圈 button; anything else, or no extra, keeps it hidden.
        if ("1".equals(getIntent().getStringExtra("displays"))) {
            but_showRing.setVisibility(View.VISIBLE);
            but_showRing.setOnClickListener(this);
        }
    }

    @Override
    protected String getPageUrl() {
        // Returns null when the launching intent carries no "urlStr" extra.
        return getIntent().getStringExtra("urlStr");
    }

    @Override
    public void onClick(View v) {
        // Only the 秀圈 button is handled here; any other id goes to super.onClick, so the base
        // class keeps its own buttons working.
        switch (v.getId()) {
            case R.id.but_showRing:
                startActivity(new Intent(this, H5ShowRingActivity.class));
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
