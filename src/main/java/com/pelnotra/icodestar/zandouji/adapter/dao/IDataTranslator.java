package com.pelnotra.icodestar.zandouji.adapter.dao;

import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;

import java.util.List;

/**
 * 数据映射转换器,将接收的数据实际转换为对象
 */
public interface IDataTranslator<T> {
	/**
	 * 将服务端返回的json数据在此转换为对象返回
	 * @param json
	 * @return
	 */
	public T translate(Object json);
	/**
	 * 将缓存数据在此转换为正常对象返回
	 * @param cache
	 * @return
	 */
	public T translteFromCache(List<CacheBase> cache);
}
