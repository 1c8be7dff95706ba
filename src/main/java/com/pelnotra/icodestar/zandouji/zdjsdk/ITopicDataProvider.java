/*
 * Contract for lists of topic ContentBeans, paged by string page markers and a publish time; list
 * also takes a callback, and save stores a list using a Context.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.utils.common.DataCallback;

import java.util.List;

public interface ITopicDataProvider {
    public List<ContentBean> list(String page, String topicPublishTime, String pageSource, String pagePrev, DataCallback<List<ContentBean>> dataCallback);
    public void save(Context context, List<ContentBean> topicList);
}
