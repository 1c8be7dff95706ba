/*
 * Reduces a search-style ResultArrayResponse to a list of VideoOrderBean objects holding order and
 * URL. A list is produced only for an OK result code with a data list, one bean per entry that
 * carries a search part, in reply order. The cache path returns null.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import com.pelnotra.icodestar.zandouji.bean.VideoOrderBean;
import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.DataArrayResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultArrayResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.SearchResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：视频排序数据转换
 */
public class VideoOrderDataTranslate implements IDataTranslator<List<VideoOrderBean>> {

    @Override
    public List<VideoOrderBean> translate(Object vo) {
        // Null is returned for a wrong input type, a non-OK code or a missing list; an OK reply
        // with no search entries gives an empty list.
        List<VideoOrderBean> data = null;
        if (vo instanceof ResultArrayResponse) {
            ResultArrayResponse rrr = (ResultArrayResponse) vo;
            StateResponse sr = rrr.getResult();
            if (sr.getResultCode() == ServerResponseState.OK) {
                List<DataArrayResponse> list = rrr.getData();
                if (list != null) {
                    data = new ArrayList<VideoOrderBean>();
                    int size = list.size();

                    for (int i = 0; i < size; i++) {
                        DataArrayResponse dar = list.get(i);
                        if (dar.getSearch() != null) {
                            SearchResponse response = dar.getSearch();
                            if (response != null) {
                                VideoOrderBean bean = new VideoOrderBean();
                                // Only order and URL are kept from each search part; an entry with
                                // order 2 gives a bean holding just that order and its URL.
                                bean.setOrder(response.getOrder());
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
    public List<VideoOrderBean> translteFromCache(List<CacheBase> caches) {
        return null;
    }
}
