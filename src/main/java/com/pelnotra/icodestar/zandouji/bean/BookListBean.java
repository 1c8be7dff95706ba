/*
 * Container for seven typed lists: columns, subscriptions, users, sections, detail entries,
 * reviews and images. Each list has a getter and a setter that store and return the list itself.
 */
package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.bean.basebean.ImgBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.SubscribeBean;

import java.util.List;

public class BookListBean {

    private List<ComicBookBean> column;
    private List<SubscribeBean> subscribe;
    /**
     * Unlike column and subscribe, this field and the four below are public. Code can read or
     * replace them directly without going through the accessors.
     */
    public List<AttentionBean> User;
    public List<ComicSectionBean> xuanji;
    public List<ComicDetailBean> Info;
    public List<ReviewBean> Review;
    public List<ImgBean> Img;





    /**
     * The getters return the stored list itself, not a copy, so changing it also changes this
     * bean.
     */
    public List<ComicBookBean> getColumn() {
        return column;
    }

    public void setColumn(List<ComicBookBean> column) {
        this.column = column;
    }

    public List<SubscribeBean> getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(List<SubscribeBean> subscribe) {
        this.subscribe = subscribe;
    }

    public List<AttentionBean> getUser() {
        return User;
    }

    public void setUser(List<AttentionBean> User) {
        this.User = User;
    }

    public List<ComicSectionBean> getXuanji() {
        return xuanji;
    }

    public void setXuanji(List<ComicSectionBean> xuanji) {
        this.xuanji = xuanji;
    }

    public List<ComicDetailBean> getInfo() {
        return Info;
    }

    public void setInfo(List<ComicDetailBean> Info) {
        this.Info = Info;
    }

    public List<ReviewBean> getReview() {
        return Review;
    }

    public void setReview(List<ReviewBean> Review) {
        this.Review = Review;
    }

    public List<ImgBean> getImg() {
        return Img;
    }

    public void setImg(List<ImgBean> Img) {
        this.Img = Img;
    }
}
