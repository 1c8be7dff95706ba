/*
 * Pulls the followed-user list out of an attention list response. translate returns the
 * AttentionBean list the response data already holds, with no per-element conversion, when the
 * input is an AttentionListInfoResponse with an OK result code. Any failing check yields null, and
 * the cache path returns null.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import com.pelnotra.icodestar.zandouji.bean.AttentionBean;
import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.AttentionInfoResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.AttentionListInfoResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

import java.util.ArrayList;
import java.util.List;

public class AttentionInfoDataTranslate implements IDataTranslator<ArrayList<AttentionBean>>{

	@Override
	public ArrayList<AttentionBean> translate(Object originData) {
		if (!(originData instanceof AttentionListInfoResponse)) {
			return null;
		}
		AttentionListInfoResponse rrr = (AttentionListInfoResponse) originData;
		StateResponse sr = rrr.getResult();
		// The result code is checked before the data, so a failed response yields null even if it
		// carries data.
		if (sr.getResultCode() != ServerResponseState.OK) {
			
			return null;
		}
		AttentionInfoResponse dr = rrr.getData();
		if (dr == null) {
			return null;
		}
		ArrayList<AttentionBean> userList = dr.getUser();
		if (userList == null) {
			return null;
		}
		
		return userList;
	}

	@Override
	public ArrayList<AttentionBean> translteFromCache(List<CacheBase> cache) {
		return null;
	}

}
