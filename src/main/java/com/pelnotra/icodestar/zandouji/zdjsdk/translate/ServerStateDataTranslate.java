/*
 * Pulls the status block out of a ResultState reply through the static getState. The interface
 * methods translate and translteFromCache both return null and do no conversion.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultState;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;

import java.util.List;

public class ServerStateDataTranslate implements IDataTranslator<StateResponse>
{

	@Override
	public StateResponse translate(Object vo)
	{
		return null;
	}
	
	/**
	 * 功能说明：将接口返回的状态JSON串转换为客户端使用的State对象
	 * 参数：@param vo 由JSON串构成的POJO对象
	 * 参数：@return 状态信息对象
	 */
	public static StateResponse getState(Object vo){
		StateResponse data = null;
		
		// Any other object, including null, gives null.
		if (vo != null && vo instanceof ResultState){
			ResultState rr = (ResultState)vo;
			data = rr.getResult();
		}
		
		return data;
	}

	@Override
	public StateResponse translteFromCache(List<CacheBase> caches) {
		return null;
	}
}
