/*
 * Carries the content of one share: link, title, text, image file path and a TYPE_ code that
 * ShareModel uses to pick titles, default text and default images. It is Parcelable so it can
 * travel in an Intent or Bundle. writeToParcel and the Parcel constructor must keep the same field
 * order, or values land in the wrong fields.
 */
package com.miridor.libs.share;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareBundle implements Parcelable {

	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_JOKES = 3;
	public static final int TYPE_JIYU  = 6;
	public static final int TYPE_APP   = 7;
	public static final int TYPE_GAME  = 99;
	public static final int TYPE_TWO_CODE = 5;
	public static final int TYPE_NETHOT_HALL = 10;
	/**
	 * Format string whose %d takes a numeric id, for example through String.format(TARGET_URL,
	 * id).
	 */
	public static final String TARGET_URL = "http://share.example/index.php?m=Index&a=index&id=%d&from=singlemessage&isappinstalled=1";
	public static final String ZDJ_URL = "http://site.example/works_15.html";

	private String targetUrl;

	private String title;
	private String text;
	/**
	 * Expected to hold one of the TYPE_ constants; an unmatched value falls into ShareModel's
	 * generic title and no default image.
	 */
	private int type;
	private String imgUri;

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImgUri() {
		return imgUri;
	}

	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.targetUrl);
		dest.writeString(this.title);
		dest.writeString(this.text);
		dest.writeInt(this.type);
		dest.writeString(this.imgUri);
	}

	public ShareBundle() {
	}

	/**
	 * Reads targetUrl, title, text, type, imgUri in exactly the order writeToParcel writes them.
	 */
	protected ShareBundle(Parcel in) {
		this.targetUrl = in.readString();
		this.title = in.readString();
		this.text = in.readString();
		this.type = in.readInt();
		this.imgUri = in.readString();
	}

	/**
	 * Required by Parcelable so that readParcelable and Intent extras can rebuild the bundle
	 * through the Parcel constructor.
	 */
	public static final Parcelable.Creator<ShareBundle> CREATOR = new Parcelable.Creator<ShareBundle>() {
		public ShareBundle createFromParcel(Parcel source) {
			return new ShareBundle(source);
		}

		public ShareBundle[] newArray(int size) {
			return new ShareBundle[size];
		}
	};

	@Override
	public String toString() {
		return "ShareBundle{" +
				"targetUrl='" + targetUrl + '\'' +
				", title='" + title + '\'' +
				", text='" + text + '\'' +
				", type=" + type +
				", imgUri='" + imgUri + '\'' +
				'}';
	}
}
