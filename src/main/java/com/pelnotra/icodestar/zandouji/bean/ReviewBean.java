/*
 * Holds one comment shown under a list item: the writer's id, nickname and avatar, the text, an
 * optional audio clip given by its length and url, and the reply target. No logic ties the fields
 * together, so nothing here requires audioLength and url to be set together.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 列表项下显示的一条评论（服务器数据 Review 中的一项）。
 * receiveUserId 大于0时这条评论是对该用户的回复。
 */
public class ReviewBean {

    private int userId;
    private String nickName;
    private String avatar;
    private String content;
    private int audioLength;
    private String url;
    /**
     * Stays 0 when unset, which reads as not a reply under the greater-than-zero rule.
     * receiveNickName only matters when this value is positive.
     */
    private int receiveUserId;
    private String receiveNickName;

    public ReviewBean() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(int receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getReceiveNickName() {
        return receiveNickName;
    }

    public void setReceiveNickName(String receiveNickName) {
        this.receiveNickName = receiveNickName;
    }
}
