package com.pelnotra.icodestar.zandouji.user.cache;

import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;

public class UserCacheEntity extends CacheBase {

}
