/*
 * Pairs the inherited Result status with a single-item data object, and unlike the similar
 * wrappers it also offers a setter for data.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

/**
 * 单条动态详情返回类的json解析类
 */
public class ResultResponse extends ResultState {

	private DataArrayResponse data;

	public DataArrayResponse getData() {
		return data;
	}

	public void setData(DataArrayResponse data) {
		this.data = data;
	}
	
	
}
