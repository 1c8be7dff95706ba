/*
 * Stand-in for the Sina Weibo SDK, which no registry serves. A Weibo access token as the app keeps
 * it (com.miridor.libs.share.weibo.AccessTokenKeeper fills it from storage): the token, the user
 * id and the expiry time; the session is valid while a token is set and it has not expired.
 */
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

/**
 * 微博授权令牌
 */
public class Oauth2AccessToken {

    private String uid = "";
    private String token = "";
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** 过期时间（毫秒时间戳） */
    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    /** 令牌存在且未过期 */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "uid: " + uid + ", expires: " + expiresTime;
    }
}
