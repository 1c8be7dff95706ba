package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.db.CacheBase;

import org.xutils.db.annotation.Table;

/**
 * 发布的信息
 * 
 */
@Table(name = "PublishCacheEntiry")
public class PublishCacheEntiry extends CacheBase {

}
