/*
 * Holds the user list found inside the data of a follow or follower response; getUser returns the
 * stored list itself, not a copy.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

import com.pelnotra.icodestar.zandouji.bean.AttentionBean;

import java.util.ArrayList;

/**关注列、粉丝类  的json解析类
 */
public class AttentionInfoResponse {
	
	private ArrayList<AttentionBean> User;

	public ArrayList<AttentionBean> getUser() {
		return User;
	}

	public void setUser(ArrayList<AttentionBean> user) {
		User = user;
	}

}
