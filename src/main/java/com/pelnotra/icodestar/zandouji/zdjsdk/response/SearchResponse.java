/*
 * Plain holder for one search result from the server: seven String fields and one int typeId, each
 * with a getter and setter and no logic.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

/**
 * 服务器返回的一条视频搜索结果（data.Search）。
 */
public class SearchResponse {

    private String title;
    private String imgUrl;
    private String url;
    /**
     * order is a String, so sorting results by it compares text rather than numbers unless a
     * caller parses it first.
     */
    private String order;
    private String siteName;
    /**
     * sid and siteId are separate String fields; neither is derived from the other or from
     * siteName.
     */
    private String sid;
    private String siteId;
    private int typeId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
