/*
 * Holds a voice clip's length and url and parcels them, so that JYJYBean can carry a clip with
 * writeParcelable. The int is written before the string and read back in that same order.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一段语音：时长（秒）和播放地址。
 */
public class VoiceBean implements Parcelable {

    /**
     * No range check: a zero or negative duration is stored and parcelled as given.
     */
    private int duration;
    private String url;

    public VoiceBean() {
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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
        dest.writeInt(this.duration);
        dest.writeString(this.url);
    }

    protected VoiceBean(Parcel in) {
        this.duration = in.readInt();
        this.url = in.readString();
    }

    /**
     * Found by name when readParcelable, given VoiceBean's class loader, rebuilds a voice clip.
     */
    public static final Parcelable.Creator<VoiceBean> CREATOR = new Parcelable.Creator<VoiceBean>() {
        @Override
        public VoiceBean createFromParcel(Parcel source) {
            return new VoiceBean(source);
        }

        @Override
        public VoiceBean[] newArray(int size) {
            return new VoiceBean[size];
        }
    };
}
