/*
 * Turns a server list response into advertising beans. translate accepts only a
 * ResultArrayResponse whose result code is OK, walks its data entries and copies each entry's
 * advertisement fields into a new AdvertisingBean. Other input, a failed result code or absent
 * data yields null, and cached rows are not translated.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import com.pelnotra.icodestar.zandouji.bean.AdvertisingBean;
import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.AdvResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.DataArrayResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultArrayResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * <b>广告数据转换器</b>
 * <p>
 * <p>
 * 完成广告数据从广告响应信息结构到广告列表的转换
 * </p>
 * 
 *
 */
public class AdvDataTranslate implements IDataTranslator<List<AdvertisingBean>> {
	@SuppressWarnings("unused")
	private static final String TAG = "AdvDataTranslate";

	@Override
	public List<AdvertisingBean> translate(Object originData) {
		// Input of any other type yields null rather than an exception, so callers must treat null
		// as nothing usable.
		if (!(originData instanceof ResultArrayResponse)) {
			return null;
		}

		ResultArrayResponse rrr = (ResultArrayResponse) originData;
		StateResponse sr = rrr.getResult();
		if (sr.getResultCode() != ServerResponseState.OK) {
			// ResultCode为非0失败，返回null
			return null;
		}

		List<DataArrayResponse> dars = rrr.getData();
		if (dars == null) {
			return null;
		}

		// Entries without an advertisement are skipped, so the result can be shorter than the data
		// list, or empty; e.g. three entries of which one carries an advertisement give a
		// one-element list.
		List<AdvertisingBean> result = new ArrayList<AdvertisingBean>();
		int size = dars.size();
		for (int i = 0; i < size; i++) {
			DataArrayResponse dar = dars.get(i);
			if (dar.getAdv() == null) {
				continue;
			}

			AdvResponse response = dar.getAdv();
			if (response == null) {
				continue;
			}

			AdvertisingBean bean = new AdvertisingBean();
			bean.setTitle(response.getTitle());
			bean.setUrl(response.getUrl());
			bean.setImgs(response.getImgPath());
			bean.setReservedType(response.getReservedType());
			bean.setAdvId(response.getAdvId());
			bean.setAdvType(response.getAdvType());
			result.add(bean);
		}

		return result;
	}

	/**
	 * Returns null whatever cache list is given.
	 */
	@Override
	public List<AdvertisingBean> translteFromCache(List<CacheBase> cache) {
		return null;
	}

}
