/*
 * Binds one content entry (a ContentBean with its author and JYJY payload) to the views of a row
 * and reacts to taps on them. The constructor finds the row's views and registers this object as
 * their listener; setBean must then run before displayUI or any click, since both read the fields
 * it fills. Taps either open another activity with intent extras or start one of two
 * NetworkAsyncTask fields that post to ZanDouJiSDK, change the shared ContentBean when the server
 * answers OK, and refresh the adapter. isDetailView switches off the reply preview and the
 * navigation from the content area.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.bean.JYJYBean;
import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.JiYuDetailsActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.SocialShareActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;
import com.pelnotra.icodestar.zandouji.utils.DialogUtil;
import com.pelnotra.icodestar.zandouji.utils.ShareUtil;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.JiYuItemView;
import com.pelnotra.icodestar.zandouji.widget.JiYuReplyItemList;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiOperateAnimate;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.pelnotra.icodestar.zandouji.zdjsdk.asynctask.NetworkAsyncTask;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.DateUtils;
import com.lorvito.fanaolibs.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

/**
 * Fields filled by setBean are overwritten on every call, while lastAvatarUrl survives rebinding
 * so the avatar is only requested again when the URL changes.
 */
public class JiYuDataHolder implements View.OnClickListener, View.OnLongClickListener {

	private Context context;
	private BaseAdapter adapter;
	/**
	 * List index of the bound entry; forwarded as an intent extra and handed to both tasks.
	 */
	private int position;
	/**
	 * When true the reply list is never looked up, and displayUI and the content click handlers
	 * skip everything that depends on it.
	 */
	private boolean isDetailView;
	private UserBean userBean;
	private JYJYBean jyjyBean;
	private ContentBean contentBean;
	/**
	 * Copied from bean.getId() in setBean; sent as the info id in both server requests and put
	 * into intents as "infoId" or "info_id".
	 */
	private int infoId;
	/*
	 * UI 布局 声明
	 */
	ImageView JiYu_UserPortrait_Img, JiYu_HotTag_Image;
	TextView JiYu_UserName_Text, JiYu_Time_Text, JiyuContentItem_Message,
			ItemType_Share_But;
	Button JiYu_Collection_But, ItemType_Step_But, ItemType_Praise_But,
			ItemType_Discuss_But;
	JiYuReplyItemList JiYunReply_MessageLayout;
	JiYuItemView JiyuContentItem_Voice;

	private DisplayImageOptions optionPortrait = null;
	/**
	 * Avatar URL last handed to ImageLoader for this holder, compared in displayUI to avoid
	 * reloading the same image.
	 */
	private String lastAvatarUrl;
	private SharedPreferences sp;
	/**
	 * Read once in the constructor from preference key "is_share_model" (default true); gates the
	 * share step after a successful collect.
	 */
	private final boolean isShareModel;

	/**
	 * Listener registration is guarded by a null check on each view, but displayUI uses name,
	 * time, hot tag, step, praise, discuss, collect, voice and message views without checks, so
	 * the layout must contain them.
	 */
	public JiYuDataHolder(Context context, BaseAdapter adapter, View root,
			boolean isDetail) {
		this.context = context;
		this.adapter = adapter;
		this.isDetailView = isDetail;
		JiYu_UserPortrait_Img = (ImageView) root
				.findViewById(R.id.JiYu_UserPortrait_Img);
		if (JiYu_UserPortrait_Img != null) {
			JiYu_UserPortrait_Img.setOnClickListener(this);
		}

		JiYu_UserName_Text = (TextView) root
				.findViewById(R.id.JiYu_UserName_Text);
		if (JiYu_UserName_Text != null) {
			JiYu_UserName_Text.setOnClickListener(this);
		}
		JiYu_Time_Text = (TextView) root.findViewById(R.id.JiYu_Time_Text);
		JiYu_HotTag_Image = (ImageView) root
				.findViewById(R.id.JiYu_HotTag_Image);
		JiyuContentItem_Message = (TextView) root
				.findViewById(R.id.JiyuContentItem_Message);
		if (JiyuContentItem_Message != null) {
			JiyuContentItem_Message.setOnClickListener(this);
			JiyuContentItem_Message.setOnLongClickListener(this);
		}
		JiyuContentItem_Voice = (JiYuItemView) root
				.findViewById(R.id.JiyuContentItem_Voice);
		if (JiyuContentItem_Voice != null) {
			JiyuContentItem_Voice.setOnClickListener(this);
		}
		// In detail mode the reply list field stays null; displayUI only touches it when
		// isDetailView is false.
		if (!isDetail) {

			JiYunReply_MessageLayout = (JiYuReplyItemList) root
					.findViewById(R.id.JiYunReply_MessageLayout);
		}
		ItemType_Share_But = (TextView) root
				.findViewById(R.id.ItemType_Share_But);
		if (this.ItemType_Share_But != null) {
			ItemType_Share_But.setOnClickListener(this);
		}
		ItemType_Step_But = (Button) root.findViewById(R.id.ItemType_Step_But);
		if (this.ItemType_Step_But != null) {
			ItemType_Step_But.setOnClickListener(this);
		}
		ItemType_Praise_But = (Button) root
				.findViewById(R.id.ItemType_Praise_But);
		if (this.ItemType_Praise_But != null) {
			ItemType_Praise_But.setOnClickListener(this);
		}
		ItemType_Discuss_But = (Button) root
				.findViewById(R.id.ItemType_Discuss_But);
		if (this.ItemType_Discuss_But != null) {
			ItemType_Discuss_But.setOnClickListener(this);
		}
		JiYu_Collection_But = (Button) root
				.findViewById(R.id.JiYu_Collection_But);
		if (this.JiYu_Collection_But != null) {
			JiYu_Collection_But.setOnClickListener(this);
		}
		optionPortrait = ImageOptionUtils.getPortraitOptions();
		// Field initializers run before the constructor body, so both task objects already exist
		// here and receive the context before any execute call.
		itemTask.come(context);
		collectTask.come(context);
		sp = context.getSharedPreferences("sp_name", Context.MODE_PRIVATE);
		isShareModel = sp.getBoolean("is_share_model", true);
	}

	/**
	 * The bean must be non-null because getJyjy, getAuthor and getId are read at once; displayUI
	 * and onClick depend on these values.
	 */
	public void setBean(ContentBean bean, int position) {
		this.contentBean = bean;
		this.jyjyBean = bean.getJyjy();
		this.userBean = bean.getAuthor();
		this.position = position;
		this.infoId = bean.getId();
	}

	/**
	 * Fills every view from the fields set by setBean, so it must follow setBean each time the row
	 * is rebound.
	 */
	public void displayUI() {
		JiYu_UserName_Text.setText(userBean.getNickName());
		// The empty branch is deliberate: when the same non-empty URL was already loaded and the
		// image still has a drawable, nothing is requested; otherwise the image is loaded and the
		// URL remembered.
		if (!TextUtils.isEmpty(lastAvatarUrl)
				&& lastAvatarUrl.equals(userBean.getAvatar())
				&& JiYu_UserPortrait_Img.getDrawable() != null) {
		} else {
			ImageLoader.getInstance().displayImage(userBean.getAvatar(),
					JiYu_UserPortrait_Img, optionPortrait);
			lastAvatarUrl = userBean.getAvatar();
		}
		if (contentBean.getIsHot() > 0) {
			JiYu_HotTag_Image.setVisibility(View.VISIBLE);
		} else {
			JiYu_HotTag_Image.setVisibility(View.GONE);
		}
		// The bean's time is in seconds; the long literal makes the product long, e.g.
		// 1,500,000,000 seconds becomes 1,500,000,000,000 ms, far beyond the int range.
		Date dateTags = new Date(contentBean.getTime() * 1000l);
		int commentSize = contentBean.getComments();
		JiYu_Time_Text.setText(DateUtils.showTime(dateTags));
		ItemType_Step_But.setText(String.valueOf(contentBean.getTread()));
		ItemType_Praise_But.setText(String.valueOf(contentBean.getPraise()));
		ItemType_Discuss_But.setText(String.valueOf(commentSize));
		// Operate codes match the actType values itemTask stores: 1 highlights praise, 2
		// highlights tread; with USER_ID not above zero both buttons show their default drawables.
		if (BaseConstant.USER_ID > 0 && contentBean.getOperate() == 1) {
			ItemType_Step_But.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.but_step, 0, 0, 0);
			ItemType_Praise_But.setCompoundDrawablesWithIntrinsicBounds(
					R.mipmap.p_btn_good_sel, 0, 0, 0);

		} else if (BaseConstant.USER_ID > 0 && contentBean.getOperate() == 2) {
			ItemType_Step_But.setCompoundDrawablesWithIntrinsicBounds(
					R.mipmap.p_btn_bad_sel, 0, 0, 0);
			ItemType_Praise_But.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.but_praise, 0, 0, 0);
		} else {
			ItemType_Step_But.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.but_step, 0, 0, 0);
			ItemType_Praise_But.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.but_praise, 0, 0, 0);
		}
		// Collect state is only shown as active for a user id above zero; label and icon always
		// change together.
		if (BaseConstant.USER_ID > 0 && contentBean.getIsCollect() == 1) {
			JiYu_Collection_But.setCompoundDrawablesWithIntrinsicBounds(
					R.mipmap.card_btn_collect_press, 0, 0, 0);
			JiYu_Collection_But.setText("已收藏");
		} else {
			JiYu_Collection_But.setCompoundDrawablesWithIntrinsicBounds(
					R.mipmap.card_btn_collect_nor, 0, 0, 0);
			JiYu_Collection_But.setText("收藏");
		}
		if (!isDetailView) {
			// Items from a previous binding are cleared first so a rebound row never keeps the old
			// replies.
			JiYunReply_MessageLayout.clearItem();
			// Shows at most the smallest of 5, the comment count and the loaded list size: 12
			// comments with 3 loaded gives 3, 2 comments with 10 loaded gives 2. Null entries are
			// skipped but still use up a slot.
			if (commentSize > 0) {
				if (commentSize > 5) {
					commentSize = 5;
				}
				if (jyjyBean.getJyjy().size() < commentSize) {
					commentSize = jyjyBean.getJyjy().size();
				}
				for (int i = 0; i < commentSize; i++) {
					if (jyjyBean.getJyjy().get(i) != null) {
						JiYunReply_MessageLayout.addItem(
								jyjyBean.getJyjy().get(i), contentBean.getId());
					}
				}
			}
		}
		// Voice and text are exclusive: a voice entry hides the text view, otherwise the text view
		// shows the word.
		if (jyjyBean.getVoice() != null) {
			JiyuContentItem_Voice.setVisibility(View.VISIBLE);
			int duration = jyjyBean.getVoice().getDuration();
			// Duration picks the bubble width: below 21 short, 21 to 40 wide, 41 or more long; a
			// 30-second clip gets the wide width.
			if (duration < 21) {
				JiyuContentItem_Voice
						.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUITEM_VOICE_BG_WIDTH_SHORT);
			} else if (duration < 41) {
				JiyuContentItem_Voice
						.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUITEM_VOICE_BG_WIDTH_WIDE);
			} else {
				JiyuContentItem_Voice
						.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUITEM_VOICE_BG_WIDTH_LONG);
			}
			JiyuContentItem_Voice.setJiYu(null, duration, jyjyBean.getVoice()
					.getUrl());
			JiyuContentItem_Voice.getJiYuVoiceButton().setBackgroundResource(
					R.mipmap.card_bubble_yellow);
			JiyuContentItem_Message.setVisibility(View.GONE);
		} else {
			JiyuContentItem_Voice.setVisibility(View.GONE);
			JiyuContentItem_Message.setVisibility(View.VISIBLE);
			JiyuContentItem_Message.setText(jyjyBean.getWord());
		}
	}

	@Override
	public void onClick(View v) {
		// Only filled by the step and praise branches, where its corner is the start point of the
		// animation.
		Rect rect = new Rect();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.JiYu_UserPortrait_Img:
		case R.id.JiYu_UserName_Text:
			intent = new Intent(context, UserHomeActivity.class);
			intent.putExtra("userId", contentBean.getAuthor().getUserId());
			intent.putExtra("mNickName", contentBean.getAuthor().getNickName());
			intent.putExtra("userAvatar", contentBean.getAuthor().getAvatar());
			context.startActivity(intent);
			break;
		case R.id.JiYu_Collection_But:
			// Login requires both a user id other than zero and a non-empty session id; otherwise
			// a toast is shown and no request is sent.
			if (BaseConstant.USER_ID == 0
					|| StringUtils.isEmpty(BaseConstant.SESSION_ID)) {
				ZandoJiToast.shows(context, "请先登录喔~", Toast.LENGTH_LONG);
			} else {
				// The bound bean itself is passed, so the task's later setIsCollect changes the
				// object this row displays.
				collectTask.execute(infoId, position, contentBean);
			}
			break;
		case R.id.ItemType_Share_But:
			// The share button sends the entry's word, info id and position to SocialShareActivity
			// together with its ACTION_INFORM_AGAINST action.
			intent = new Intent(context, SocialShareActivity.class);
			intent.putExtra("share_jiyu", contentBean.getJyjy().getWord());
			intent.putExtra("action", SocialShareActivity.ACTION_INFORM_AGAINST);
			intent.putExtra("info_id", infoId);
			intent.putExtra("position", position);
			context.startActivity(intent);
			break;
		case R.id.ItemType_Step_But:
			if (BaseConstant.USER_ID == 0
					|| StringUtils.isEmpty(BaseConstant.SESSION_ID)) {
				ZandoJiToast.shows(context, "请先登录喔~", Toast.LENGTH_LONG);
			} else {
				// Screen coordinates of the tapped button become offsetX and offsetY for the
				// praise or tread animation.
				v.getGlobalVisibleRect(rect);
				// Argument order must match postInBackground: infoId, actType, position, x, y,
				// bean; here actType 2 means tread, and the praise branch below passes 1.
				itemTask.execute(infoId, 2, position, rect.left, rect.top, contentBean);
			}
			break;
		case R.id.ItemType_Praise_But:
			if (BaseConstant.USER_ID == 0
					|| StringUtils.isEmpty(BaseConstant.SESSION_ID)) {
				ZandoJiToast.shows(context, "请先登录喔~", Toast.LENGTH_LONG);
			} else {
				v.getGlobalVisibleRect(rect);
				itemTask.execute(infoId, 1, position, rect.left, rect.top, contentBean);
			}
			break;
		case R.id.ItemType_Discuss_But:
			intent = new Intent(context, JiYuDetailsActivity.class);
			intent.putExtra("infoId", infoId);
			intent.putExtra("position", position);
			// The extra asks the detail screen to open at the comment list, unlike the content
			// taps below.
			intent.putExtra("go_to_comment_list", true);
			context.startActivity(intent);

			break;
		case R.id.JiyuContentItem_Message:
			// In detail mode the text tap is ignored, since the user is already on that screen.
			if (!isDetailView) {
				intent = new Intent(context, JiYuDetailsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("infoId", infoId);
				context.startActivity(intent);
			}

			break;
		case R.id.JiyuContentItem_Voice:
			// Same rule as the text tap: only list rows navigate to details.
			if (!isDetailView) {
				intent = new Intent(context, JiYuDetailsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("infoId", infoId);
				context.startActivity(intent);
			}

			break;
		}
	}

	/**
	 * Fields carry the arguments of the latest execute from postInBackground to onSuccess, where
	 * bean, actType and the offsets are used.
	 */
	private NetworkAsyncTask<ResponseResultResponse> itemTask = new NetworkAsyncTask<ResponseResultResponse>() {
		private int position = 0;
		private int actType;
		private int offsetX = 0;
		private int offsetY = 0;
		private ContentBean bean;

		@Override
		public ResponseResultResponse postInBackground(Object... params) {
			ServerRequest request;
			ResponseResultResponse response = null;
			// The arguments must arrive as infoId, actType, position, x, y, bean. Any other count
			// sends nothing and returns null, which onSuccess reports as a failure.
			if (params.length == 6) {
				bean = (ContentBean) params[5];
				int infoId = (Integer) params[0];
				actType = (Integer) params[1];
				position = (Integer) params[2];
				offsetX = (Integer) params[3];
				offsetY = (Integer) params[4];
				request = new ServerRequest("setOperate");
				request.getDataRequest().getInfo().setInfoId(infoId);
				request.getDataRequest().getRequestParams().setActType(actType);
				request.getDataRequest().getRequestParams()
						.setImei(BaseConstant.IMEI);
				request.getDataRequest().getRequestParams()
						.setDeviceId(BaseConstant.DEVICE_ID);
				request.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
				request.getDataRequest().getUser()
						.setSessionId(BaseConstant.SESSION_ID);
				response = (ResponseResultResponse) ZanDouJiSDK.getInstance().post(request,
						ResponseResultResponse.class);
			}
			return response;
		}

		@Override
		public boolean onSuccess(ResponseResultResponse response) {
			// The return value means failure: a null response or a non-OK result code returns
			// true, only an OK result returns false.
			boolean isFail = true;
			if (response != null) {
				if (response.getResult().getResultCode() != ServerResponseState.OK) {
					String errMessage = HintUtil.hintLanguage(response
							.getResult().getResultCode(), context);

					ZandoJiToast.shows(context, errMessage, Toast.LENGTH_SHORT);
				} else {
					// Counts are raised locally by one instead of being fetched again, and the
					// stored operate code drives the highlighted drawable in displayUI.
					bean.setOperate(actType);
					if (actType == 1) {
						bean.setPraise(bean.getPraise() + 1);
						ZandoJiOperateAnimate.showPraise(context, offsetX,
								offsetY);
					} else if (actType == 2) {
						bean.setTread(bean.getTread() + 1);
						ZandoJiOperateAnimate.showStep(context, offsetX,
								offsetY);
					}
					// Redraws the rows from the changed bean; in list mode a JiYuAdapter also
					// receives sendDataNotify with the bean.
					adapter.notifyDataSetChanged();
					if (!isDetailView) {
						if (adapter instanceof JiYuAdapter) {
							((JiYuAdapter) adapter).sendDataNotify(bean);
						}
					}
					isFail = false;
				}
			}
			return isFail;
		}

		// Besides the parent's handling, a toast with the network_no string is shown.
		@Override
		public void onFailed(int errorCode) {
			super.onFailed(errorCode);
			ZandoJiToast.shows(context, context.getResources().getString(
					R.string.network_no), Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Only the message text is handled; returning true there consumes the long press, so the same
	 * touch does not also fire onClick, while every other view returns false.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean isDeal = false;
		switch (v.getId()) {
		case R.id.JiyuContentItem_Message:
			DialogUtil.copyDialog(context, jyjyBean.getWord(),
					JiyuContentItem_Message);
			isDeal = true;
			break;
		default:
			break;
		}
		return isDeal;
	}

	/**
	 * State from postInBackground is kept in fields for onSuccess, as in itemTask.
	 */
	private NetworkAsyncTask<ResponseResultResponse> collectTask = new NetworkAsyncTask<ResponseResultResponse>() {
		private int position;
		private int isCollect;
		private ContentBean bean;

		@Override
		public ResponseResultResponse postInBackground(Object... params) {
			ServerRequest request;
			ResponseResultResponse response = null;
			// Expects exactly infoId, position and bean; the bean's current isCollect is sent with
			// the request and remembered for the flip on success.
			if (params.length == 3) {
				int infoId = (Integer) params[0];
				position = (Integer) params[1];
				bean = (ContentBean) params[2];
				isCollect = bean.getIsCollect();
				request = new ServerRequest("setCollection");
				request.getDataRequest().getInfo().setInfoId(infoId);
				request.getDataRequest().getInfo().setIsCollect(isCollect);
				request.getDataRequest().getRequestParams()
						.setImei(BaseConstant.IMEI);
				request.getDataRequest().getRequestParams()
						.setDeviceId(BaseConstant.DEVICE_ID);
				request.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
				request.getDataRequest().getUser()
						.setSessionId(BaseConstant.SESSION_ID);
				response = (ResponseResultResponse) ZanDouJiSDK.getInstance().post(request,
						ResponseResultResponse.class);
			}
			return response;
		}

		@Override
		public boolean onSuccess(ResponseResultResponse response) {
			boolean isFail = true;
			if (response != null) {
				if (response.getResult().getResultCode() != ServerResponseState.OK) {
					String errMessage = HintUtil.hintLanguage(response
							.getResult().getResultCode(), context);
					ZandoJiToast.shows(context, errMessage, Toast.LENGTH_SHORT);
				} else {
					// Flips the state: 1 becomes 0, and any other value becomes 1.
					bean.setIsCollect(isCollect == 1 ? 0 : 1);
					ZandoJiToast.shows(context, bean.getIsCollect() == 1 ?"添加收藏": "取消收藏",
							Toast.LENGTH_SHORT);
					// Sharing happens only for a new collect while AC_TYPE is 2 and share mode is
					// on; the context is cast to Activity, so that path needs an Activity context.
					if (bean.getIsCollect() == 1
							&& BaseConstant.AC_TYPE == 2
							&& isShareModel) {
						ShareUtil share = new ShareUtil();
						share.collectInfo(bean, (Activity) context, null);
					}
					// The row refresh and adapter notification mirror itemTask so both screens see
					// the new collect state.
					adapter.notifyDataSetChanged();
					if (!isDetailView) {
						if (adapter instanceof JiYuAdapter) {
							((JiYuAdapter) adapter)
									.sendDataNotify(bean);
						}
					}
					isFail = false;
				}
			}
			return isFail;
		}

		@Override
		public void onFailed(int errorCode) {
			// Network failures get the same network_no toast as itemTask.
			super.onFailed(errorCode);
			ZandoJiToast.shows(context, context.getResources().getString(
					R.string.network_no), Toast.LENGTH_SHORT);
		}

	};

}
