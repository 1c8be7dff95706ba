/*
 * Plain data holder for one account cache row: an id, account and password, plus userId and
 * user_id. The last two are separate fields with separate accessors.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 写入帐号缓存表 AccountCacheEntity 的一行：帐号、密码和用户Id（userId 与 user_id 两列）。
 */
public class AccountCacheBean {

    private int id;
    private String account;
    private String password;
    private int userId;
    /**
     * Not linked to userId: setting one leaves the other unchanged, so both must be set if both
     * are to hold the user.
     */
    private int user_id;

    public AccountCacheBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
