/*
 * Holds one cached user row: a row id, the user's id, name, avatar, sex and signature, plus the
 * session id. It is a plain holder with no parcelling. id and user_id are separate fields and
 * nothing here links them, so a caller must set each one.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 写入用户缓存表 UserCacheEntity 的一行：用户资料和会话Id。
 */
public class UserCacheBean {

    private int id;
    private String name;
    private String avatar;
    private int user_id;
    private String sessionId;
    /**
     * An int code whose meaning is not fixed in this class.
     */
    private int sex;
    private String signature;

    public UserCacheBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
