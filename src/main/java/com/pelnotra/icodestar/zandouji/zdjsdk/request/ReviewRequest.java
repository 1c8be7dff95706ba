/*
 * Mutable holder for the review part of a request: a constructor fixes reviewId, and optionally
 * userId, and setters fill content, url and audioLength afterwards. Fields left unset keep Java
 * defaults, which are 0 for the ints and null for the strings.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.request;

/**
 * 请求数据中的 Review 部分（由 Gson 转成 JSON，字段名即键名）。
 * 取评论时 reviewId 为上一页最后一条评论的Id（0 为第一页）；发表评论时为被回复的评论Id。
 */
public class ReviewRequest {

    private int reviewId;
    private int userId;
    private String content;
    private String url;
    private int audioLength;

    /**
     * Leaves userId at 0, so a request that needs the user must use the two-argument constructor
     * or call setUserId.
     */
    public ReviewRequest(int reviewId) {
        this.reviewId = reviewId;
    }

    public ReviewRequest(int reviewId, int userId) {
        this.reviewId = reviewId;
        this.userId = userId;
    }

    public int getReviewId() {
        return reviewId;
    }

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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
