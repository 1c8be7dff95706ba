/*
 * Turns an attention-list response into its list of AttentionBean. The cache path produces
 * nothing.
 */
package com.pelnotra.icodestar.zandouji.user.dao;

import com.pelnotra.icodestar.zandouji.adapter.dao.IDataTranslator;
import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;
import com.pelnotra.icodestar.zandouji.user.bean.AttentionBean;

import java.util.ArrayList;
import java.util.List;

public class AttentionInfoDataTranslate implements IDataTranslator<ArrayList<AttentionBean>> {

	/**
	 * The user list is returned only when the result code is 0 and the data payload is present. In
	 * every other case the method returns null.
	 */
	@Override
	public ArrayList<AttentionBean> translate(Object data) {
		ArrayList<AttentionBean> users = null;
		if (data instanceof AttentionListInfoResponse) {
			AttentionListInfoResponse response = (AttentionListInfoResponse) data;
			int state = response.getResult().getResultCode();
			if (state == 0) {
				AttentionInfoResponse data1 = response.getData();
				if (data1 != null) {
					users = data1.getUser();
					if (users != null) {
						for (AttentionBean bean : users) {
						}
					}
				}
			}
		}
		return users;
	}

	/**
	 * Cached data is never translated; this always returns null.
	 */
	@Override
	public ArrayList<AttentionBean> translteFromCache(List<CacheBase> cache) {
		return null;
	}

}
