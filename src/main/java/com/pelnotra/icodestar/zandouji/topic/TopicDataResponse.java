/*
 * Payload of TopicArrayResponse whose Info field holds the list of topics.
 */
package com.pelnotra.icodestar.zandouji.topic;

import java.util.List;

public class TopicDataResponse {
	private List<TopicResponse> Info;

	public List<TopicResponse> getInfo() {
		return Info;
	}

	public void setInfo(List<TopicResponse> info) {
		Info = info;
	}
	
}
