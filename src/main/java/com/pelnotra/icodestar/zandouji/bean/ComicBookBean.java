/*
 * Bean for a column entry: ids, title, picture, subscription text, a count, a description and a
 * subscribed flag. It is a Parcelable, so writeToParcel and the protected Parcel constructor must
 * keep the same eight-value sequence. CREATOR connects that constructor to the framework. toString
 * prints the fields for logging.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ComicBookBean 栏目
 *
 */

public class ComicBookBean implements Parcelable{

    private int findId;
    private int typeId;
    private String title;
    private String colpic;
    private String subscribe;
    private int number;
    private String describe;
    private int issubscribe;

    @Override
    public String toString() {
        // Each field, number or string, is wrapped in single quotes. For example, findId 3 prints
        // as findId='3', and describe is printed under the label description.
        return "ComicBookBean{" +
                "findId='" + findId + '\'' +
                ", typeId" + typeId + '\'' +
                ", title='" + title + '\'' +
                ", colpic='" + colpic + '\'' +
                ", subscribe='" + subscribe + '\'' +
                ", number='" + number + '\'' +
                ", description='" + describe + '\'' +
                ", issubscribe='" + issubscribe + '\'' +
                '}';
    }

    public int getFindId() {
        return findId;
    }

    public void setFindId(int findId) {
        this.findId = findId;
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

    public String getColpic() {
        return colpic;
    }

    public void setColpic(String colpic) {
        this.colpic = colpic;
    }

    public String getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getIssubscribe() {
        return issubscribe;
    }

    public void setIssubscribe(int issubscribe) {
        this.issubscribe = issubscribe;
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit default constructor, so this one is
     * needed for plain construction. It leaves the ints at 0 and the strings null.
     */
    public ComicBookBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The eight values are written in declaration order: findId, typeId, title, colpic,
        // subscribe, number, describe and issubscribe.
        dest.writeInt(this.findId);
        dest.writeInt(this.typeId);
        dest.writeString(this.title);
        dest.writeString(this.colpic);
        dest.writeString(this.subscribe);
        dest.writeInt(this.number);
        dest.writeString(this.describe);
        dest.writeInt(this.issubscribe);
    }

    /**
     * This must read in exactly writeToParcel's order. A Parcel holds values only by position, so
     * reading title before typeId would read an int slot as a string.
     */
    protected ComicBookBean(Parcel in) {
        this.findId = in.readInt();
        this.typeId = in.readInt();
        this.title = in.readString();
        this.colpic = in.readString();
        this.subscribe = in.readString();
        this.number = in.readInt();
        this.describe = in.readString();
        this.issubscribe = in.readInt();
    }

    /**
     * Android reads this static field to rebuild ComicBookBean from a Parcel. newArray returns a
     * null-filled array.
     */
    public static final Creator<ComicBookBean> CREATOR = new Creator<ComicBookBean>() {
        @Override
        public ComicBookBean createFromParcel(Parcel source) {
            return new ComicBookBean(source);
        }

        @Override
        public ComicBookBean[] newArray(int size) {
            return new ComicBookBean[size];
        }
    };
}
