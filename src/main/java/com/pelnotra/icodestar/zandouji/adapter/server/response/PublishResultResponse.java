package com.pelnotra.icodestar.zandouji.adapter.server.response;

public class PublishResultResponse extends ResultState {

	/**
	 * One DataArrayResponse, unlike ResultArrayResponse, which carries a list.
	 */
	private DataArrayResponse data;

	public DataArrayResponse getData() {
		return data;
	}

}
