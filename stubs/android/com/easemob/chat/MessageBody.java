/*
 * Stand-in for the Easemob chat SDK 2.x, which no registry serves. The content of a message; the
 * app sends text bodies only.
 */
package com.easemob.chat;

/**
 * 消息体
 */
public abstract class MessageBody {
}
