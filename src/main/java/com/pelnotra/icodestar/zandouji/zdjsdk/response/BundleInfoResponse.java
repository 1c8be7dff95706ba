/*
 * Holds the user records returned for a requested list of user ids; getUser hands back the stored
 * list itself.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

import com.pelnotra.icodestar.zandouji.bean.UserBean;

import java.util.ArrayList;

/**指定用户Id列表返回用户信息类  的json解析类
 */
public class BundleInfoResponse {
	
	private ArrayList<UserBean> User;

	public ArrayList<UserBean> getUser() {
		return User;
	}

	public void setUser(ArrayList<UserBean> user) {
		User = user;
	}

}
