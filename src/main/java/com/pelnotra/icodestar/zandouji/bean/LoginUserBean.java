/*
 * Gathers everything one login, registration or binding call yields into a single object. That
 * covers the result code, the user's id and name, the chat-service account, the full profile, the
 * unread message counts and a list of users. It is not Parcelable and has no logic, so each field
 * stays null or 0 until a caller fills it.
 */
package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.zdjsdk.response.UnreadMesCountResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录、注册及帐号绑定操作的结果：服务器返回码、用户Id和昵称，以及登录用户的完整数据。
 * result 是服务器的 resultCode（0 为成功）。
 */
public class LoginUserBean {

    private int id;
    private String name;
    private int result;
    private EasemobServerData easemob;
    private UserBean user;
    private List<UnreadMesCountResponse> message;
    /**
     * Typed as ArrayList rather than List, so only an ArrayList can be stored here.
     */
    private ArrayList<UserBean> userbeans;

    public LoginUserBean() {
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

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public EasemobServerData getEasemob() {
        return easemob;
    }

    public void setEasemob(EasemobServerData easemob) {
        this.easemob = easemob;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public List<UnreadMesCountResponse> getMessage() {
        return message;
    }

    public void setMessage(List<UnreadMesCountResponse> message) {
        this.message = message;
    }

    public ArrayList<UserBean> getUserbeans() {
        return userbeans;
    }

    public void setUserbeans(ArrayList<UserBean> userbeans) {
        this.userbeans = userbeans;
    }
}
