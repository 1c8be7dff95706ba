/*
 * Forwards the chat library's new-message broadcast to EventBus subscribers as the raw Intent; the
 * action name is fetched from EMChatManager on the first delivery and cached in a static field,
 * and other actions are ignored.
 */
package com.pelnotra.icodestar.zandouji.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;

import de.greenrobot.event.EventBus;

public class ChatMessageBroadcastReceiver extends BroadcastReceiver {
	public static String INTENT_ACTION = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.isEmpty(INTENT_ACTION)) {
			INTENT_ACTION =  EMChatManager.getInstance().getNewMessageBroadcastAction();
		}
		 if (intent.getAction().equals(INTENT_ACTION)) {
			 EventBus.getDefault().post(intent);
		 }
	}

}
