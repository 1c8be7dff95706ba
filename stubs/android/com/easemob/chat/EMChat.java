/*
 * Stand-in for the Easemob chat SDK 2.x, which no registry serves. The SDK's start-up entry, for
 * the Application to call; the in-process chat of this stand-in needs no set-up.
 */
package com.easemob.chat;

import android.content.Context;

/**
 * 环信初始化入口
 */
public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    private EMChat() {
    }

    public static EMChat getInstance() {
        return INSTANCE;
    }

    /** 在 Application.onCreate 中调用 */
    public void init(Context context) {
    }
}
