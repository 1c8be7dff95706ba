/*
 * Holds one comment with its author, the replied-to user, text, voice and a nested comment, and
 * can travel as a Parcelable or through Java serialization. writeToParcel and the Parcel
 * constructor handle the nine fields in the same order. The nested comment is rebuilt through this
 * class's own CREATOR, so a chain of comments is flattened and restored one level at a time.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CommentBean implements Parcelable,Serializable{
	/**
	 * A fixed serial version keeps serialized streams readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 5439171728373529216L;
	private int id;
	private long time;
	private UserBean commentator;
	private UserBean replier;
	private String word;
	private VoiceBean voice;
	/**
	 * May be null; writeParcelable then writes a null marker, and reading gives back null.
	 */
	private CommentBean comment;

	private int praise;
	private int operate;

	public CommentBean() {
	}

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

	/**
	 * Stores the given value multiplied by 1000, so setTime(1500) makes getTime return 1500000;
	 * the parcel path writes and reads the stored value without scaling it again.
	 */
	public void setTime(long time) {
		this.time = time * 1000;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getOperate() {
		return operate;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeLong(this.time);
		dest.writeParcelable(this.commentator, flags);
		dest.writeParcelable(this.replier, flags);
		dest.writeString(this.word);
		dest.writeParcelable(this.voice, flags);
		// The nested comment is written with the caller's flags and read back through CREATOR,
		// recursing once per level of nesting.
		dest.writeParcelable(this.comment, flags);
		dest.writeInt(this.praise);
		dest.writeInt(this.operate);
	}

	public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
		@Override
		public CommentBean createFromParcel(Parcel source) {
			return new CommentBean(source);
		}

		@Override
		public CommentBean[] newArray(int size) {
			return new CommentBean[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; reordering either side makes
	 * every later field read the wrong data.
	 */
	protected CommentBean(Parcel in) {
		this.id = in.readInt();
		this.time = in.readLong();
		this.commentator = in.readParcelable(UserBean.class.getClassLoader());
		this.replier = in.readParcelable(UserBean.class.getClassLoader());
		this.word = in.readString();
		this.voice = in.readParcelable(VoiceBean.class.getClassLoader());
		this.comment = in.readParcelable(CommentBean.class.getClassLoader());
		this.praise = in.readInt();
		this.operate = in.readInt();
	}

	@Override
	public String toString() {
		return "CommentBean{" +
				"id=" + id +
				", time=" + time +
				", commentator=" + commentator +
				", replier=" + replier +
				", word='" + word + '\'' +
				", voice=" + voice +
				", comment=" + comment +
				", praise=" + praise +
				", operate=" + operate +
				'}';
	}
}
