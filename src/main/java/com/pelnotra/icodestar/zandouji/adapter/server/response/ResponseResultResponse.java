package com.pelnotra.icodestar.zandouji.adapter.server.response;

public class ResponseResultResponse extends ResultState {

	/**
	 * Object-shaped data block; null until assigned, as there is no setter.
	 */
	private DataResponse data;

	public DataResponse getData() {
		return data;
	}

}
