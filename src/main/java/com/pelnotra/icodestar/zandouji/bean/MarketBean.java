/*
 * Describes one store an app can be obtained from and parcels its id and four strings, so a list
 * of markets can travel inside AppBean. writeToParcel and the protected constructor walk the
 * fields in the same order, id first. Keeping that order in both methods is what lets
 * createFromParcel rebuild a matching instance.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用可下载的一个市场：市场Id、名称、图标、包名和下载地址。
 */
public class MarketBean implements Parcelable {

    private int id;
    private String name;
    private String icon;
    private String pkg;
    private String url;

    public MarketBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first as a fixed four-byte value. Swapping it with a string in only one of
        // the two methods would make every following read misparse.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.pkg);
        dest.writeString(this.url);
    }

    protected MarketBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.pkg = in.readString();
        this.url = in.readString();
    }

    /**
     * AppBean references this as MarketBean.CREATOR when it reads its market list.
     */
    public static final Parcelable.Creator<MarketBean> CREATOR = new Parcelable.Creator<MarketBean>() {
        @Override
        public MarketBean createFromParcel(Parcel source) {
            return new MarketBean(source);
        }

        @Override
        public MarketBean[] newArray(int size) {
            return new MarketBean[size];
        }
    };
}
