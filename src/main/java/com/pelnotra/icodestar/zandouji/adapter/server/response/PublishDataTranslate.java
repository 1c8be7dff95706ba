package com.pelnotra.icodestar.zandouji.adapter.server.response;

import android.util.Log;

import com.pelnotra.icodestar.zandouji.adapter.dao.IDataTranslator;
import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;

import java.util.List;

public class PublishDataTranslate implements IDataTranslator<ContentBean> {

	private String TAG = "PublishDataTranslate";
	
	/**
	 * Returns null unless nativeObj is a PublishResultResponse whose result code is OK and which
	 * has a data block with an Info section. The bean then carries only the info id.
	 */
	@Override
	public ContentBean translate(Object nativeObj) {
		ContentBean result = null;

		Log.i(TAG, "translate");

		if (nativeObj instanceof PublishResultResponse) {
			Log.i(TAG, "PublishResultResponse");
			PublishResultResponse response = (PublishResultResponse) nativeObj;
			// Result must be present, since getResult() is dereferenced without a check.
			if (response.getResult().getResultCode() != StateResponse.OK) {
				Log.i(TAG, "!OK");
			} else {
				DataArrayResponse dataArrayResponse = response.getData();
				if (dataArrayResponse == null) {
					Log.i(TAG, "list == null");
				} else {
					InfoResponse infoResponse = dataArrayResponse.getInfo();
					if (infoResponse == null) {
						Log.i(TAG, "response == null");
					} else {
						result = new ContentBean();
						Log.i(TAG, "response.getInfoId() = " + infoResponse.getInfoId());
						result.setId(infoResponse.getInfoId());
					}
				}
			}
		}

		return result;
	}

	@Override
	public ContentBean translteFromCache(List<CacheBase> cacheList) {
		return null;
	}

}
