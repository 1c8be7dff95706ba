/*
 * Carries the data object of a general reply, reached through ResponseResultResponse.getData,
 * mixing account data, search results, system info, reviews, info and unread message counts. Any
 * field never filled remains null.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

import com.pelnotra.icodestar.zandouji.bean.EasemobServerData;
import com.pelnotra.icodestar.zandouji.bean.UserServerData;

import java.util.List;

/**通用类  的json解析类
 */

public class DataResponse {
	/**
	 * User, Search, Review and System have no setters, so code outside this class cannot assign
	 * them.
	 */
	private UserServerData User;
	private EasemobServerData Easemob;
	private List<SearchResponse> Search;
	private SystemResponse System;
	private List<ReviewResponse> Review;
	private InfoResponse Info;
	
	
	public InfoResponse getInfo() {
		return Info;
	}

	public void setInfo(InfoResponse info) {
		Info = info;
	}

	/**
	 * Each entry pairs a message type with its unread count, as described by
	 * UnreadMesCountResponse.
	 */
	private List<UnreadMesCountResponse> Message;//未读消息数
	
	public List<UnreadMesCountResponse> getMessage() {
		return Message;
	}

	public void setMessage(List<UnreadMesCountResponse> message) {
		Message = message;
	}
	
	public List<ReviewResponse> getReview() {
		return Review;
	}
	
	public UserServerData getUser() {
		return User;
	}
	

	public EasemobServerData getEasemob() {
		return Easemob;
	}
	
	public void setEasemob(EasemobServerData easemob) {
		Easemob = easemob;
	}

	public List<SearchResponse> getSearch() {
		return Search;
	}

	
	public SystemResponse getSystem() {
		return System;
	}
	
}
