/*
 * Empty CacheBase subclass that xUtils stores in its own AttentionCacheEntity table.
 */
package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.db.CacheBase;

import org.xutils.db.annotation.Table;

@Table(name = "AttentionCacheEntity")
public class AttentionCacheEntity extends CacheBase {
}
