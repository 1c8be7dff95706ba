/*
 * Wraps one item that can carry a joke, video, app, advertisement and JYJYBean on top of
 * BaseBean's fields. It parcels the base part first and then the five children in a fixed order.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentBean extends BaseBean implements Parcelable {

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
		// Base fields go first so that super(in) in the Parcel constructor reads them before the
		// children.
		super.writeToParcel(dest, flags);
		// Each child is written with flags 0 rather than the caller's flags; a null child is
		// stored as a null marker and read back as null.
		dest.writeParcelable(this.joke, 0);
		dest.writeParcelable(this.video, 0);
		dest.writeParcelable(this.app, 0);
		dest.writeParcelable(this.ad, 0);
		dest.writeParcelable(this.jyjy, 0);
	}

	public ContentBean() {
	}

	/**
	 * Reads the five children in the same order writeToParcel wrote them.
	 */
	public ContentBean(Parcel in) {
		super(in);
		this.joke = in.readParcelable(JokeBean.class.getClassLoader());
		this.video = in.readParcelable(VideoBean.class.getClassLoader());
		this.app = in.readParcelable(AppBean.class.getClassLoader());
		this.ad = in.readParcelable(AdvertisingBean.class.getClassLoader());
		this.jyjy = in.readParcelable(JYJYBean.class.getClassLoader());
	}

	public static final Parcelable.Creator<ContentBean> CREATOR = new Parcelable.Creator<ContentBean>() {
		@Override
		public ContentBean createFromParcel(Parcel in) {
			return new ContentBean(in);
		}

		@Override
		public ContentBean[] newArray(int size) {
			return new ContentBean[size];
		}
	};

}
