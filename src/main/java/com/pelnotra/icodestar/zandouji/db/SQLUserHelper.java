/*
 * Creates and upgrades the SQLite database user_database.db, which holds user fields in the
 * UserCacheEntity table. SQLiteOpenHelper calls onCreate on first open and onUpgrade when the
 * stored version is below VERSION. A fresh install therefore gets the signature column from
 * onCreate, while an existing version 1 database gets it from onUpgrade. upgradeTables rebuilds a
 * table from the current onCreate schema and copies the old rows into it.
 */
package com.pelnotra.icodestar.zandouji.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Desc: 用户信息数据库操作工具  <br/>
 */

public class SQLUserHelper extends SQLiteOpenHelper {
    private static final String TAG = "SQLUserHelper";
    //数据库名称
    public static final String DB_NAME = "user_database.db";
    //数据库版本
    public static final int VERSION = 2;
    //数据库表名
    public static final String TABLE_USER = "UserCacheEntity";
    //列名
    public static final String ID = "id";
    public static final String AVAIAR = "avatar";
    public static final String NAME = "name";
    public static final String SESSIONID = "sessionId";
    public static final String SEX = "sex";
    public static final String USERID = "user_id";
    public static final String UNREADCOUNT = "unreadCount";
    //签名
    public static final String SIGNATURE = "signature";


    //Context,用来访问数据库的应用程序接口类
    private Context context;


    /* 构造函数 */
    public SQLUserHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建数据库表
        Log.i(TAG, "##### onCreate:  ==== WWWWWWWWWWWWWW");
        String CREATE_TOPIC_TABLE =
                "create table if not exists " + TABLE_USER +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + ID + " INTEGER , "
                        + AVAIAR + " TEXT , "
                        + NAME + " TEXT , "
                        + SESSIONID + " TEXT , "
                        + SEX + " INTEGER , "
                        + USERID + " INTEGER , "
                        + UNREADCOUNT + " INTEGER ,"
                        + SIGNATURE + " TEXT)";
        Log.i(TAG, "### 数据库建表语句");
        db.execSQL(CREATE_TOPIC_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "####   走到了更新数据库这个方法吗？");
        // SQLite only accepts a NOT NULL added column with a non-null default, which also gives
        // rows already in the table an empty signature.
        String addsql = "ALTER TABLE " + TABLE_USER + " ADD " + SIGNATURE + " VARCHAR(" + 140 + ") NOT NULL DEFAULT ''";
        db.execSQL(addsql);
    }

    protected void upgradeTables(SQLiteDatabase db, String table, String fieldNames) {
        try {
            db.beginTransaction();

            // onCreate() uses the latest DDL (data schema), so we want to modify the old
            // table here, then create the new table and copy everything over
            String tempTable = table + "_temp";
            String sql = "ALTER TABLE " + table + " RENAME TO " +  tempTable;
            db.execSQL(sql);
            onCreate(db);

            // fieldNames is appended right after "id", so it must start with a comma, e.g. ",
            // avatar, name" yields SELECT id, avatar, name.
            sql = "INSERT INTO " + table + " SELECT id" + fieldNames
                    + " FROM " + tempTable;
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS " + tempTable;
            db.execSQL(sql);

            // If any statement throws, this is skipped and endTransaction rolls back the rename
            // and copy; the exception is only logged, so the caller gets no signal.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.i(TAG, "##### 错误信息 == " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "##### 错误信息 == " + e.toString());
        } finally {
            db.endTransaction();
        }

    }
}//end
