/*
 * Pairs the inherited Result status with the user records looked up by id.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

/**指定用户Id列表返回用户信息类  的json解析类
 */

public class BundleListInfoResponse extends ResultState{

	private BundleInfoResponse data;

	public BundleInfoResponse getData() {
		return data;
	}
	
}
