package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.db.CacheBase;

/**
 * A separate CacheBase type for attention data; it adds no fields of its own.
 */
public class AttentionCacheEntity extends CacheBase {
}
