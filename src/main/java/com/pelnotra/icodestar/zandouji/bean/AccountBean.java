/*
 * Plain data holder for an account, its password and the user it belongs to, with a no-argument
 * constructor and a getter and setter for each field.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 帐号信息：登录帐号、密码及其所属的用户Id，从帐号缓存表读出或登录时生成。
 */
public class AccountBean {

    /**
     * id and userId are separate fields; unset ints read as 0 and unset strings as null.
     */
    private int id;
    private String account;
    private String password;
    private int userId;

    public AccountBean() {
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
}
