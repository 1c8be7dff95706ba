/*
 * Holds one SearchBean in the field search through a plain getter and setter; it stays null until
 * set.
 */
package com.pelnotra.icodestar.zandouji.logic.publish.adapter;

import com.pelnotra.icodestar.zandouji.bean.basebean.SearchBean;

public class VideoBean {
    private SearchBean search = null;

    public SearchBean getSearch() {
        return search;
    }

    public void setSearch(SearchBean search) {
        this.search = search;
    }
}
