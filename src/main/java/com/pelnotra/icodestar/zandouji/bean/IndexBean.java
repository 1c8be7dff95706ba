/*
 * Holds four strings for the day, dayOn, night and nightOn variants, with plain accessors. It
 * implements Serializable without a serialVersionUID, so the JVM derives one from the class shape,
 * and changing the fields breaks previously serialized copies.
 */
package com.pelnotra.icodestar.zandouji.bean;

import java.io.Serializable;

public class IndexBean implements Serializable{
	private String dayIndex;
	private String dayOnIndex;
	private String nightIndex;
	private String nightOnIndex;
	public String getDayIndex() {
		return dayIndex;
	}
	public void setDayIndex(String dayIndex) {
		this.dayIndex = dayIndex;
	}
	public String getDayOnIndex() {
		return dayOnIndex;
	}
	public void setDayOnIndex(String dayOnIndex) {
		this.dayOnIndex = dayOnIndex;
	}
	public String getNightIndex() {
		return nightIndex;
	}
	public void setNightIndex(String nightIndex) {
		this.nightIndex = nightIndex;
	}
	public String getNightOnIndex() {
		return nightOnIndex;
	}
	public void setNightOnIndex(String nightOnIndex) {
		this.nightOnIndex = nightOnIndex;
	}
}
