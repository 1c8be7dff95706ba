package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.db.CacheBase;

/**
 * Adds no fields; it is a distinct CacheBase type for account data.
 */
public class AccountCacheEntity extends CacheBase {
}
