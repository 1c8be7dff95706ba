/*
 * Describes one image in a reader sequence, with picNum and picCou together giving its position.
 * For example, picNum 3 with picCou 12 is the third of twelve images. The holder does no
 * validation, so nothing stops picNum from being 0 or exceeding picCou; callers must keep that
 * range themselves.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 漫画阅读页中的一张图片：图片地址、所属内容和在本回中的序号。
 * picNum 从1开始，picCou 为本回图片总数。
 */
public class ImageBean {

    private String imgPath;
    private int infoId;
    private String content;
    private int picCou;
    private int picNum;
    private int numberId;

    public ImageBean() {
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPicCou() {
        return picCou;
    }

    public void setPicCou(int picCou) {
        this.picCou = picCou;
    }

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    public int getNumberId() {
        return numberId;
    }

    public void setNumberId(int numberId) {
        this.numberId = numberId;
    }
}
