/*
 * Plain holder for one advertisement returned by the server, with a getter and setter per field
 * and no logic between them. Int fields read 0 and the other fields read null until something sets
 * them.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

import java.util.List;

/**
 * 服务器返回的广告（data.Adv）。
 */
public class AdvResponse {

    /**
     * advId is a String, unlike the int ids in the other response types, so it is compared with
     * equals rather than ==.
     */
    private String advId;
    private String title;
    private String url;
    /**
     * getImgPath returns the stored list itself, so changes a caller makes to that list show up in
     * this object too.
     */
    private List<String> imgPath;
    private int reservedType;
    private int advType;
    private int attri;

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

    public int getReservedType() {
        return reservedType;
    }

    public void setReservedType(int reservedType) {
        this.reservedType = reservedType;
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
