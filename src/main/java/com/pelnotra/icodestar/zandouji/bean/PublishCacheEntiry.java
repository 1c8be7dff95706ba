package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.db.CacheBase;

/**
 * 发布的信息
 * 
 */
public class PublishCacheEntiry extends CacheBase {

}
