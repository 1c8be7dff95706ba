/*
 * Stand-in for the Umeng social share SDK's Weibo callback screen, which no registry serves. The
 * Weibo client is not rebuilt: shares answer in ShareAction already. Opened with an intent, the
 * screen passes the response it carries (extras "errCode", "errMsg"; none means success) to
 * onResponse and closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;

/**
 * 微博分享回调页面
 */
public class WBShareCallBackActivity extends Activity {

    private static final String EXTRA_ERR_CODE = "errCode";
    private static final String EXTRA_ERR_MSG = "errMsg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** 微博客户端返回的分享结果 */
    public void onResponse(BaseResponse baseResp) {
        finish();
    }

    private void handleIntent(Intent intent) {
        BaseResponse resp = new BaseResponse();
        if (intent != null) {
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
        }
        onResponse(resp);
    }
}
