package com.pelnotra.icodestar.zandouji.adapter.server.response;

/**
 * Same fields as MessageResponse without sourceAvatar and reviewId. Unset ints read 0 and unset
 * Strings read null.
 */
public class ResponseMessageResponse {

	private int messageId;
	private String sourceNickName;
	private int sourceUserId;
	private int createtime;
	/**
	 * mesType is an int here but a String in UnreadMesCountResponse, so matching the two needs a
	 * conversion.
	 */
	private int mesType;
	private String content;
	private String url;
	private int audioLength;
	private String myContent;
	private String myUrl;
	private int myAudioLength;
	
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public String getSourceNickName() {
		return sourceNickName;
	}
	public void setSourceNickName(String sourceNickName) {
		this.sourceNickName = sourceNickName;
	}
	public int getSourceUserId() {
		return sourceUserId;
	}
	public void setSourceUserId(int sourceUserId) {
		this.sourceUserId = sourceUserId;
	}
	public int getCreatetime() {
		return createtime;
	}
	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}
	public int getMesType() {
		return mesType;
	}
	public void setMesType(int mesType) {
		this.mesType = mesType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getAudioLength() {
		return audioLength;
	}
	public void setAudioLength(int audioLength) {
		this.audioLength = audioLength;
	}
	public String getMyContent() {
		return myContent;
	}
	public void setMyContent(String myContent) {
		this.myContent = myContent;
	}
	public String getMyUrl() {
		return myUrl;
	}
	public void setMyUrl(String myUrl) {
		this.myUrl = myUrl;
	}
	public int getMyAudioLength() {
		return myAudioLength;
	}
	public void setMyAudioLength(int myAudioLength) {
		this.myAudioLength = myAudioLength;
	}

}
