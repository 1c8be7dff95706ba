/*
 * Keeps per-class lists in the xUtils database as JSON text and manages a cache folder under the
 * app's files directory. put hands a non-empty list to a SaveThread, which turns each item into a
 * CacheBase row with DealwithJSON, clears the mapped table and saves the rows off the calling
 * thread. get reads all rows of a class back on the calling thread. Because put returns before the
 * save runs, a get issued right after it may still see the previous rows.
 */
package com.pelnotra.icodestar.zandouji.db;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.utils.common.DealwithJSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class FCache {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private volatile static FCache instance = new FCache();

    private FCache() {
    }

    public static FCache getInstance() {
        return instance;
    }

    private final static String DIR = "/cache";
    private final static String TAG = "FCache";
    private final static int MAX_COUNT = 30;

    /**
     * 清空缓存
     */
    public void clearAll(Context context) {
        File fileDir = context.getFilesDir();// 获取当前程序的files目录
        String fileDirPath = fileDir.getAbsolutePath();
        // Resolves to the cache subfolder of getFilesDir(), not to Context.getCacheDir().
        String path = fileDirPath + DIR;
        File file = new File(path);
        if (file.exists()) {
            // Contents are removed first because File.delete only removes an empty directory.
            DataCleanManager.deleteContents(file);
            file.delete();
        }
    }

    /**
     * 获取缓存目录所在分区的总空间
     *
     * @param context
     */
    public long getSize(Context context) {
        long size = 0;
        File fileDir = context.getFilesDir();// 获取当前程序的files目录
        String fileDirPath = fileDir.getAbsolutePath();
        String path = fileDirPath + DIR;
        File file = new File(path);
        file.getFreeSpace();
        file.getUsableSpace();
        // getTotalSpace reports the size of the whole partition holding the path, not the bytes
        // used by cached files, and gives 0 when the path names no partition.
        size += file.getTotalSpace();
        return size;
    }

    /**
     * 在后台线程中保存缓存内容
     *
     * @param caches  缓存内容
     * @param cla     缓存内容保存时需要映射的类
     * @param context 上下文
     */
    public <T> void put(List<T> caches, Class cla, int userId, Context context) {

        // A null or empty list starts no thread, so it never clears rows saved earlier.
        if (caches != null && !caches.isEmpty()) {

            SaveThread st = new SaveThread(caches, cla, userId, context);
            st.start();
        }
    }

    /**
     * 从缓存中取内容，cla为null或读取失败时返回null
     *
     * @param context 上下文
     */
    public <T> List<T> get(Context context, Class<T> cla, int id) {
        List<T> obj = null;
        if (cla == null)
            return null;
        try {
            DbManager.DaoConfig dc = new DbManager.DaoConfig();
            // Returns every row of cla from the default database; any failure is printed and the
            // result stays null.
            obj = x.getDb(dc).findAll(cla);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    private class SaveThread<T> extends Thread {

        private List<T> mData;
        private Class<T> mCla;
        private int mUserId;
        private Context mContext;

        /**
         * @param caches  缓存内容
         * @param cla     缓存内容保存时需要映射的类
         * @param context 上下文
         */
        public SaveThread(List<T> caches, Class<T> cla, int userId, Context context) {
            this.mData = caches;
            this.mCla = cla;
            this.mUserId = userId;
            this.mContext = context;
        }

        @Override
        public void run() {
            super.run();
            if (mData == null || mData.size() == 0 || mData.isEmpty())
                return;

            DbManager.DaoConfig dc = new DbManager.DaoConfig();
            List<CacheBase> list = new ArrayList<>();

            DealwithJSON dj = new DealwithJSON();
            String str = "";
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                str = dj.toJSON(mData.get(i));
                CacheBase row = null;
                try {
                    // cla must be a CacheBase subclass with an accessible no-argument constructor;
                    // a reflection failure here only drops that item from list.
                    row = (CacheBase) mCla.newInstance();
                    row.setData(str);
                    row.setUserId(mUserId);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (row != null)
                    list.add(row);
            }

            try {
                // Every existing row of the mapped table is deleted before saving, so each put
                // replaces the table's contents for all user ids, not only mUserId.
                x.getDb(dc).delete(mCla);
                if (!list.isEmpty()) {
                    for (int i = 0; i < size; i++) {
                        x.getDb(dc).save(list.get(i));
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }

    }
}
