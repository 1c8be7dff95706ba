/*
 * Creates and opens the app's SQLite database with three tables, shared as one process-wide
 * instance from getInstance. onCreate runs only when the database file is first created, so the
 * CREATE strings here affect new databases only. An existing database changes only through
 * onUpgrade after VERSION is raised.
 */
package com.pelnotra.icodestar.zandouji.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库（用户缓存、帐号缓存和聊天联系人三张表），整个应用共用一个实例。
 * 用户缓存表的列与 SQLUserHelper 相同。
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "zandouji.db";
    private static final int VERSION = 1;

    /** 帐号缓存表 */
    public static final String TABLE_ACCOUNT = "AccountCacheEntity";
    /** 聊天联系人表 */
    public static final String TABLE_CHAT_USER = "ChatUser";

    /**
     * The column names come from SQLUserHelper so that they match the keys UserCacheEntityDao
     * writes. The user id column has no unique constraint, which is why that DAO updates before it
     * inserts.
     */
    private static final String CREATE_USER_TABLE = "create table if not exists "
            + SQLUserHelper.TABLE_USER + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SQLUserHelper.ID + " INTEGER, "
            + SQLUserHelper.AVAIAR + " TEXT, "
            + SQLUserHelper.NAME + " TEXT, "
            + SQLUserHelper.SESSIONID + " TEXT, "
            + SQLUserHelper.SEX + " INTEGER, "
            + SQLUserHelper.USERID + " INTEGER, "
            + SQLUserHelper.UNREADCOUNT + " INTEGER, "
            + SQLUserHelper.SIGNATURE + " TEXT)";

    private static final String CREATE_ACCOUNT_TABLE = "create table if not exists "
            + TABLE_ACCOUNT + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "id INTEGER, "
            + "account TEXT, "
            + "password TEXT, "
            + "userId INTEGER, "
            + "user_id INTEGER)";

    /**
     * Making username the primary key is what turns UserDao's replace into an insert-or-update per
     * contact.
     */
    private static final String CREATE_CHAT_USER_TABLE = "create table if not exists "
            + TABLE_CHAT_USER + "(username TEXT PRIMARY KEY, "
            + "nick TEXT, "
            + "header TEXT, "
            + "userid INTEGER)";

    private static DbOpenHelper instance;

    private DbOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * synchronized so two threads cannot create two helpers. The application context keeps the
     * single instance from holding on to an Activity.
     */
    public static synchronized DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_ACCOUNT_TABLE);
        db.execSQL(CREATE_CHAT_USER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 关闭数据库（退出登录时调用），之后的读写会重新打开它。
     */
    public synchronized void closeDB() {
        // close shuts any open database, and the next getReadableDatabase or getWritableDatabase
        // call opens it again.
        close();
    }
}
