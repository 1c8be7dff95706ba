/*
 * Turns the image path list in a server reply's system part into FilePathBean objects, one per
 * path and in order.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.utils.common.FilePathBean;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.SystemResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统图片路径数据解析
 */
public class SystemDataTranslate implements IDataTranslator<List<FilePathBean>>
{
	@Override
	public List<FilePathBean> translate(Object obj)
	{
		// Null is returned for a wrong type, missing data, a missing system part, or a null or
		// empty path list, so this never returns an empty list.
		List<FilePathBean> filePaths = null;
		if (obj != null && obj instanceof ResponseResultResponse)
		{
			ResponseResultResponse rrr = (ResponseResultResponse)obj;
			if (rrr.getData() != null)
			{
				SystemResponse system = rrr.getData().getSystem();
				if (system != null)
				{
					List<String> paths = system.getImagePaths();
					if (paths != null && !paths.isEmpty())
					{
						filePaths = new ArrayList<FilePathBean>();
						int size = paths.size();
						for (int i = 0; i < size; i++){
							FilePathBean bean = new FilePathBean();
							// Each path string is stored as it is; a null entry becomes a bean
							// with a null path.
							bean.setPath(paths.get(i));
							filePaths.add(bean);
						}
					}
				}
			}
		}
		return filePaths;
	}

	@Override
	public List<FilePathBean> translteFromCache(List<CacheBase> caches) {
		return null;
	}

}
