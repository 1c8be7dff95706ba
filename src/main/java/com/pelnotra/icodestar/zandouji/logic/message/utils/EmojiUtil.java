/*
 * Turns bracketed tags such as [开心] inside message text into inline images. Two static maps are
 * filled once when the class loads, and each links the same 22 tags to an image resource.
 * toSpannableString scans the text with EMOJI_DESC and looks each match up in
 * bigZanDouJiExpression. It scales the found drawable to a square of the requested pixel size
 * through createFixSizeBitmap, then lays an ImageSpan over the tag's characters. Text with no
 * known tag comes back as plain text.
 */
package com.pelnotra.icodestar.zandouji.logic.message.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.pelnotra.icodestar.zandouji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 表情工具类 */
public class EmojiUtil {

    // 如果正则表达式带有()则代表子表达式,代表一组.
	public static final Pattern EMOJI_DESC = Pattern
			.compile("\\[(\\S+?)\\]");
    /**
     * Insertion-ordered tag-to-resource table; initEmojiBeans can copy such a map into Emoji
     * entries in the same order.
     */
    private static final LinkedHashMap<String, Integer> mEmojiMap = new LinkedHashMap<String, Integer>();
    /**
     * List of Emoji entries, meant to hold the output of initEmojiBeans.
     */
    private static final ArrayList<EmojiUtil.Emoji> mEmojiBean = new ArrayList<Emoji>();
	/** 表情符与图片资源Id的对应关系 */
	private static Map<String, Integer> bigZanDouJiExpression = new HashMap<String, Integer>();
	/**
	 * Same 22 keys as bigZanDouJiExpression, but mapped to mipmap images; toSpannableString does
	 * not consult it.
	 */
	private static Map<String, Integer> staticZanDouJiExpression ;
	
	/**
	 * One tag with its image resource id, as produced by initEmojiBeans from a map entry.
	 */
	public static class Emoji {
		public int resId;
		public String desc;

		public Emoji(int resId, String desc) {
			this.resId = resId;
			this.desc = desc;
		}
	}
	
	static{
		//动态表情
		bigZanDouJiExpression.put("[白眼]", R.drawable.expression_supercilious_look);
		// Keys keep their square brackets because toSpannableString looks up the full regex match,
		// brackets included.
		bigZanDouJiExpression.put("[拜托]", R.drawable.expression_please);
		bigZanDouJiExpression.put("[鄙视]", R.drawable.expression_despise);
		bigZanDouJiExpression.put("[道歉]", R.drawable.expression_forgive_me);
		bigZanDouJiExpression.put("[发泄]", R.drawable.expression_vent);
		bigZanDouJiExpression.put("[害羞]", R.drawable.expression_shy);
		bigZanDouJiExpression.put("[汗]", R.drawable.expression_sweat);
		bigZanDouJiExpression.put("[惊讶]", R.drawable.expression_surprised);
		bigZanDouJiExpression.put("[纠结]", R.drawable.expression_tangle);
		bigZanDouJiExpression.put("[沮丧]", R.drawable.expression_depressed);
		bigZanDouJiExpression.put("[开心]", R.drawable.expression_happy);
		bigZanDouJiExpression.put("[哭]", R.drawable.expression_cry);
		bigZanDouJiExpression.put("[怕]", R.drawable.expression_afraid);
		bigZanDouJiExpression.put("[亲亲]", R.drawable.expression_kiss);
		bigZanDouJiExpression.put("[跳跃]", R.drawable.expression_jump);
		bigZanDouJiExpression.put("[吐]", R.drawable.expression_vomiting);
		bigZanDouJiExpression.put("[委屈]", R.drawable.expression_grievance);
		bigZanDouJiExpression.put("[想挨揍吗]", R.drawable.expression_beat_up);
		bigZanDouJiExpression.put("[谢谢]", R.drawable.expression_thanks);
		bigZanDouJiExpression.put("[疑问]", R.drawable.expression_doubt);
		bigZanDouJiExpression.put("[喜欢]", R.drawable.expression_like2);
		bigZanDouJiExpression.put("[怒]", R.drawable.expression_angry2);
		//静态表情
		staticZanDouJiExpression = new HashMap<String, Integer>();
		
		staticZanDouJiExpression.put("[白眼]", R.mipmap.p_supercilious_look_01);
		staticZanDouJiExpression.put("[拜托]", R.mipmap.p_please_01);
		staticZanDouJiExpression.put("[鄙视]", R.mipmap.p_despise_01);
		staticZanDouJiExpression.put("[道歉]", R.mipmap.p_forgive_me_01);
		staticZanDouJiExpression.put("[发泄]", R.mipmap.p_vent_01);
		staticZanDouJiExpression.put("[害羞]", R.mipmap.p_shy_01);
		staticZanDouJiExpression.put("[汗]", R.mipmap.p_sweat_01);
		staticZanDouJiExpression.put("[惊讶]", R.mipmap.p_surprised_01);
		staticZanDouJiExpression.put("[纠结]", R.mipmap.p_tangle_01);
		staticZanDouJiExpression.put("[沮丧]", R.mipmap.p_depressed_01);
		staticZanDouJiExpression.put("[开心]", R.mipmap.p_happy_01);
		staticZanDouJiExpression.put("[哭]", R.mipmap.p_cry_01);
		staticZanDouJiExpression.put("[怕]", R.mipmap.p_afraid_01);
		staticZanDouJiExpression.put("[亲亲]", R.mipmap.p_kiss_01);
		staticZanDouJiExpression.put("[跳跃]", R.mipmap.p_jump_01);
		staticZanDouJiExpression.put("[吐]", R.mipmap.p_vomiting_01);
		staticZanDouJiExpression.put("[委屈]", R.mipmap.p_grievance_01);
		staticZanDouJiExpression.put("[想挨揍吗]", R.mipmap.p_beat_up_01);
		staticZanDouJiExpression.put("[谢谢]", R.mipmap.p_thanks_01);
		staticZanDouJiExpression.put("[疑问]", R.mipmap.p_doubt_01);
		staticZanDouJiExpression.put("[喜欢]", R.mipmap.p_like2_01);
		staticZanDouJiExpression.put("[怒]", R.mipmap.p_angry2_01);
	}
	/**
	 * dp转换成px
	 */
	private static int dp2px(Context context, int dp){
		// The result is truncated toward zero: 20dp at density 1.5 gives 30px, at density 3.0
		// gives 60px.
		return (int)(context.getResources().getDisplayMetrics().density * dp);
	}
	
	
	//使用默认表情大小20dp
    public static CharSequence toSpannableString(Context context, String input)
    {
    	  // The default size is 20dp, converted for the current screen density.
    	  return toSpannableString(context, input, dp2px(context, 20));
    }

	/**
	 * 将文本内包含的描述符匹配成表情Span
	 */
    public static CharSequence toSpannableString(Context context, String input, int phizWidth)
    {
        // Null or bracket-free input is returned as the same object, not wrapped in a span.
        CharSequence spannableString = input;

		if (!TextUtils.isEmpty(input) && input.contains("[")){
			spannableString = new SpannableString(input);
			// The pattern matches lazily, so "[汗][哭]" yields two matches, "[汗]" and "[哭]", rather
			// than one span across both.
			Matcher matcher = EMOJI_DESC.matcher(spannableString);
			while (matcher.find()){
				int startIndex = matcher.start();
				int endIndex = matcher.end();
				// group(0) is the whole match including brackets, for example "[开心]" at start 2
				// and end 6 in "hi[开心]".
				String emojiDesc = matcher.group(0);
				Log.i("test", "匹配到表情： " + emojiDesc);
				// Unknown tags such as "[abc]" stay as ordinary text.
				if (bigZanDouJiExpression.containsKey(emojiDesc)){
					int emojiResId = bigZanDouJiExpression.get(emojiDesc);
					// A new bitmap is decoded and scaled for every match, so a message with five
					// tags decodes five times.
					Bitmap newBitmap = createFixSizeBitmap(context, phizWidth, emojiResId);
					// ALIGN_BOTTOM puts the image's bottom on the bottom of the text line.
					ImageSpan imageSpan = new ImageSpan(context, newBitmap, ImageSpan.ALIGN_BOTTOM);
					((SpannableString) spannableString).setSpan(imageSpan, startIndex, endIndex, 0);
				}
			}
		}
        // The result is a SpannableString whenever the input is non-empty and contains '[', even
        // if no tag matched.
        return spannableString;
    }

    //根据指定高宽 创建缩放bitmap
    private static Bitmap createFixSizeBitmap(Context context, int phizWidth, int emojiResId){
    	// Decoded at the resource's density-scaled size; the scale factors below are computed from
    	// that decoded size.
    	Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), emojiResId);
    	int rawHeigh = bitmap.getHeight();
		int rawWidth = bitmap.getWidth();
    	// Width and height are both set to phizWidth, so the image is forced square and its aspect
    	// ratio is not kept.
    	int newHeight = phizWidth;
    	int newWidth = phizWidth;
    	// 计算缩放因子
    	float heightScale = newHeight / (float) rawHeigh;
    	// Example: a 120x90 bitmap with phizWidth 60 gives widthScale 0.5 and heightScale about
    	// 0.667, producing 60x60.
    	float widthScale = newWidth / (float) rawWidth;
    	// 新建立矩阵
    	Matrix matrix = new Matrix();
    	matrix.postScale(widthScale, heightScale);
    	// The true flag turns on bilinear filtering, which smooths the image when it is scaled
    	// down.
    	Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
    	return newBitmap;
    	
    }
    
    //将表情map表转换为List
    private static void initEmojiBeans(LinkedHashMap<String, Integer> map, ArrayList<Emoji> emojiDatas){
    	
		/** 将Map表 转换成Emoji列表 用于渲染表情界面 */
		
		for (Map.Entry<String, Integer> entry : map.entrySet())
		{
			// The map value becomes resId and the key becomes desc; entries are appended to the
			// list, which is not cleared first.
			Emoji emoji = new Emoji(entry.getValue(), entry.getKey());
			emojiDatas.add(emoji);
		}
    }
    
}
