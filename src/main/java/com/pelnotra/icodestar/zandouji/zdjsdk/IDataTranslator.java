/*
 * Converts either a raw network result or a list of CacheBase rows into T.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk;

import com.pelnotra.icodestar.zandouji.db.CacheBase;

import java.util.List;

public interface IDataTranslator<T> {
    T translate(Object result);
    T translteFromCache(List<CacheBase> cacheItems);
}
