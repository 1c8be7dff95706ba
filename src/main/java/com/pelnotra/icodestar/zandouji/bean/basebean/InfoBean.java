/*
 * Carries one content item for the list and detail pages, and moves it between Android components
 * as a Parcelable. writeToParcel writes the fields in a fixed order, and the protected Parcel
 * constructor reads them back in exactly that order, so any added, removed or reordered field must
 * change in both places together. CREATOR is what the platform calls to rebuild single items and
 * arrays. appDownloadStatus exists only on the device and crosses the parcel as its constant name,
 * or as null when no download has started.
 */
package com.pelnotra.icodestar.zandouji.bean.basebean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 列表和详情页中的一条内容（服务器数据 info）。
 * typeId 为内容类型，createtime 为发布时间（秒）；operate 为 1 表示已赞，2 表示已踩；isCollect 为 1 表示已收藏。
 * 专题列表中 topicName、topicPublishTime、topicImgUrl 为专题信息，topicPublishTime 同时是翻页的位置。
 */
public class InfoBean implements Parcelable {

    private int infoId;
    private int typeId;
    private int status;
    private int createtime;
    private int userId;
    private String nickName;
    private String avatar;
    private String content;
    /**
     * Image paths of the item. A null list survives a parcel round trip as null, and a non-null
     * list comes back as a new ArrayList.
     */
    private List<String> imgPath;
    private String url;
    private String icon;
    private String appName;
    private String packageName;
    private String v_html;
    private int infoPlatform;
    private int praise;
    private int tread;
    private int comments;
    private int operate;
    private int isCollect;
    private String topicName;
    private String topicPublishTime;
    private String topicImgUrl;
    private int findcolumnId;
    private int numId;
    /**
     * Not part of the server data. It is set locally, and it is still written into parcels so the
     * download state follows the item to another screen.
     */
    private DownloadStatus appDownloadStatus;

    /**
     * A public no-argument constructor lets a reflection-based parser such as fastjson create the
     * bean and then fill it through the setters.
     */
    public InfoBean() {
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCreatetime() {
        return createtime;
    }

    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this bean.
     */
    public List<String> getImgPath() {
        return imgPath;
    }

    public void setImgPath(List<String> imgPath) {
        this.imgPath = imgPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getV_html() {
        return v_html;
    }

    public void setV_html(String v_html) {
        this.v_html = v_html;
    }

    public int getInfoPlatform() {
        return infoPlatform;
    }

    public void setInfoPlatform(int infoPlatform) {
        this.infoPlatform = infoPlatform;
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

    public String getTopicImgUrl() {
        return topicImgUrl;
    }

    public void setTopicImgUrl(String topicImgUrl) {
        this.topicImgUrl = topicImgUrl;
    }

    public int getFindcolumnId() {
        return findcolumnId;
    }

    public void setFindcolumnId(int findcolumnId) {
        this.findcolumnId = findcolumnId;
    }

    public int getNumId() {
        return numId;
    }

    public void setNumId(int numId) {
        this.numId = numId;
    }

    public DownloadStatus getAppDownloadStatus() {
        return appDownloadStatus;
    }

    public void setAppDownloadStatus(DownloadStatus appDownloadStatus) {
        this.appDownloadStatus = appDownloadStatus;
    }

    /**
     * 应用的下载状态，只在本地使用（未开始下载时为 null）。
     */
    public enum DownloadStatus {
        /**
         * Constants cross parcels by name(), and valueOf on the reading side throws
         * IllegalArgumentException for a name that matches no constant, so renaming a constant
         * changes what both sides must agree on.
         */
        DOWNLOADING, SUCCESS
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel layout that the Parcel constructor mirrors. For
        // example, swapping two string writes would make each of those fields read back into the
        // other.
        dest.writeInt(this.infoId);
        dest.writeInt(this.typeId);
        dest.writeInt(this.status);
        dest.writeInt(this.createtime);
        dest.writeInt(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeString(this.content);
        // writeStringList accepts null and records it, so createStringArrayList can return null on
        // the reading side.
        dest.writeStringList(this.imgPath);
        dest.writeString(this.url);
        dest.writeString(this.icon);
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
        dest.writeString(this.v_html);
        dest.writeInt(this.infoPlatform);
        dest.writeInt(this.praise);
        dest.writeInt(this.tread);
        dest.writeInt(this.comments);
        dest.writeInt(this.operate);
        dest.writeInt(this.isCollect);
        dest.writeString(this.topicName);
        dest.writeString(this.topicPublishTime);
        dest.writeString(this.topicImgUrl);
        dest.writeInt(this.findcolumnId);
        dest.writeInt(this.numId);
        // The enum goes in as its name string, so an unset status becomes null and DOWNLOADING
        // becomes "DOWNLOADING".
        dest.writeString(this.appDownloadStatus == null ? null : this.appDownloadStatus.name());
    }

    /**
     * Reached only through CREATOR. Each read has to match the write at the same place in
     * writeToParcel, or every field after the mismatch gets another field's value.
     */
    protected InfoBean(Parcel in) {
        this.infoId = in.readInt();
        this.typeId = in.readInt();
        this.status = in.readInt();
        this.createtime = in.readInt();
        this.userId = in.readInt();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.content = in.readString();
        this.imgPath = in.createStringArrayList();
        this.url = in.readString();
        this.icon = in.readString();
        this.appName = in.readString();
        this.packageName = in.readString();
        this.v_html = in.readString();
        this.infoPlatform = in.readInt();
        this.praise = in.readInt();
        this.tread = in.readInt();
        this.comments = in.readInt();
        this.operate = in.readInt();
        this.isCollect = in.readInt();
        this.topicName = in.readString();
        this.topicPublishTime = in.readString();
        this.topicImgUrl = in.readString();
        this.findcolumnId = in.readInt();
        this.numId = in.readInt();
        String appDownloadStatusName = in.readString();
        // Null stays null, meaning no download started, and "SUCCESS" becomes
        // DownloadStatus.SUCCESS.
        this.appDownloadStatus = appDownloadStatusName == null ? null : DownloadStatus.valueOf(appDownloadStatusName);
    }

    /**
     * The platform finds this object by its exact name CREATOR, so it must stay public, static and
     * final.
     */
    public static final Parcelable.Creator<InfoBean> CREATOR = new Parcelable.Creator<InfoBean>() {
        @Override
        public InfoBean createFromParcel(Parcel source) {
            return new InfoBean(source);
        }

        @Override
        public InfoBean[] newArray(int size) {
            // Returns an array of nulls that the caller fills with createFromParcel results.
            return new InfoBean[size];
        }
    };
}
