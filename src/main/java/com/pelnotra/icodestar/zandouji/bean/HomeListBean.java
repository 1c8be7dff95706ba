/*
 * Groups the parts of one result: an advertisement, an info item, lists of ads, app-market entries
 * and reviews, unread message counts, a user and system start settings. Every setter stores the
 * given reference as it is and every getter returns it, so callers share the same list objects.
 */
package com.pelnotra.icodestar.zandouji.bean;

import com.pelnotra.icodestar.zandouji.bean.basebean.AdvBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.AppMarketBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.UnreadMesCountResponse;

import java.util.ArrayList;
import java.util.List;

public class HomeListBean {
	private AdvBean adv = null;
	private InfoBean info = null;
	/**
	 * Holds further HomeListBean objects, so entries can nest inside one another.
	 */
	private ArrayList<HomeListBean> advList = null;
	private ArrayList<AppMarketBean> appMarket = null;
	/**
	 * Review, Message, User and System start with capitals, unlike the other fields, but their
	 * accessors still use the usual get and set names.
	 */
	private ArrayList<ReviewBean> Review = null;
	private List<UnreadMesCountResponse> Message;
	private UserBean User;
	/**
	 * Inside this class the field named System hides java.lang.System, so an unqualified
	 * System.currentTimeMillis() here would not compile; write java.lang.System instead.
	 */
	private SystemStartBean System;

	public AdvBean getAdv() {
		return adv;
	}

	public void setAdv(AdvBean adv) {
		this.adv = adv;
	}

	public InfoBean getInfo() {
		return info;
	}

	public void setInfo(InfoBean info) {
		this.info = info;
	}

	public ArrayList<HomeListBean> getAdvList() {
		return advList;
	}

	public void setAdvList(ArrayList<HomeListBean> advList) {
		this.advList = advList;
	}

	public ArrayList<AppMarketBean> getAppMarket() {
		return appMarket;
	}

	public void setAppMarket(ArrayList<AppMarketBean> appMarket) {
		this.appMarket = appMarket;
	}

	public ArrayList<ReviewBean> getReview() {
		return Review;
	}

	public void setReview(ArrayList<ReviewBean> review) {
		Review = review;
	}

	public List<UnreadMesCountResponse> getMessage() {
		return Message;
	}

	public void setMessage(List<UnreadMesCountResponse> message) {
		Message = message;
	}

	public UserBean getUser() {
		return User;
	}

	public void setUser(UserBean user) {
		User = user;
	}

	public SystemStartBean getSystem() {
		return System;
	}

	public void setSystem(SystemStartBean system) {
		System = system;
	}
}
