/*
 * Stand-in for the Easemob chat SDK 2.x, which no registry serves. The conversation with one user,
 * kept in this process. It holds every message of the conversation (the "database", oldest
 * first) and those of them that are loaded for the screen: messages added while it exists, and
 * the pages loadMoreMsgFromDB loads from before a given message. Received messages count as
 * unread until marked read.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 与一个用户的会话
 */
public class EMConversation {

    /** 全部消息，按时间先后 */
    private final List<EMMessage> stored = new ArrayList<EMMessage>();
    /** 已加载的消息，按时间先后 */
    private final List<EMMessage> loaded = new ArrayList<EMMessage>();

    EMConversation() {
    }

    /** 已加载的第 position 条消息 */
    public synchronized EMMessage getMessage(int position) {
        return loaded.get(position);
    }

    /** 已加载的消息数 */
    public synchronized int getMsgCount() {
        return loaded.size();
    }

    /** 已加载的消息，按时间先后 */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(loaded);
    }

    /** 会话中的全部消息数 */
    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    /** 加入一条消息（已在会话中的不重复加入） */
    public synchronized void addMessage(EMMessage message) {
        if (indexOf(message.getMsgId()) < 0) {
            stored.add(message);
            loaded.add(message);
        }
    }

    /**
     * 加载比 startMsgId 更早、尚未加载的一页消息，并入已加载的消息
     *
     * @param startMsgId 从这条消息往前加载；null 表示从最新一条往前
     * @param pageSize   一页最多的条数
     * @return 这一页的消息，按时间先后
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = startMsgId == null ? stored.size() : indexOf(startMsgId);
        if (end < 0) {
            end = stored.size();
        }
        Set<String> inMemory = new HashSet<String>();
        for (EMMessage message : loaded) {
            inMemory.add(message.getMsgId());
        }
        LinkedList<EMMessage> page = new LinkedList<EMMessage>();
        for (int i = end - 1; i >= 0 && page.size() < pageSize; i--) {
            if (!inMemory.contains(stored.get(i).getMsgId())) {
                page.addFirst(stored.get(i));
            }
        }
        for (EMMessage message : page) {
            inMemory.add(message.getMsgId());
        }
        loaded.clear();
        for (EMMessage message : stored) {
            if (inMemory.contains(message.getMsgId())) {
                loaded.add(message);
            }
        }
        return new ArrayList<EMMessage>(page);
    }

    /** 群聊的一页：这里的会话把群消息与单聊消息存在同一处 */
    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return loadMoreMsgFromDB(startMsgId, pageSize);
    }

    /** 只留最新一条在已加载的消息中（登录后），其余留在数据库里 */
    synchronized void keepNewestLoaded() {
        loaded.clear();
        if (!stored.isEmpty()) {
            loaded.add(stored.get(stored.size() - 1));
        }
    }

    /** 全部标为已读 */
    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : stored) {
            message.unread = false;
        }
    }

    synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : stored) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    synchronized EMMessage findMessage(String msgId) {
        int index = indexOf(msgId);
        return index < 0 ? null : stored.get(index);
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < stored.size(); i++) {
            if (stored.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }
}
