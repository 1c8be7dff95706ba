/*
 * Stand-in for the Easemob chat SDK 2.x, which no registry serves. A text message body.
 */
package com.easemob.chat;

/**
 * 文本消息体
 */
public class TextMessageBody extends MessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
