/*
 * Stand-in for the Umeng feedback SDK, which no registry serves. The answer to a conversation
 * sync: the new developer replies, and the user replies sent by this sync.
 */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * 反馈同步回调
 */
public interface SyncListener {

    void onReceiveDevReply(List<Reply> replies);

    void onSendUserReply(List<Reply> replies);
}
