package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.db.CacheBase;

import org.xutils.db.annotation.Table;

/**
 * 精品缓存
 * 
 */
@Table(name = "ExcellentCacheEntity")
public class ExcellentCacheEntity extends CacheBase {

}
