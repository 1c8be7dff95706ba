/*
 * Models one comment that can be both serialized and parcelled: id, time, writer, addressee, text,
 * voice and a nested CommentBean. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. The time field is scaled on set but stored raw
 * when read from a parcel.
 */
package com.pelnotra.icodestar.zandouji.content.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnotra.icodestar.zandouji.user.bean.UserBean;

import java.io.Serializable;

/**
 *
 * 说明：评论
 *
 */
public class CommentBean implements Parcelable, Serializable {

	private static final long serialVersionUID = 5439171728373529216L;

	private int id;					//id
	private long time;					//评论时间
	private UserBean commentator;		//评论人
	private UserBean replier;			//被评论人
	/**
	 * Another CommentBean nested inside this one, so parcelling recurses through the chain until
	 * it reaches a null.
	 */
	private CommentBean comment;
	private String word;				//文字评论
	private VoiceBean voice;			//语音评论

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public CommentBean getComment() {
		return comment;
	}

	public void setComment(CommentBean comment) {
		this.comment = comment;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		// Scales the argument by 1000, so setTime(1500) makes getTime() return 1500000; a caller
		// passing seconds gets milliseconds back. The Parcel constructor assigns time directly, so
		// a parcelled value is not scaled a second time.
		this.time = 1000 * time;
	}

	public CommentBean() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The order must match the reads in CommentBean(Parcel): id, time, word, commentator,
		// replier, voice, comment.
		dest.writeInt(this.id);
		dest.writeLong(this.time);
		dest.writeString(this.word);
		dest.writeParcelable(this.commentator, 0);
		dest.writeParcelable(this.replier, 0);
		dest.writeParcelable(this.voice, 0);
		dest.writeParcelable(this.comment, 0);

	}

	/**
	 * Android rebuilds parcelled CommentBeans through this static CREATOR field.
	 */
	public static final Parcelable.Creator<CommentBean> CREATOR = new CommentBeanCreator();

	public CommentBean(Parcel in) {

		this.id = in.readInt();
		this.time = in.readLong();
		this.word = in.readString();

		// Each nested read first checks that the class loads from its class loader; if it does
		// not, the stack trace is printed and that field stays null.
		ClassLoader commentatorCl = UserBean.class.getClassLoader();
		try {
			commentatorCl.loadClass(UserBean.class.getName());
			this.commentator = (UserBean) in.readParcelable(commentatorCl);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		ClassLoader replierCl = UserBean.class.getClassLoader();
		try {
			replierCl.loadClass(UserBean.class.getName());
			this.replier = (UserBean) in.readParcelable(replierCl);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		ClassLoader voiceCl = VoiceBean.class.getClassLoader();
		try {
			voiceCl.loadClass(VoiceBean.class.getName());
			this.voice = (VoiceBean) in.readParcelable(voiceCl);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		ClassLoader commentCl = CommentBean.class.getClassLoader();
		try {
			commentCl.loadClass(CommentBean.class.getName());
			this.comment = (CommentBean) in.readParcelable(commentCl);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

}
