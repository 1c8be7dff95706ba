/*
 * Serializable holder for one comment: the commentator, the user being replied to, the comment
 * text and an optional voice reply. All four can be set through the constructor or through
 * setters.
 */
package com.pelnotra.icodestar.zandouji.bean;

import java.io.Serializable;

public class ArrayCommentBean implements Serializable{

	/**
	 * A fixed serialVersionUID keeps stored instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 2565389810862575684L;
	private UserBean commentator;// 评论者信息
	private UserBean replier;// 回复者信息
	private String word;// 评论词条
	private VoiceBean voice;// 语音回复


	public ArrayCommentBean(){
	}

	/**
	 * The four references are stored as given, without copying.
	 */
	public ArrayCommentBean(UserBean commentator, UserBean replier, String word, VoiceBean voice) {
		this.commentator = commentator;
		this.replier = replier;
		this.word = word;
		this.voice = voice;
	}

	public UserBean getCommentator() {
		return commentator;
	}

	public void setCommentator(UserBean commentator) {
		this.commentator = commentator;
	}

	public UserBean getReplier() {
		return replier;
	}

	public void setReplier(UserBean replier) {
		this.replier = replier;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public VoiceBean getVoice() {
		return voice;
	}

	public void setVoice(VoiceBean voice) {
		this.voice = voice;
	}


}
