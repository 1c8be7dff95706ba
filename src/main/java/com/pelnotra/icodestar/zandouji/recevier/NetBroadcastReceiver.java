/*
 * On a connectivity-change broadcast, this receiver recomputes the network state into the shared
 * App.mNetWorkState and then calls onNetChange on each listener in netListeners. The state is
 * written before any listener runs, so listeners can read the new value. Because the list is
 * static, a listener added from anywhere is notified by any instance of this receiver.
 */
package com.pelnotra.icodestar.zandouji.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.utils.NetworkTypeUtils;

import java.util.ArrayList;

//　当系统网络状态改变时候，我们通知相应的组件去更新
public class NetBroadcastReceiver extends BroadcastReceiver {
    private static String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";


    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action delivered to this receiver is ignored, so neither the state nor the
        // listeners are touched.
        if (intent.getAction().equals(connectivityAction)) {
            App.mNetWorkState = NetworkTypeUtils.getNetworkState(context);
            if (netListeners.size() > 0) {
                for (NetChangeListener listener1 : netListeners) {
                    listener1.onNetChange();
                }
            }
        }
    }

    public NetChangeListener listener = new NetChangeHandler(this);
    /**
     * This list is shared by all instances, and listeners are called in list order.
     */
    public static ArrayList<NetChangeListener> netListeners = new ArrayList<NetChangeListener>();

    // 网络状态改变时的回调接口

    public interface NetChangeListener {

        void onNetChange();
    }

}
