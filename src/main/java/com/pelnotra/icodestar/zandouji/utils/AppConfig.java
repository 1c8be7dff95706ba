/*
 * Holds app-wide constants: preference file and key names, the app's internal files path, and
 * paths under external storage for the user's head photo and its image cache.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.os.Environment;

public class AppConfig {
    public static final String SP_NAME = "sp_name";
    public static final String IS_WIFI_MODEL = "is_wifi_model";
    public static final String IS_SHARE_MODEL = "is_share_model";

    //todo 应用内部文件路径
    public final static String APP_PATH = "/data/data/com.pelnotra.icodestar.zandouji/files/";

    //todo 根路径
    public final static String ROOT_PATH = getSdcardPath() + "/zandouji/";


    /**
     * Falls back to a fixed sdcard path when the external storage path is null or empty.
     */
    private static String getSdcardPath() {
        String path = Environment.getExternalStorageDirectory().getPath();
        if (path == null || path.equals("")) {
            path = "/mnt/sdcard/";
        }
        return path;
    }


    //todo 用户相关数据
    public final static String HeadPath = ROOT_PATH + "Head/photo.jpg";
    public final static String HeadCachePath = ROOT_PATH + "image_cache/";

    public final static String HeadCachePhotoName = "cache_photo.jpg";
    /**
     * The timestamp is read once, when the class is initialized, so this name stays the same for
     * the whole process.
     */
    public final static String HeadCachePhotoName1 = "cache_photo" + System.currentTimeMillis() + ".jpg";

    //todo 头像图片拓展名
    public final static String HeadIconDefaultExt = ".jpg";
}
