/*
 * Pairs a Result status with the publish-state user data. It declares Result itself rather than
 * extending ResultState, so it cannot be passed where a ResultState is expected.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

/**
 * 发布状态的json解析类
 */
public class PublishNumResponse {
	
	private StateResponse Result;
	
	private PublishNumUserResponse data;

	public StateResponse getResult() {
		return Result;
	}

	public void setResult(StateResponse result) {
		Result = result;
	}

	public PublishNumUserResponse getData() {
		return data;
	}

	public void setData(PublishNumUserResponse data) {
		this.data = data;
	}

}
