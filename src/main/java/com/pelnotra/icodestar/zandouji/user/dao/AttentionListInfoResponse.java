/*
 * Extends ResultState with a read-only data payload holding the attention list.
 */
package com.pelnotra.icodestar.zandouji.user.dao;

import com.pelnotra.icodestar.zandouji.adapter.server.response.ResultState;

public class AttentionListInfoResponse extends ResultState {

	private AttentionInfoResponse data;

	public AttentionInfoResponse getData() {
		return data;
	}

}
