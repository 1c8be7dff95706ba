/*
 * Lazily created singleton that lays out a cache directory tree on external storage: a ZanDouJi
 * root with photo3, crop and download_file subdirectories. init creates any of them that are
 * missing and records their absolute paths. The getters return those paths and give null until
 * init has run.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Cache Manager 缓存管理器
 */
public class FCache {

    private static volatile FCache instance;

    private FCache() {
    }

    public static FCache getInstance() {
        // Double-checked locking: because the field is volatile, the second check sees an instance
        // published by another thread, so only one instance is built.
        if (instance == null) {
            synchronized (FCache.class) {
                if (instance == null) {
                    instance = new FCache();
                }
            }
        }
        return instance;
    }

    /**
     * init Cache ,如果不存在相应目录则新建相应目录
     */
    public void init(Context context) {
        // external storage cache
        String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "ZanDouJi";
        File cache = new File(dir);
        cacheRootDir = cache.getAbsolutePath();
        if (!cache.exists()) {
            // mkdirs builds the root along with any missing parents, so the subdirectories below
            // can use plain mkdir.
            cache.mkdirs();
        }
        File ph = new File(cacheRootDir, "photo3");
        if (!ph.exists()) {
            ph.mkdir();
        }
        photoCacheDir = ph.getAbsolutePath();
        File cro = new File(cacheRootDir, "crop");
        if (!cro.exists()) {
            cro.mkdir();
        }
        cropCacheDir = cro.getAbsolutePath();
        File de = new File(cacheRootDir, "download_file");
        if (!de.exists()) {
            de.mkdir();
        }
        downloadCacheDir = de.getAbsolutePath();
    }


    /**
     * 获得照片目录
     */
    public String getPhotoCacheDir() {
        return photoCacheDir;
    }

    /**
     * 获得裁剪图目录
     */
    public String getCropCacheDir() {
        return cropCacheDir;
    }

    /**
     * 获得文件目录
     */
    public String getDownloadCacheDir() {
        return downloadCacheDir;
    }

    private String cacheRootDir;
    private String photoCacheDir;
    private String cropCacheDir;
    private String downloadCacheDir;
}
