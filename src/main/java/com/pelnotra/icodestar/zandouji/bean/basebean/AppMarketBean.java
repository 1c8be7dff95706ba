/*
 * Describes one market entry for an app and parcels its id and three strings. writeToParcel and
 * the Parcel constructor use the same order (marketId, title, icon, url), and CREATOR rebuilds an
 * instance from that layout. Nothing here acts on marketId; whether to open the url in a store or
 * download it directly is left to the code that reads the field.
 */
package com.pelnotra.icodestar.zandouji.bean.basebean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用可下载的一个市场（服务器数据 appMarket 中的一项）。
 * marketId 为 1、2、3 时 url 在市场中打开，其他值时直接下载。
 */
public class AppMarketBean implements Parcelable {

    private int marketId;
    private String title;
    private String icon;
    private String url;

    public AppMarketBean() {
    }

    public int getMarketId() {
        return marketId;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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
        // marketId is the only int and goes first, so the constructor must also read it first,
        // before the three strings.
        dest.writeInt(this.marketId);
        dest.writeString(this.title);
        dest.writeString(this.icon);
        dest.writeString(this.url);
    }

    protected AppMarketBean(Parcel in) {
        this.marketId = in.readInt();
        this.title = in.readString();
        this.icon = in.readString();
        this.url = in.readString();
    }

    /**
     * The platform requires this exact name to rebuild an AppMarketBean from a Parcel or to build
     * a typed list of them.
     */
    public static final Parcelable.Creator<AppMarketBean> CREATOR = new Parcelable.Creator<AppMarketBean>() {
        @Override
        public AppMarketBean createFromParcel(Parcel source) {
            return new AppMarketBean(source);
        }

        @Override
        public AppMarketBean[] newArray(int size) {
            return new AppMarketBean[size];
        }
    };
}
