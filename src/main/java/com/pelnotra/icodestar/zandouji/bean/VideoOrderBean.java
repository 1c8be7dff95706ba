/*
 * Pairs an episode label with its play url. order is a string, so labels sort as text unless the
 * caller converts them.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 剧集列表的一项：集数和播放地址。
 */
public class VideoOrderBean {

    private String order;
    private String url;

    public VideoOrderBean() {
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
