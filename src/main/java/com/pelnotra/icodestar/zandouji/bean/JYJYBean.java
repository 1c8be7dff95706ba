/*
 * Holds a voice post or a reply to one, and nests replies as a list of the same type, so a post
 * and its thread form a tree. The whole tree moves through a Parcel in one call. writeToParcel
 * writes the scalar fields, then the reply list with writeTypedList, which calls writeToParcel on
 * each reply in turn. The Parcel constructor mirrors that order and rebuilds the replies through
 * CREATOR.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 讲点静点（语音）内容：文字、语音、作者和回复列表。
 * 回复也是 JYJYBean，receiveUserId 和 receiveNickName 为被回复者（0 表示没有）。
 */
public class JYJYBean implements Parcelable {

    private String word;
    private VoiceBean voice;
    private UserBean author;
    private int receiveUserId;
    private String receiveNickName;
    /**
     * Replies may hold replies, and parcelling recurses once per nesting level, so a very deep
     * chain makes a deep call stack.
     */
    private List<JYJYBean> jyjy;

    public JYJYBean() {
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public VoiceBean getVoice() {
        return voice;
    }

    public void setVoice(VoiceBean voice) {
        this.voice = voice;
    }

    public UserBean getAuthor() {
        return author;
    }

    public void setAuthor(UserBean author) {
        this.author = author;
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

    public List<JYJYBean> getJyjy() {
        return jyjy;
    }

    public void setJyjy(List<JYJYBean> jyjy) {
        this.jyjy = jyjy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.word);
        dest.writeParcelable(this.voice, flags);
        dest.writeParcelable(this.author, flags);
        dest.writeInt(this.receiveUserId);
        dest.writeString(this.receiveNickName);
        // Written last, so the nested replies follow the parent's own fields; the constructor must
        // read them last too.
        dest.writeTypedList(this.jyjy);
    }

    protected JYJYBean(Parcel in) {
        this.word = in.readString();
        this.voice = in.readParcelable(VoiceBean.class.getClassLoader());
        this.author = in.readParcelable(UserBean.class.getClassLoader());
        this.receiveUserId = in.readInt();
        this.receiveNickName = in.readString();
        // JYJYBean.CREATOR is used inside its own constructor. This works because the static field
        // is set during class initialisation, before any Parcel can reach the constructor through
        // it.
        this.jyjy = in.createTypedArrayList(JYJYBean.CREATOR);
    }

    public static final Parcelable.Creator<JYJYBean> CREATOR = new Parcelable.Creator<JYJYBean>() {
        @Override
        public JYJYBean createFromParcel(Parcel source) {
            return new JYJYBean(source);
        }

        @Override
        public JYJYBean[] newArray(int size) {
            return new JYJYBean[size];
        }
    };
}
