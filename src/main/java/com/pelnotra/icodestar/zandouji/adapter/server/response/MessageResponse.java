package com.pelnotra.icodestar.zandouji.adapter.server.response;

/**
 * One message entry. The fields prefixed my sit beside content, url and audioLength as a second
 * set of the same three values.
 */
public class MessageResponse {

	/**
	 * Int fields read 0 and String fields read null when never set, so an absent messageId or
	 * reviewId cannot be told apart from 0.
	 */
	private int messageId;
	private String sourceNickName;
	private int sourceUserId;
	private int createtime;
	private int mesType;
	private String content;
	private String url;
	private int audioLength;
	private String myContent;
	private String sourceAvatar;
	private String myUrl;
	private int myAudioLength;
	/**
	 * reviewId and sourceAvatar are the fields ResponseMessageResponse lacks; keep the two classes
	 * in step when adding others.
	 */
	private int reviewId;
	
	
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
	
	
	public String getSourceAvatar() {
		return sourceAvatar;
	}
	public void setSourceAvatar(String sourceAvatar) {
		this.sourceAvatar = sourceAvatar;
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
	public int getReviewId() {
		return reviewId;
	}
	public void setReviewId(int reviewId) {
		this.reviewId = reviewId;
	}

}
