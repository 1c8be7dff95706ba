/*
 * Binds one chat row's views to a message by decoding the text body from Base64 JSON into sender
 * details, then showing plain text or an animated expression, the send state and the timestamp.
 * ChatAdapter calls setBean and then displayUI on each bind, and displayUI uses the stored
 * position and conversation to compare times with the previous message. A sent message whose
 * status is none of SUCCESS, FAIL or INPROGRESS is sent from here. The send callback is moved onto
 * the UI thread and ignored if the row now shows another message. Clicks post EventBus events for
 * ChatActivity or open the sender's profile.
 */
package com.pelnotra.icodestar.zandouji.logic.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.logic.message.activity.ChatActivity;
import com.pelnotra.icodestar.zandouji.logic.message.utils.Base64Utils;
import com.pelnotra.icodestar.zandouji.logic.message.utils.EvenMessage;
import com.pelnotra.icodestar.zandouji.logic.message.utils.KeyUtils;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;
import com.pelnotra.icodestar.zandouji.utils.DialogUtil;
import com.pelnotra.icodestar.zandouji.utils.common.CircleTransform;
import com.pelnotra.icodestar.zandouji.widget.expressionTextView.ExpressionUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHolder implements View.OnClickListener {

	// content 是文字内容，gifImageName 是表情名
	private String content, gifImageName;
	/**
	 * Sender fields are set by handleTextMessage and read by displayUI and onClick; they hold
	 * whatever the last parse stored.
	 */
	private  int  user_id;
	private String headpic;
	private String nickname;
	private String fromeasemobid;
	/**
	 * Cast from the constructor's Context, so the holder requires an Activity. It is used to post
	 * send results to the UI thread and to start the profile screen.
	 */
	private final Activity activity;

	private ImageView iv_userhead;
	private ImageView msg_status;
	private TextView tv_chatcontent;
	private TextView timestamp;
	private ProgressBar pb_sending;
	private ImageView iv_chatcontent;

	/**
	 * The message currently bound; updateSendedView compares against it to drop results for a
	 * message this row no longer shows.
	 */
	private EMMessage message;
	private View convertView;
	private Context context;
	//记录当前位置
	private int  position = 0;
	private EMConversation conversation;

	// 初始化
	public ChatHolder(Context ctx, View contentView, EMConversation conversation) {
		context = ctx;
		activity = (Activity) ctx;
		convertView = contentView;
		this.conversation = conversation;

		// Views are looked up once per inflated row, so each id used in displayUI must exist in
		// both row layouts.
		iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
		msg_status = (ImageView) convertView.findViewById(R.id.msg_status);
		tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
		iv_chatcontent = (ImageView) convertView.findViewById(R.id.iv_chatcontent);
	}

	/**
	 * Must run before displayUI; position is kept so the previous message can be looked up for the
	 * timestamp rule.
	 */
	public void setBean(EMMessage message, int position) {
		this.message = message;
		this.position = position;
	}

	public void displayUI() {
		// 判断是发送还是接受，如果是发送，需要处理状态
		if (message.direct == EMMessage.Direct.SEND) {
			msg_status.setOnClickListener(this);

		}
		
		tv_chatcontent.setOnClickListener(this);
		iv_userhead.setOnClickListener(this);

		// 根据消息的类型进行相应的处理
		switch (message.getType()) {
		case TXT:
			// 处理聊天信息
				handleTextMessage(message);
			
			break;
		
		default:
			break;
		}

		// 显示时间
		// 第一条记录应该显示时间
		if (position == 0) {
			// The first row always shows its time, with a 10dp top margin converted to pixels.
			timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			LinearLayout.LayoutParams lpm = (LinearLayout.LayoutParams) timestamp.getLayoutParams();
			lpm.setMargins( 0, AppUtils.dpTopx(context, 10), 0, 0);
			timestamp.setVisibility(View.VISIBLE);

		} else {
			// 看看前一条是否和当前这条消息的时间差距过大
			if (DateUtils.isCloseEnough(message.getMsgTime(), conversation.getMessage(position - 1).getMsgTime())) {
				timestamp.setVisibility(View.GONE);
			} else {
				timestamp.setVisibility(View.VISIBLE);
				timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			}
		}
		
		// headpic was set by handleTextMessage earlier in this call. An empty value cancels any
		// pending load on this reused ImageView, so an earlier row's avatar cannot arrive late,
		// and then shows the default head.
		if(!("".equals(headpic))){
			Picasso.with(context).load(headpic).resize(100, 100).centerCrop().placeholder(R.mipmap.side_head).error(R.mipmap.side_head).transform(new CircleTransform()).into(iv_userhead);
		} else {
			Picasso.with(context).cancelRequest(iv_userhead);
			iv_userhead.setImageResource(R.mipmap.side_head);
		}

		// The listener is re-created on each bind and reads the content field when pressed, so it
		// copies the text of the message bound at that moment.
		tv_chatcontent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				DialogUtil.copyDialog(context, content, tv_chatcontent);
				return false;
			}
		});
	}

	//处理文本消息
	private void handleTextMessage(EMMessage message) {
		// The text body is Base64 of a JSON object with content, sender avatar, nickname, easemob
		// id, user id and expression name. A missing key reads as empty, or 0 for the user id;
		// malformed JSON throws JSONException, which is only logged.
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		String json = txtBody.getMessage();
		String jsonMsg = Base64Utils.getFromBase64(json);
		try {
			JSONObject job = new JSONObject(jsonMsg);
			content = job.optString("content");
			headpic = job.optString("fromAvatar");
			nickname = job.optString("fromNickName");
			fromeasemobid = job.optString("fromEasemobId");
			user_id = job.optInt("fromUserId");
			gifImageName = job.optString("gifImageName");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 判断如果表情为空就是文字如果表情不为空就是表情
		if (TextUtils.isEmpty(gifImageName)) {

			tv_chatcontent.setVisibility(View.VISIBLE);
			tv_chatcontent.setText(content);
			iv_chatcontent.setVisibility(View.GONE);

		} else {

			// The stored expression name goes through KeyUtils.keyChangeReceive to get the key
			// that ExpressionUtils resolves to a drawable resource.
			tv_chatcontent.setVisibility(View.GONE);
			iv_chatcontent.setVisibility(View.VISIBLE);

			// 设置 表情 的 动画效果
			int keyID=ExpressionUtils.getInstance().getExpressionResByKey(KeyUtils.
					keyChangeReceive(gifImageName));
			 
			iv_chatcontent.setImageResource(keyID);
			iv_chatcontent.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}

			});

			// The cast assumes the resolved resource is an AnimationDrawable, and the animation is
			// started again on every bind.
			AnimationDrawable animationDrawable = (AnimationDrawable) iv_chatcontent.getDrawable();
			animationDrawable.start();
		}

		// 显示消息状态
		if (message.direct == EMMessage.Direct.SEND) {
			// SUCCESS, FAIL and INPROGRESS only switch the spinner and retry icon. Any other
			// status starts the send during binding and posts MESSAGE_SEND to ChatActivity.
			switch (message.status) {
			case SUCCESS:
				pb_sending.setVisibility(View.GONE);
				msg_status.setVisibility(View.GONE);
				break;
			case FAIL:
				pb_sending.setVisibility(View.GONE);
				msg_status.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				pb_sending.setVisibility(View.VISIBLE);
				msg_status.setVisibility(View.GONE);
				break;
			default:
				// 发送消息
				sendMsgInBackground(message);
				EvenMessage evenMessage= new EvenMessage(ChatActivity.MESSAGE_SEND);
				EventBus.getDefault().post(evenMessage);
				
				break;
			}
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 */
	public void sendMsgInBackground(final EMMessage message) {

		// The spinner shows at once; updateSendedView ends it from both the success and the error
		// callback, and onProgress does nothing.
		msg_status.setVisibility(View.GONE);
		pb_sending.setVisibility(View.VISIBLE);

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				updateSendedView(message);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String error) {

				updateSendedView(message);
			}
		});
	}

	/**
	 * 更新ui上消息发送状态
	 * 
	 * @param message
	 */
	private void updateSendedView(final EMMessage message) {
		// The callback may run off the UI thread, so the update is posted to it. The identity
		// check drops the update if the holder was rebound meanwhile, since these views then
		// belong to another message.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ChatHolder.this.message != message) {
					return;
				}

				// FILE messages hide with INVISIBLE and keep their space, while others use GONE; a
				// status that is neither SUCCESS nor FAIL changes nothing.
				if (message.status == EMMessage.Status.SUCCESS) {
					if (message.getType() == EMMessage.Type.FILE) {
						pb_sending.setVisibility(View.INVISIBLE);
						msg_status.setVisibility(View.INVISIBLE);
					} else {
						pb_sending.setVisibility(View.GONE);
						msg_status.setVisibility(View.GONE);
					}

				} else if (message.status == EMMessage.Status.FAIL) {
					if (message.getType() == EMMessage.Type.FILE) {
						pb_sending.setVisibility(View.INVISIBLE);

					} else {
						pb_sending.setVisibility(View.GONE);
					}
					msg_status.setVisibility(View.VISIBLE);
					// The toast text joins the two string resources.
					Toast.makeText(activity,
									activity.getString(R.string.send_fail)+ activity.getString(R.string.connect_failuer_toast),
									Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * 点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the status icon posts an event carrying this row's position. Only
		// sent messages react.
		case R.id.msg_status:
			if (message.direct == EMMessage.Direct.SEND) {
				EvenMessage evenMessage = new EvenMessage(ChatActivity.MESSAGE_ERROR);
				evenMessage.setPosition(position);
				EventBus.getDefault().post(evenMessage);
			}
			break;
		// This posts an event first, then opens the sender's profile with the id, avatar and
		// nickname parsed from the bound message.
		case R.id.iv_userhead:
			
			// 点击进入个人信息界面
			EventBus.getDefault().post(new EvenMessage(ChatActivity.CLOSE_SORT));
			Intent psnHomeIntent=new Intent(activity,UserHomeActivity.class);
			psnHomeIntent.putExtra("userId", user_id);
			psnHomeIntent.putExtra("userAvatar", headpic);
			psnHomeIntent.putExtra("mNickName", nickname);
			activity.startActivity(psnHomeIntent);
			break;
		// A tap on the text only posts CLOSE_SORT, the same event the avatar tap sends before
		// opening the profile.
		case R.id.tv_chatcontent:
			EventBus.getDefault().post(new EvenMessage(ChatActivity.CLOSE_SORT));
			break;
		default:
			break;
		}
	}
}
