/*
 * On process start, records the instance and initialises xUtils, the image loaders, the cache,
 * push and sharing. It then fills BaseConstant with device identifiers and the saved Wi-Fi and
 * night-mode flags. getInstance returns null until onCreate has run.
 */
package com.pelnotra.icodestar.zandouji.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.miridor.libs.share.ShareModel;
import com.pelnotra.icodestar.zandouji.utils.FCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：初始化各个库和全局状态
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // xUtils is initialised first, before any x.http() call.
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Fresco.initialize(this);
        FCache.getInstance().init(this);
        JPushInterface.init(this);
        // 第三方平台的 key 不在本工程中
        ShareModel.getInstance().init("", "", "", "", "", "");

        // getDeviceId can fall back to ANDROID_ID, so IMEI and DEVICE_ID may hold the same value.
        BaseConstant.IMEI = AppUtils.getDeviceId(this);
        BaseConstant.DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        BaseConstant.JPUSH_ID = JPushInterface.getRegistrationID(this);

        SharedPreferences sp = getSharedPreferences(BaseConstant.PREF_NAME, Context.MODE_PRIVATE);
        // Read from the same file that switchDayNightMode writes; Wi-Fi mode defaults to on and
        // night mode to off.
        BaseConstant.IS_WIFI_MODEL = sp.getBoolean("is_wifi_model", true);
        BaseConstant.IS_NIGHT = sp.getBoolean(BaseConstant.PREF_IS_NIGHT, false);
    }
}
