/*
 * Holds an item's type, start and end times, image list, first image, last update time and URL.
 * Two instances can be compared field by field through its own equals overload.
 */
package com.pelnotra.icodestar.zandouji.bean;

import java.util.List;

public class StartBean {
	private int actType;
	private int endTime;
	private List<String> image;
	private String firstImage;
	private int lastUpdateTime;
	private int startTime;
	private String url;

	public int getActType() {
		return actType;
	}

	public void setActType(int actType) {
		this.actType = actType;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public List<String> getImage() {
		return image;
	}

	public void setImage(List<String> image) {
		this.image = image;
	}

	public String getFirstImage() {
		return firstImage;
	}

	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}

	public int getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(int lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns true only when startTime, endTime, firstImage and url all match; actType, image and
	 * lastUpdateTime are ignored, so two beans that differ only in lastUpdateTime count as equal.
	 * It needs a non-null argument and non-null firstImage and url on this object. Because it
	 * takes a StartBean rather than an Object, it overloads Object.equals instead of overriding
	 * it, so HashSet and List.contains still compare by identity.
	 */
	public boolean equals(StartBean newStartBean) {
		if (this.startTime == newStartBean.getStartTime()
				&& this.endTime == newStartBean.getEndTime()
				&& this.firstImage.equals(newStartBean.getFirstImage())
				&& this.url.equals(newStartBean.getUrl())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "StartBean{" +
				"actType=" + actType +
				", endTime=" + endTime +
				", image=" + image +
				", firstImage='" + firstImage + '\'' +
				", lastUpdateTime=" + lastUpdateTime +
				", startTime=" + startTime +
				", url='" + url + '\'' +
				'}';
	}
}
