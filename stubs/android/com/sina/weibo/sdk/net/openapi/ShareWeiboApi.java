/*
 * Stand-in for the Sina Weibo SDK, which no registry serves. Weibo is a service that is not
 * rebuilt: posting a status (with or without a picture) logs it and answers the listener's
 * onComplete, on a background thread as a network call would, with the posted status as JSON.
 */
package com.sina.weibo.sdk.net.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发微博接口
 */
public class ShareWeiboApi {

    private static final String TAG = "ShareWeiboApi";

    private final String appKey;
    private final String token;

    private ShareWeiboApi(String appKey, String token) {
        this.appKey = appKey;
        this.token = token;
    }

    public static ShareWeiboApi create(Context context, String appKey, String token) {
        return new ShareWeiboApi(appKey, token);
    }

    /** 发一条带图片的微博 */
    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        post(content, bitmap != null, listener);
    }

    /** 发一条文字微博 */
    public void update(String content, String lat, String lon, RequestListener listener) {
        post(content, false, listener);
    }

    private void post(final String content, final boolean withPicture, final RequestListener listener) {
        Log.i(TAG, "post (app key " + appKey + ", picture " + withPicture + "): " + content);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (token == null || token.length() == 0) {
                    listener.onWeiboException(new WeiboException("access token is empty"));
                    return;
                }
                try {
                    JSONObject status = new JSONObject();
                    status.put("text", content);
                    status.put("created_at", System.currentTimeMillis());
                    status.put("has_picture", withPicture);
                    listener.onComplete(status.toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        }).start();
    }
}
