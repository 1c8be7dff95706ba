/*
 * Wraps one spinner ProgressDialog that is created lazily on the first show and then reused, so
 * repeated show calls only replace the message of the same dialog, and dismiss and isShowing act
 * on whichever dialog exists.
 */
package com.pelnotra.icodestar.zandouji.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求时显示的进度框
 */
public class ZandoJiProgress {

    private Context mContext;

    private ProgressDialog mDialog;

    public ZandoJiProgress(Context context) {
        this.mContext = context;
    }

    /**
     * 显示进度框及提示文字；界面已关闭时不显示
     */
    public void show(String message) {
        // Nothing is shown while an Activity context is finishing; a context that is not an
        // Activity is not checked.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.setMessage(message);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 关闭进度框，未显示时什么也不做
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 所在界面已销毁
                e.printStackTrace();
            }
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
