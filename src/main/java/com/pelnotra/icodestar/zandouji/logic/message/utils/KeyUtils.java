/*
 * Translates the 22 bracketed tags shown in chat into short ASCII names and back. keyChangeSend
 * maps, for example, "[开心]" to "happy", and keyChangeReceive maps "happy" back to "[开心]". The two
 * methods hold exactly inverse tables, so a round trip returns the original tag. The ASCII names
 * match the suffixes of the expression_ and p_ resource names in EmojiUtil. Any string outside the
 * table maps to the empty string.
 */
package com.pelnotra.icodestar.zandouji.logic.message.utils;

public class KeyUtils {
	
	/**
	 * 将正常发送的表情key 转换为发送的key
	 */
	public static String keyChangeSend(String sendKey){
		// Stays empty when no branch matches, so callers get "" for unknown tags or text without
		// brackets.
		String key = "";		
		// A null argument throws NullPointerException here, because equals is called on the
		// argument itself.
		if (sendKey.equals("[开心]")){
			key = "happy";			
		}else if(sendKey.equals("[害羞]")){
			key = "shy";			
		}else if(sendKey.equals("[沮丧]")){
			key = "depressed";			
		}else if(sendKey.equals("[汗]")){
			key = "sweat";			
		}else if(sendKey.equals("[怒]")){
			key = "angry2";			
		}else if(sendKey.equals("[哭]")){
			key = "cry";			
		}else if(sendKey.equals("[想挨揍吗]")){
			key = "beat_up";			
		}else if(sendKey.equals("[疑问]")){
			key = "doubt";			
		}else if(sendKey.equals("[喜欢]")){
			key = "like2";			
		}else if(sendKey.equals("[道歉]")){
			key = "forgive_me";			
		}else if(sendKey.equals("[怕]")){
			key = "afraid";			
		}else if(sendKey.equals("[亲亲]")){
			key = "kiss";			
		}else if(sendKey.equals("[白眼]")){
			key = "supercilious_look";			
		}else if(sendKey.equals("[吐]")){
			key = "vomiting";			
		}else if(sendKey.equals("[委屈]")){
			key = "grievance";			
		}else if(sendKey.equals("[发泄]")){
			key = "vent";			
		}else if(sendKey.equals("[谢谢]")){
			key = "thanks";			
		}else if(sendKey.equals("[拜托]")){
			key = "please";			
		}else if(sendKey.equals("[纠结]")){
			key = "tangle";			
		}else if(sendKey.equals("[跳跃]")){
			key = "jump";			
		}else if(sendKey.equals("[鄙视]")){
			key = "despise";			
		}else if(sendKey.equals("[惊讶]")){
			key = "surprised";			
		}
		// Matching is exact and case-sensitive; " [开心]" with a leading space returns "".
		return key;
	}
	/**
	 * 把接收到的gif key 转换为动态表情key 
	 */
	public static String keyChangeReceive(String receiveKey){
		// Stays empty for any name outside the 22 entries, including one written in a different
		// case such as "Happy".
		String key = "";
		// This table must be edited together with keyChangeSend, or a tag will not survive the
		// round trip.
		if (receiveKey.equals("happy")){
			key = "[开心]";
		}else if (receiveKey.equals("shy")){
			key = "[害羞]";
		}else if (receiveKey.equals("depressed")){
			key = "[沮丧]";
		}else if (receiveKey.equals("sweat")){
			key = "[汗]";
		}else if (receiveKey.equals("angry2")){
			key = "[怒]";
		}else if (receiveKey.equals("cry")){
			key = "[哭]";
		}else if (receiveKey.equals("beat_up")){
			key = "[想挨揍吗]";
		}else if (receiveKey.equals("doubt")){
			key = "[疑问]";
		}else if (receiveKey.equals("like2")){
			key = "[喜欢]";
		}else if (receiveKey.equals("forgive_me")){
			key = "[道歉]";
		}else if (receiveKey.equals("afraid")){
			key = "[怕]";
		}else if (receiveKey.equals("kiss")){
			key = "[亲亲]";
		}else if (receiveKey.equals("supercilious_look")){
			key = "[白眼]";
		}else if (receiveKey.equals("vomiting")){
			key = "[吐]";
		}else if (receiveKey.equals("grievance")){
			key = "[委屈]";
		}else if (receiveKey.equals("vent")){
			key = "[发泄]";
		}else if (receiveKey.equals("thanks")){
			key = "[谢谢]";
		}else if (receiveKey.equals("please")){
			key = "[拜托]";
		}else if (receiveKey.equals("tangle")){
			key = "[纠结]";
		}else if (receiveKey.equals("jump")){
			key = "[跳跃]";
		}else if (receiveKey.equals("despise")){
			key = "[鄙视]";
		}else if (receiveKey.equals("surprised")){
			key = "[惊讶]";
		}
		// The returned tag includes its brackets, so it can be used directly as a key in
		// EmojiUtil's maps.
		return key;
	}

}
