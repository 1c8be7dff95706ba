/*
 * Pairs the inherited Result status with the follow or follower user list.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

/**关注列、粉丝类  的json解析类
 */

public class AttentionListInfoResponse extends ResultState{

	/**
	 * There is no setter, so code outside this class cannot assign data, and it stays null until
	 * filled.
	 */
	private AttentionInfoResponse data;

	public AttentionInfoResponse getData() {
		return data;
	}
	
}
