/*
 * Holds one ad shown among list items: its id as a string, a title, a click url, a list of image
 * paths and two int codes. The class checks nothing, so imgPath may be null or empty, and callers
 * must handle both before indexing it.
 */
package com.pelnotra.icodestar.zandouji.bean.basebean;

import java.util.List;

/**
 * 列表中的广告（服务器数据 adv）。
 * advType 为广告类型，attri 为广告属性。
 */
public class AdvBean {

    private String advId;
    private String title;
    private String url;
    private List<String> imgPath;
    /**
     * Both int codes stay 0 when never set; their meanings are not defined in this class.
     */
    private int advType;
    private int attri;

    public AdvBean() {
    }

    public String getAdvId() {
        return advId;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getImgPath() {
        return imgPath;
    }

    public void setImgPath(List<String> imgPath) {
        this.imgPath = imgPath;
    }

    public int getAdvType() {
        return advType;
    }

    public void setAdvType(int advType) {
        this.advType = advType;
    }

    public int getAttri() {
        return attri;
    }

    public void setAttri(int attri) {
        this.attri = attri;
    }
}
