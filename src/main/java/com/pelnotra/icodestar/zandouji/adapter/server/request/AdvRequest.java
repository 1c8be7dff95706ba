/*
 * Holds the single advertisement id sent in a request's adv section.
 */
package com.pelnotra.icodestar.zandouji.adapter.server.request;

public class AdvRequest {
	/**
	 * 广告编号
	 */
	private int advId;

	public int getAdvId() {
		return advId;
	}

	public void setAdvId(int advId) {
		this.advId = advId;
	}
	
	
}
