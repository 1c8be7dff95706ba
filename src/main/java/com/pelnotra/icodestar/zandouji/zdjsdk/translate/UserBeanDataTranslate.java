/*
 * Converts user data into a local UserBean, either from a server reply through
 * UserDataDao.getUserFromServerData or from a cached UserCacheEntity whose data is JSON. Any other
 * input type gives null.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.bean.UserCacheEntity;
import com.pelnotra.icodestar.zandouji.dao.UserDataDao;
import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.utils.common.DealwithJSON;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息转换回本地存储格式
 */
public class UserBeanDataTranslate implements IDataTranslator<UserBean>
{
	@Override
	public UserBean translate(Object vo){
		UserBean bean = null;
		if (vo instanceof ResponseResultResponse){
			ResponseResultResponse rr = (ResponseResultResponse)vo;
			bean = UserDataDao.getUserFromServerData(rr);
		}
		else if (vo instanceof UserCacheEntity){
			UserCacheEntity uce = (UserCacheEntity)vo;
			DealwithJSON dj = new DealwithJSON();
			bean = dj.fromJson(uce.getData(),UserBean.class);
		}
		return bean;
	}

	@Override
	public UserBean translteFromCache(List<CacheBase> caches)
	{
		// Each cache row's data is parsed as JSON in order, with the raw data and the first result
		// printed to standard output. A null or empty list gives null, and with two rows only the
		// bean from row 0 is returned.
		UserBean result = null;
		
		if (caches == null)
		{
			return null;
		}
		
		List<UserBean> beans = new ArrayList<UserBean>();
		DealwithJSON dj = new DealwithJSON();
		int count = caches.size();
		
		for (int i = 0; i < count; i++)
		{
			
			System.out.println("#translteFromCache cache[" + i + "] = " + caches.get(i).getData());
			UserBean tmpUser = dj.fromJson(caches.get(i).getData(),UserBean.class);
			beans.add(tmpUser);
		}
		
		if (beans.size() > 0){
			System.out.println("#translteFromCache beans.get(0) = "+ String.valueOf(beans.get(0)));
			result = beans.get(0);
		}
		
		return result;
	}
}
