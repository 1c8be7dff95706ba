/*
 * Maps each storage module to a directory path and the cache entity class stored for it. ACCOUNT
 * has a null path while USER uses "/head", so getFileDirPath can return null.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

import com.pelnotra.icodestar.zandouji.bean.AccountCacheEntity;
import com.pelnotra.icodestar.zandouji.bean.UserCacheEntity;

/**
 * 配置各个存储模块对应的路径及VO类型 
 */
public enum ModulesConfig{
	/**
	 * Saving Account's information
	 */
	ACCOUNT( null, AccountCacheEntity.class ),
	/**
	 * Saving User's information
	 */
	USER( "/head", UserCacheEntity.class );
	
	private String fileDirPath;
	private Class cacheClass;
	
	ModulesConfig(String fileDirPath,Class cacheClass){
		this.fileDirPath = fileDirPath;
		this.cacheClass = cacheClass;
	}
	
	public String getFileDirPath(){
		return fileDirPath;
	}
	
	public Class getCacheClass(){
		return cacheClass;
	}
}
