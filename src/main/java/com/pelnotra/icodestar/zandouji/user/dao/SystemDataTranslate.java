/*
 * Converts the system image paths in a server response into SystemImage beans. The cache path
 * yields nothing.
 */
package com.pelnotra.icodestar.zandouji.user.dao;

import com.pelnotra.icodestar.zandouji.adapter.dao.IDataTranslator;
import com.pelnotra.icodestar.zandouji.adapter.server.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.adapter.server.response.SystemResponse;
import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;
import com.pelnotra.icodestar.zandouji.common.bean.SystemImage;

import java.util.ArrayList;
import java.util.List;

public class SystemDataTranslate implements IDataTranslator<List<SystemImage>> {

	/**
	 * Cached data is never translated; this always returns null.
	 */
	@Override
	public List<SystemImage> translteFromCache(List<CacheBase> cache) {
		return null;
	}

	@Override
	public List<SystemImage> translate(Object data) {
		List<SystemImage> list = null;
		// One SystemImage is made per path, in list order. The result is null, never an empty
		// list, when the input is not a ResponseResultResponse or has no data. It is also null
		// when there is no system section or the path list is null or empty.
		if (data != null && data instanceof ResponseResultResponse) {
			ResponseResultResponse temp = (ResponseResultResponse)data;
			if (temp.getData() != null) {
				SystemResponse sys = temp.getData().getSystem();
				if (sys!=null) {
					List<String> paths = sys.getImagePaths();
					if (paths != null && !paths.isEmpty()) {
						list = new ArrayList<SystemImage>();
						for (int i=0,size=paths.size();i<size;i++) {
							SystemImage bean = new SystemImage();
							bean.setImagePath(paths.get(i));
							list.add(bean);
						}
					}
				}
			}
		}
		return list;
	}
}
