/*
 * Wraps one content item as a Parcelable, with a slot for each kind: joke, video, app, advert and
 * jyjy. Parcelling writes BaseBean's state first, then the five slots in order, and the Parcel
 * constructor reads them back in that same order. Any slot may be null, and writeParcelable and
 * readParcelable carry a null through unchanged.
 */
package com.pelnotra.icodestar.zandouji.content.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 说明：所有的内容实体化
 *
 */
public class ContentBean extends BaseBean implements Parcelable{

	private JokeBean joke;
	private VideoBean video;
	private AppBean app;
	private AdvertisingBean ad;
	private JYJYBean jyjy;


	public JokeBean getJoke() {
		return joke;
	}

	public void setJoke(JokeBean joke) {
		this.joke = joke;
	}

	public VideoBean getVideo() {
		return video;
	}

	public void setVideo(VideoBean video) {
		this.video = video;
	}

	public AppBean getApp() {

		return app;
	}

	public void setApp(AppBean app) {
		this.app = app;
	}

	public AdvertisingBean getAd() {
		return ad;
	}

	public void setAd(AdvertisingBean ad) {
		this.ad = ad;
	}

	public JYJYBean getJyjy() {
		return jyjy;
	}

	public void setJyjy(JYJYBean jyjy) {
		this.jyjy = jyjy;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in ContentBean(Parcel): BaseBean's state first, then joke,
		// video, app, ad, jyjy.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.joke, 0);
		dest.writeParcelable(this.video, 0);
		dest.writeParcelable(this.app, 0);
		dest.writeParcelable(this.ad, 0);
		dest.writeParcelable(this.jyjy, 0);
	}

	public ContentBean() {}

	public ContentBean(Parcel in) {
		// This must come first so that BaseBean consumes its part of the parcel before the five
		// slots are read.
		super(in);
		this.joke = in.readParcelable(JokeBean.class.getClassLoader());
		this.video = in.readParcelable(VideoBean.class.getClassLoader());//视频
		this.app = in.readParcelable(AppBean.class.getClassLoader());
		this.ad =in.readParcelable(AdvertisingBean.class.getClassLoader());
		this.jyjy = in.readParcelable(JYJYBean.class.getClassLoader());
	}

	/**
	 * Android rebuilds parcelled ContentBeans through this static CREATOR field.
	 */
	public static final Parcelable.Creator<ContentBean> CREATOR = new ContentBeanCreator();

}
