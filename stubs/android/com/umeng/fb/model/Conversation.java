/*
 * Stand-in for the Umeng feedback SDK, which no registry serves. The feedback service is not
 * rebuilt: the conversation is kept on the device, in SharedPreferences as a JSON array.
 * addUserReply stores a user reply; sync marks the stored user replies as sent and answers the
 * listener on the main thread with them, and with no developer reply, since none can arrive here.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈会话（保存在本机）
 */
public class Conversation {

    private static final String TAG = "Conversation";
    private static final String PREFS = "umeng_fb_standin";
    private static final String KEY_REPLIES = "default_conversation";
    private static final String TYPE_USER_REPLY = "user_reply";

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<Reply>();
    /** 每条回复是否已同步 */
    private final List<Boolean> sent = new ArrayList<Boolean>();

    private Conversation(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                replies.add(new Reply(o.getString("type"), o.getString("content"), o.getLong("created_at")));
                sent.add(o.optBoolean("sent"));
            }
        } catch (JSONException e) {
            Log.w(TAG, "stored conversation unreadable, starting empty", e);
            replies.clear();
            sent.clear();
        }
    }

    /** 从本机读出会话 */
    public static Conversation load(Context context) {
        return new Conversation(context);
    }

    /** 会话中的全部回复，按时间先后 */
    public List<Reply> getReplyList() {
        return replies;
    }

    /** 添加一条用户回复并保存 */
    public synchronized void addUserReply(String content) {
        replies.add(new Reply(TYPE_USER_REPLY, content, System.currentTimeMillis()));
        sent.add(false);
        save();
    }

    /** 同步会话，结果在主线程回调 */
    public void sync(final SyncListener listener) {
        final List<Reply> newlySent = new ArrayList<Reply>();
        synchronized (this) {
            for (int i = 0; i < replies.size(); i++) {
                if (!sent.get(i) && TYPE_USER_REPLY.equals(replies.get(i).type)) {
                    sent.set(i, true);
                    newlySent.add(replies.get(i));
                }
            }
            // Nothing leaves the device here. The Umeng feedback SDK uploads the user replies to
            // its server, but this stub only flips their sent flags and saves them.
            save();
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(newlySent);
                // The Umeng feedback SDK fetches developer replies from its server. This stub
                // always passes an empty list, so no developer reply ever joins the stored
                // conversation.
                listener.onReceiveDevReply(new ArrayList<Reply>());
            }
        });
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < replies.size(); i++) {
                Reply r = replies.get(i);
                JSONObject o = new JSONObject();
                o.put("type", r.type);
                o.put("content", r.content);
                o.put("created_at", r.created_at);
                o.put("sent", sent.get(i));
                array.put(o);
            }
        } catch (JSONException e) {
            Log.w(TAG, "conversation not saved", e);
            return;
        }
        prefs.edit().putString(KEY_REPLIES, array.toString()).apply();
    }
}
