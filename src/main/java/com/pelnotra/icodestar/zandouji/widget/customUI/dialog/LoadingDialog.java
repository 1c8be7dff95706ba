/*
 * Untitled loading dialog whose content is installed once in setLoadingDialog. The three
 * setContentView overrides do nothing, so setText is the only way to change what it shows.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;

/**
 * Dialog with a fixed uc_loading_dialog layout and a text line changed through setText.
 */
public class LoadingDialog extends Dialog {

	private TextView loadingText;
	private TextView positiveText, negativeText;

	public LoadingDialog(Context context) {
		super(context);
		setLoadingDialog();
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setLoadingDialog();
	}

	protected LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setLoadingDialog();
	}

	private void setLoadingDialog() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View view = mInflater.inflate(R.layout.uc_loading_dialog, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
		// The text view is found through the dialog itself, which works only because the content
		// was installed on the line before.
		loadingText = (TextView) findViewById(R.id.tv_loadingdialog_text);

		// Outside taps cancel the dialog by default; setOnTouchOutside can turn this on or off
		// later.
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void setContentView(int layoutResID) {

	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {

	}

	@Override
	public void setContentView(View view) {

	}

	/**
	 * Uses the view found during setup, which every constructor runs, so any instance can take new
	 * text.
	 */
	public void setText(String string) {
		loadingText.setText(string);
	}

	public void setOnTouchOutside(boolean isOnTouch) {
		setCanceledOnTouchOutside(isOnTouch);
	}

}
