/*
 * Pairs the inherited Result status with the reply returned after publishing; data has no setter.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

/** 发布动态后的返回信息解析类
 */
public class PublishResultResponse extends ResultState {
	private DataArrayResponse data;

	public DataArrayResponse getData() {
		return data;
	}
	
	
}
