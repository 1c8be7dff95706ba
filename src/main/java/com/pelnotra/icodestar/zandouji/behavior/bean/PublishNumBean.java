/*
 * Holds three publish counts and moves them between processes as an Android Parcel. The Parcel
 * constructor reads the fields in the same order that writeToParcel writes them, and CREATOR
 * rebuilds instances on the receiving side.
 */
package com.pelnotra.icodestar.zandouji.behavior.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发布数量实体类
 *
 */
public class PublishNumBean implements Parcelable {
    private int jyCount;
    private int fineCount;
    private int infoCount;

    public int getJyCount() {
        return jyCount;
    }

    public void setJyCount(int jyCount) {
        this.jyCount = jyCount;
    }

    public int getFineCount() {
        return fineCount;
    }

    public void setFineCount(int fineCount) {
        this.fineCount = fineCount;
    }

    public int getInfoCount() {
        return infoCount;
    }

    public void setInfoCount(int infoCount) {
        this.infoCount = infoCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PublishNumBean() {
    }

    public PublishNumBean(Parcel in) {
        // The read order (fine, info, jy) must match the write order in writeToParcel, not the
        // declaration order. If one side is reordered, the counts land in the wrong fields.
        fineCount = in.readInt();
        infoCount = in.readInt();
        jyCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order that the Parcel constructor reads back. Changing one order without
        // the other swaps the values.
        dest.writeInt(fineCount);
        dest.writeInt(infoCount);
        dest.writeInt(jyCount);
    }

    public static final Parcelable.Creator<PublishNumBean> CREATOR = new PublishNumBeanCreator();
}
