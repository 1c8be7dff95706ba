/*
 * Describes a quoted message: its type id, author, text, voice and related info id. It can also
 * hold an inner quote of the same type, so quotes can form a chain.
 */
package com.pelnotra.icodestar.zandouji.bean;

public class MsgQuoteBean {
	private int TypeId;
	private UserBean user;
	private String word;
	private VoiceBean voice;
	/**
	 * Calling getQuote repeatedly walks the chain, which ends where this field is null.
	 */
	private MsgQuoteBean quote;
	private int infoId;

	public int getTypeId() {
		return TypeId;
	}

	public void setTypeId(int typeId) {
		TypeId = typeId;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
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

	public MsgQuoteBean getQuote() {
		return quote;
	}

	public void setQuote(MsgQuoteBean quote) {
		this.quote = quote;
	}

	public int getInfoId() {
		return infoId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}
}
