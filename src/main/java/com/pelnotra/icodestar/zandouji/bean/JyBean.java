/*
 * Holds four strings for the day, dayOn, night and nightOn variants. No serialVersionUID is
 * declared, so the serialization id is derived from the class itself, and changing its fields
 * invalidates stored copies.
 */
package com.pelnotra.icodestar.zandouji.bean;

import java.io.Serializable;

public class JyBean implements Serializable {
	private String dayJy;
	private String dayOnJy;
	private String nightJy;
	private String nightOnJy;

	public String getDayJy() {
		return dayJy;
	}

	public void setDayJy(String dayJy) {
		this.dayJy = dayJy;
	}

	public String getDayOnJy() {
		return dayOnJy;
	}

	public void setDayOnJy(String dayOnJy) {
		this.dayOnJy = dayOnJy;
	}

	public String getNightJy() {
		return nightJy;
	}

	public void setNightJy(String nightJy) {
		this.nightJy = nightJy;
	}

	public String getNightOnJy() {
		return nightOnJy;
	}

	public void setNightOnJy(String nightOnJy) {
		this.nightOnJy = nightOnJy;
	}
}
