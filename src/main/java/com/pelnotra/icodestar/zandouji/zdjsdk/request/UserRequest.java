/*
 * Flat, mutable bag for every user field a request might carry; each request sets only the fields
 * it needs through the setters and leaves the rest alone. Nothing here validates the fields,
 * combines them or checks that they agree, so unset ints stay 0 and unset strings stay null.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.request;

/**
 * 请求数据中的 User 部分（由 Gson 转成 JSON，字段名即键名）。
 */
public class UserRequest {

    /**
     * The id fields userId, myUserId, attentionId and otherUserId are independent ints: setting
     * one never changes another, and any int is accepted, including 0 or a negative value.
     */
    private int userId;
    private String sessionId;
    private int myUserId;
    private int attentionId;
    private int otherUserId;
    /**
     * otherId is a String while otherUserId is an int, so the two are set and read separately and
     * neither is converted into the other.
     */
    private String otherId;
    private String userName;
    /**
     * password is stored exactly as the caller passes it; this class neither hashes, trims nor
     * checks it.
     */
    private String password;
    /**
     * acType, isCheck and sex are plain ints with no range check, so any value a caller sets is
     * kept as given.
     */
    private int acType;
    private int isCheck;
    /**
     * phoneCode is held as a String, so its value is kept character for character, including any
     * leading zeros.
     */
    private String phoneCode;
    private String thirdUid;
    private String thirdName;
    private String avatar;
    private String nickName;
    private int sex;
    private String signature;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getMyUserId() {
        return myUserId;
    }

    public void setMyUserId(int myUserId) {
        this.myUserId = myUserId;
    }

    public int getAttentionId() {
        return attentionId;
    }

    public void setAttentionId(int attentionId) {
        this.attentionId = attentionId;
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(int otherUserId) {
        this.otherUserId = otherUserId;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAcType() {
        return acType;
    }

    public void setAcType(int acType) {
        this.acType = acType;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getThirdUid() {
        return thirdUid;
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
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
