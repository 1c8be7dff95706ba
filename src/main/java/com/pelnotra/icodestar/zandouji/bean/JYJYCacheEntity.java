package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.db.CacheBase;

/**
 * Declares no fields of its own; everything comes from CacheBase.
 */
public class JYJYCacheEntity extends CacheBase {

}
