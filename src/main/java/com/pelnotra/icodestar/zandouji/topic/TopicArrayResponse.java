/*
 * Top-level topic list response: it extends ResultState and holds the payload in data, which is
 * read via getData().getInfo().
 */
package com.pelnotra.icodestar.zandouji.topic;

import com.pelnotra.icodestar.zandouji.adapter.server.response.ResultState;

public class TopicArrayResponse extends ResultState{
	private TopicDataResponse data ;

	public TopicDataResponse getData() {
		return data;
	}

	public void setData(TopicDataResponse data) {
		this.data = data;
	}
	
}
