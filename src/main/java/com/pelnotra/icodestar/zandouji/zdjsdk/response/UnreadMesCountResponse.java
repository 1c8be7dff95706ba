/*
 * Pairs a message type, held as a String, with its unread count; DataResponse.getMessage returns a
 * list of these.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

//通用类  的json解析类
public class UnreadMesCountResponse {
	// 消息类型及其未读数量
	private String mesType ;
	/**
	 * Defaults to 0 when unset, which reads the same as having no unread messages.
	 */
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
