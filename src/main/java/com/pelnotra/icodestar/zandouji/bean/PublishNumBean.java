package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds three counters, all of which take part in parcelling.
 */
public class PublishNumBean implements Parcelable {
	private int jyCount;
	private int fineCount;// 精品
	private int infoCount;// 玩儿酷

	public PublishNumBean() {
	}

	public int getJyCount() {
		return jyCount;
	}

	public void setJyCount(int jyCount) {
		this.jyCount = jyCount;
	}

	public int getFineCount() {
		return fineCount;
	}

	public void setFineCount(int fineCount) {
		this.fineCount = fineCount;
	}

	public int getInfoCount() {
		return infoCount;
	}

	public void setInfoCount(int infoCount) {
		this.infoCount = infoCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fineCount, then infoCount, then jyCount, matching the write order.
	 */
	public PublishNumBean(Parcel in) {
		this.fineCount = in.readInt();
		this.infoCount = in.readInt();
		this.jyCount = in.readInt();
	}

	/**
	 * The order must stay fineCount first, infoCount second and jyCount third, to match the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(fineCount);
		dest.writeInt(infoCount);
		dest.writeInt(jyCount);
	}

	public static final Creator<PublishNumBean> CREATOR = new Creator<PublishNumBean>() {
		@Override
		public PublishNumBean createFromParcel(Parcel in) {
			return new PublishNumBean(in);
		}

		@Override
		public PublishNumBean[] newArray(int size) {
			return new PublishNumBean[size];
		}
	};
}
