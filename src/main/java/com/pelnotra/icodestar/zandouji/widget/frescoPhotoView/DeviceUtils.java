/*
 * Returns a new DisplayMetrics filled from the Activity's default display, which holds the screen
 * size and density.
 */
package com.pelnotra.icodestar.zandouji.widget.frescoPhotoView;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 设备信息工具类
 */
public class DeviceUtils {

    /**
     * 获取屏幕的显示信息(宽高单位:px)
     */
    public static DisplayMetrics getScreenPix(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}
