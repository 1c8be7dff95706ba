/*
 * Stand-in for the Umeng feedback SDK, which no registry serves. Gives the app's one feedback
 * conversation, which is kept on the device (see Conversation).
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/**
 * 反馈入口
 */
public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 默认的反馈会话 */
    public Conversation getDefaultConversation() {
        return Conversation.load(context);
    }
}
