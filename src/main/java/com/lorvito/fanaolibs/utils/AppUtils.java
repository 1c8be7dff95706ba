/*
 * Converts dp to pixels and reads the app version and a device identifier.
 */
package com.lorvito.fanaolibs.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 应用信息与尺寸换算
 */
public class AppUtils {

	/**
	 * dp 转为像素，四舍五入
	 */
	public static int dpTopx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at a
		// density of 1.5 is 4.5, plus 0.5 makes 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 当前应用的版本名称，取不到时返回空串
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 设备号：电话设备号，无权限或取不到时用 ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		// The catch covers a denied permission and a missing TelephonyManager, leaving id null.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			// 没有读取电话状态的权限
		}
		// A null or empty device ID falls back to ANDROID_ID.
		if (StringUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The result is never null; when both sources fail it is an empty string.
		return id == null ? "" : id;
	}
}
