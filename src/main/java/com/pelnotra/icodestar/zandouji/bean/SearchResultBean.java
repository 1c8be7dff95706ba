/*
 * Holds one search hit as seven strings and one int type code, with no parsing or checks. order,
 * sid and sourceId are kept as strings, so numeric sorting on them needs a conversion by the
 * caller; compared as text, "10" sorts before "9".
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 视频搜索结果的一项。platform 为来源站点名，sourceId 为站点Id。
 */
public class SearchResultBean {

    private String name;
    private String img;
    private String url;
    private String order;
    private String platform;
    private String sid;
    private String sourceId;
    /**
     * The only numeric field; it stays 0 when never set.
     */
    private int type;

    public SearchResultBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
