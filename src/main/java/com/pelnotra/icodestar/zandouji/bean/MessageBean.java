/*
 * Holds one notification entry: ids, a timestamp, a type code, a title and text, the sender, an
 * optional voice clip and the quoted item it refers to. It is a plain holder without parcelling,
 * so it cannot go into a Bundle as a Parcelable, even though its UserBean and VoiceBean parts are
 * Parcelable.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 一条评论/点赞/系统消息：发送者、内容、语音和被引用的动态。
 * type 为服务器的 mesType，time 为服务器的 createtime（秒）。
 */
public class MessageBean {

    private int id;
    private int reviewId;
    /**
     * A long, like BaseBean.time, so second counts beyond the int range still fit.
     */
    private long time;
    private int type;
    private String title;
    private String word;
    private UserBean user;
    private VoiceBean voice;
    /**
     * May be null; the holder does not check.
     */
    private MsgQuoteBean quote;

    public MessageBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReviewId() {
        return reviewId;
    }

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public VoiceBean getVoice() {
        return voice;
    }

    public void setVoice(VoiceBean voice) {
        this.voice = voice;
    }

    public MsgQuoteBean getQuote() {
        return quote;
    }

    public void setQuote(MsgQuoteBean quote) {
        this.quote = quote;
    }
}
