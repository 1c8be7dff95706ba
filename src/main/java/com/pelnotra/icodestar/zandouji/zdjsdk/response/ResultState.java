/*
 * Base class holding the Result status that each extending wrapper inherits alongside its own data
 * field; getResult returns null if no status was set.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

/** 获取接口访问状态类  的json解析类
 */
public class ResultState {
	
	private StateResponse Result;

	public StateResponse getResult() {
		return Result;
	}

	public void setResult(StateResponse result) {
		Result = result;
	}

	

}
