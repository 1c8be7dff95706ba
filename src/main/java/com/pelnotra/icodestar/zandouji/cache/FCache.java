/*
 * Caches lists of objects as JSON strings in per-type database tables through the xUtils DbUtils
 * helper, and reads them back by user id. put hands the list to a background SaveThread. That
 * thread serializes each item, wraps it in a new instance of the given CacheBase subclass, then in
 * one transaction deletes the table's rows and saves the new ones. get queries that table for rows
 * whose userId equals u_id. clearAll and getSize work on files in a cache directory under the
 * app's files directory, not on the database.
 */
package com.pelnotra.icodestar.zandouji.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;
import com.pelnotra.icodestar.zandouji.datadeal.DealwithJSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存文件类
 * 提供具体的get(),put()操作
 *
 */
public class FCache {
	private final static int MAX_COUNT = 30;
	private static final String DIR = "/cache";
	private static final String TAG = "FCache";
	private FCache(){
		
	}
	private volatile static FCache instance = new FCache();
	public static FCache getInstance(){
		return FCache.instance;
	}
	public void clearAll(Context context) {
		String dir = context.getFilesDir().getAbsolutePath()+DIR;
		File f = new File(dir);
		if(f.exists()) {
			File[] files = f.listFiles();
			// Only direct children are deleted, and a directory can only be removed once empty, so
			// any non-empty subdirectory keeps the cache directory in place.
			if(files != null) for(File c : files) c.delete();
			f.delete();
		}
	}
	public long getSize(Context context) {
		long size = 0L;
		String dir = context.getFilesDir().getAbsolutePath()+DIR;
		File f = new File(dir);
		f.getFreeSpace();
		f.getUsableSpace();
		File[] files = f.listFiles();
		// listFiles gives null when the directory is absent, so the size is then 0; only direct
		// children are counted.
		if(files != null) for(File c : files) size += c.length();
		return size;
	}
	public <T>void put(List<T> data,Class cla,int u_id,Context context){
		// A null or empty list starts no thread and leaves the existing cached rows as they are.
		if(data == null || data.isEmpty()) return;
		// Each call starts its own thread and returns at once, so a get made right after may still
		// see the old rows.
		new SaveThread<T>(data,cla,u_id,context).start();
	}
	public void clear(Class cla,int u_id){
		
	}
	/**
	 * 开启线程存储起来
	 *
	 */
	private class SaveThread<T> extends Thread{
		private List<T> items;
		/**
		 * Must name a CacheBase subclass with an accessible no-argument constructor, since run
		 * creates it by reflection and casts it.
		 */
		private Class<?> cla;//保存的类型
		private int uiId;
		private Context context;
		public SaveThread(List<T> data,Class<?> cla,int u_id,Context context){
			this.items = data;
			this.cla = cla;
			this.uiId = u_id;
			this.context = context;
		}
		
		@Override
		public void run() {
			super.run();
			if(items == null || items.isEmpty() || items.size() == 0)
				return;
			DbUtils db = DbUtils.create(context);
			List<CacheBase> lists = new ArrayList<CacheBase>();
			DealwithJSON deal = new DealwithJSON();
			int count = items.size();
			for(int i = 0;i < count; i++){
				String str = deal.toJSON(items.get(i));
				Log.i("FCache", "$SaveThread#run cla = " + cla.toString() + "str = " + str);
				CacheBase base = null;
				try {
					// If instantiation fails, only the stack trace is printed and that item is
					// skipped, so fewer rows than items may be saved.
					base = (CacheBase) cla.newInstance();
					base.setData(str);
					base.setUserId(uiId);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				
				if(base != null){
					lists.add(base);
				}
			}
			SQLiteDatabase sdb = db.getDatabase();
			// The delete and the save share one transaction. If saveAll throws,
			// setTransactionSuccessful is skipped and endTransaction rolls the delete back too, so
			// the old rows stay.
			sdb.beginTransaction();
			try {
				// Removes every row of the table, for all user ids, before the new rows are
				// written.
				db.deleteAll(cla);
				if(!lists.isEmpty())
					db.saveAll(lists);
				sdb.setTransactionSuccessful();
			} catch (DbException e) {
				Log.e(TAG, "save failed for " + cla, e);
			} finally {
				sdb.endTransaction();
			}
			
		}
		
	}
	@SuppressWarnings("unchecked")
	public <T> List<T> get(Context context,Class<?> cla,int u_id){
		List<T> items = null;
		// Only the rows saved for u_id are read. A null class gives null, not an empty list; a
		// failed query also leaves null.
		if(cla == null) return items;
		DbUtils db = DbUtils.create(context);
		try {
			items = db.findAll(Selector.from(cla).where("userId", "=", u_id));
		} catch (DbException e) {
		}
		return items;
	}
}
