/*
 * Renders a vertical list of review rows. Each row is inflated from a layout and appended to an
 * inner container created in init, so clearItem can empty the rows without removing that
 * container. For each ReviewBean, addReviewItem loads the avatar and prefixes a clickable
 * "@nickname" mention when the review targets another user. It then either sizes the voice button
 * by audio length or hides it. Avatar taps open the author's home page, and taps on the text or
 * voice area open HomeDetailsActivity using the info id tagged onto the tapped view.
 * setEventBusTag must be called before adding rows, because each row copies the tag when it is
 * built.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.ReviewBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.HomeDetailsActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.CustomLinkMovementMethod;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.NoUnderlineSpan;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.TouchClickListener;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;
import com.pelnotra.icodestar.zandouji.widget.JiYuItemView;
import com.pelnotra.icodestar.zandouji.widget.expressionTextView.ExpressionTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ReplyLinearLayout extends LinearLayout {
	private static final String TAG = "ReplyLinearLayout";
	/**
	 * Portrait display options, fetched in each constructor before init runs.
	 */
	private DisplayImageOptions optionPortrait = null;
	private Context mContext = null;
	/**
	 * Holds the review rows; addReviewItem appends children and clearItem removes them.
	 */
	private LinearLayout messageLayout = null;

	public ReplyLinearLayout(Context context) {
		super(context);
		optionPortrait = ImageOptionUtils.getPortraitOptions();
		init(context);
	}

	public ReplyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		optionPortrait = ImageOptionUtils.getPortraitOptions();
		init(context);
	}

	public ReplyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		optionPortrait = ImageOptionUtils.getPortraitOptions();
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(getResources().getColor(R.color.color7));

		messageLayout = new LinearLayout(context);
		messageLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams msgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(messageLayout, msgParams);
	}

	/**
	 * Handed to each JiYuItemView when it is inflated, so rows added before setEventBusTag keep
	 * the earlier value, which is null at first.
	 */
	private String tag;

	public void setEventBusTag(String t) {
		tag = t;
	}

	/**
	 * reviewInfoId is stored as a view tag and later sent as "infoId" to the details screen.
	 */
	public void addReviewItem(final ReviewBean bean, final int reviewInfoId) {

		String strAvatar = bean.getAvatar();
		String content = bean.getContent();
		final int userId = bean.getUserId();

		// Inflated with a null parent, so the XML root's layout attributes are dropped and addView
		// at the end gives the row the container's default params.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_style_item_review,
				null);
		JiYuItemView ItemReply_JiYuItemView = (JiYuItemView) view
				.findViewById(R.id.ItemReply_JiYuItemView);
		ExpressionTextView text = ItemReply_JiYuItemView
				.getJiYuMessageTextView();
		ImageView imgAvatar = (ImageView) view
				.findViewById(R.id.ItemReply_Portrait_Image);
		ItemReply_JiYuItemView.setEventBusTag(tag);
		imgAvatar.setOnTouchListener(new TouchClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						UserHomeActivity.class);
				intent.putExtra("userId", userId);
				mContext.startActivity(intent);

			}
		});

		// onTextTouch reads this tag and unboxes it to int, so it must be set before the text can
		// be tapped.
		text.setTag(R.id.Tag_Info_Id, reviewInfoId);
		text.setMovementMethod(CustomLinkMovementMethod.newInstance()
				.setTextTouchClickListener(onTextTouch));

		ImageLoader.getInstance().displayImage(strAvatar, imgAvatar,
				optionPortrait);

		// Example: receiver nickname "Ann" and content "hi" give "@Ann hi".
		if (bean.getReceiveUserId() > 0) {
			content = "@" + bean.getReceiveNickName() + " " + content;
		}
		SpannableString str = new SpannableString(content);
		int end = 0;
		// For "@Ann hi", len is 4, so the spans cover "@Ann" and end becomes 4; with no space len
		// is -1 and no span is applied.
		int len = content.indexOf(" ");
		// Highlight a leading "@nickname" and make it open the mentioned user's home page
		if (content.startsWith("@") && len > 1) {
			str.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.color15)), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(mContext,
							UserHomeActivity.class);
					intent.putExtra("userId", bean.getReceiveUserId());
					intent.putExtra("userAvatar", (String) null);
					intent.putExtra("mNickName", bean.getReceiveNickName());
					mContext.startActivity(intent);
				}

			}, 0, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			str.setSpan(new NoUnderlineSpan(), 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			end = len;
		}
		text.setMaxDynamicExpressionCount(9);
		// end marks where the mention stops and stays 0 when there is none.
		text.inflateExpression(str, end, ImageOptionUtils.EXPRESSION_WIDTH,
				ImageOptionUtils.EXPRESSION_HEIGHT);
		text.setText(str);

		int duration = bean.getAudioLength();
		ImageOptionUtils.initExpressionSize(mContext);
		// Zero hides the voice part. Any other value picks a width bucket: below 21 (negatives
		// included) is short, 21 to 40 is wide, and 41 or more is long; for example, 30 gives
		// wide.
		if (duration != 0) {

			if (duration < 21) {
				ItemReply_JiYuItemView
						.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_SHORT);
			} else if (duration < 41) {
				ItemReply_JiYuItemView
						.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_WIDE);
			} else {
				ItemReply_JiYuItemView
						.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_LONG);
			}

			ItemReply_JiYuItemView.setJiYu(str, duration, bean.getUrl());
			// onVoiceBgTouch unboxes this tag, so it must be set together with the listener.
			ItemReply_JiYuItemView.setTag(R.id.Tag_Info_Id, reviewInfoId);
			ItemReply_JiYuItemView.setOnClickListener(onVoiceBgTouch);
		} else {
			ItemReply_JiYuItemView.setJiYuVoiceGone();
		}
		messageLayout.addView(view);
		Log.i("addReviewItem: ", messageLayout.getChildCount() + "");
	}

	/**
	 * One instance is shared by every row's text; it takes the info id from the tapped view's tag
	 * rather than a captured variable, so each row opens its own entry.
	 */
	private TouchClickListener onTextTouch = new
		TouchClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						HomeDetailsActivity.class);
				int infoId = (Integer) v.getTag(R.id.Tag_Info_Id);
				intent.putExtra("infoId", infoId);
				intent.putExtra("go_to_comment_list", true);
				mContext.startActivity(intent);
			}
		};
		/**
		 * Same navigation as onTextTouch, attached only to rows that have audio.
		 */
		private OnClickListener onVoiceBgTouch = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						HomeDetailsActivity.class);
				int infoId = (Integer) v.getTag(R.id.Tag_Info_Id);
				intent.putExtra("infoId", infoId);
				intent.putExtra("go_to_comment_list", true);
				mContext.startActivity(intent);
			}
		};
		/**
		 * Removes rows only; messageLayout stays attached, so later addReviewItem calls still
		 * work.
		 */
		public void clearItem() {
			messageLayout.removeAllViews();
		}
}
