/*
 * Untitled dialog whose content is fixed to the delect_dialog layout; callers change the message
 * through getTextView. Each constructor runs setDeleteDialog. The three setContentView overrides
 * do nothing, so later content changes are ignored. Only the super call inside the setup method
 * reaches Dialog.
 */
package com.pelnotra.icodestar.zandouji.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;

public class DeleteDialog extends Dialog {

	TextView textView;
	private TextView positiveText, negativeText;

	public DeleteDialog(Context context) {
		super(context);
		setDeleteDialog();
	}

	public DeleteDialog(Context context, int theme) {
		super(context, theme);
		setDeleteDialog();
	}

	protected DeleteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setDeleteDialog();
	}

	private void setDeleteDialog() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View view = mInflater.inflate(R.layout.delect_dialog, null);
		textView = (TextView) view.findViewById(R.id.tv_delect_dialog);
		// This has to come before content is set, because Android rejects window feature requests
		// after setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
		// A tap outside the dialog or the back key closes it.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}


	public TextView getTextView() {
		return textView;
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

}
