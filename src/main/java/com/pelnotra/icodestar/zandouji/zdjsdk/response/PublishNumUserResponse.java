/*
 * Wraps a single PublishNumBean under User, forming the data level of PublishNumResponse; it is
 * null until set.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

import com.pelnotra.icodestar.zandouji.bean.PublishNumBean;

/**
 * 发布状态的json解析类
 */
public class PublishNumUserResponse {
	
	private PublishNumBean User;

	public PublishNumBean getUser() {
		return User;
	}

	public void setUser(PublishNumBean user) {
		User = user;
	}

}
