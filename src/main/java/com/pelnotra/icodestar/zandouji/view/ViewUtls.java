/*
 * Shows a prompt that asks the user to sign in, with one button that opens LoginActivity and
 * another that only closes the prompt.
 */
package com.pelnotra.icodestar.zandouji.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelnotra.icodestar.zandouji.logic.login.activity.LoginActivity;

public class ViewUtls {
	/**
	 * 未登录时提示用户登录
	 */
	public void unLoginDialog(final Context context, String unLoginMessage) {
		
		// Each call builds and shows a new dialog, so the context must be one that can host a
		// window, such as an activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("赞提示");
		builder.setMessage(unLoginMessage);
		builder.setPositiveButton("马上登录", new PositiveClickListener(this,context));
		builder.setNegativeButton("取消", new NegativeClickListener(this));
		builder.create().show();
	}

	/**
	 * 马上登录：打开登录页
	 */
	static class PositiveClickListener implements DialogInterface.OnClickListener {
		private final Context context;

		/**
		 * The ViewUtls argument is not stored; only the context is kept, for starting the
		 * activity.
		 */
		PositiveClickListener(ViewUtls viewUtls, Context context) {
			this.context = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			context.startActivity(new Intent(context, LoginActivity.class));
		}
	}

	/**
	 * 取消：关闭提示框
	 */
	static class NegativeClickListener implements DialogInterface.OnClickListener {
		NegativeClickListener(ViewUtls viewUtls) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only closes the prompt; nothing else follows a cancel.
			dialog.dismiss();
		}
	}
}
