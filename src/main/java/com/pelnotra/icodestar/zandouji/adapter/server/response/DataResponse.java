package com.pelnotra.icodestar.zandouji.adapter.server.response;

import com.pelnotra.icodestar.zandouji.user.vo.EasemobServerData;
import com.pelnotra.icodestar.zandouji.user.vo.UserServerData;

import java.util.List;

/**
 * Every list and object is null when absent; User, Search, System and Review have no setters.
 */
public class DataResponse {

	private UserServerData User;
	
	private EasemobServerData Easemob;
	private List<UnreadMesCountResponse> Message;
	
	private List<SearchResponse> Search;
	
	/**
	 * Inside this class the simple name System means this field, so java.lang.System must be
	 * written fully qualified here.
	 */
	private SystemResponse System;
	
	private List<ReviewResponse> Review;

	
	public List<UnreadMesCountResponse> getMessage() {
		return Message;
	}
	public void setMessage(List<UnreadMesCountResponse> message) {
		Message = message;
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
	
	
	public List<ReviewResponse> getReview() {
		return Review;
	}

}
