/*
 * Holds one content item's counters (praise, tread, operate, collect flag, comment count) together
 * with its list of comments, so the item can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order, and CREATOR is
 * the entry point Android uses to rebuild the object or allocate arrays of it.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UpdateContentBean implements Parcelable {

    /**
     * 文章ID
     */
    private int contentId;
    /**
     * 赞
     */
    private int praise;
    /**
     * 踩
     */
    private int tread;
    /**
     * 操作
     */
    private int operate;
    /**
     * 是否收藏
     */
    private int isCollect;
    /**
     * 评论数
     */
    private int comments;
    /**
     *  评论
     */
    private List<UpdateCommentBean> commentBeanList;

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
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

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public List<UpdateCommentBean> getCommentBeanList() {
        return commentBeanList;
    }

    public void setCommentBeanList(List<UpdateCommentBean> commentBeanList) {
        this.commentBeanList = commentBeanList;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so there are no special contents to report and
        // 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six ints are written in this exact order and read back in the same order by the
        // Parcel constructor. A field added or moved here must be changed in both places at once.
        dest.writeInt(this.contentId);
        dest.writeInt(this.praise);
        dest.writeInt(this.tread);
        dest.writeInt(this.operate);
        dest.writeInt(this.isCollect);
        dest.writeInt(this.comments);
        // Each comment is written by UpdateCommentBean's own writeToParcel and read back through
        // its CREATOR, so UpdateCommentBean must stay Parcelable.
        dest.writeTypedList(this.commentBeanList);
    }

    /**
     * The no-argument constructor lets callers fill an instance through the setters.
     */
    public UpdateContentBean() {
    }

    protected UpdateContentBean(Parcel in) {
        this.contentId = in.readInt();
        this.praise = in.readInt();
        this.tread = in.readInt();
        this.operate = in.readInt();
        this.isCollect = in.readInt();
        this.comments = in.readInt();
        this.commentBeanList = in.createTypedArrayList(UpdateCommentBean.CREATOR);
    }

    /**
     * Android calls createFromParcel to rebuild an instance from a Parcel and newArray to allocate
     * typed arrays of this class.
     */
    public static final Creator<UpdateContentBean> CREATOR = new Creator<UpdateContentBean>() {
        @Override
        public UpdateContentBean createFromParcel(Parcel source) {
            return new UpdateContentBean(source);
        }

        @Override
        public UpdateContentBean[] newArray(int size) {
            return new UpdateContentBean[size];
        }
    };
}
