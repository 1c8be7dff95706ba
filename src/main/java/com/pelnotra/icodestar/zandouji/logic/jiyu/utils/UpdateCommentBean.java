/*
 * Parcelable holder for one comment's author, reply target, text and voice fields, so it can
 * travel inside an Intent or Bundle. writeToParcel and the Parcel constructor handle the same
 * eight fields in the same order. The reader takes values by position, not by name, so adding,
 * removing or reordering a field must be done in both places at once, or every later field is read
 * wrongly. CREATOR is the static field that the Parcelable machinery looks up to rebuild single
 * objects and arrays.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 随内容更新广播传递的一条评论摘要
 */
public class UpdateCommentBean implements Parcelable {

    /**
     * 评论者头像
     */
    private String avatarUrl;
    /**
     * 评论者ID
     */
    private int userId;
    /**
     * 评论者昵称
     */
    private String userName;
    /**
     * 被回复者ID，不是回复时为 0
     */
    private int receiveUserId;
    /**
     * 被回复者昵称
     */
    private String receiveNickName;
    /**
     * 评论内容
     */
    private String message;
    /**
     * 语音时长（秒），没有语音时为 0
     */
    private int duration;
    /**
     * 语音地址
     */
    private String voiceUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is avatarUrl, userId, userName, receiveUserId, receiveNickName, message,
        // duration, voiceUrl; the constructor below reads in this exact order.
        dest.writeString(this.avatarUrl);
        dest.writeInt(this.userId);
        dest.writeString(this.userName);
        dest.writeInt(this.receiveUserId);
        dest.writeString(this.receiveNickName);
        dest.writeString(this.message);
        dest.writeInt(this.duration);
        dest.writeString(this.voiceUrl);
    }

    /**
     * For code that fills the bean through setters; the int fields start at 0 and the strings at
     * null.
     */
    public UpdateCommentBean() {
    }

    /**
     * Rebuilds the bean from a parcel written by writeToParcel; only CREATOR and subclasses can
     * call it.
     */
    protected UpdateCommentBean(Parcel in) {
        this.avatarUrl = in.readString();
        this.userId = in.readInt();
        this.userName = in.readString();
        this.receiveUserId = in.readInt();
        this.receiveNickName = in.readString();
        this.message = in.readString();
        this.duration = in.readInt();
        this.voiceUrl = in.readString();
    }

    public static final Creator<UpdateCommentBean> CREATOR = new Creator<UpdateCommentBean>() {
        @Override
        public UpdateCommentBean createFromParcel(Parcel source) {
            return new UpdateCommentBean(source);
        }

        @Override
        public UpdateCommentBean[] newArray(int size) {
            // Used when a parcel holds an array of these beans; the slots start as null and are
            // filled by the reader.
            return new UpdateCommentBean[size];
        }
    };
}
