/*
 * Holds four strings for the day, dayOn, night and nightOn variants. No serialVersionUID is
 * declared, so the serialization id is derived from the class itself, and changing its fields
 * invalidates stored copies.
 */
package com.pelnotra.icodestar.zandouji.bean;

import java.io.Serializable;

public class MyBean implements Serializable {
	private String dayMy;
	private String dayOnMy;
	private String nightMy;
	private String nightOnMy;

	public String getDayMy() {
		return dayMy;
	}

	public void setDayMy(String dayMy) {
		this.dayMy = dayMy;
	}

	public String getDayOnMy() {
		return dayOnMy;
	}

	public void setDayOnMy(String dayOnMy) {
		this.dayOnMy = dayOnMy;
	}

	public String getNightMy() {
		return nightMy;
	}

	public void setNightMy(String nightMy) {
		this.nightMy = nightMy;
	}

	public String getNightOnMy() {
		return nightOnMy;
	}

	public void setNightOnMy(String nightOnMy) {
		this.nightOnMy = nightOnMy;
	}
}
