/*
 * Handles JPush broadcasts: a registration broadcast stores the registration id in BaseConstant
 * and in preferences, received messages or notifications are parsed for a "msg" object and turned
 * into EventBus signals or a login prompt, and an opened notification starts an activity chosen
 * from its extras. Activities are started from the receiver's context, so each start adds
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.pelnotra.icodestar.zandouji.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.login.activity.LoginAlertDialogActivity;
import com.pelnotra.icodestar.zandouji.logic.login.activity.SignInActivity;
import com.pelnotra.icodestar.zandouji.logic.message.utils.EvenMessage;
import com.pelnotra.icodestar.zandouji.utils.common.PreferenceUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJpushReceiver extends BroadcastReceiver {

	private static final String TAG = "MyJpushReceiver";
	private static final String JPUSH_REGISTRATION = "cn.jpush.android.intent.REGISTRATION";

	private NotificationManager nm;
	private String title;
	private String message;
	private String extras;

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		mContext = context;
		Log.i(TAG, "###onReceive - " + intent.getAction() + ", extras: " + bundle.toString());
		// registrationID 获取到后保存在SP中
		if (intent.getAction().equals(JPUSH_REGISTRATION)) {
			BaseConstant.JPUSH_ID = JPushInterface.getRegistrationID(context);
			Log.i(TAG, "##### 从广播接受者来的JPushInterface ID = " + BaseConstant.JPUSH_ID);
			PreferenceUtils.getInstance(context).setRegistrationID(BaseConstant.JPUSH_ID);

		} else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d(TAG, "JPush用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// Custom messages and displayed notifications go through the same handler.
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			openNotification(context, bundle);
		}
	}

	/**
	 * Title, alert and extras are kept in instance fields, and nothing happens when extras is
	 * empty. If "msg" is missing or the extras aren't valid JSON, the exception is printed and
	 * type stays empty, so the else branch runs.
	 */
	private void receivingNotification(Context context, Bundle bundle) {
		String type = "";
		title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		message = bundle.getString(JPushInterface.EXTRA_ALERT);
		extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (!TextUtils.isEmpty(extras)) {
			try {
				JSONObject jsonObject = new JSONObject(extras);
				jsonObject = jsonObject.getJSONObject("msg");
				String mesCount = jsonObject.optString("mesCount");
				type = jsonObject.optString("type");
				Log.i(TAG, "###type = " + type + ", mesCount = " + mesCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Type "51" clears the unread count, posts event 10 and opens
			// LoginAlertDialogActivity; every other type, including an empty one, posts events 11
			// and 12.
			if ("51".equals(type)) {
				BaseConstant.mesCount = 0;
				EventBus.getDefault().post(new EvenMessage(10));
				Intent intent = new Intent(context, LoginAlertDialogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				EventBus.getDefault().post(new EvenMessage(11));
				EventBus.getDefault().post(new EvenMessage(12));
			}
		}
	}

	// 点开后的通知
	private void openNotification(Context context, Bundle bundle) {
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		String mesCount = "";
		String url = "";
		// Unlike receivingNotification, mesCount and url are read from the top level of extras
		// rather than from "msg"; any exception while parsing ends the method without starting an
		// activity.
		try {
			JSONObject jsonObject = new JSONObject(extras);
			mesCount = jsonObject.optString("mesCount");
			url = jsonObject.optString("url");
			Log.d(TAG, "mesCount="+mesCount);
			Log.d(TAG, "url="+url);
		} catch (Exception e) {
			Log.w(TAG, "Unexpected: extras is not a valid json", e);
			return;
		}
		// optString returns "" for a missing key, so a notification with neither url nor mesCount
		// falls through to MainActivity, while either key leads to SignInActivity with the title
		// and url extras.
		if (!"".equals(url)) {
			Intent intent = new Intent(context, SignInActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			context.startActivity(intent);
		} else if(!"".equals(mesCount)) {
			Intent intent = new Intent(context, SignInActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}else {
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

}
