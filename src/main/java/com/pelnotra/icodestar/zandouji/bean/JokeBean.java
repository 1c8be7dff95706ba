/*
 * Holds a joke's text and image addresses and moves them through a Parcel, writing the text and
 * then the list. The Parcel constructor reads them back in that same order, and CREATOR is the
 * entry point the platform uses to rebuild an instance.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 笑话内容：文字和图片地址。
 */
public class JokeBean implements Parcelable {

    private String word;
    private List<String> imgs;

    public JokeBean() {
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.word);
        dest.writeStringList(this.imgs);
    }

    protected JokeBean(Parcel in) {
        this.word = in.readString();
        // A null image list was written as -1 and comes back null, while an empty one comes back
        // as an empty ArrayList.
        this.imgs = in.createStringArrayList();
    }

    public static final Parcelable.Creator<JokeBean> CREATOR = new Parcelable.Creator<JokeBean>() {
        @Override
        public JokeBean createFromParcel(Parcel source) {
            return new JokeBean(source);
        }

        @Override
        public JokeBean[] newArray(int size) {
            return new JokeBean[size];
        }
    };
}
