/*
 * Tells the Easemob chat manager on every resume that an activity is in the foreground.
 */
package com.pelnotra.icodestar.zandouji.chat.activity;

import android.app.Activity;

import com.easemob.chat.EMChatManager;

/**
 * 在activity resume时通知EMChatManager
 *
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}

}
