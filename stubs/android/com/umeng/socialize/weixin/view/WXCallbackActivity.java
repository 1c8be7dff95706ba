/*
 * Stand-in for the Umeng social share SDK's WeChat callback screen, which no registry serves. The
 * WeChat client is not rebuilt: shares answer in ShareAction already. Opened with an intent, the
 * screen passes a response (extras "errCode", "errStr") to onResp, or else a request to onReq,
 * and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信回调页面
 */
public class WXCallbackActivity extends Activity {

    private static final String EXTRA_ERR_CODE = "errCode";
    private static final String EXTRA_ERR_STR = "errStr";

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

    /** 微信发送请求到应用 */
    public void onReq(BaseReq req) {
        finish();
    }

    /** 应用发给微信的请求的结果 */
    public void onResp(BaseResp resp) {
        finish();
    }

    private void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_ERR_CODE)) {
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            onResp(resp);
        } else {
            onReq(new BaseReq());
        }
    }
}
