/*
 * Holds a user's profile, session, third-party account fields, follow counts and signature, and
 * can cross process boundaries as a Parcelable. writeToParcel and the Parcel constructor handle
 * thirteen fields in one fixed order. unreadCount, attentionId, Message and Easemob are not
 * parcelled, so after a round trip they are 0 or null. toString still prints every field,
 * including those four.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnotra.icodestar.zandouji.zdjsdk.response.UnreadMesCountResponse;

import java.util.List;

public class UserBean implements Parcelable {
    private int userId;
    private String nickName;
    /**
     * Starts as the string "0" for beans made with the no-argument constructor; the Parcel
     * constructor overwrites it with whatever was written, which is null if avatar had been set to
     * null.
     */
    private String avatar = "0";
    private int sex;
    private String sessionId;
    private int unreadCount;
    private int acType;
    private String thirdUid;
    private String thirdName;
    private int buildStatus;
    private int attentionCount;
    private int fansCount;
    private int isAttention;
    private int attentionId;
    private String signature;
    /**
     * Message and Easemob have capitalized names but the usual getMessage and getEasemob
     * accessors; neither is written to a Parcel.
     */
    private List<UnreadMesCountResponse> Message;
    private EasemobServerData Easemob;

    public UserBean() {
    }

    public List<UnreadMesCountResponse> getMessage() {
        return Message;
    }

    public void setMessage(List<UnreadMesCountResponse> message) {
        Message = message;
    }

    public int getAttentionId() {
        return attentionId;
    }

    public void setAttentionId(int attentionId) {
        this.attentionId = attentionId;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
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

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public String getThirdUid() {
        return thirdUid;
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }

    public int getBuildStatus() {
        return buildStatus;
    }

    public void setBuildStatus(int buildStatus) {
        this.buildStatus = buildStatus;
    }

    public int getAcType() {
        return acType;
    }

    public void setAcType(int acType) {
        this.acType = acType;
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

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public EasemobServerData getEasemob() {
        return Easemob;
    }

    public void setEasemob(EasemobServerData easemob) {
        Easemob = easemob;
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

    /**
     * Writes ints and strings in the exact order the Parcel constructor reads them. A new field
     * must be added at the same position on both sides, or every later value is read into the
     * wrong field. Null strings come back as null through writeString and readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(avatar);
        dest.writeInt(this.sex);
        dest.writeString(this.sessionId);
        dest.writeInt(this.acType);
        dest.writeString(this.thirdUid);
        dest.writeInt(this.buildStatus);
        dest.writeString(this.thirdName);
        dest.writeInt(this.attentionCount);
        dest.writeInt(this.fansCount);
        dest.writeInt(this.isAttention);
        dest.writeString(this.signature);
    }

    /**
     * Mirrors writeToParcel read for read: userId is read first as an int, then nickName as a
     * string, and so on. unreadCount and attentionId stay 0, and Message and Easemob stay null,
     * because nothing is read for them.
     */
    public UserBean(Parcel in) {
        this.userId = in.readInt();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.sex = in.readInt();
        this.sessionId = in.readString();
        this.acType = in.readInt();
        this.thirdUid = in.readString();
        this.buildStatus = in.readInt();
        this.thirdName = in.readString();
        this.attentionCount = in.readInt();
        this.fansCount = in.readInt();
        this.isAttention = in.readInt();
        this.signature = in.readString();
    }

    /**
     * Used by Parcel.readParcelable, for example when CommentBean rebuilds its commentator and
     * replier; newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    @Override
    public String toString() {
        // Labels userId as id and nickName as name, and appends Easemob and the Message list
        // through string concatenation, which prints "null" when they are absent.
        return "UserBean{" +
                "id=" + userId +
                ", name='" + nickName + '\'' +
                ", thirdName='" + thirdName + '\'' +
                ", Easemob=" + Easemob +
                ", avatar='" + avatar + '\'' +
                ", sex=" + sex +
                ", sessionId='" + sessionId + '\'' +
                ", unreadCount=" + unreadCount +
                ", acType=" + acType +
                ", thirdUid='" + thirdUid + '\'' +
                ", buildStatus=" + buildStatus +
                ", attentionCount=" + attentionCount +
                ", fansCount=" + fansCount +
                ", isAttention=" + isAttention +
                ", attentionId=" + attentionId +
                ", Message=" + Message +
                ",signature=" + signature +
                '}';
    }
}
