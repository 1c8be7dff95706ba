/*
 * Stand-in for the Easemob chat SDK 2.x, which no registry serves. A chat message as the app's
 * chat screen uses it: made to be sent, with a body, a recipient, an id and the time it was made;
 * its direction and sending status are public fields, as the screen reads and resets them.
 */
package com.easemob.chat;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 聊天消息
 */
public class EMMessage {

    public enum Type {
        TXT,
        FILE
    }

    public enum ChatType {
        Chat,
        GroupChat
    }

    public enum Direct {
        SEND,
        RECEIVE
    }

    public enum Status {
        SUCCESS,
        FAIL,
        INPROGRESS,
        CREATE
    }

    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis());

    /** 发送或接收 */
    public Direct direct;
    /** 发送状态 */
    public Status status = Status.CREATE;

    private final Type type;
    private final String msgId;
    private final long msgTime;
    private ChatType chatType = ChatType.Chat;
    private String to;
    private MessageBody body;
    /** 未读，只有收到的消息会是未读 */
    boolean unread;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        this.msgId = String.valueOf(LAST_ID.incrementAndGet());
        this.msgTime = System.currentTimeMillis();
    }

    /** 创建一条待发送的消息 */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getTo() {
        return to;
    }

    /** 设置接收者的用户名 */
    public void setReceipt(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    /** 消息创建的时间（毫秒） */
    public long getMsgTime() {
        return msgTime;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }
}
