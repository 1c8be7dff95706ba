/*
 * Cache entry type that adds nothing to CacheBase and only gives this cache its own class.
 */
package com.pelnotra.icodestar.zandouji.content.cache;

import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;

public class DiscoveryCacheEntity  extends CacheBase{

}
