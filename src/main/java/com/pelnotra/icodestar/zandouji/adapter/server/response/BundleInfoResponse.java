package com.pelnotra.icodestar.zandouji.adapter.server.response;

import com.pelnotra.icodestar.zandouji.user.bean.UserBean;

import java.util.ArrayList;

/**
 * Payload of a bundle list reply; User stays null until set.
 */
public class BundleInfoResponse {

	private ArrayList<UserBean> User;

	public ArrayList<UserBean> getUser() {
		return User;
	}

	public void setUser(ArrayList<UserBean> User) {
		this.User = User;
	}

}
