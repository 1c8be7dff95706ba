/*
 * Thin wrappers over NewrokUtils. One reports whether any network is connected, and the other
 * whether the connected type is 1, the value isConnectWifi treats as Wi-Fi.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.content.Context;

import com.lorvito.fanaolibs.utils.NewrokUtils;

/**
 * 网络状态判断
 */
public class NetworkUtils {

    /**
     * 有可用的网络连接时返回 true
     */
    public static boolean isConnectInternet(Context context) {
        return NewrokUtils.isConnected(context);
    }

    /**
     * 当前连接是 WIFI 时返回 true
     */
    public static boolean isConnectWifi(Context context) {
        return NewrokUtils.getConnectedType(context) == 1;
    }
}
