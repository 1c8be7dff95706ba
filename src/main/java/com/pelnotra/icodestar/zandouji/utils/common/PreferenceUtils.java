/*
 * Keeps the current user's display data, chat login values and a push registration id in one
 * private SharedPreferences file. The file sits behind a lazily created singleton. getInstance
 * builds the instance once; each setter writes one key with commit and each getter reads it back
 * with an empty-string default.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的当前用户信息（头像、昵称、环信账号及密码）和推送注册ID
 */
public class PreferenceUtils {

    private static final String PREFERENCE_NAME = "zandouji_user_setting";

    private static final String SETTING_USER_PIC = "setting_user_pic";
    private static final String SETTING_USER_NICKNAME = "setting_user_nickname";
    private static final String SETTING_USER_QIANMING = "setting_user_qianming";
    private static final String SETTING_USER_PASSWORD = "setting_user_password";
    private static final String REGISTRATION_ID = "registration_id";

    /**
     * Shared by every caller, so later getInstance calls ignore their context argument.
     */
    private static PreferenceUtils mPreferenceUtils;

    private SharedPreferences mSharedPreferences;

    private PreferenceUtils(Context context) {
        // Using the application context keeps the static instance from holding on to an Activity
        // that was passed in.
        mSharedPreferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized makes concurrent first calls create only one instance.
     */
    public static synchronized PreferenceUtils getInstance(Context context) {
        if (mPreferenceUtils == null) {
            mPreferenceUtils = new PreferenceUtils(context);
        }
        return mPreferenceUtils;
    }

    /** 头像地址 */
    public void setSettingUserPic(String pic) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        mSharedPreferences.edit().putString(SETTING_USER_PIC, pic).commit();
    }

    public String getSettingUserPic() {
        // A key that was never set reads as an empty string.
        return mSharedPreferences.getString(SETTING_USER_PIC, "");
    }

    /** 昵称 */
    public void setSettingUserNickName(String nickName) {
        mSharedPreferences.edit().putString(SETTING_USER_NICKNAME, nickName).commit();
    }

    public String getSettingUserNickName() {
        return mSharedPreferences.getString(SETTING_USER_NICKNAME, "");
    }

    /** 签名位，保存的是自己的环信用户名 */
    public void setSettingUserQianming(String qianming) {
        mSharedPreferences.edit().putString(SETTING_USER_QIANMING, qianming).commit();
    }

    public String getSettingUserQianming() {
        return mSharedPreferences.getString(SETTING_USER_QIANMING, "");
    }

    /** 环信密码 */
    public void setSettingUserPassword(String password) {
        mSharedPreferences.edit().putString(SETTING_USER_PASSWORD, password).commit();
    }

    /** 极光推送的注册ID */
    public void setRegistrationID(String registrationID) {
        mSharedPreferences.edit().putString(REGISTRATION_ID, registrationID).commit();
    }
}
