/*
 * Shows a message as a toast with a custom layout and no buttons. shows reuses one static instance
 * built on the application context, so repeated calls update and re-show the same toast rather
 * than creating new ones.
 */
package com.lorvito.fanaolibs.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvito.fanaolibs.R;

/**
 * 显示提示信息，无按钮
 */
public class ZandoJiToast extends Toast {

	/**
	 * Created on the first shows call and kept for the life of the process.
	 */
	private static ZandoJiToast zjt = null;

	private TextView content = null;

	public ZandoJiToast(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.view_toast_show, null);
		content = (TextView) v.findViewById(R.id.tv_toastShow);
		// Replaces the default toast view with the inflated layout whose text view setContent
		// fills.
		setView(v);
	}

	/**
	 * 设置内容
	 */
	public void setContent(String content) {
		this.content.setText(content);
	}

	/**
	 * 调用显示Toast
	 * 
	 * @param context
	 * @param content
	 *            内容
	 * @param duration
	 *            1长时间显示 0短时间显示
	 */
	public static ZandoJiToast shows(Context context, String content,
			int duration) {

		if (zjt == null) {
			zjt = new ZandoJiToast(context.getApplicationContext());
		}
		zjt.setGravity(Gravity.CENTER, 0, 0);
		// 0 and 1 equal Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
		zjt.setDuration(duration);
		zjt.setContent(content);
		zjt.show();
		return zjt;
	}

}
