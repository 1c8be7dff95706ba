/*
 * Feeds a ListView with the messages of one chat conversation, which it reads by position from the
 * Easemob conversation object instead of copying them into a list. getView inflates a received or
 * sent row layout for a new row and stores a ChatHolder in it as the row's tag. On every call it
 * rebinds that holder to the message and its position before drawing. Callers invoke refresh after
 * the conversation changes, so the list asks again for the count and the messages.
 */
package com.pelnotra.icodestar.zandouji.logic.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnotra.icodestar.zandouji.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

public class ChatAdapter extends BaseAdapter {

	/**
	 * View type ids returned by getItemViewType; getViewTypeCount declares two, so the list
	 * recycles received and sent text rows separately.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;

	private final EMConversation conversation;
	private Context context;

	public ChatAdapter(Context ctx, String toChatUserId) {
		this.context = ctx;
		// The conversation is fetched once by user id, and count, items and view types are always
		// read from it, so new messages show after refresh without rebuilding the adapter.
		conversation = EMChatManager.getInstance().getConversation(toChatUserId);
	}

	@Override
	public int getCount() {
		return conversation.getMsgCount();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public EMMessage getItem(int position) {

		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		EMMessage message = conversation.getMessage(position);
		// Text messages map to 0 when received and 1 otherwise; for example, a sent text at
		// position 3 gives 1.
		if (message.getType() == EMMessage.Type.TXT) {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				return MESSAGE_TYPE_RECV_TXT;
			} else {
				return MESSAGE_TYPE_SENT_TXT;
			}
		}
		return -1;
	}

	/**
	 * Picks the row layout from the message direction alone; inflating with a null parent leaves
	 * the row root without parent layout params.
	 */
	private View createViewByMessage(EMMessage message) {

		if (message.direct == EMMessage.Direct.RECEIVE) {
			return LayoutInflater.from(context).inflate(R.layout.view_row_received_message, null);
		} else {
			return LayoutInflater.from(context).inflate(R.layout.view_row_sent_message, null);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 获取messge对象
		EMMessage message = conversation.getMessage(position);
		// 获取message的类型，群聊还是什么？
		message.getChatType();
		ChatHolder chatHolder = null;

		// Only a fresh inflate builds a holder, because a recycled row already carries the one
		// made with it, so a view and its holder stay paired.
		if (convertView == null) {
			// 根据message来产生对应的布局，（发送还是接收）
			convertView = createViewByMessage(message);

			// 得到ChatHolder对象
			chatHolder = new ChatHolder(context, convertView, conversation);

			// 把ChatHolder对象设置进convertView
			convertView.setTag(chatHolder);

		} else {
			// 获取ChatHolder对象
			chatHolder = (ChatHolder) convertView.getTag();// 已经保存了一个ChatHolder对象了
		}

		// 把message设置进ChatHolder对象
		chatHolder.setBean(message, position);
		// 在产生布局的时候把message信息显示出来
		chatHolder.displayUI();
		// The bind runs on every call, recycled or not, because the holder's position drives its
		// timestamp check against the previous message.
		return convertView;
	}
}
