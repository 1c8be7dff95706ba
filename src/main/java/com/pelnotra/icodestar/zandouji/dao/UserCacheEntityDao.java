/*
 * Writes and reads cached user rows in the user cache table through the shared DbOpenHelper.
 * addCache behaves as an insert-or-update keyed on the user id column, and listCache returns rows
 * as maps from column name to string. Both methods catch every exception, so a failure shows only
 * as a false return or as a shorter or empty list.
 */
package com.pelnotra.icodestar.zandouji.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnotra.icodestar.zandouji.bean.UserCacheBean;
import com.pelnotra.icodestar.zandouji.db.DbOpenHelper;
import com.pelnotra.icodestar.zandouji.db.SQLUserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息的缓存数据库操作（表 UserCacheEntity，列见 SQLUserHelper）
 */
public class UserCacheEntityDao {

    /**
     * The process-wide helper, so this DAO and the other DAOs use the same database.
     */
    private DbOpenHelper helper = null;

    public UserCacheEntityDao(Context context) {
        helper = DbOpenHelper.getInstance(context);
    }

    /**
     * 添加用户缓存：已有同一 user_id 的记录时修改它，否则插入新记录
     *
     * @return 修改或插入成功时返回true
     */
    public boolean addCache(UserCacheBean userCache) {
        // Update comes first and insert only follows when no row matched. The table has no unique
        // constraint on the user id column, so this order is what keeps one row per user id when
        // calls arrive one at a time.
        boolean ret = false;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SQLUserHelper.ID, userCache.getId());
            values.put(SQLUserHelper.NAME, userCache.getName());
            values.put(SQLUserHelper.AVAIAR, userCache.getAvatar());
            values.put(SQLUserHelper.SESSIONID, userCache.getSessionId());
            values.put(SQLUserHelper.SEX, userCache.getSex());
            values.put(SQLUserHelper.SIGNATURE, userCache.getSignature());
            values.put(SQLUserHelper.USERID, userCache.getUser_id());
            // The int user id is bound as a string argument, and SQLite compares it with the
            // INTEGER column by value.
            int updated = db.update(SQLUserHelper.TABLE_USER, values, SQLUserHelper.USERID + "= ?",
                    new String[]{String.valueOf(userCache.getUser_id())});
            if (updated > 0) {
                ret = true;
            } else {
                // insert returns -1 on failure, which becomes false here.
                ret = db.insert(SQLUserHelper.TABLE_USER, null, values) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 根据条件查找记录，返回所有符合的记录，每条记录为 列名 -> 值（null 值为 ""）
     *
     * @param where 条件，参数用 ? 表示；null 表示全部记录
     * @param args  条件中的参数
     */
    public List<Map<String, String>> listCache(String where, String[] args) {
        List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
        Cursor c = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Passing null as the column list returns all columns, including _id and the unread
            // count that addCache never writes.
            c = db.query(SQLUserHelper.TABLE_USER, null, where, args, null, null, null);
            int colNum = c.getColumnCount();
            while (c.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                for (int n = 0; n < colNum; ++n) {
                    // getString returns INTEGER columns as text, so a sex value of 1 becomes "1".
                    String value = c.getString(n);
                    map.put(c.getColumnName(n), value == null ? "" : value);
                }
                lists.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even after an exception, and the rows read before the failure
            // are still returned.
            if (c != null) {
                c.close();
            }
        }
        return lists;
    }
}
