/*
 * Stand-in for the Umeng feedback SDK, which no registry serves. One reply in the feedback
 * conversation: who wrote it ("user_reply" or "dev_reply"), its text and when.
 */
package com.umeng.fb.model;

/**
 * 反馈会话中的一条回复
 */
public class Reply {

    /** "user_reply" 或 "dev_reply" */
    public String type;
    public String content;
    /** 毫秒时间戳 */
    public long created_at;

    public Reply(String type, String content, long createdAt) {
        this.type = type;
        this.content = content;
        this.created_at = createdAt;
    }
}
