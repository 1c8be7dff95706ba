/*
 * Advertisement bean with a type, attribute, title, link, image list, id and reserved type. It can
 * be passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field sequence, which differs from the order the fields are declared in.
 * CREATOR hands that constructor to the framework.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdvertisingBean implements Parcelable {

    private int advType;
    private int attri;
    private String title;
    private String url;
    private List<String> imgs;
    private String advId;
    private int reservedType;

    public int getAdvType() {
        return advType;
    }

    public void setAdvType(int advType) {
        this.advType = advType;
    }

    public int getAttri() {
        return attri;
    }

    public void setAttri(int attri) {
        this.attri = attri;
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

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public String getAdvId() {
        return advId;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }

    public int getReservedType() {
        return reservedType;
    }

    public void setReservedType(int reservedType) {
        this.reservedType = reservedType;
    }



    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is title, imgs, url, advId, reservedType, advType and attri. A Parcel
        // keeps values only by position, so the constructor must read them in exactly this order.
        dest.writeString(this.title);
        dest.writeStringList(this.imgs);
        dest.writeString(this.url);
        dest.writeString(this.advId);
        dest.writeInt(this.reservedType);
        dest.writeInt(this.advType);
        dest.writeInt(this.attri);
    }

    public AdvertisingBean() {
    }

    /**
     * This reads back in writeToParcel's order. createStringArrayList builds a new ArrayList for
     * imgs, or gives null if a null list was written.
     */
    public AdvertisingBean(Parcel in) {
        this.title=in.readString();
        this.imgs=in.createStringArrayList();
        this.url=in.readString();
        this.advId=in.readString();
        this.reservedType= in.readInt();
        this.advType=in.readInt();
        this.attri=in.readInt();

    }

    /**
     * Android looks up this static CREATOR field to rebuild instances. newArray returns an array
     * whose slots are all null.
     */
    public static final Parcelable.Creator<AdvertisingBean> CREATOR = new Parcelable.Creator<AdvertisingBean>() {
        public AdvertisingBean createFromParcel(Parcel source) {
            return new AdvertisingBean(source);
        }

        public AdvertisingBean[] newArray(int size) {
            return new AdvertisingBean[size];
        }
    };
}
