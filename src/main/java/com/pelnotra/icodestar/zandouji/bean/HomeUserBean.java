/*
 * Pairs a UserBeanNew with its EasemobServerData; the capitalized fields are reached through the
 * ordinary getUser and getEasemob accessors.
 */
package com.pelnotra.icodestar.zandouji.bean;

public class HomeUserBean {
	private UserBeanNew User;
	private EasemobServerData Easemob;

	public UserBeanNew getUser() {
		return User;
	}

	public void setUser(UserBeanNew user) {
		User = user;
	}

	public EasemobServerData getEasemob() {
		return Easemob;
	}

	public void setEasemob(EasemobServerData easemob) {
		Easemob = easemob;
	}
}
