/*
 * Describes one message entry: its sender, its time, its type, and its content as text, a url and
 * an audio length. A parallel set of my-prefixed fields holds a second content, url and audio
 * length, and there is also a review id. Every field is a plain value behind a getter and setter,
 * so nothing is validated; unset ints read as 0 and unset strings as null.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

//通用类  的json解析类
public class MessageResponse {
	// Message类型json数据的具体值
	private int messageId ;
	private String sourceNickName;
	private int sourceUserId;
	/**
	 * An int holds at most 2147483647, so a current millisecond epoch value would not fit here.
	 */
	private int createtime;
	/**
	 * Kept as an int here, while UnreadMesCountResponse keeps mesType as a String, so the two
	 * cannot be compared without conversion.
	 */
	private int mesType;
	private String content;
	private String url;
	private int audioLength;
	private String myContent;
	private String sourceAvatar;
	
	public String getSourceAvatar() {
		return sourceAvatar;
	}

	public void setSourceAvatar(String sourceAvatar) {
		this.sourceAvatar = sourceAvatar;
	}

	/**
	 * The matching getMyContent sits further down, next to the getters for the sender fields.
	 */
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

	/**
	 * These three fields are declared below the accessors that use them; Java allows that order,
	 * so moving them changes nothing.
	 */
	private String myUrl;
	private int myAudioLength;
	/**
	 * Reads as 0 when unset, which cannot be told apart from a real id of 0.
	 */
	private int reviewId;
	

	public String getMyContent() {
		return myContent;
	}
	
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

}
