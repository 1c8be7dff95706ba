/*
 * Reads the active network from ConnectivityManager to report whether it is connected and to map
 * its type name to an integer code.
 */
package com.lorvito.fanaolibs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NewrokUtils {

	// 检查网络是否可用
	public static boolean isConnected(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络对象
		NetworkInfo info = conManager.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	// 检查网络连接方式
	public static int getConnectedType(Context context) {
		// Codes: -1 when there is no active network or no type name, 1 for "WIFI", 2 for "MOBILE",
		// 0 for any other type.
		int status = -1; // 无网络对象
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络对象
		NetworkInfo info = conManager.getActiveNetworkInfo();
		if (info != null) {
			String type = info.getTypeName();
			if (type != null) {
				if ("WIFI".equals(type)) {
					status = 1; // WIFI
				} else if ("MOBILE".equals(type)) {
					status = 2; // 手机网络
				} else {
					status = 0; // 其他网络
				}
			}
		}
		return status;
	}

}
