/*
 * Shows a small untitled popup next to a given view; tapping it copies a string to the clipboard,
 * shows a confirmation toast and closes the popup. copyDialog positions the popup's window from
 * the view's on-screen location, which getViewAbsoluteLocation supplies, and from the display size
 * of the Activity that the context must be.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.lorvito.fanaolibs.utils.AppUtils;

/**
 * 描述：提示dialog
 */
public class DialogUtil {
    /**
     * 复制文字
     *
     * @param context
     */
    public static void copyDialog(final Context context, final String str, final View view) {
        final Dialog dialog = new Dialog(context, R.style.HXDialog);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.view_dialog_message_copy, null);


        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.LEFT);


        int mWidth = AppUtils.dpTopx(context, 200);
        int mHeight = AppUtils.dpTopx(context, 50);
        int mViewHeight = view.getMeasuredHeight();//获取组件高


        Rect rect = getViewAbsoluteLocation(view);
        // The context is cast to Activity to read the display metrics, so passing any other kind
        // of Context throws ClassCastException.
        Activity activity = (Activity) context;
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Centers the popup horizontally: a 1080-pixel-wide screen and a 600-pixel popup give x =
        // 240.
        wl.x = (metric.widthPixels - mWidth) / 2;

        // A view in the lower half of the screen gets the popup above it; otherwise the popup goes
        // below and overlaps the view's bottom by a third of the popup height. With a 150-pixel
        // popup, placing it above gives y = top - 254.
        if (rect.top > metric.heightPixels / 2) {
            wl.y = rect.top - (int) (mHeight * 1.6999f);
        } else {
            wl.y = rect.top + mViewHeight - mHeight / 3;
        }


        // requestWindowFeature has to be called before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        RelativeLayout ll_copy_text = (RelativeLayout) dialog.findViewById(R.id.ll_copy_text);
        ll_copy_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制
                ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                //setPrimaryClip直接复制内容到剪贴板
                c.setPrimaryClip(ClipData.newPlainText(null, str));
                ZandoJiToast.shows(context, context.getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT);

                dialog.dismiss();
            }
        });


        dialog.show();
    }


    /****
     * 获取View的绝对坐标 如果已经被加载到Activity中直接View.getX,View.getY无法获取绝对坐标
     *
     * @param view
     * @return
     */
    public static Rect getViewAbsoluteLocation(View view) {
        // A null view yields a Rect of all zeros; otherwise only left and top are filled in, and
        // right and bottom stay 0.
        if (null == view) {
            return new Rect();
        } else {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Rect rect = new Rect();
            rect.left = location[0];
            rect.top = location[1];

            return rect;
        }
    }


}
