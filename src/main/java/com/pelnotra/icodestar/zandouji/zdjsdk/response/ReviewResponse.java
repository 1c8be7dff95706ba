/*
 * Plain holder for one comment returned by the server, with a getter and setter per field and no
 * logic; int fields read 0 and object fields read null until set.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

/**
 * 服务器返回的一条评论（data.Review 中的一项）。
 * receiveUserId 和 receiveNickName 为被回复者。
 */
public class ReviewResponse {

    /**
     * By the paging rule in ReviewRequest, the reviewId of the last comment in a page is what the
     * next fetch passes as its own reviewId.
     */
    private int reviewId;
    /**
     * createtime is a long, so it holds values beyond the int range; nothing here converts or
     * formats it.
     */
    private long createtime;
    private int praise;
    private int operate;
    private String content;
    /**
     * audioLength and url are stored next to content with no rule tying them together, so any
     * combination of the three may be set.
     */
    private int audioLength;
    private String url;
    private int userId;
    private String avatar;
    private String nickName;
    /**
     * receiveUserId reads 0 and receiveNickName reads null when they were never set; nothing here
     * requires them.
     */
    private int receiveUserId;
    private String receiveNickName;

    public int getReviewId() {
        return reviewId;
    }

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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
