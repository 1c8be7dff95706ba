/*
 * Turns a server reply holding one published item into a local InfoBean by copying each field of
 * the reply's info part across. translate fills a bean only when the reply is a ResultResponse
 * whose result code is OK and which carries data, and the cache path always returns null.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.InfoResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

import java.util.List;

/**
 * 类说明 投稿咨询内容转换类，把接口返回的数据转成本地使用的数据
 */
public class InfoBeanDataTranslate implements IDataTranslator<InfoBean>
{

	@Override
	public InfoBean translate(Object vo)
	{
		// Stays null for any other input, so a null result covers both a wrong input type and a
		// reply the server did not mark OK.
		InfoBean data = null;
		if (vo instanceof ResultResponse)
		{
			ResultResponse rr = (ResultResponse)vo;
			
			if (rr.getResult().getResultCode() == ServerResponseState.OK && rr.getData() != null)
			{
				data = new InfoBean();
				InfoResponse infoResponse = rr.getData().getInfo();
				
				data.setInfoId(infoResponse.getInfoId());
				data.setContent(infoResponse.getContent());
				data.setAppName(infoResponse.getAppName());
				data.setAvatar(infoResponse.getAvatar());
				data.setComments(infoResponse.getComments());
				// The reply's creation time is cast to int before it is stored in the bean.
				data.setCreatetime((int)infoResponse.getCreatetime());
				data.setIcon(infoResponse.getIcon());
				data.setImgPath(infoResponse.getImgPath());
				data.setInfoPlatform(infoResponse.getInfoPlatform());
				data.setIsCollect(infoResponse.getIsCollect());
				data.setNickName(infoResponse.getNickName());
				data.setOperate(infoResponse.getOperate());
				data.setPackageName(infoResponse.getPackageName());
				data.setPraise(infoResponse.getPraise());
				data.setStatus(infoResponse.getStatus());
				data.setTread(infoResponse.getTread());
				data.setTypeId(infoResponse.getTypeId());
				data.setUrl(infoResponse.getUrl());
				data.setUserId(infoResponse.getUserId());
				data.setV_html(infoResponse.getV_html());
			}
		}
		
		return data;
	}

	@Override
	public InfoBean translteFromCache(List<CacheBase> caches) {
		// Single items have no cache form here, so this always returns null.
		return null;
	}

}
