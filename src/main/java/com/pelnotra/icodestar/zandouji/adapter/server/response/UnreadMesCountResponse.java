package com.pelnotra.icodestar.zandouji.adapter.server.response;

public class UnreadMesCountResponse {

	/**
	 * A String here, while MessageResponse.mesType is an int.
	 */
	private String mesType;
	private int unreadCount;
	
	
	public String getMesType() {
		return mesType;
	}
	public void setMesType(String mesType) {
		this.mesType = mesType;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

}
