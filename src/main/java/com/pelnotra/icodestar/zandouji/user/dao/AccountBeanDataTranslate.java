/*
 * Builds an AccountBean from either a server response or cached JSON. Server data goes through
 * UserDataDao.getAccountFromServerData, while cache entries have their data string parsed by
 * DealwithJSON.
 */
package com.pelnotra.icodestar.zandouji.user.dao;

import android.util.Log;

import com.pelnotra.icodestar.zandouji.adapter.dao.IDataTranslator;
import com.pelnotra.icodestar.zandouji.adapter.server.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;
import com.pelnotra.icodestar.zandouji.datadeal.DealwithJSON;
import com.pelnotra.icodestar.zandouji.user.bean.AccountBean;
import com.pelnotra.icodestar.zandouji.user.cache.AccountCacheEntity;

import java.util.ArrayList;
import java.util.List;

public class AccountBeanDataTranslate implements IDataTranslator<AccountBean> {
	private final String TAG = "AccountBeanDataTranslate";
	/**
	 * Every entry is parsed and logged, but only the first bean is returned. A null or empty list
	 * gives null, and a first entry that parses to null also gives null.
	 */
	@Override
	public AccountBean translteFromCache(List<CacheBase> cache) {
		if (cache != null) {
			List<AccountBean> beans = new ArrayList<AccountBean>();
			DealwithJSON deal = new DealwithJSON();
			for (int i = 0, n = cache.size(); i < n; ++i) {
				Log.i(TAG, "#translteFromCache cache[" + i + "] = " + cache.get(i).getData());
				beans.add((AccountBean) deal.fromJson(cache.get(i).getData(), AccountBean.class));
			}
			if (beans.size() > 0) {
				Log.i(TAG, "#translteFromCache beans.get(0) = " + beans.get(0));
				return beans.get(0);
			}
			
		}
		return null;
	}

	/**
	 * The input is dispatched on its runtime type. Any other type, including null, leaves account
	 * as null.
	 */
	@Override
	public AccountBean translate(Object data) {
		AccountBean account = null;
		if (data instanceof ResponseResultResponse) {
			ResponseResultResponse rrResponse = (ResponseResultResponse) data;
			account = UserDataDao.getAccountFromServerData(rrResponse);
		} else if (data instanceof AccountCacheEntity) {
			AccountCacheEntity cache = (AccountCacheEntity)data;
			DealwithJSON deal = new DealwithJSON();
			account = (AccountBean) deal.fromJson(cache.getData(), AccountBean.class);
		}
		return account;
	}

}
