package com.pelnotra.icodestar.zandouji.adapter.server.response;

public class BundleListInfoResponse extends ResultState {

	/**
	 * No setter exists, so data is null unless the field is written directly.
	 */
	private BundleInfoResponse data;

	public BundleInfoResponse getData() {
		return data;
	}
}
