package com.pelnotra.icodestar.zandouji.adapter.server.response;

import java.util.List;

public class ResultArrayResponse extends ResultState {

	/**
	 * List of data blocks; null until assigned, as there is no setter.
	 */
	private List<DataArrayResponse> data;

	public List<DataArrayResponse> getData() {
		return data;
	}

}
