/*
 * Maps the columns that the cache tables share for xUtils: an id generated by the database, the
 * owning userId, and one item stored as JSON text.
 */
package com.pelnotra.icodestar.zandouji.db;

import org.xutils.db.annotation.Column;

/**
 * 缓存表一行的公共部分：自增主键、所属用户Id和一条内容的 JSON 文本。
 * 各缓存实体（bean.*CacheEntity）继承本类，由 FCache 通过 xUtils 的 DbManager 存取。
 */
public class CacheBase {

    /**
     * With autoGen the database assigns this id, so callers leave it unset on rows they save.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "userId")
    private int userId;

    @Column(name = "data")
    private String data;

    public CacheBase() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
