/*
 * Builds a UserBean holding unread message counts, either from a server reply through UserDataDao
 * or from cached JSON. translate accepts a ResponseResultResponse or a UserCacheEntity, and gives
 * null for anything else; translteFromCache parses every cache row but returns only the first.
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
 * 未读消息数信息转换回本地格式
 */
public class UnreadMesCountDataTranslate implements IDataTranslator<UserBean>
{
	@Override
	public UserBean translate(Object vo){
		UserBean bean = null;
		if (vo instanceof ResponseResultResponse){
			ResponseResultResponse rr = (ResponseResultResponse)vo;
			bean = UserDataDao.getUnreadMesCountFromServerData(rr);
		}
		else if (vo instanceof UserCacheEntity){
			UserCacheEntity uce = (UserCacheEntity)vo;
			DealwithJSON dj = new DealwithJSON();
			// The cached entity's data string is parsed as JSON into a UserBean.
			bean = dj.fromJson(uce.getData(),UserBean.class);
		}
		return bean;
	}

	@Override
	public UserBean translteFromCache(List<CacheBase> caches)
	{
		UserBean result = null;
		
		// A null list gives null, and an empty list also gives null because nothing is parsed.
		// Rows are parsed in order and logged to standard output; with three rows, the bean from
		// row 0 is returned.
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
