/*
 * Carries the chat-service account returned by the server: a username, a password and an app key.
 * All three are plain strings that stay null until their setters run, and the class has no logic
 * beyond access.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 服务器返回的环信帐号（data.Easemob）：用户名、密码和 appkey。
 */
public class EasemobServerData {

    private String username;
    private String password;
    private String appkey;

    public EasemobServerData() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
