/*
 * A cache entity that adds no fields or behaviour to CacheBase.
 */
package com.pelnotra.icodestar.zandouji.discovery.cache;

import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;

public class JYJYCacheEntity extends CacheBase {

	public JYJYCacheEntity() {
		super();
	}

}
