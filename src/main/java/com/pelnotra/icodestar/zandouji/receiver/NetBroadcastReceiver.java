/*
 * Turns connectivity-change broadcasts into EventBus posts: event 11 on every change, then the
 * string NETWORK_AVAILABLE or NETWORK_UNAVAILABLE for subscribers that take a String event.
 */
package com.pelnotra.icodestar.zandouji.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnotra.icodestar.zandouji.logic.message.utils.EvenMessage;
import com.lorvito.fanaolibs.utils.NewrokUtils;

import de.greenrobot.event.EventBus;

public class NetBroadcastReceiver extends BroadcastReceiver {
	private static String TAG = "NetBroadcastReceiver";
	public static String NETWORK_AVAILABLE =  "network_available";
	public static String NETWORK_UNAVAILABLE = "network_unavailable";
	private static String NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(NET_CHANGE_ACTION)) {
			EventBus.getDefault().post(new EvenMessage(11));
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (NewrokUtils.isConnected(context)) {
				//当手机存在可用网络广播 
				EventBus.getDefault().post(NETWORK_AVAILABLE );
			} else {
				// When NewrokUtils reports no connection, the mobile and wifi NetworkInfo are
				// checked directly, with null checks because getNetworkInfo can return null for a
				// type the device lacks; NETWORK_UNAVAILABLE is posted only when neither is
				// connected.
				if ((mobileInfo != null && mobileInfo.isConnected())
						|| (wifiInfo != null && wifiInfo.isConnected())) {
					EventBus.getDefault().post(NETWORK_AVAILABLE );
				} else {
					EventBus.getDefault().post(NETWORK_UNAVAILABLE );
				}
			}
		}
	}

}
