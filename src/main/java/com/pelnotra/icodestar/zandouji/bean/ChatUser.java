/*
 * Plain data holder for one chat contact. It pairs the chat-service username with the app's own
 * numeric user id and the display fields, and has no parcelling or logic beyond getters and
 * setters.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 聊天联系人：环信用户名、昵称、头像和本应用的用户Id，由 UserDao 保存。
 */
public class ChatUser {

    private String username;
    private String nick;
    private String header;
    /**
     * Defaults to 0 until set.
     */
    private int userid;

    public ChatUser() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
