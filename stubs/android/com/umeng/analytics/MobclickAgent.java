/*
 * Stand-in for the Umeng analytics SDK, which no registry serves. Analytics is a service that is
 * not rebuilt here: the session calls the screens make return at once and record nothing.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * 统计会话入口（替身：不记录任何数据）
 */
public class MobclickAgent {

    private MobclickAgent() {
    }

    /** Called from each screen's onResume. */
    public static void onResume(Context context) {
    }

    /** Called from each screen's onPause. */
    public static void onPause(Context context) {
    }
}
