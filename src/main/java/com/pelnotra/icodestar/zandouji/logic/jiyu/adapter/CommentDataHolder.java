/*
 * Binds one comment row of a list. The constructor looks up the row's views and attaches click
 * handlers, setBean stores the comment and its position, and displayUI draws the name, avatar,
 * time, praise count and text, with an optional "@replier" mention and a voice button when the
 * comment has audio. A tap on the avatar opens the commentator's home page, and a tap on the body
 * or text opens the reply board aimed at the commentator. The praise button posts a "setOperate"
 * request through the held NetworkAsyncTask; on success the bean is updated in place and the
 * owning adapter redraws, so displayUI runs again with the new count. setBean must be called
 * before displayUI or any click, since both read commentBean.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.CommentBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.CustomLinkMovementMethod;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.NoUnderlineSpan;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.TouchClickListener;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;
import com.pelnotra.icodestar.zandouji.utils.DialogUtil;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.JiYuItemView;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiOperateAnimate;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.ReplyBoardView;
import com.pelnotra.icodestar.zandouji.widget.expressionTextView.ExpressionTextView;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.pelnotra.icodestar.zandouji.zdjsdk.asynctask.NetworkAsyncTask;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ReviewRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

/**
 * Acts as its own click listener so one onClick can serve the avatar, the praise button and the
 * item view, switching on the view id.
 */
public class CommentDataHolder implements View.OnClickListener
{
	ImageView				JiYuDetails_UserPortrait_Img;
	TextView				JiYuDetails_UserName_Text;
	TextView				JiYuDetails_Time_Text;
	Button					JiYuDetails_Praise_Text;
	JiYuItemView			JiYuDetails_JiYuItemView;
	ImageView				JiYuDetails_Bottom_Line_Iv;
	private Context			context;
	private BaseAdapter		adapter;
	private ReplyBoardView	replyBoardView;
	private CommentBean		commentBean;
	private int				commentCount;
	private int				infoId;
	/**
	 * Holds the URL last handed to the image loader for this holder's avatar view, so a reused row
	 * showing the same user skips reloading.
	 */
	private String			lastAvatarUrl;
	/**
	 * Holds the row position in the adapter; it is tagged on the text view and passed to the
	 * praise request.
	 */
	private int				position;

	/**
	 * Forwarded to the item view only when the comment has a voice clip.
	 */
	private String			tag;
	private DisplayImageOptions optionPortrait = null;
	private ForegroundColorSpan foregroundColorSpan = null;
	private NoUnderlineSpan	noUnderlineSpan		= new NoUnderlineSpan();
	private ClickableSpan	clickableSpan		= new ClickableSpan()
												{
													@Override
													public void onClick(View widget)
													{
														if (commentBean == null)
														{
															return;
														}
														Intent intent = new Intent(context, UserHomeActivity.class);
														intent.putExtra("userId", commentBean.getReplier().getUserId());
														context.startActivity(intent);
													}
												};
	/**
	 * Given to the link movement method, so a tap on the text outside the mention opens the reply
	 * board for this comment's commentator.
	 */
	private TouchClickListener	onTextTouch	= new TouchClickListener()
											{
												@Override
												public void onClick(View v)
												{
													replyBoardView.showAt(commentBean.getCommentator().getNickName(),
															commentBean.getId());
												}
											};
	/**
	 * Each holder has one task object. Its fields keep the arguments of the latest execute so
	 * onSuccess can read them after the request returns, and its position field hides the holder's
	 * field of the same name inside this block.
	 */
	private NetworkAsyncTask<ResponseResultResponse>	itemTask	= new NetworkAsyncTask<ResponseResultResponse>()
																	{
																		private int	actType;
																		private int	position	= 0;
																		private int	offsetX		= 0;
																		private int	offsetY		= 0;

																		@Override
																		public ResponseResultResponse postInBackground(Object... objParams)
																		{
																			ResponseResultResponse resultResponse = null;
																			// Expects the arguments in the order onClick sends
																			// them: info id, review id, act type, position, then
																			// the button's screen x and y. Any other count sends
																			// nothing and returns null.
																			if (objParams.length == 6)
																			{
																				int infoId = (Integer) objParams[0];
																				int reviewId = (Integer) objParams[1];
																				actType = (Integer) objParams[2];
																				position = (Integer) objParams[3];
																				offsetX = (Integer) objParams[4];
																				offsetY = (Integer) objParams[5];
																				// Builds the request from the logged-in user's id
																				// and session, the device identifiers, the act type,
																				// the info id and the id of the comment being acted
																				// on.
																				ServerRequest serverRequest = new ServerRequest(
																						"setOperate");
																				serverRequest.getDataRequest()
																						.getUser()
																						.setUserId(BaseConstant.USER_ID);
																				serverRequest.getDataRequest()
																						.getUser()
																						.setSessionId(
																								BaseConstant.SESSION_ID);
																				serverRequest.getDataRequest()
																						.getRequestParams()
																						.setImei(BaseConstant.IMEI);
																				serverRequest.getDataRequest()
																						.getRequestParams()
																						.setDeviceId(
																								BaseConstant.DEVICE_ID);
																				serverRequest.getDataRequest()
																						.getRequestParams()
																						.setActType(actType);
																				serverRequest.getDataRequest()
																						.getInfo()
																						.setInfoId(infoId);
																				ReviewRequest reviewRequest = new ReviewRequest(
																						reviewId);
																				serverRequest.getDataRequest()
																						.setReview(reviewRequest);
																				resultResponse = (ResponseResultResponse) ZanDouJiSDK
																						.getInstance()
																						.post(serverRequest,
																								ResponseResultResponse.class);
																			}
																			return resultResponse;
																		}

																		@Override
																		public boolean onSuccess(
																				ResponseResultResponse result)
																		{
																			// A null result skips all handling and returns true.
																			if (result != null)
																			{
																				// A non-OK result code becomes a localized message
																				// shown as a toast, and the bean is left unchanged.
																				if (result.getResult().getResultCode() != ServerResponseState.OK)
																				{
																					String errMessage = HintUtil
																							.hintLanguage(
																									result.getResult()
																											.getResultCode(),
																									context);
																					ZandoJiToast.shows(context,
																							errMessage, Toast.LENGTH_SHORT);
																				} else
																				{
																					// The praise is applied locally only for a position
																					// above 0. Operate is set to 1, which displayUI
																					// reads as "praised", the count goes up by one, and
																					// the animation starts at the button's recorded
																					// screen corner.
																					if (position > 0)
																					{
																						commentBean.setOperate(1);
																						commentBean.setPraise(commentBean.getPraise() + 1);
																						ZandoJiOperateAnimate
																								.showPraise(context,
																										offsetX, offsetY);
																					}
																					// Redrawing the adapter makes displayUI show the new
																					// count and the selected icon.
																					adapter.notifyDataSetChanged();
																					return false;
																				}
																			}
																			return true;
																		}
																	};

	public CommentDataHolder(final Context _context, BaseAdapter _adapter, ReplyBoardView _replyBoardView, View _view)
	{
		context = _context;
		adapter = _adapter;
		replyBoardView = _replyBoardView;

		JiYuDetails_UserPortrait_Img = (ImageView) _view.findViewById(R.id.JiYuDetails_UserPortrait_Img);
		// A view missing from the layout gets no listener, so the holder can serve layouts that
		// omit it.
		if (JiYuDetails_UserPortrait_Img != null)
		{
			JiYuDetails_UserPortrait_Img.setOnClickListener(this);
		}
		JiYuDetails_UserName_Text = (TextView) _view.findViewById(R.id.JiYuDetails_UserName_Text);
		JiYuDetails_Time_Text = (TextView) _view.findViewById(R.id.JiYuDetails_Time_Text);
		JiYuDetails_Praise_Text = (Button) _view.findViewById(R.id.JiYuDetails_Praise_Text);
		if (JiYuDetails_Praise_Text != null)
		{
			JiYuDetails_Praise_Text.setOnClickListener(this);
		}
		JiYuDetails_JiYuItemView = (JiYuItemView) _view.findViewById(R.id.JiYuDetails_JiYuItemView);
		if (JiYuDetails_JiYuItemView != null)
		{
			JiYuDetails_JiYuItemView.setOnClickListener(this);
		}
		JiYuDetails_Bottom_Line_Iv = (ImageView)_view.findViewById(R.id.JiYuDetails_Bottom_Line_Iv);
		optionPortrait = ImageOptionUtils.getPortraitOptions();
		// Each span object is made once per holder and reattached to every new SpannableString in
		// displayUI.
		foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color15));
		// The task receives the context here, before any execute call from onClick.
		itemTask.come(_context);
	}

	public void setBean(CommentBean _bean, int _infoId, int _commentCount, int _position)
	{
		commentBean = _bean;
		infoId = _infoId;
		commentCount = _commentCount;
		position = _position;
	}

	/**
	 * Leaves infoId as set by an earlier call, or at 0 if the four-argument form was never used.
	 */
	public void setBean(CommentBean _bean, int _commentCount, int _position)
	{
		commentBean = _bean;
		commentCount = _commentCount;
		position = _position;
	}

	public void setEventBusTag(String _tag)
	{
		tag = _tag;
	}

	public void displayUI()
	{
		String str = commentBean.getWord();
		String avatarUrl = commentBean.getCommentator().getAvatar();

		JiYuDetails_UserName_Text.setText(commentBean.getCommentator().getNickName());
		// Reloads the avatar when no URL was loaded yet, the URL changed, or the view has no
		// image. Otherwise the image already shown is kept.
		if (TextUtils.isEmpty(lastAvatarUrl) || !lastAvatarUrl.equals(avatarUrl)
				|| JiYuDetails_UserPortrait_Img.getDrawable() == null)
		{
			ImageLoader.getInstance().displayImage(avatarUrl, JiYuDetails_UserPortrait_Img, optionPortrait);
			lastAvatarUrl = avatarUrl;
		}

		Date date = new Date(commentBean.getTime());
		Log.i("CommentDataHolder", "##### displayUI: " + commentBean.getReplier().getUserId());
		// A replier id above 0 marks a reply, and the replier's nickname is put in front as "@name
		// ". Example: the word "hi" in reply to "Ann" becomes "@Ann hi".
		if (commentBean.getReplier().getUserId() > 0)
		{
			str = "@" + commentBean.getReplier().getNickName() + " " + str;
		}

		SpannableString spanString = new SpannableString(str);

		int index = 0;
		// The mention ends at the first space. For "@Ann hi", indexOf gives 4, so the spans cover
		// "@Ann" (offsets 0 to 4). The length > 1 check needs at least one character after "@".
		int length = str.indexOf(" ");
		if (str.startsWith("@") && length > 1)
		{
			index = length;

			spanString.setSpan(foregroundColorSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The clickable span opens the replier's page. The other two spans give the mention
			// its colour and remove the underline.
			spanString.setSpan(clickableSpan, 0, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spanString.setSpan(noUnderlineSpan, 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		ExpressionTextView expressionTextView = JiYuDetails_JiYuItemView.getJiYuMessageTextView();
		expressionTextView.setMaxDynamicExpressionCount(9);
		// Passes index, which is the mention's end or 0 when there is none, together with the
		// expression size; the line above caps dynamic expressions at 9.
		expressionTextView.inflateExpression(spanString, index, ImageOptionUtils.EXPRESSION_WIDTH, ImageOptionUtils.EXPRESSION_HEIGHT);
		expressionTextView.setText(spanString);
		expressionTextView.setTag(R.id.Tag_Position, position);
		// A new movement method is set on each bind so the touch listener is attached. The text
		// view then handles both the mention click and the plain-text tap.
		expressionTextView.setMovementMethod(CustomLinkMovementMethod.newInstance().setTextTouchClickListener(onTextTouch));
		expressionTextView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Copies the raw word, without the "@name " prefix added above.
				DialogUtil.copyDialog(context, commentBean.getWord(), expressionTextView); 
				
				return true;
			}
		});

		str = String.valueOf(commentBean.getPraise());
		JiYuDetails_Praise_Text.setText(str);

		str = DateUtils.showTime(date);
		JiYuDetails_Time_Text.setText(str);

		// An operate value of 1 selects the highlighted praise icon; any other value shows the
		// normal one.
		if (commentBean.getOperate() == 1)
		{
			JiYuDetails_Praise_Text.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.p_btn_good_sel, 0, 0, 0);
		} else
		{
			JiYuDetails_Praise_Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.but_praise, 0, 0, 0);
		}

		if (commentBean.getVoice() != null)
		{
			JiYuDetails_JiYuItemView.setEventBusTag(tag);
			int duration = commentBean.getVoice().getDuration();
			// Duration picks one of three button widths: below 21 gives short, 21 to 40 gives
			// wide, and 41 or more gives long. For example, 30 gives the wide width.
			if (duration < 21)
			{
				JiYuDetails_JiYuItemView.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_SHORT);
			} else if (duration < 41)
			{
				JiYuDetails_JiYuItemView.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_WIDE);
			} else
			{
				JiYuDetails_JiYuItemView.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_LONG);
			}
			JiYuDetails_JiYuItemView.setJiYu(spanString, duration, commentBean.getVoice().getUrl());
		} else
		{
			JiYuDetails_JiYuItemView.setJiYuVoiceGone();
		}
		// Made visible on every bind because rows are reused. For a row that should hide the line,
		// hideBottomLine must be called after displayUI.
		JiYuDetails_Bottom_Line_Iv.setVisibility(View.VISIBLE);
	}
	
	public void hideBottomLine() {
		JiYuDetails_Bottom_Line_Iv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.JiYuDetails_UserPortrait_Img:
			{
				Intent intent = new Intent(context, UserHomeActivity.class);
				// Passes the commentator's id, avatar and nickname to the home page.
				intent.putExtra("userId", commentBean.getCommentator().getUserId());
				intent.putExtra("userAvatar", commentBean.getCommentator().getAvatar());
				intent.putExtra("mNickName", commentBean.getCommentator().getNickName());
				context.startActivity(intent);
			}
				break;
			case R.id.JiYuDetails_Praise_Text:
			{
				// Without a connection, only a toast appears and no request is sent.
				if (!NetworkUtils.isConnectInternet(context))
				{
					ZandoJiToast.shows(context, context.getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
					return;
				}
				Rect rect = new Rect();
				// The button's on-screen rectangle supplies the start point of the praise
				// animation shown in onSuccess.
				v.getGlobalVisibleRect(rect);
				// Sends act type 1; onSuccess treats any OK result as a praise.
				itemTask.execute(infoId, commentBean.getId(), 1, position, rect.left,
						rect.top);

			}
				break;
			case R.id.JiYuDetails_JiYuItemView:
				// Does the same reply action as a tap on the text.
				replyBoardView.showAt(commentBean.getCommentator().getNickName(), commentBean.getId());
				break;
		}
	}

}
