/*
 * Shows a caller-supplied view in a cancelable dialog styled by choose_photo_dialog, 300 dp wide
 * and centered. builder only constructs it, and the window layout is applied when the dialog is
 * first created. An exception during that setup is printed and swallowed, so the settings after
 * the failing step are skipped.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelnotra.icodestar.zandouji.R;
import com.lorvito.fanaolibs.utils.AppUtils;

public class CommonPopupDialog extends Dialog {

	private Context context = null;
	private View rootView = null;

	public CommonPopupDialog(Context context, View rootView) {
		super(context, R.style.choose_photo_dialog);
		this.context = context;
		this.rootView = rootView;
	}

	public static CommonPopupDialog builder(Context context, View rootView) {
		return new CommonPopupDialog(context, rootView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			// A rootView that already has a parent makes this throw, and the catch then skips
			// every window setting below.
			setContentView(rootView);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();

			// Converted from dp so the width stays physically the same across screen densities;
			// the height keeps the window's default.
			lp.width = AppUtils.dpTopx(context, 300.0F);
			lp.y = 20;
			window.setAttributes(lp);
			window.setGravity(Gravity.CENTER);

			setCancelable(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
