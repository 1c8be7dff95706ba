/*
 * Bean for one column detail entry: ids, platform, text content, a picture count and image paths.
 * It is a Parcelable, and writeToParcel and the protected Parcel constructor share a fixed
 * five-value sequence. CREATOR connects that constructor to the framework.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 专栏详情
 */

public class ComicDetailBean implements Parcelable{

    private int infoId;
    private int infoPlatform;
    private String content;
    private int picCou;
    private List<String> imgPath;

    /**
     * numberId is not written to or read from the parcel. An instance rebuilt from a Parcel
     * therefore always has numberId 0.
     */
    private int numberId;

    public int getNumberId() {
        return numberId;
    }

    public void setNumberId(int numberId) {
        this.numberId = numberId;
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public List<String> getImgPath() {
        return imgPath;
    }

    public void setImgPath(List<String> imgPath) {
        this.imgPath = imgPath;
    }

    public int getInfoPlatform() {
        return infoPlatform;
    }

    public void setInfoPlatform(int infoPlatform) {
        this.infoPlatform = infoPlatform;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is infoId, imgPath, infoPlatform, content and picCou, which is not the
        // order the fields are declared in. The constructor below must follow this sequence.
        dest.writeInt(this.infoId);
        dest.writeStringList(this.imgPath);
        dest.writeInt(this.infoPlatform);
        dest.writeString(this.content);
        dest.writeInt(this.picCou);
    }

    public ComicDetailBean() {
    }

    /**
     * This reads in writeToParcel's order. createStringArrayList returns a new list for imgPath,
     * or null if a null list was written.
     */
    protected ComicDetailBean(Parcel in) {
        this.infoId = in.readInt();
        this.imgPath = in.createStringArrayList();
        this.infoPlatform = in.readInt();
        this.content = in.readString();
        this.picCou = in.readInt();
    }

    /**
     * Android reads this static field to unparcel ComicDetailBean. newArray allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<ComicDetailBean> CREATOR = new Parcelable.Creator<ComicDetailBean>() {
        @Override
        public ComicDetailBean createFromParcel(Parcel source) {
            return new ComicDetailBean(source);
        }

        @Override
        public ComicDetailBean[] newArray(int size) {
            return new ComicDetailBean[size];
        }
    };
}
