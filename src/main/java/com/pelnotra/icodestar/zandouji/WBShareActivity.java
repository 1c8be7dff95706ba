/*
 * Activity that receives Weibo share callbacks through the Umeng base class and logs each new
 * intent and share response. Both overrides let the base class act first and only then log.
 */
package com.pelnotra.icodestar.zandouji;

import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
    private static final String TAG = "WBShareActivity";


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "###onNewIntent: ");
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        super.onResponse(baseResp);
        // errMsg and errCode are read straight from the response, so the log shows the result the
        // SDK reported.
        Log.i(TAG, "###onResponse: baseResponse = " + baseResp.errMsg + ", code = " + baseResp.errCode);
    }
}
