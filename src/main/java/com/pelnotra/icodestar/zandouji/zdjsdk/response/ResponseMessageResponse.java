/*
 * Holds one message entry with the same sender, time, type, content, url and audio-length fields
 * as MessageResponse, including the my-prefixed trio, but without the avatar or the review id. The
 * two classes share no supertype, so moving values between them means copying field by field.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

//通用类  的json解析类
public class ResponseMessageResponse {
	// Message类型json数据的具体值
	private int messageId ;
	private String sourceNickName;
	private int sourceUserId;
	/**
	 * As in MessageResponse, an int cannot hold a current millisecond epoch value.
	 */
	private int createtime;
	/**
	 * An int here too, while UnreadMesCountResponse stores mesType as a String.
	 */
	private int mesType;
	private String content;
	private String url;
	private int audioLength;
	/**
	 * These three my-prefixed fields parallel content, url and audioLength; an unset String is
	 * null and an unset int is 0, so an unset length cannot be told apart from a real zero length.
	 */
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
