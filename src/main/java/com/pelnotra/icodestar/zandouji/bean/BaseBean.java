/*
 * Holds the fields shared by every content type and the parcelling of those fields. The class is
 * abstract and declares no CREATOR, so each concrete subclass that is unparcelled must supply its
 * own. The subclass's Parcel constructor must call super(in) first, and its writeToParcel must
 * call super.writeToParcel first. The base fields then sit at the front of the parcel, and the
 * subclass fields follow them. Counters and flags are plain ints with no range checks, so whatever
 * the setters receive is written out as is.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 内容的公共部分：内容Id、发布时间（秒）、类型、作者、赞踩评论数、当前用户的操作和收藏状态、所属专题。
 * operate 为 1 表示已赞，2 表示已踩；isCollect 为 1 表示已收藏。
 */
public abstract class BaseBean implements Parcelable {

    private int id;
    /**
     * Stored as a long and moved with writeLong/readLong. Changing its type means changing both
     * calls, or every field read after it comes back misaligned.
     */
    private long time;
    private int type;
    private int sort;
    /**
     * Parcelled with writeParcelable, which records the class name before the data. A null author
     * is written as a null marker and read back as null.
     */
    private UserBean author;
    private int praise;
    private int tread;
    private int comments;
    private int operate;
    private int isCollect;
    private int isHot;
    private String topicName;
    private String topicPublishTime;

    protected BaseBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public UserBean getAuthor() {
        return author;
    }

    public void setAuthor(UserBean author) {
        this.author = author;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getTread() {
        return tread;
    }

    public void setTread(int tread) {
        this.tread = tread;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicPublishTime() {
        return topicPublishTime;
    }

    public void setTopicPublishTime(String topicPublishTime) {
        this.topicPublishTime = topicPublishTime;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Writes the common fields; a subclass calls this first and then writes its own part.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeLong(this.time);
        dest.writeInt(this.type);
        dest.writeInt(this.sort);
        dest.writeParcelable(this.author, flags);
        dest.writeInt(this.praise);
        dest.writeInt(this.tread);
        dest.writeInt(this.comments);
        dest.writeInt(this.operate);
        dest.writeInt(this.isCollect);
        dest.writeInt(this.isHot);
        // The two topic strings come last, so a subclass's own fields begin right after
        // topicPublishTime in the parcel.
        dest.writeString(this.topicName);
        dest.writeString(this.topicPublishTime);
    }

    /**
     * Reads the common fields in the order writeToParcel wrote them.
     */
    protected BaseBean(Parcel in) {
        this.id = in.readInt();
        this.time = in.readLong();
        this.type = in.readInt();
        this.sort = in.readInt();
        // The loader taken from UserBean lets readParcelable resolve the class name that
        // writeParcelable stored for author.
        this.author = in.readParcelable(UserBean.class.getClassLoader());
        this.praise = in.readInt();
        this.tread = in.readInt();
        this.comments = in.readInt();
        this.operate = in.readInt();
        this.isCollect = in.readInt();
        this.isHot = in.readInt();
        this.topicName = in.readString();
        this.topicPublishTime = in.readString();
    }
}
