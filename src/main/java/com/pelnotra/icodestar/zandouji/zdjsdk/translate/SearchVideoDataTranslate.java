/*
 * Builds the search result list from a ResultArrayResponse. When the result code is OK, each entry
 * that carries a search part becomes one SearchResultBean with image, title, order, site, ids,
 * type and URL copied across. Entries without a search part are skipped, so the output can be
 * shorter than the reply's list.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import com.pelnotra.icodestar.zandouji.bean.SearchResultBean;
import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.DataArrayResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultArrayResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.SearchResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

import java.util.ArrayList;
import java.util.List;

public class SearchVideoDataTranslate implements IDataTranslator<List<SearchResultBean>>
{

	@Override
	public List<SearchResultBean> translate(Object vo)
	{
		// Stays null for a wrong input type, a non-OK result code or a missing data list; an OK
		// reply with an empty list gives an empty list.
		List<SearchResultBean> data = null;
		
		if (vo instanceof ResultArrayResponse)
		{
			ResultArrayResponse rrr = (ResultArrayResponse)vo;
			
			StateResponse sr = rrr.getResult();
			
			if (sr.getResultCode() == ServerResponseState.OK)
			{
				List<DataArrayResponse> list = rrr.getData();
				
				if (list != null)
				{
					data = new ArrayList<SearchResultBean>();
					int size = list.size();
					
					for (int i = 0; i < size; i++)
					{
						DataArrayResponse dar = list.get(i);
						
						if (dar.getSearch() != null)
						{
							SearchResponse response = dar.getSearch();
							
							if (response != null)
							{
								SearchResultBean bean = new SearchResultBean();
								bean.setImg(response.getImgUrl());
								bean.setName(response.getTitle());
								bean.setOrder(response.getOrder());
								bean.setPlatform(response.getSiteName());
								bean.setSid(response.getSid());
								// The reply's site id is stored as the bean's source id, and its
								// site name as the platform.
								bean.setSourceId(response.getSiteId());
								bean.setType(response.getTypeId());
								bean.setUrl(response.getUrl());
								
								data.add(bean);
							}
						}
						
					}
				}
			}
		}
		
		return data;
	}

	@Override
	public List<SearchResultBean> translteFromCache(List<CacheBase> caches) {
		return null;
	}

}
