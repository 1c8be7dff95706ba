/*
 * Contract for a source of ContentBean pages: list takes a content type, page number and page
 * size, returns a list and also accepts a callback; save stores a list using a Context.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.network.ContentAction;
import com.pelnotra.icodestar.zandouji.utils.common.DataCallback;

import java.util.List;

public interface IContentDataProvider {
    public List<ContentBean> list(ContentAction.Type contentType, int currPageNo, int pageSize, DataCallback<List<ContentBean>> dataCallback);
    public void save(Context context, List<ContentBean> contList);

}
