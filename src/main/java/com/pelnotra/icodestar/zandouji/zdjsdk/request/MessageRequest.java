/*
 * Carries a message type string and an integer message id; they stay null and zero until set.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.request;

public class MessageRequest {

	private String mesType;
	private int messageId;
	public String getMesType() {
		return mesType;
	}
	public void setMesType(String mesType) {
		this.mesType = mesType;
	}
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	
	
}
