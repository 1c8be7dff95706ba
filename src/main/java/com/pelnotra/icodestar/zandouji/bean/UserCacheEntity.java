/*
 * Maps the UserCacheEntity table through xUtils, adding nothing to CacheBase.
 */
package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.db.CacheBase;

import org.xutils.db.annotation.Table;

@Table(name = "UserCacheEntity")
public class UserCacheEntity extends CacheBase {

}
