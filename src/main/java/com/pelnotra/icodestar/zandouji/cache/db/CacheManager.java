/*
 * Wraps xUtils DbUtils to store objects as CacheBase rows and load them back. save converts an
 * object with toCacheBase and stores it only when that gives a non-null row. The get overloads
 * return the first row, or all rows, of the given table class. fromCacheBase parses each stored
 * JSON string into cla with Gson. Database errors are logged and the method returns what it held,
 * usually null.
 */
package com.pelnotra.icodestar.zandouji.cache.db;

import android.content.Context;
import android.util.Log;

import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存管理类
 *
 */
public class CacheManager {
	private static final String TAG = "CacheManager";
	
	public void save(Context context,Object obj){
		CacheBase base = toCacheBase(obj);
		try {
			DbUtils db = DbUtils.create(context);
			if(base != null){
				db.save(base);
			}
		} catch (DbException e) {
			Log.i(TAG, "e = " + e.getMessage());
		}
	}
	public void saveAll(Context context,List<Object> objs){
		if(objs == null || objs.isEmpty()) return;
		// Each element is saved separately with no shared transaction, so a failure on one leaves
		// the earlier ones stored.
		for(Object obj : objs)
			save(context,obj);
	}
	/**
	 * 获取缓存的类
	 * @param context 上下文
	 * @param cla 原类
	 * @return 返回cla的类
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(Context context,Class cla){
		T obj = null;
		try {
			DbUtils db = DbUtils.create(context);
			obj = (T) db.findFirst(cla);
		} catch (DbException e) {
			Log.i(TAG, "e = " + e.getMessage());
		}
		return obj;
	}
	@SuppressWarnings("unchecked")
	public <T> List<T> get(Context context,Class cla,int id){
		List<T> objs = null;
		try {
			DbUtils db = DbUtils.create(context);
			// Reads every row of cla's table.
			objs = db.findAll(cla);
		} catch (DbException e) {
			Log.i(TAG, "e = " + e.getMessage());
		}
		return objs;
	}
	/**
	 * 获取到数据库中存储的列表
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> fromCacheBase(Context context,Class cla){
		// 查询的缓存表类型为CacheBase
		Class baseCla = CacheBase.class;
		System.out.println("#fromCacheBase cla = " + baseCla);
		List<T> items = null;
		try {
			DbUtils db = DbUtils.create(context);
			// The table read is always the CacheBase one; cla only chooses the type Gson builds
			// from each row's data.
			List<CacheBase> bases = db.findAll(baseCla);
			items = new ArrayList<T>();
			// No rows give an empty list, not null.
			if(bases == null || bases.isEmpty()) return items;
			for(CacheBase base : bases){
				String data = base.getData();
				items.add((T) new Gson().fromJson(data, cla));
			}
		} catch (DbException e) {
			Log.i(TAG, "e = " + e.getMessage());
		}
		return items;
	}
	private CacheBase toCacheBase(Object obj) {
		
		return null;
	}
}
