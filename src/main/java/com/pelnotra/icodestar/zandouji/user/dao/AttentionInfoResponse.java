/*
 * Holds the attention user list from a response payload, read and written through getUser and
 * setUser.
 */
package com.pelnotra.icodestar.zandouji.user.dao;

import com.pelnotra.icodestar.zandouji.user.bean.AttentionBean;

import java.util.ArrayList;

public class AttentionInfoResponse {

	private ArrayList<AttentionBean> User;

	public ArrayList<AttentionBean> getUser() {
		return User;
	}

	public void setUser(ArrayList<AttentionBean> user) {
		this.User = user;
	}

}
