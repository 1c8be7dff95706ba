/*
 * Reads and writes rows of the AccountCacheEntity SQLite table, which caches account credentials,
 * through the shared helper from DbOpenHelper.getInstance. Each public method opens its own
 * database handle and closes it before returning. Because of that, addCache can call updateCache
 * first and only then open its own writable handle for the insert. Failures are swallowed: write
 * methods report false and read methods return an empty map or list. The exception is
 * clearFeedTable, which lets exceptions propagate. Query rows come back as column-name to string
 * maps, with SQL NULL turned into an empty string.
 */
package com.pelnotra.icodestar.zandouji.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnotra.icodestar.zandouji.bean.AccountCacheBean;
import com.pelnotra.icodestar.zandouji.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帐号信息的缓存数据库操作
 */
public class AccountCacheEntityDao {

	private DbOpenHelper helper = null;

	public AccountCacheEntityDao(Context context) {
		helper = DbOpenHelper.getInstance(context);
	}
	
	// -----------------------------------------缓存表操作---------------------------------------------------
	/**
	 * 添加帐号缓存，如果已经存在。则修改存在信息，插入用户信息中的所有字段
	 * 仅在插入新记录成功时返回true
	 */
	public boolean addCache(AccountCacheBean accCache) {
		boolean ret = false;
		SQLiteDatabase db = null;
		try {
			//1.先修改
			ContentValues values = new ContentValues();
			values.put("account", accCache.getAccount());
			values.put("password", accCache.getPassword());
			// The update matches the user_id column against the id's string form and changes only
			// account and password. If it touches no row or throws inside updateCache, a full row
			// is inserted instead.
			if (!this.updateCache(values, "user_id= ?", new String[]{accCache.getUser_id()+""})) {
				//2.如果不存在则添加
				db = helper.getWritableDatabase();
				ContentValues values2 = new ContentValues();
				values2.put("account", accCache.getAccount());
				values2.put("password", accCache.getPassword());
				values2.put("id", accCache.getId());
				values2.put("userId", accCache.getUserId());
				values2.put("user_id", accCache.getUser_id());
	
				long result = db.insert("AccountCacheEntity", null, values2);
				// insert returns -1 on failure and the new row id otherwise.
				ret = (result != -1);
			}
		} catch (Exception e) {
			ret = false;
		} finally {
			// This closes only the insert handle; updateCache already closed the handle it used.
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return ret;
	}

	/**
	 * 根据条件删除
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean deleteCache(String whereClause, String[] whereArgs) {
		boolean ret = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			
			// A null whereClause deletes every row. ret becomes true only when at least one row is
			// removed, so deleting a row that does not exist reports false.
			int result = db.delete("AccountCacheEntity", whereClause, whereArgs);
			if(result > 0){
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return ret;
	}

	/**
	 * 根据条件修改
	 * 
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean updateCache(ContentValues values, String whereClause, String[] whereArgs) {
		boolean ret = false;
		SQLiteDatabase db = null;
		try {
			
			db = helper.getWritableDatabase();		
			// update returns the number of changed rows. A zero count counts as failure, which is
			// what makes addCache fall through to an insert.
			int result = db.update("AccountCacheEntity", values, whereClause, whereArgs);
			if(result > 0){
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return ret;
	}

	

	/**
	 * 根据表达式查找相应的记录
	 * 
	 * @param expression
	 * @param values
	 * @return
	 */
	public Map<String, String> viewCache(String expression, String[] values) {
		
		SQLiteDatabase db = null;
		Map<String, String> maps = new HashMap<String, String>();
		Cursor c = null;

		try {
			db = helper.getReadableDatabase();
			// This is a distinct query over all columns. Every row writes into the same map under
			// the same column names. When several rows match, the map ends up with the values of
			// the last row read; when none match, it stays empty.
			c = db.query(true, "AccountCacheEntity", null, expression,values,null,null,null,null);
			int colNum = c.getColumnCount();
			while(c.moveToNext()){
				for(int n = 0;n<colNum;++n){
					String name =  c.getColumnName(n);
					String value = c.getString(c.getColumnIndex(name));
					value = value == null ? "" : value;
					maps.put(name, value);
				}
			}
		
		} catch (Exception e) {
			// Clearing drops values from rows read before the error, so the caller gets an empty
			// map rather than a partial one.
			maps.clear();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return maps;
	}

	/**
	 * 根据表达式查找相应的记录，只返回最后一条记录
	 * 
	 * @param expression
	 * @param values
	 * @return
	 */
	public List<Map<String, String>> listCache(String expression, String[] values) {
		
		SQLiteDatabase db = null;
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		Cursor c = null;

		try {
			db = helper.getReadableDatabase();
			c = db.query(false, "AccountCacheEntity", null, expression,values,null,null,null,null);
			int colNum = c.getColumnCount();
			// Only the last row is converted. With three matches the list holds one map for the
			// third row; with none it stays empty.
			if(c.moveToLast()){
				Map<String, String> maps = new HashMap<String, String>();
				for(int n = 0;n<colNum;++n){
					String name =  c.getColumnName(n);
					String value = c.getString(c.getColumnIndex(name));
					value = value == null ? "" : value;
					maps.put(name, value);
				}
				// The map is added only after all its columns are read, so an exception leaves the
				// list empty without needing a clear.
				lists.add(maps);
			}
		
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return lists;

	}
	

	/**
	 * 根据表达式查找相应的记录，返回所有记录
	 * @param expression
	 * @param values
	 * @return
	 */
	public List<Map<String, String>> listCacheById(String expression, String[] values) {
		
		SQLiteDatabase db = null;
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		Cursor c = null;

		try {
			db = helper.getReadableDatabase();
			c = db.query(false, "AccountCacheEntity", null, expression,values,null,null,null,null);
			int colNum = c.getColumnCount();
			// One map is built per matching row, in cursor order.
			while(c.moveToNext()){
				Map<String, String> maps = new HashMap<String, String>();
				for(int n = 0;n<colNum;++n){
					String name =  c.getColumnName(n);
					String value = c.getString(c.getColumnIndex(name));
					value = value == null ? "" : value;
					maps.put(name, value);
				}
				lists.add(maps);
			}
		
		} catch (Exception e) {
			// Partial results are dropped, so a failure returns an empty list.
			lists.clear();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return lists;

	}


	/**
	 * 清除帐号缓存表中的所有数据
	 */
	public void clearFeedTable() {
		// Unlike the other methods, this one neither catches exceptions nor closes the handle.
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "DELETE FROM " + "AccountCacheEntity" + ";";
		db.execSQL(sql);
		// Resetting the sequence after the delete makes the next AUTOINCREMENT id start from 1
		// again.
		this.revertSeq();
	}

	/*
	 * 清除AccountCacheEntity中的自增长序列，使自增长序列以0开始自增
	 */
	private void revertSeq() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// sqlite_sequence holds a row only for tables declared with AUTOINCREMENT. If this table
		// has none, the update changes nothing.
		String seq = "update sqlite_sequence set seq=0 where name='"+ "AccountCacheEntity" +"'";
		db.execSQL(seq);
	}

}
