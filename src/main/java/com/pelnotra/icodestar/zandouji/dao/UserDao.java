/*
 * Saves chat contacts into the chat user table of the shared database. Because username is that
 * table's primary key, replace swaps any existing row with the same username for the new one.
 */
package com.pelnotra.icodestar.zandouji.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelnotra.icodestar.zandouji.bean.ChatUser;
import com.pelnotra.icodestar.zandouji.db.DbOpenHelper;

/**
 * 聊天联系人的数据库操作（表 ChatUser，以环信用户名为主键）
 */
public class UserDao {

    private DbOpenHelper helper = null;

    public UserDao(Context context) {
        helper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存一个联系人，已有同一用户名时替换它；用户名为空时不保存
     */
    public void saveContact(ChatUser user) {
        // A username is needed as the row key, so a null user or a user without a username is
        // dropped silently.
        if (user == null || user.getUsername() == null) {
            return;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", user.getUsername());
            values.put("nick", user.getNick());
            values.put("header", user.getHeader());
            values.put("userid", user.getUserid());
            // replace deletes a conflicting row and inserts the new one; any exception is only
            // printed.
            db.replace(DbOpenHelper.TABLE_CHAT_USER, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
