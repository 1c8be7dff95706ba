package com.pelnotra.icodestar.zandouji.logic.publish.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnotra.icodestar.zandouji.bean.basebean.SearchBean;

/**
 * 发布视频时选中的视频。type：1 网络视频(searchBean)，2 本地或刚录制的视频，3 视频列表中的“录制”格子。
 */
public class VideoInfo implements Parcelable {

    private int type;
    private int videoId;
    private String videoName;
    /**
     * 本地视频的文件路径
     */
    private String videoUrl;
    /**
     * 时长(单位:毫秒)
     */
    private long videoHourlong;
    /**
     * 显示用的时长，例如 "1:05"
     */
    private String videoTime;
    private String[] videoImageUrl;
    private SearchBean searchBean;

    public VideoInfo(int type) {
        this.type = type;
    }

    protected VideoInfo(Parcel in) {
        type = in.readInt();
        videoId = in.readInt();
        videoName = in.readString();
        videoUrl = in.readString();
        videoHourlong = in.readLong();
        videoTime = in.readString();
        videoImageUrl = in.createStringArray();
        searchBean = in.readParcelable(SearchBean.class.getClassLoader());
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public int getType() {
        return type;
    }

    public SearchBean getSearchBean() {
        return searchBean;
    }

    public void setSearchBean(SearchBean searchBean) {
        this.searchBean = searchBean;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getVideoHourlong() {
        return videoHourlong;
    }

    public void setVideoHourlong(long videoHourlong) {
        this.videoHourlong = videoHourlong;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String[] getVideoImageUrl() {
        return videoImageUrl;
    }

    public void setVideoImageUrl(String[] videoImageUrl) {
        this.videoImageUrl = videoImageUrl;
    }

    /**
     * 同类型、同文件路径即为同一个视频。videoId 是视频所在目录的 id，同一目录里的视频共用，
     * 所以不参与比较。
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoInfo)) {
            return false;
        }
        VideoInfo other = (VideoInfo) o;
        if (type != other.type) {
            return false;
        }
        return videoUrl == null ? other.videoUrl == null : videoUrl.equals(other.videoUrl);
    }

    @Override
    public int hashCode() {
        return 31 * type + (videoUrl == null ? 0 : videoUrl.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(videoId);
        dest.writeString(videoName);
        dest.writeString(videoUrl);
        dest.writeLong(videoHourlong);
        dest.writeString(videoTime);
        dest.writeStringArray(videoImageUrl);
        dest.writeParcelable(searchBean, flags);
    }
}
