package com.pelnotra.icodestar.zandouji.user.cache;

import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;

/**
 * 帐号信息的缓存表实体
 */
public class AccountCacheEntity extends CacheBase {

}
