/*
 * Carries the robot entry from the startup response as three strings: title, image and url. Each
 * is null until set, and the class has only accessors and no parcelling.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 启动接口返回的机器人入口：标题、图片和网页地址。
 */
public class RobotBean {

    private String title;
    private String image;
    private String url;

    public RobotBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
