/*
 * Extends the Umeng WeChat callback activity, passing each WeChat request and response to the
 * parent handler unchanged and then logging it; the response log includes its error string and
 * error code.
 */
package com.pelnotra.icodestar.zandouji.wxapi;

import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信分享回调activity
 */
public class WXEntryActivity extends WXCallbackActivity {
    private static final String TAG = "WXEntryActivity";

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
        Log.i(TAG, "###onReq: ");
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);
        Log.i(TAG, "###onResp: resp = " + resp.errStr + ", code = " + resp.errCode);
    }
}
