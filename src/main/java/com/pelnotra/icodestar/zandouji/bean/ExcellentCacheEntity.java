package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.db.CacheBase;

/**
 * 精品缓存
 * 
 */
public class ExcellentCacheEntity extends CacheBase {

}
