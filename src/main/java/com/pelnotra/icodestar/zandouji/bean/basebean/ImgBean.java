/*
 * Holds one image of an image set as parsed from the server, its path and its displaybox value,
 * through plain getter and setter pairs with no checks.
 */
package com.pelnotra.icodestar.zandouji.bean.basebean;

/**
 * 图集中的一张图片（服务器数据 Img 中的一项）。
 */
public class ImgBean {

    private String imgPath;
    private int displaybox;

    public ImgBean() {
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getDisplaybox() {
        return displaybox;
    }

    public void setDisplaybox(int displaybox) {
        this.displaybox = displaybox;
    }
}
