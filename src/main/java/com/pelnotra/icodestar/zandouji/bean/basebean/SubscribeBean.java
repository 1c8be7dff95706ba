/*
 * Extends ComicBookBean with the numId paging cursor of one subscribed column, and adds nothing
 * beyond that getter and setter.
 */
package com.pelnotra.icodestar.zandouji.bean.basebean;

import com.pelnotra.icodestar.zandouji.bean.ComicBookBean;

/**
 * 我的订阅中的一个栏目（服务器数据 subscribe 中的一项）：栏目信息加上翻页位置 numId。
 * 请求下一页时把最后一项的 numId 发回服务器。
 */
public class SubscribeBean extends ComicBookBean {

    private int numId;

    public SubscribeBean() {
    }

    public int getNumId() {
        return numId;
    }

    public void setNumId(int numId) {
        this.numId = numId;
    }
}
