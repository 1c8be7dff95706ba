/*
 * Plain mutable holder for one previewed image, filled through setters; the path is the only field
 * with a getter.
 */
package com.pelnotra.icodestar.zandouji.widget.frescoPhotoView;

/**
 * 预览中的一张图片：序号、原图宽高(单位:px，地址中没有时为0)和地址。
 */
public class PhotoInfo {

    private int photoId;
    private int width;
    private int height;
    private String photoPath;

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
