/*
 * Holds one video search result and passes it between screens as a Parcelable. writeToParcel
 * writes typeId and then the eight strings in declaration order, and the protected Parcel
 * constructor reads them back in that same order. Adding or moving a field therefore means editing
 * both methods and keeping them aligned. CREATOR is the entry point the platform uses to rebuild
 * single instances and arrays.
 */
package com.pelnotra.icodestar.zandouji.bean.basebean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频搜索结果（服务器数据 search）。typeId 为 1 时是剧集，需要先选择一集。
 * sid 和 siteId 原样发回 itemInfo 接口。
 */
public class SearchBean implements Parcelable {

    private int typeId;
    private String title;
    private String url;
    private String imgUrl;
    private String order;
    private String siteName;
    private String sid;
    private String siteId;
    private String keyword;

    public SearchBean() {
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. A null string is written as a null marker, and
        // readString returns that as null, so unset fields stay null after the round trip.
        dest.writeInt(this.typeId);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.imgUrl);
        dest.writeString(this.order);
        dest.writeString(this.siteName);
        dest.writeString(this.sid);
        dest.writeString(this.siteId);
        dest.writeString(this.keyword);
    }

    /**
     * Used only through CREATOR. The reads must match writeToParcel one for one; swapping the
     * title and url writes, for example, would read each value into the other field.
     */
    protected SearchBean(Parcel in) {
        this.typeId = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.imgUrl = in.readString();
        this.order = in.readString();
        this.siteName = in.readString();
        this.sid = in.readString();
        this.siteId = in.readString();
        this.keyword = in.readString();
    }

    /**
     * The platform looks up this field by the exact name CREATOR, so its name and its public
     * static final modifiers must stay.
     */
    public static final Parcelable.Creator<SearchBean> CREATOR = new Parcelable.Creator<SearchBean>() {
        @Override
        public SearchBean createFromParcel(Parcel source) {
            return new SearchBean(source);
        }

        @Override
        public SearchBean[] newArray(int size) {
            // Gives an array of nulls for the platform to fill.
            return new SearchBean[size];
        }
    };
}
