/*
 * Parcelable pair of ints, infoId and showId, that is written and read in that order. CREATOR lets
 * the framework rebuild it from a Parcel.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专栏的时间轴
 */

public class ComicSectionBean implements Parcelable{

    private int infoId;
    private int showId;

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public int getShowId() {
        return showId;
    }

    public void setShowId(int showId) {
        this.showId = showId;
    }

    @Override
    public String toString() {
        // Both ints are wrapped in single quotes. For example, infoId 7 with showId 2 prints
        // ComicSectionBean{infoId='7', showId='2'}.
        return "ComicSectionBean{" +
                "infoId='" + infoId + '\'' +
                ", showId='" + showId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // infoId goes first and showId second. The Parcel constructor must read them in the same
        // order, or the two values would be swapped.
        dest.writeInt(this.infoId);
        dest.writeInt(this.showId);
    }

    public ComicSectionBean() {
    }

    protected ComicSectionBean(Parcel in) {
        this.infoId = in.readInt();
        this.showId = in.readInt();
    }

    /**
     * Android reads this static field to rebuild ComicSectionBean. newArray returns a null-filled
     * array of the given size.
     */
    public static final Creator<ComicSectionBean> CREATOR = new Creator<ComicSectionBean>() {
        @Override
        public ComicSectionBean createFromParcel(Parcel source) {
            return new ComicSectionBean(source);
        }

        @Override
        public ComicSectionBean[] newArray(int size) {
            return new ComicSectionBean[size];
        }
    };
}
