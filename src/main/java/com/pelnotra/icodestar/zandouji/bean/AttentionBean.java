/*
 * Bean for a followed or recommended user: id, nickname, avatar, sex, follow flags and ids, a
 * check flag, follow and fan counts, and a signature. It is a Parcelable, and writeToParcel and
 * the protected Parcel constructor must move the eleven values in the same sequence. CREATOR
 * connects that constructor to the framework. toString lists every field for logging.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttentionBean implements Parcelable {

    private int userId;
    private String nickName;
    private String avatar;
    private int sex;
    private int isAttention;
    private int attentionId;
    private int recommendId;
    /**
     * The field initializer gives true for instances made with the no-arg constructor. The Parcel
     * constructor runs this initializer first and then overwrites the value with the stored flag.
     */
    private boolean isCheck=true;

    private int attentionCount;
    private int fansCount;
    private String signature;

    public AttentionBean() {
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public int getAttentionId() {
        return attentionId;
    }

    public void setAttentionId(int attentionId) {
        this.attentionId = attentionId;
    }

    public int getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(int recommendId) {
        this.recommendId = recommendId;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public void setAttentionCount(int attentionCount) {
        this.attentionCount = attentionCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The eleven values are written in declaration order: userId, nickName, avatar, sex,
        // isAttention, attentionId, recommendId, isCheck, attentionCount, fansCount and signature.
        // If any read were out of step with these writes, every later field would be shifted.
        dest.writeInt(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeInt(this.sex);
        dest.writeInt(this.isAttention);
        dest.writeInt(this.attentionId);
        dest.writeInt(this.recommendId);
        // The boolean is stored as one byte, 1 for true and 0 for false. On reading, any non-zero
        // byte counts as true.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        dest.writeInt(this.attentionCount);
        dest.writeInt(this.fansCount);
        dest.writeString(this.signature);
    }

    /**
     * The constructor is protected, so code outside the package and subclasses gets instances from
     * a Parcel through CREATOR.
     */
    protected AttentionBean(Parcel in) {
        this.userId = in.readInt();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.sex = in.readInt();
        this.isAttention = in.readInt();
        this.attentionId = in.readInt();
        this.recommendId = in.readInt();
        // This mirrors the byte written for isCheck, so the flag round-trips unchanged.
        this.isCheck = in.readByte() != 0;
        this.attentionCount = in.readInt();
        this.fansCount = in.readInt();
        this.signature = in.readString();
    }

    /**
     * Android reads this static field to unparcel AttentionBean. newArray gives an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<AttentionBean> CREATOR = new Parcelable.Creator<AttentionBean>() {
        @Override
        public AttentionBean createFromParcel(Parcel source) {
            return new AttentionBean(source);
        }

        @Override
        public AttentionBean[] newArray(int size) {
            return new AttentionBean[size];
        }
    };

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not. For example, userId 5
        // with nickName a prints as AttentionBean{userId=5, nickName='a', ...}.
        return "AttentionBean{" +
                "userId=" + userId +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex=" + sex +
                ", isAttention=" + isAttention +
                ", attentionId=" + attentionId +
                ", recommendId=" + recommendId +
                ", isCheck=" + isCheck +
                ", attentionCount=" + attentionCount +
                ", fansCount=" + fansCount +
                ", signature='" + signature + '\'' +
                '}';
    }
}
