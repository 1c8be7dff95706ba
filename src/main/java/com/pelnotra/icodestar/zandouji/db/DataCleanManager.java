/*
 * Measures and empties the app's cache and files directories. The static clean methods pass a
 * directory to deleteContents, which removes everything inside it depth first but keeps the
 * directory itself. getFolderSize adds up bytes recursively, and getFormatSize turns that count
 * into a readable string.
 */
package com.pelnotra.icodestar.zandouji.db;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 计算和清除应用的缓存：内部缓存目录、内部文件目录和外部存储上的缓存目录。
 */
public class DataCleanManager {

    public DataCleanManager() {
    }

    /**
     * 清除内部缓存目录 /data/data/包名/cache 中的内容
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * 清除外部存储上的缓存目录 /Android/data/包名/cache 中的内容（外部存储未挂载时不处理）
     */
    public static void cleanExternalCache(Context context) {
        // getExternalCacheDir can still return null, and deleteContents returns early when it
        // does.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * 清除内部文件目录 /data/data/包名/files 中的内容
     */
    public static void cleanFiles(Context context) {
        deleteContents(context.getFilesDir());
    }

    /**
     * 目录（或文件）的总字节数，null 或不存在时为 0
     */
    public long getFolderSize(File file) throws Exception {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        // listFiles returns null when the directory cannot be read, so such a folder counts as 0
        // bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 把字节数格式化为 B、KB、MB、GB，保留两位小数，例如 1572864 得到 "1.50MB"
     */
    public String getFormatSize(double size) {
        // Each step divides by 1024 and stops at the first unit below 1. For example, 512 gives kb
        // 0.5, so the result is "512.00B".
        double kb = size / 1024;
        if (kb < 1) {
            return format(size) + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return format(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return format(mb) + "MB";
        }
        return format(gb) + "GB";
    }

    private static String format(double value) {
        // Double.toString gives the decimal text that is shown, so rounding works on that text:
        // 1.005 becomes "1.01" rather than being rounded from its binary value.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 删除目录中的全部文件和子目录，保留目录本身
     */
    static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Subdirectories are emptied first because File.delete fails on a non-empty directory.
            // The result of delete is ignored, so entries that cannot be removed stay.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
