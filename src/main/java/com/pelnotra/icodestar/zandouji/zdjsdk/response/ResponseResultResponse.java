/*
 * Pairs the inherited Result status with a general DataResponse; data has no setter.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

/**通用类  的json解析类
 */

public class ResponseResultResponse extends ResultState{
	private DataResponse data;

	
	public DataResponse getData() {
		return data;
	}

	

}
