/*
 * Holds a video item's text, video url, cover image and web player data, and moves them through a
 * Parcel as four strings. writeToParcel and the protected constructor use the same order: word,
 * url, img, webData. Because all four are strings, a swapped order in one method would not fail;
 * it would silently put values into the wrong fields.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频内容：文字、视频地址、封面图和网页播放代码。
 */
public class VideoBean implements Parcelable {

    private String word;
    private String url;
    private String img;
    /**
     * Kept as an opaque string and passed through the parcel unchanged.
     */
    private String webData;

    public VideoBean() {
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getWebData() {
        return webData;
    }

    public void setWebData(String webData) {
        this.webData = webData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.word);
        dest.writeString(this.url);
        dest.writeString(this.img);
        dest.writeString(this.webData);
    }

    protected VideoBean(Parcel in) {
        this.word = in.readString();
        this.url = in.readString();
        this.img = in.readString();
        this.webData = in.readString();
    }

    /**
     * The platform looks this field up by the name CREATOR to rebuild a VideoBean from a Parcel.
     */
    public static final Parcelable.Creator<VideoBean> CREATOR = new Parcelable.Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
