package com.pelnotra.icodestar.zandouji.adapter.server.response;

/**
 * Base for replies. Result is null until set, so check it before reading resultCode.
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
