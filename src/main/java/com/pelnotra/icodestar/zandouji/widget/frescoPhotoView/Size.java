/*
 * Width and height are fixed at construction; the long-image flag starts false and only
 * setLargeImage changes it.
 */
package com.pelnotra.icodestar.zandouji.widget.frescoPhotoView;

/**
 * 图片显示的尺寸(单位:px)。largeImage 标记高度超过屏幕限制的长图。
 */
public class Size {

    private int width;
    private int height;
    private boolean largeImage = false;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public boolean isLargeImage() {
        return largeImage;
    }

    public void setLargeImage(boolean largeImage) {
        this.largeImage = largeImage;
    }
}
