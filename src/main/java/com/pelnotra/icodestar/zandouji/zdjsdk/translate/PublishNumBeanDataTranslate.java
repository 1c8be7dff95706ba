/*
 * Copies the user's published-content counts (fine, info and jy) from a PublishNumResponse into a
 * PublishNumBean. The constructor only keeps the Context; translate does not read it.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.bean.PublishNumBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.PublishNumResponse;

import java.util.List;

/**
 * 类说明	发布数量的内容转换类，把接口返回的数据转成本地使用的数据
 */
public class PublishNumBeanDataTranslate implements IDataTranslator<PublishNumBean>
{
	private Context mContext;
	private String mUserName;
	
	public PublishNumBeanDataTranslate(Context ctx)
	{
		mContext = ctx;
		User user = new User(ctx);
	}
	
	@Override
	public PublishNumBean translate(Object vo) {
		PublishNumBean data = null;
		if (vo instanceof PublishNumResponse){
			PublishNumResponse rar = (PublishNumResponse)vo;
			// The bean is created as soon as the type matches, so a reply without data gives a
			// bean whose counts were never set instead of null.
			data = new PublishNumBean();
			if(rar!=null && rar.getData()!=null){
				data.setFineCount(rar.getData().getUser().getFineCount());
				data.setInfoCount(rar.getData().getUser().getInfoCount());
				data.setJyCount(rar.getData().getUser().getJyCount());
			}
		}
		return data;
	}
	
	@Override
	public PublishNumBean translteFromCache(List<CacheBase> caches) {
		return null;
	}

}
