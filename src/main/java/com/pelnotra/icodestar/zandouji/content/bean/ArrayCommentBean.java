/*
 * Holds one serializable comment: the user who wrote it, the user it answers, a text body and a
 * voice body, each read and set through plain accessors.
 */
package com.pelnotra.icodestar.zandouji.content.bean;

import com.pelnotra.icodestar.zandouji.user.bean.UserBean;

import java.io.Serializable;

/**
 *
 * 说明：评论
 *
 */

public class ArrayCommentBean implements Serializable {


	/**
	 * A fixed serialVersionUID keeps stored objects readable by Java serialization as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 2565389810862575684L;

	private UserBean commentator;//评论人
	private UserBean replier;//被评论人
	private String word;//文字评论
	private VoiceBean voice;//语音评论

	public ArrayCommentBean(){}

	public ArrayCommentBean(UserBean commentator, UserBean replier,
			String word, VoiceBean voice) {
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
