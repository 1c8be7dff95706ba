/*
 * Builds a UserBean carrying unread message counts. Server responses go through
 * UserDataDao.getUnreadMesCountFromServerData, and cached UserCacheEntity rows are parsed from
 * their JSON data string with DealwithJSON.
 */
package com.pelnotra.icodestar.zandouji.user.dao;

import com.pelnotra.icodestar.zandouji.adapter.dao.IDataTranslator;
import com.pelnotra.icodestar.zandouji.adapter.server.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.cache.vo.CacheBase;
import com.pelnotra.icodestar.zandouji.datadeal.DealwithJSON;
import com.pelnotra.icodestar.zandouji.user.bean.UserBean;
import com.pelnotra.icodestar.zandouji.user.cache.UserCacheEntity;

import java.util.ArrayList;
import java.util.List;

public class UnreadMesCountDataTranslate implements IDataTranslator<UserBean>{

	/**
	 * The input is dispatched on its runtime type. Any other type, including null, returns null.
	 */
	@Override
	public UserBean translate(Object data) {
		UserBean user = null;
		if (data instanceof ResponseResultResponse) {
			user = UserDataDao.getUnreadMesCountFromServerData((ResponseResultResponse) data);
			
		} else if (data instanceof UserCacheEntity) {
			UserCacheEntity cache = (UserCacheEntity)data;
			DealwithJSON deal = new DealwithJSON();
			user = (UserBean) deal.fromJson(cache.getData(), UserBean.class);
		}
		return user;
	}

	/**
	 * Every cache entry is parsed and printed, but only the first bean is returned. A null or
	 * empty list gives null, as does a first entry that parses to null.
	 */
	@Override
	public UserBean translteFromCache(List<CacheBase> cache) {
		if (cache != null) {
			List<UserBean> beans = new ArrayList<UserBean>();
			DealwithJSON deal = new DealwithJSON();
			for (int i = 0, n = cache.size(); i < n; ++i) {
				System.out.println("#translteFromCache cache[" + i + "] = " + cache.get(i).getData());
				beans.add((UserBean) deal.fromJson(cache.get(i).getData(), UserBean.class));
			}
			if (beans.size() > 0) {
				System.out.println("#translteFromCache beans.get(0) = " + beans.get(0));
				return beans.get(0);
			}
			
		}
		return null;
	}

}
