/*
 * Mutable bean holding the fields of one info item, each field with a getter and setter pair; the
 * ints default to 0 and the strings to null until they are set.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.request;

/**
 * 请求数据中的 Info 部分（由 Gson 转成 JSON，字段名即键名）。
 */
public class InfoRequest {

    private int infoId;
    private int typeId;
    /**
     * The publish time is kept as a String, so whatever format the caller sets passes through
     * unparsed.
     */
    private String topicPublishTime;
    /**
     * isCollect is an int, not a boolean, so it carries whatever number the caller sets.
     */
    private int isCollect;
    private String content;
    private String url;
    private int audioLength;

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

    public String getTopicPublishTime() {
        return topicPublishTime;
    }

    public void setTopicPublishTime(String topicPublishTime) {
        this.topicPublishTime = topicPublishTime;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
}
