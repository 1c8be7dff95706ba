/*
 * Holds app-wide state in mutable static fields: the logged-in user, device identifiers, unread
 * counts, screen and theme flags. The lazily created instance is needed only for emlogout and
 * switchDayNightMode. logout resets only the session and count fields.
 */
package com.pelnotra.icodestar.zandouji.base;

import android.app.Activity;
import android.content.Context;

import com.easemob.chat.EMChatManager;

/**
 * 全局状态：登录用户、设备信息、消息数、日夜间模式
 */
public class BaseConstant {

    /**
     * 用户 ID，0 为未登录
     */
    public static int USER_ID = 0;
    public static String SESSION_ID = null;
    /**
     * 账户类型（2 为新浪微博账户，可自动分享到微博）
     */
    public static int AC_TYPE = 0;

    public static String IMEI = null;
    public static String DEVICE_ID = null;
    public static String JPUSH_ID = null;

    /**
     * 未读消息数
     */
    public static int MES_COUNT = 0;
    /**
     * Kept separate from MES_COUNT; logout clears both.
     */
    public static int mesCount = 0;

    /**
     * 1: 视频全屏播放，2: 网页视频横屏
     */
    public static int SCREEN_CHANGED = 0;
    public static boolean IS_NIGHT = false;
    public static boolean IS_WIFI_MODEL = true;
    public static boolean IS_LONGOUT = false;
    public static long LAST_UI_MODE_SWITCH_TIME = 0;

    /**
     * 短信验证 SDK 的 appkey 与 appsecret
     */
    public static String MOB_APPKEY = "";
    public static String MOB_APPSECRET = "";

    /**
     * 日夜间模式保存的位置
     */
    public static final String PREF_NAME = "sp_name";
    public static final String PREF_IS_NIGHT = "is_night";

    /**
     * Created on first use under the class lock.
     */
    private static BaseConstant instance;

    public static synchronized BaseConstant getInstance() {
        if (instance == null) {
            instance = new BaseConstant();
        }
        return instance;
    }

    public static boolean isLogined() {
        // Only a positive USER_ID counts as logged in.
        return USER_ID > 0;
    }

    /**
     * 清除登录状态和消息数
     */
    public static void logout() {
        // AC_TYPE, the device identifiers and the mode flags are left unchanged.
        USER_ID = 0;
        SESSION_ID = null;
        MES_COUNT = 0;
        mesCount = 0;
    }

    /**
     * 退出环信账号
     */
    public void emlogout() {
        // Leaves the static login state untouched; logout() clears that separately.
        EMChatManager.getInstance().logout();
    }

    /**
     * 切换日夜间模式并保存
     *
     * @return true: 切换后为夜间模式
     */
    public boolean switchDayNightMode(Activity activity) {
        IS_NIGHT = !IS_NIGHT;
        activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_IS_NIGHT, IS_NIGHT).commit();
        return IS_NIGHT;
    }
}
