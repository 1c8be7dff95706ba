/*
 * Holds one app entry and carries it between Android components through a Parcel. writeToParcel
 * and the protected Parcel constructor move the seven fields in one fixed order, and CREATOR is
 * the hook the platform calls to rebuild an instance. Any field added must be written and read at
 * the same position in both methods, or every later read lands on the wrong bytes.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 应用内容：名称、包名、图标、截图、介绍、下载地址和可下载的市场。
 */
public class AppBean implements Parcelable {

    private String name;
    private String pkg;
    private String icon;
    private List<String> imgs;
    private String word;
    private String url;
    /**
     * Each market is itself Parcelable, so the whole list can be written with writeTypedList and
     * rebuilt through MarketBean.CREATOR.
     */
    private List<MarketBean> market;

    public AppBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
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

    public List<MarketBean> getMarket() {
        return market;
    }

    public void setMarket(List<MarketBean> market) {
        this.market = market;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.pkg);
        dest.writeString(this.icon);
        // A null list is written as a length of -1 and comes back as null from
        // createStringArrayList. An empty list comes back as an empty ArrayList, so null and empty
        // stay distinct after the round trip.
        dest.writeStringList(this.imgs);
        dest.writeString(this.word);
        dest.writeString(this.url);
        dest.writeTypedList(this.market);
    }

    protected AppBean(Parcel in) {
        this.name = in.readString();
        this.pkg = in.readString();
        this.icon = in.readString();
        this.imgs = in.createStringArrayList();
        this.word = in.readString();
        this.url = in.readString();
        this.market = in.createTypedArrayList(MarketBean.CREATOR);
    }

    /**
     * Must stay public, static and named CREATOR, because the platform looks the field up by that
     * name when it unparcels an AppBean.
     */
    public static final Parcelable.Creator<AppBean> CREATOR = new Parcelable.Creator<AppBean>() {
        @Override
        public AppBean createFromParcel(Parcel source) {
            return new AppBean(source);
        }

        @Override
        public AppBean[] newArray(int size) {
            return new AppBean[size];
        }
    };
}
