/*
 * Stand-in for the Easemob chat SDK 2.x, which no registry serves. The chat server is not rebuilt:
 * everything stays in this process. login and logout set the current user (login answers its
 * callback on a background thread, and leaves only the newest message of each of the user's
 * conversations loaded, the older ones staying in the conversation's database, as after the SDK's
 * login); each user's conversations are kept by the other user's name; sendMessage stores the
 * message in the conversation with its recipient, sets its status to SUCCESS and answers onSuccess
 * on a background thread, as the SDK's send does; with no user logged in or no recipient it sets
 * FAIL and answers onError.
 */
package com.easemob.chat;

import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聊天管理
 */
public class EMChatManager {

    private static final String TAG = "EMChatManager";
    /** 新消息广播的 action（有序广播，extras：msgid、from） */
    private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";
    private static final int ERROR_INVALID_USER = 1;
    private static final int ERROR_NO_RECIPIENT = 2;
    private static final int ERROR_NOT_LOGGED_IN = 3;

    private static final EMChatManager INSTANCE = new EMChatManager();

    /** 每个用户的会话，按对方用户名 */
    private final Map<String, Map<String, EMConversation>> conversationsByUser =
            new HashMap<String, Map<String, EMConversation>>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private String currentUser = "";

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** 登录聊天账号 */
    public void login(final String userName, String password, final EMCallBack callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(userName)) {
                    callback.onError(ERROR_INVALID_USER, "用户名为空");
                    return;
                }
                synchronized (EMChatManager.this) {
                    currentUser = userName;
                    for (EMConversation conversation : conversations().values()) {
                        conversation.keepNewestLoaded();
                    }
                }
                Log.i(TAG, "logged in as " + userName);
                callback.onSuccess();
            }
        });
    }

    /** 退出聊天账号 */
    public synchronized void logout() {
        currentUser = "";
    }

    /** 当前用户所有会话的未读消息数 */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public String getNewMessageBroadcastAction() {
        return NEW_MESSAGE_ACTION;
    }

    /** 与 userName 的会话，没有就新建 */
    public synchronized EMConversation getConversation(String userName) {
        Map<String, EMConversation> conversations = conversations();
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    /** 按 id 找当前用户的一条消息，没有时为 null */
    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations().values()) {
            EMMessage message = conversation.findMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /** 发送消息，结果在后台线程回调 */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        message.status = EMMessage.Status.INPROGRESS;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String to = message.getTo();
                if (!isLoggedIn()) {
                    message.status = EMMessage.Status.FAIL;
                    callback.onError(ERROR_NOT_LOGGED_IN, "未登录");
                    return;
                }
                if (TextUtils.isEmpty(to)) {
                    message.status = EMMessage.Status.FAIL;
                    callback.onError(ERROR_NO_RECIPIENT, "没有接收者");
                    return;
                }
                getConversation(to).addMessage(message);
                message.status = EMMessage.Status.SUCCESS;
                callback.onSuccess();
            }
        });
    }

    /** 有界面回到前台：SDK 据此不再为新消息发通知；这里本就不发通知，无事可做 */
    public void activityResumed() {
    }

    private synchronized boolean isLoggedIn() {
        return !TextUtils.isEmpty(currentUser);
    }

    private Map<String, EMConversation> conversations() {
        Map<String, EMConversation> conversations = conversationsByUser.get(currentUser);
        if (conversations == null) {
            conversations = new HashMap<String, EMConversation>();
            conversationsByUser.put(currentUser, conversations);
        }
        return conversations;
    }
}
