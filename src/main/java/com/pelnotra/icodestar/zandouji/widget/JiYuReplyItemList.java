/*
 * Builds a vertical list of one post's replies, placed between a fixed header row and a fixed
 * footer row. init inflates the header and footer once and puts an empty vertical container
 * between them. Each addItem call appends one reply row to that container: the author's portrait,
 * the reply text with an optional "@name" mention and inline expressions, and a voice button sized
 * by clip length. The post id given to addItem is stored as a view tag, and the two shared
 * listeners read it back to open that post's details at its comments.
 */
package com.pelnotra.icodestar.zandouji.widget;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.JYJYBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.JiYuDetailsActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.CustomLinkMovementMethod;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.NoUnderlineSpan;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.TouchClickListener;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;
import com.pelnotra.icodestar.zandouji.widget.expressionTextView.ExpressionTextView;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 记忆列表回复的列表
 */
public class JiYuReplyItemList extends LinearLayout{

	/**
	 * Kept so rows can be inflated and activities started from the listeners.
	 */
	private Context context = null;
	
	private View topView = null, bottomView = null;
	
	private LinearLayout messageLayout = null;
	
	private DisplayImageOptions optionPortrait = null;
	
	public JiYuReplyItemList(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
		// Set after init and read only in addItem, so every row added later gets these portrait
		// display options.
		optionPortrait = ImageOptionUtils.getPortraitOptions();
	}
	
	public JiYuReplyItemList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public JiYuReplyItemList(Context context) {
		this(context, null);
	}
	
	private void init(Context context) {
		this.context = context;
		
		/******************本类******************/
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.color7));
		
		/******************顶部******************/
		topView = inflate(context, R.layout.item_jiyu_message, null);
		topView.setId(R.id.JiYun_Reply_TopView);
		LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A 5 dp top margin separates the header from whatever sits above this list.
		topParams.setMargins(0, AppUtils.dpTopx(context, 5), 0, 0);
		addView(topView, topParams);
		
		/******************中间******************/
		messageLayout = new LinearLayout(context);
		messageLayout.setOrientation(VERTICAL);
		LayoutParams msgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(messageLayout, msgParams);
		
		/******************底部******************/
		bottomView = inflate(context, R.layout.item_type_evaluate, null);
		bottomView.setId(R.id.JiYun_Reply_BottomView);
		LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The footer is inset 10 dp on both sides, unlike the full-width header and reply rows.
		int left = AppUtils.dpTopx(context, 10);
		bottomParams.setMargins(left, 0, left, 0);
		addView(bottomView, bottomParams);
	}
	
	/**
	 * 添加记忆回复，格式：回复的用户头像 + 回复信息 + 回复的语音
	 * @param jyjyBean 回复记忆的bean
	 * @param contentInfoId 当前记忆id
	 */
	public void addItem(final JYJYBean jyjyBean, final int contentInfoId) {
		String message = jyjyBean.getWord();
		final String avatarUrl = jyjyBean.getAuthor().getAvatar();
		final int userId = jyjyBean.getAuthor().getUserId();
		final String userName = jyjyBean.getAuthor().getNickName();
		
		// Each reply gets its own freshly inflated row, so its listeners and tags belong to that
		// row alone.
		View view = LayoutInflater.from(context).inflate(R.layout.item_type_message, null);
		JiYuItemView ItemReply_JiYuItemView = (JiYuItemView)view.findViewById(R.id.ItemReply_JiYuItemView);
		ExpressionTextView text = ItemReply_JiYuItemView.getJiYuMessageTextView();
		ImageView avatar = (ImageView)view.findViewById(R.id.ItemReply_Portrait_Image);
		
		// Tapping the portrait opens the reply author's home page with the author's id, nickname
		// and avatar captured above.
		avatar.setOnTouchListener(new TouchClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserHomeActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("mNickName", userName);
				intent.putExtra("userAvatar", avatarUrl);
				context.startActivity(intent);
			}
		});
		
		// onTextTouch reads this tag back with an Integer cast, so it must be set on every row's
		// text.
		text.setTag(R.id.Tag_Info_Id, contentInfoId);
		// Gives the text's movement method onTextTouch as its touch-click listener.
		text.setMovementMethod(CustomLinkMovementMethod.newInstance().setTextTouchClickListener(onTextTouch));
		
		ImageLoader.getInstance().displayImage(avatarUrl, avatar, optionPortrait);

		// A reply aimed at another user gets "@nickname " in front, e.g. nickname Ann and word hi
		// give "@Ann hi".
		if(jyjyBean.getReceiveUserId() > 0) {
			message = "@" + jyjyBean.getReceiveNickName() + " " + message;
		}
		SpannableString str = new SpannableString(message);
		// i marks the end of the mention. In "@Ann hi" the first space is at 4, so the spans cover
		// "@Ann". An empty nickname gives "@ hi" with i = 1, which fails the i > 1 test and gets
		// no spans. A nickname containing a space is cut at its first space.
		int i = message.indexOf(" ");
		if(message.startsWith("@") && i > 1) {
			str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color15)), 0, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Tapping the mention opens the receiver's home page; unlike the portrait tap, no
			// avatar is passed.
			str.setSpan(new ClickableSpan() {
				
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context, UserHomeActivity.class);
					intent.putExtra("userId", jyjyBean.getReceiveUserId());
					intent.putExtra("mNickName", jyjyBean.getReceiveNickName());
					context.startActivity(intent);
				}
			}, 0, i, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			str.setSpan(new NoUnderlineSpan(), 0, i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			// Without a mention, i is reset to 0, so inflateExpression gets 0 rather than the
			// position of the text's first space.
			i = 0;
		}
		
		text.setMaxDynamicExpressionCount(9);
		text.inflateExpression(str, i, ImageOptionUtils.EXPRESSION_WIDTH, 
				ImageOptionUtils.EXPRESSION_HEIGHT);
		text.setText(str);
		
		int duration;
		
		if(jyjyBean.getVoice() != null) {
			duration = jyjyBean.getVoice().getDuration();
			// Voice width comes in three steps: durations under 21 get the short width, 21 to 40
			// the wide one, and 41 or more the long one. For example, 30 falls into the wide step.
			if(duration < 21) {
				ItemReply_JiYuItemView.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_SHORT);
			} else if(duration < 41) {
				ItemReply_JiYuItemView.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_WIDE);
			} else {
				ItemReply_JiYuItemView.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_LONG);
			}
			// The same spanned text is handed over again, together with the clip's duration and
			// URL.
			ItemReply_JiYuItemView.setJiYu(str, duration, jyjyBean.getVoice().getUrl());
			
			// Same post id tag as on the text; onVoiceBgTouch reads it back.
			ItemReply_JiYuItemView.setTag(R.id.Tag_Info_Id, contentInfoId);
			ItemReply_JiYuItemView.setOnClickListener(onVoiceBgTouch);
		} else {
			// Replies without a voice clip hide the voice button and get no click listener.
			ItemReply_JiYuItemView.setJiYuVoiceGone();
		}
		
		messageLayout.addView(view);
	}
	
	/**
	 * One instance serves every row's text, because the post id comes from the view's tag rather
	 * than from a captured value. It opens the details screen with go_to_comment_list set to true.
	 */
	private TouchClickListener onTextTouch = new TouchClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, JiYuDetailsActivity.class);
			int infoId = (Integer)v.getTag(R.id.Tag_Info_Id);
			intent.putExtra("infoId", infoId);
			intent.putExtra("go_to_comment_list", true);
			context.startActivity(intent);
		}
	};
	
	/**
	 * Same target as onTextTouch, but as a plain click listener for the voice view.
	 */
	private OnClickListener onVoiceBgTouch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, JiYuDetailsActivity.class);
			int infoId = (Integer)v.getTag(R.id.Tag_Info_Id);
			intent.putExtra("infoId", infoId);
			intent.putExtra("go_to_comment_list", true);
			context.startActivity(intent);
		}
	};
	
	/**
	 * Removes reply rows only; the header and footer stay in place for the next addItem calls.
	 */
	public void clearItem() {
		messageLayout.removeAllViews();
	}
	
}
