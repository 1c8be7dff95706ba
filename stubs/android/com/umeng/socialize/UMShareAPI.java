/*
 * Stand-in for the Umeng social share and sign-in SDK, which no registry serves. Sign-in platforms
 * are services that are not rebuilt: authorising a platform answers onComplete with an identity
 * for that platform made on this device (a random id kept in SharedPreferences, joined with the
 * platform name), and asking for the platform's user info answers the same identity with a screen
 * name made from it. Answers come on the main thread. Every client counts as installed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * 第三方授权入口
 */
public class UMShareAPI {

    private static final String PREFS = "umeng_socialize_standin";
    private static final String KEY_DEVICE_ID = "device_id";
    /** action 参数：授权 */
    private static final int ACTION_AUTHORIZE = 0;
    /** action 参数：获取用户信息 */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    /** 客户端是否已安装（替身：总是已安装） */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    /** 授权，data 中带有该平台的 uid */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final HashMap<String, String> data = identity(platform);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_AUTHORIZE, data);
            }
        });
    }

    /** 获取该平台的用户信息 */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final HashMap<String, String> data = identity(platform);
        String uid = data.get("uid");
        data.put("screen_name", displayName(platform) + uid.substring(uid.length() - 6));
        // 设备上没有平台头像，留空由用户自行选择
        if (platform == SHARE_MEDIA.SINA) {
            data.put("avatar_large", "");
        } else {
            data.put("profile_image_url", "");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /** 授权页面的返回结果（替身没有授权页面） */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 该平台在本设备上的身份：uid，及平台自己的 id 字段（微信、QQ 为 openid，微博为 idstr）
     */
    private HashMap<String, String> identity(SHARE_MEDIA platform) {
        String uid = platform.name().toLowerCase(Locale.US) + "_" + deviceId();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("uid", uid);
        if (platform == SHARE_MEDIA.SINA) {
            data.put("idstr", uid);
        } else {
            data.put("openid", uid);
        }
        return data;
    }

    private synchronized String deviceId() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    private static String displayName(SHARE_MEDIA platform) {
        switch (platform) {
            case SINA:
                return "微博用户";
            case QQ:
                return "QQ用户";
            default:
                return "微信用户";
        }
    }
}
