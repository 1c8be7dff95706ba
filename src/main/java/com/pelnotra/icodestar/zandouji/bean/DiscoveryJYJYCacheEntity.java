/*
 * Maps the xUtils table DiscoveryJYJYCacheEntity to a class adding nothing to CacheBase.
 */
package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.db.CacheBase;

import org.xutils.db.annotation.Table;

@Table(name = "DiscoveryJYJYCacheEntity")
public class DiscoveryJYJYCacheEntity extends CacheBase {

}
