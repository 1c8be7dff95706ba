package com.pelnotra.icodestar.zandouji.zdjsdk;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.utils.common.DataCallback;

import java.util.List;

public interface ITopicDataProvider {
    /**
     * Unlike IContentDataProvider, the paging arguments here are strings.
     */
    public List<ContentBean> list(String topicId, String type, String pageule, String page, DataCallback<List<ContentBean>> dataCallback);
    public void save(Context context, List<ContentBean> topicList);
}
