/*
 * Plain holder for one content item returned by the server, with every field any item might carry
 * kept in one flat class. Each field has a getter and a setter and nothing else. Which fields are
 * filled depends on the item; the rest keep their defaults, which are 0 for numbers and null for
 * strings and lists.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

import java.util.List;

/**
 * 服务器返回的内容信息（data.Info）。
 */
public class InfoResponse {

    private int infoId;
    private int typeId;
    private int status;
    /**
     * createtime is the only long field, so values past the int range are kept whole; its unit is
     * not fixed here.
     */
    private long createtime;
    private int userId;
    private String nickName;
    private String avatar;
    private String content;
    /**
     * getImgPath hands back the stored list itself rather than a copy, and returns null when no
     * list was set.
     */
    private List<String> imgPath;
    private String url;
    private int audioLength;
    private String icon;
    private String appName;
    private String packageName;
    /**
     * The field keeps its underscore, and so do its accessors getV_html and setV_html, so any code
     * that matches by name must use v_html as written.
     */
    private String v_html;
    private int infoPlatform;
    /**
     * praise, tread and comments are ints with no lower bound enforced: the setters accept
     * negatives, and nothing keeps these counts in step with other data.
     */
    private int praise;
    private int tread;
    private int comments;
    /**
     * operate, isCollect and isHot are ints, not booleans, so any value can be stored; callers
     * decide what each number means.
     */
    private int operate;
    private int isCollect;
    private int isHot;
    private String topicName;
    /**
     * topicPublishTime is a String while createtime is a long, so the two times are kept in
     * different forms and neither is derived from the other.
     */
    private String topicPublishTime;

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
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

    public List<String> getImgPath() {
        return imgPath;
    }

    public void setImgPath(List<String> imgPath) {
        this.imgPath = imgPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getV_html() {
        return v_html;
    }

    public void setV_html(String v_html) {
        this.v_html = v_html;
    }

    public int getInfoPlatform() {
        return infoPlatform;
    }

    public void setInfoPlatform(int infoPlatform) {
        this.infoPlatform = infoPlatform;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getTread() {
        return tread;
    }

    public void setTread(int tread) {
        this.tread = tread;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicPublishTime() {
        return topicPublishTime;
    }

    public void setTopicPublishTime(String topicPublishTime) {
        this.topicPublishTime = topicPublishTime;
    }
}
