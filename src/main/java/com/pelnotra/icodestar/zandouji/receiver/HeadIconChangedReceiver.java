/*
 * Receives a broadcast and does nothing with it, because onReceive has an empty body.
 */
package com.pelnotra.icodestar.zandouji.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadIconChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
