/*
 * Stand-in for the Easemob chat SDK 2.x, which no registry serves. The answer to a login or to a
 * sent message.
 */
package com.easemob;

/**
 * 环信操作回调
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
