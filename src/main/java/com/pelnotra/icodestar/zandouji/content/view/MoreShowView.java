/*
 * A popup-style action panel for one content item, offering Weibo, WeChat and WeChat Moments
 * sharing plus delete and report actions, with colours taken from the app's theme map. The item
 * comes from the view's tag: each click reads it, either through loadContent, which rebuilds the
 * share fields, or through getData, which hands its id to a background task. DeleteTask and
 * ReportTask call CollectDao off the main thread and then show a toast and update the host screen.
 * Almost every path ends by sending the root view a synthetic ACTION_OUTSIDE touch at (-1,-1),
 * which a popup container treats as a tap outside itself. onFinishInflate must run before the
 * theme methods and clicks, because it injects the annotated views and records the top activity's
 * name.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.behavior.view.MyJYJYActivity;
import com.pelnotra.icodestar.zandouji.behavior.view.MyPsnPublishActivity;
import com.pelnotra.icodestar.zandouji.common.model.OperationResult;
import com.pelnotra.icodestar.zandouji.content.bean.AppBean;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.bean.JokeBean;
import com.pelnotra.icodestar.zandouji.content.bean.VideoBean;
import com.pelnotra.icodestar.zandouji.content.dao.CollectDao;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDaoManager;
import com.pelnotra.icodestar.zandouji.content.dao.VoiceService;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.miridor.libs.share.social.ShareListener;
import com.miridor.libs.share.social.ShareManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class MoreShowView extends LinearLayout {
	private static final String TAG = "MoreShowView";
	private com.miridor.libs.share.ShareHelper shareHelper;
	

	private String shareTitle;// 标题
	private String shareUrl;// 内容地址
	private String iconUrl;// 应用图标
	private String imageUrl;// 分享图片的地址
	private String shareText;// 给用户输入的默认值

	/**
	 * Last bean cast from the tag by loadContent; a null tag leaves the previous bean in place.
	 */
	private ContentBean content;

	/**
	 * Id and type of the item in content, copied by loadContent; type 0 is the reset value that no
	 * switch case handles.
	 */
	private int contentId;
	private int contentType;
	/**
	 * Simple class name of the top activity, taken once at inflation; it decides whether delete is
	 * shown and how DeleteTask updates the screen.
	 */
	private String runningActivity;

	/**
	 * Chosen on the main thread in the report click and read by ReportTask.doInBackground, so it
	 * has to be set before execute() is called.
	 */
	private CollectDao.ReportType reportType;
	@ViewInject(R.id.moreshow_Ll)
	private LinearLayout moreLayout;
	@ViewInject(R.id.textView13)
	private TextView labelView;
	@ViewInject(R.id.content_share_weibo_tv)
	private TextView weiboView;
	@ViewInject(R.id.content_share_weixin_tv)
	private TextView weixinView;
	@ViewInject(R.id.content_share_circlefriends_tv)
	private TextView circleView;
	@ViewInject(R.id.content_share_del)
	private TextView deleteView;
	@ViewInject(R.id.content_share_report)
	private TextView reportView;
	@ViewInject(R.id.content_share_cancel)
	private TextView cancelView;
	@ViewInject(R.id.moreshowView_line)
	TextView lineView;
	/**
	 * Bean being deleted, kept so DeleteTask.onPostExecute can remove that same object from the
	 * host list.
	 */
	ContentBean currentContent;

	/**
	 * Holds the root view as it is at inflation time and can deliver the outside touch through a
	 * message.
	 */
	private TouchHandler touchHandler;

	ThemeReceiver receiver;/* 夜间模式 */
	/**
	 * One listener shared by all three share targets, so every share ends with the same
	 * dismiss-and-toast handling.
	 */
	private ShareCallback shareListener = new ShareCallback();
	
	
	private Context context;

	public MoreShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MoreShowView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MoreShowView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Injection has to come first, since every colour call below dereferences an injected view.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ViewUtils.inject(MoreShowView.this, this);

		runningActivity = getRunningActivityName();

		// 视图背景颜色加载
		lineView.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color8")));
		moreLayout.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color9")));
		labelView.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		weiboView.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		weixinView.setTextColor(Color.parseColor(App.colorsMap
				.get("color3")));
		circleView.setTextColor(Color.parseColor(App.colorsMap
				.get("color3")));
		// At this point only the night skin swaps backgrounds; the day drawables come from the
		// layout until a later refresh sets them.
		if(App.skin==1){
			deleteView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg_night));
			reportView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg_night));
			cancelView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg_night));
			deleteView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			reportView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			cancelView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
		}
		// Delete is offered only on the two screens that list the user's own posts; any other
		// activity name hides it.
		if (runningActivity != null) {
			if (runningActivity.equals("MyPsnPublishActivity")
					|| runningActivity.equals("MyJYJYActivity")) {
				deleteView.setVisibility(View.VISIBLE);
			} else {
				deleteView.setVisibility(View.GONE);
			}
		}

		touchHandler = new TouchHandler(this.getRootView());
	}

	/**
	 * 实时刷新 视图颜色
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Runs each time the window becomes visible, so a theme change made while the panel was
		// hidden shows on the next appearance, and both skin branches set backgrounds explicitly.
		if (visibility == View.VISIBLE) {
			lineView.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color8")));
			moreLayout.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color9")));
			labelView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			weiboView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			weixinView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			circleView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			deleteView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			reportView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			cancelView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			if(App.skin==1){
				deleteView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg_night));
				reportView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg_night));
				cancelView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg_night));
			}else{
				deleteView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg));
				reportView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg));
				cancelView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg));
			}
		}
	};

	/**
	 * Clears the share fields so nothing from an earlier share leaks into the next one; the empty
	 * strings are what the isEmpty and length checks in loadContent and the click handler expect.
	 */
	public void resetShareFields() {

		shareTitle = "";
		shareText = "";
		iconUrl = "";
		imageUrl = "";
		shareUrl = "";
		contentType = 0;
	}

	/**
	 * One handler for all six buttons, bound by xUtils after injection and dispatched on the
	 * clicked view's id.
	 */
	@OnClick({ R.id.content_share_weibo_tv, R.id.content_share_weixin_tv,
			R.id.content_share_circlefriends_tv, R.id.content_share_cancel,
			R.id.content_share_del, R.id.content_share_report })
	public void onShareClick(View v) {

		switch (v.getId()) {

		case R.id.content_share_cancel:
			Log.i(TAG, "rootView = " + this.getRootView());


			// Arguments are downTime 10, eventTime 20, ACTION_OUTSIDE, x and y -1, metaState 0: a
			// fake touch outside the panel that closes it without sharing.
			this.getRootView().onTouchEvent(
					MotionEvent.obtain(10, 20, MotionEvent.ACTION_OUTSIDE, -1.0f,
							-1.0f, 0));

			break;

		case R.id.content_share_weibo_tv:
			// The toast appears even when the context is not an Activity and nothing gets shared.
			ToastUtils.getInstance().show(getContext(), null, "分享中...");
			if (context instanceof Activity) {
				System.out.println("-----------Activity");
				Activity context = (Activity) this.context;
				loadContent();
				// Rebuilt after loadContent from the tag's id, e.g. id 42 gives an address ending
				// in id=42; Weibo shares skip the default-image fallback, so imageUrl can stay
				// empty here.
				shareUrl = "http://share.example/index.php?m=Index&a=index&id="
						+ contentId;
				String weiboText = shareText + " @示例账号  ";

				ShareManager
						.getInstance(context)
						.share(context, SHARE_MEDIA.SINA, shareUrl, "微博分享",
								weiboText, imageUrl, shareListener);
			}

			this.getRootView().onTouchEvent(
					MotionEvent.obtain(10, 20, MotionEvent.ACTION_OUTSIDE, -1.0f,
							-1.0f, 0));
			break;

		case R.id.content_share_weixin_tv:

			if (context instanceof Activity) {
				System.out.println("-----------Activity");

				shareUrl = "http://share.example/index.php?m=Index&a=index&id="
						+ contentId;
				Activity context = (Activity) this.context;
				loadContent();
				// Videos never set imageUrl in loadContent, so they, and any item without
				// pictures, get the default image for their type.
				if (imageUrl.isEmpty())
					fillDefaultImage();

				// Type 5 sends an empty title with fixed text; other types keep the text from
				// loadContent under a fixed title.
				if (contentType == 5) {
					shareTitle = "";
					shareText = "这个好玩";
				} else
					shareTitle = "这个好玩";

				ShareManager
						.getInstance(context)
						.share(context, SHARE_MEDIA.WEIXIN, shareUrl, shareTitle,
								shareText, imageUrl, shareListener);
			}

			this.getRootView().onTouchEvent(
					MotionEvent.obtain(10, 20, MotionEvent.ACTION_OUTSIDE, -1.0f,
							-1.0f, 0));
			break;

		case R.id.content_share_circlefriends_tv:

			if (context instanceof Activity) {
				shareUrl = "http://share.example/index.php?m=Index&a=index&id="
						+ contentId;
				Activity context = (Activity) this.context;
				loadContent();
				if (imageUrl.isEmpty())
					fillDefaultImage();

				if (contentType == 5)
					shareText = "这个好玩 ";

				// Moments receives shareText as both title and body, so the type-5 override above
				// changes both.
				ShareManager
						.getInstance(context)
						.share(context, SHARE_MEDIA.WEIXIN_CIRCLE, shareUrl, shareText,
								shareText, imageUrl, shareListener);
			}

			this.getRootView().onTouchEvent(
					MotionEvent.obtain(10, 20, MotionEvent.ACTION_OUTSIDE, -1.0f,
							-1.0f, 0));
			break;

		case R.id.content_share_del:
			// With no network the toast is shown and the switch exits before any task starts or
			// the panel closes.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				ToastUtils
						.getInstance()
						.show(context, null,
								getResources().getString(R.string.network_no));
				break;
			}
			VoiceService vs = VoiceService.getInstance(this.getContext());
			// A running speech recognizer is stopped before the delete begins.
			if (vs.getRecognizer().isRunning()) {
				vs.getRecognizer().stop();
			}
			// Stored in the field rather than a local so the task's result handler can find the
			// same bean.
			currentContent = getData();
			if (null != currentContent)
				new DeleteTask().execute(currentContent.getId());
			break;

		case R.id.content_share_report:
			if (!NetworkUtils.isNetworkAvailable(context)) {
				ToastUtils
						.getInstance()
						.show(context, null,
								getResources().getString(R.string.network_no));
				break;
			}
			// This local shadows the field, so reporting never changes the bean that DeleteTask
			// uses.
			ContentBean currentContent = getData();
			if (null == currentContent)
				break;

			// Priority order: any item with a Jyjy part counts as JYJY, otherwise sort 1 means
			// EXCELLENT, and everything else is PUBLISH.
			reportType = CollectDao.ReportType.PUBLISH;
			if (currentContent.getJyjy() != null)
				reportType = CollectDao.ReportType.JYJY;
			else if (currentContent.getSort() == 1)
				reportType = CollectDao.ReportType.EXCELLENT;
			new ReportTask().execute(currentContent.getId());
			break;

		default:
			break;
		}
	}

	/**
	 * 依据分享内容对象, 添加默认分享图片
	 */
	private void fillDefaultImage() {
		switch (contentType) {
		case 1:
			imageUrl = "http://media.example/images/duan_1.jpg";
			break;

		case 2:
			imageUrl = "http://media.example/images/video_1.jpg";
			break;

		case 3:
			imageUrl = "http://media.example/images/app_1.jpg";
			break;

		case 4:
			imageUrl = "http://media.example/images/jijy.jpg";
			break;

		case 5:
			imageUrl = "http://media.example/images/jijy.jpg";
			break;
		// Types 4 and 5 share one image; type 0 and unknown types leave imageUrl as it was, which
		// is empty after a reset.
		default:
			break;
		}
	}

	/**
	 * 从tag中载入分享内容并设置分享
	 */
	private void loadContent() {

		// The reset runs first so a type that sets only shareText, such as 4 or 5, does not keep
		// the title or image of a previous item.
		resetShareFields();
		Object tag = getTag();
		if (null != tag) {
			content = (ContentBean) tag;
			Log.v(TAG, "--------Type:" + content.getType());
		}

		// Without a tag this reads the bean kept from an earlier call.
		contentType = content.getType();
		contentId = content.getId();
		shareUrl = "http://share.example/index.php?m=Index&a=index&id="
				+ contentId;
		switch (contentType) {
		case 1:/* 段子 */
			shareTitle = "这个好玩";

			JokeBean joke = content.getJoke();
			shareText = joke.getWord();

			// Only the first picture of a joke or app is shared; an empty list leaves imageUrl
			// empty for the default-image fallback.
			if (!joke.getImgs().isEmpty())
				imageUrl = joke.getImgs().get(0);
			break;

		case 2:/* 视频 */
			VideoBean video = content.getVideo();
			shareTitle = "视频分享";
			shareText = video.getWord();
			break;

		case 3:/* 应用 */
			AppBean app = content.getApp();
			shareTitle = app.getName();
			shareText = app.getWord();
			iconUrl = app.getIcon();
			if (!app.getImgs().isEmpty())
				imageUrl = app.getImgs().get(0);
			break;

		case 4:
			shareText = content.getJyjy().getWord();
			break;

		case 5:
			shareText = "这个好有趣";
			break;
		default:
			break;
		}
		// Text longer than 140 characters is cut to its first 100 plus "...", e.g. 150 characters
		// become 103; exactly 140 is left as is.
		if (shareText.length() > 140) {
			shareText = shareText.substring(0, 100) + "...";
		}
	}

	/**
	 * Returns the tag cast to ContentBean, or null when no tag is set; the delete and report
	 * clicks stop on null.
	 */
	private ContentBean getData() {

		Object tag = this.getTag();
		ContentBean content = null;
		if (tag == null) {
			content = null;
		} else {
			content = (ContentBean) tag;
		}
		return content;
	}

	/**
	 * Asks ActivityManager for one running task and strips the package from its top activity, e.g.
	 * "a.b.MyJYJYActivity" becomes "MyJYJYActivity", the form compared in onFinishInflate and
	 * DeleteTask.
	 */
	private String getRunningActivityName() {
		ActivityManager activityManager = (ActivityManager) getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity
				.getClassName();

		return runningActivity.substring(
				runningActivity.lastIndexOf(".") + 1,
				runningActivity.length());
	}

	@SuppressWarnings("unused")
	private class DeleteTask extends
			AsyncTask<Integer, Void, OperationResult> {

		@Override
		protected OperationResult doInBackground(Integer... params) {

			// Only the first argument is read; the click handler passes exactly one id.
			int contentId = params[0].intValue();
			CollectDao collectDao = new CollectDao(getContext());
			OperationResult b = collectDao.delete(contentId);
			return b;
		}

		@Override
		protected void onPostExecute(OperationResult result) {

			// A null result produces no toast, no dismiss and no list change.
			if (result != null) {
				if (result.getMessage() != null && result.getMessage().length() > 0) {
					ToastUtils.getInstance().show(context, null,
							new ErrorMessages().getMessage(result.getCode(), context));
					MoreShowView.this.getRootView().onTouchEvent(
							MotionEvent.obtain(10, 20,
									MotionEvent.ACTION_OUTSIDE, -1.0f, -1.0f,
									0));
				}
				// Code 0 means success; the panel is dismissed even if the message branch above
				// already dismissed it.
				if (result.getCode() == 0) {
					MoreShowView.this.getRootView().onTouchEvent(
							MotionEvent.obtain(10, 20,
									MotionEvent.ACTION_OUTSIDE, -1.0f, -1.0f,
									0));

					if (runningActivity != null) {
						if (runningActivity.equals("MyJYJYActivity")) {
							// These casts assume this view's context is the activity named in
							// runningActivity, i.e. the panel was inflated inside that screen.
							MyJYJYActivity myJYJYActivity = (MyJYJYActivity) context;
							JYJYContentListViewNew listview = (JYJYContentListViewNew) myJYJYActivity
									.findViewById(R.id.discovery_jyjy_lv);
							View emptyView = myJYJYActivity
									.findViewById(R.id.include_no_message);
							ContentDaoManager.getInstance(context);
							listview.getGoogleCardsAdapter().remove(currentContent);
							listview.setNoDataView(emptyView);
						} else if (runningActivity
								.equals("MyPsnPublishActivity")) {
							// The flag is set before the fragment refresh is asked to drop the
							// deleted bean.
							App.IS_DELOK = true;
							MyPsnPublishActivity activity = (MyPsnPublishActivity) context;
							activity.refreshCurrentFragment(currentContent);
						}
					}
				}
			}

			super.onPostExecute(result);
		}

	}

	@SuppressWarnings("unused")
	private class ReportTask extends
			AsyncTask<Integer, Void, OperationResult> {

		@Override
		protected OperationResult doInBackground(Integer... params) {

			int id = params[0].intValue();

			CollectDao collectDao = new CollectDao(getContext());
			// Runs against the reportType chosen on the click, not against a value passed to
			// execute.
			OperationResult result = collectDao.report(id, reportType);
			return result;
		}

		@Override
		protected void onPostExecute(OperationResult result) {

			// Success and a non-empty message can both toast for one result; the panel closes for
			// any non-null result.
			if (result != null) {
				if (result.getCode() == 0)
					ToastUtils.getInstance().show(MoreShowView.this.getContext(), null,
							"举报成功,我们会在第一时间处理,如发现违规内容将第一时间删除。\\(˙<>˙)/");
				if (result.getMessage() != null && result.getMessage().length() > 0)
					ToastUtils.getInstance().show(MoreShowView.this.getContext(), null,
							new ErrorMessages().getMessage(result.getCode(), context));

				MoreShowView.this.getRootView().onTouchEvent(
						MotionEvent.obtain(10, 20, MotionEvent.ACTION_OUTSIDE,
								-1.0f, -1.0f, 0));

			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Static, so it holds no hidden reference to the outer view, only the target captured at
	 * construction.
	 */
	static class TouchHandler extends Handler {

		/**
		 * Only this message code does anything; other codes fall through the switch.
		 */
		static final int MSG_TOUCH = 1000;

		private View targetView;

		TouchHandler(View targetView) {

			this.targetView = targetView;
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case MSG_TOUCH:
				// Sends the same fake outside touch as the click handlers, skipped when no target
				// was given.
				if (targetView != null)
					targetView.onTouchEvent(MotionEvent.obtain(10, 20,
							MotionEvent.ACTION_OUTSIDE, -1.0f, -1.0f, 0));
				break;

			}
		}
	}

	// 刷新主题
	@SuppressLint("NewApi")
	public void refreshTheme(){
		lineView.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color8")));
		moreLayout.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color9")));
		labelView.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		weiboView.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		weixinView.setTextColor(Color.parseColor(App.colorsMap
				.get("color3")));
		circleView.setTextColor(Color.parseColor(App.colorsMap
				.get("color3")));
		deleteView.setTextColor(Color.parseColor(App.colorsMap
				.get("color3")));
		reportView.setTextColor(Color.parseColor(App.colorsMap
				.get("color3")));
		cancelView.setTextColor(Color.parseColor(App.colorsMap
				.get("color3")));
		// Sets backgrounds for both skins, unlike onFinishInflate, so it can also switch from
		// night back to day.
		if(App.skin==1){
			deleteView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg_night));
			reportView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg_night));
			cancelView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg_night));
		}else{
			deleteView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg));
			reportView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg));
			cancelView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg));
		}
		
	}
	/* 主题接收 */
	class ThemeReceiver extends BroadcastReceiver {
		/**
		 * Repeats refreshTheme's colour and drawable updates for a theme broadcast, reading the
		 * current App.colorsMap and App.skin each time.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			lineView.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color8")));
			moreLayout.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color9")));
			labelView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			weiboView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			weixinView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			circleView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			deleteView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			reportView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			cancelView.setTextColor(Color.parseColor(App.colorsMap
					.get("color3")));
			
			if(App.skin==1){
				deleteView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg_night));
				reportView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg_night));
				cancelView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg_night));
			}else{
				deleteView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg));
				reportView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg));
				cancelView.setBackground(getResources().getDrawable(R.drawable.exit_text_bg));
			}

		}
	}
	
	/**
	 * Each result callback closes the panel first and then toasts; onStart and onResult do
	 * nothing.
	 */
	class ShareCallback implements ShareListener {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess() {
			MoreShowView.this.getRootView().onTouchEvent(
					MotionEvent.obtain(10, 20,
							MotionEvent.ACTION_OUTSIDE, -1.0f, -1.0f, 0));
			
			ToastUtils.getInstance().show(MoreShowView.this.getContext(), null, "分享成功");
		}

		@Override
		public void onFailure() {
			MoreShowView.this.getRootView().onTouchEvent(
					MotionEvent.obtain(10, 20,
							MotionEvent.ACTION_OUTSIDE, -1.0f, -1.0f, 0));
			
			ToastUtils.getInstance().show(MoreShowView.this.getContext(), null, "分享失败");
		}

		@Override
		public void onDismiss() {
			// A dismissed share dialog also closes the panel and shows a debug-style toast.
			MoreShowView.this.getRootView().onTouchEvent(
					MotionEvent.obtain(10, 20,
							MotionEvent.ACTION_OUTSIDE, -1.0f, -1.0f, 0));
			
			ToastUtils.getInstance().show(MoreShowView.this.getContext(), null,
					"onNotifyDismiss");
		}

		/**
		 * Result values from the share library are ignored.
		 */
		@Override
		public void onResult(HashMap<String, String> values) {
		}

	}
}
