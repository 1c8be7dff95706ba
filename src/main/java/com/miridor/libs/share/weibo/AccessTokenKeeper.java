/*
 * Rebuilds a Sina Weibo Oauth2AccessToken from the uid, token and expiry time stored in a private
 * SharedPreferences file.
 */
package com.miridor.libs.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博授权令牌的本地保存（SharedPreferences）
 */
public class AccessTokenKeeper {

    /**
     * The file name and keys must match the ones used wherever the token is written.
     */
    private static final String PREFERENCES_NAME = "share_weibo_token";

    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    /**
     * 读出保存的令牌；没有保存过时得到一个空令牌（isSessionValid() 为 false）
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        // A null context returns the token with none of its fields set from storage.
        if (context == null) {
            return token;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        // A missing expiry reads as 0, and missing strings read as empty.
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }
}
