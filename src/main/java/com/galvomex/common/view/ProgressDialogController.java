/*
 * Shows and hides one loading dialog per context, built from the uc_loading_dialog layout with the
 * LoadingDialog style. A static weak map keyed by context holds a weak reference to each dialog.
 * showProgressDialog reuses the dialog from an earlier call for the same context, and
 * hideProgressDialog dismisses it without removing the entry. The shorter show overloads fill in
 * defaults and all end in the six-argument version, which reapplies the cancel flags, listeners
 * and text on every call.
 */
package com.galvomex.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.galvomex.common.thread.IDataAction;
import com.galvomex.test.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ProgressDialogController extends Dialog {
	public ProgressDialogController(Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.uc_loading_dialog);// 读入uc_loading_dialog布局
	}

	/**
	 * One dialog per context, held weakly so that a destroyed context and its dialog can be
	 * collected. Hiding does not remove an entry, so a later show can reuse the same dialog.
	 */
	static Map<Object, Object> mapDialog = new WeakHashMap<Object, Object>();

	/**
	 * 打开屏蔽窗口
	 * 
	 * @param context
	 * @param text
	 */
	public static void showProgressDialog(Context context, String text) {
		// Back-key cancelling is allowed by default.
		showProgressDialog(context, text, true);
	}

	/**
	 * 打开屏蔽窗口，
	 * 
	 * @param context
	 * @param text
	 * @param canCancel
	 *            true可取消蒙板
	 */
	public static void showProgressDialog(Context context, String text,
			boolean canCancel) {
		// By default, touching outside does not cancel, and no cancel or dismiss action is set.
		showProgressDialog(context, text, canCancel, false, null, null);
	}

	/**
	 * 打开屏蔽窗口，
	 * 
	 * @param context
	 * @param text
	 * @param canCancelWhenKeyDown
	 *            true可取消蒙板
	 */
	public static void showProgressDialog(Context context, String text,
			boolean canCancelWhenKeyDown, IDataAction action,
			IDataAction dismissAction) {
		showProgressDialog(context, text, canCancelWhenKeyDown, false, action,
				dismissAction);
	}

	/**
	 * 打开屏蔽窗口，
	 * 
	 * @param context
	 * @param text
	 * @param canCancelWhenKeyDown
	 *            true可取消蒙板
	 * @param canCancelWhenTouch
	 *            触摸蒙板关闭
	 * @param action
	 */
	public static void showProgressDialog(Context context, String text,
			boolean canCancelWhenKeyDown, boolean canCancelWhenTouch,
			IDataAction action, IDataAction dismissAction) {
		// Null when no dialog was stored for this context or its weak reference has been cleared.
		Dialog progressDialog = getValue(context, mapDialog);
		if (progressDialog == null) {
			progressDialog = new ProgressDialogController(context,
					R.style.LoadingDialog);// 创建自定义样式dialog
		}
		progressDialog.setCancelable(canCancelWhenKeyDown);
		progressDialog.setCanceledOnTouchOutside(canCancelWhenTouch);
		// Listeners are replaced on each show, so a reused dialog runs only the latest actions,
		// and a null action gives a listener that does nothing.
		progressDialog.setOnCancelListener(getCancelListener(action));
		progressDialog.setOnDismissListener(getDismissListener(dismissAction));
		mapDialog.put(context, new WeakReference<Dialog>(progressDialog));

		progressDialog.show();
		TextView loadingText = (TextView) progressDialog
				.findViewById(R.id.tv_loadingdialog_text);
		// The text is written on every show so that a reused dialog displays the new message.
		loadingText.setText(text);
	}

	static DialogInterface.OnCancelListener getCancelListener(
			final IDataAction action) {
		return new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (action != null) {
					action.actionExecute(this);
				}
			}
		};
	}

	/**
	 * Runs on every dismissal, including hideProgressDialog and, because Android's cancel also
	 * dismisses, after a cancel.
	 */
	static DialogInterface.OnDismissListener getDismissListener(
			final IDataAction action) {
		return new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (action != null) {
					action.actionExecute(this);
				}
			}
		};
	}

	public static void hideProgressDialog(Context context) {
		// Nothing is dismissed for a null context or for an activity that is finishing.
		if (context == null
				|| (context instanceof Activity && ((Activity) context)
						.isFinishing())) {
			return;
		}
		Dialog progressDialog = getValue(context, mapDialog);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	static Dialog getValue(Object key, Map<Object, Object> m) {
		Dialog dia = null;
		if (m.containsKey(key)) {
			Object value = m.get(key);
			// Accepts either a WeakReference or a Dialog stored directly, returning null when the
			// key is absent.
			dia = value instanceof WeakReference ? (Dialog) ((WeakReference<?>) value)
					.get() : (Dialog) value;
		}
		return dia;
	}
}
