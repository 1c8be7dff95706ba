/*
 * Shows the comment list for one content item and lets a logged-in user post a text or voice
 * comment on it. Loading runs through LoadCommentsTask, whose DAO call hands its results to a
 * callback; CommentHandler then appends them to comments, rebuilds commentViews and calls
 * showListView. Sending runs from click through SendCommentTask, whose handleResult clears the
 * list and reloads it from the start on success. The needBroadcast flag links the two paths: a
 * successful send sets it, and the next non-empty showListView broadcasts the new count and
 * comment views once before clearing it.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.common.response.ResponseResult;
import com.pelnotra.icodestar.zandouji.content.bean.ArrayCommentBean;
import com.pelnotra.icodestar.zandouji.content.bean.CommentBean;
import com.pelnotra.icodestar.zandouji.content.bean.VoiceBean;
import com.pelnotra.icodestar.zandouji.content.dao.CommentDao;
import com.pelnotra.icodestar.zandouji.user.bean.UserBean;
import com.pelnotra.icodestar.zandouji.utils.ClickThrottle;
import com.pelnotra.icodestar.zandouji.utils.CommentInputFilter;
import com.pelnotra.icodestar.zandouji.utils.DateUtils;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.FileUploader;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.pelnotra.icodestar.zandouji.view.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.markmao.pulltorefresh.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentActivity extends BaseActivity {
	@ViewInject(R.id.notice_edit)
	EditText noticeEdit;// 评论内容编辑框
	@ViewInject(R.id.comment_listView)
	XListView commentListView;
	@ViewInject(R.id.notice_voice_rl)
	private RelativeLayout voiceRelativeLayout;
	@ViewInject(R.id.commentVideoView)
	private RelativeLayout commentVideoLayout;
	@ViewInject(R.id.notice_voice_img)
	private ImageView voiceImage;
	@ViewInject(R.id.notice_line2)
	private TextView noticeLine;
	private static final String TAG = "CommentActivity";
	/**
	 * Read from the launching intent and passed to commentInputView.setStyle.
	 */
	private int style;
	/**
	 * Together with voiceDuration, copied into the VoiceBean that SendCommentTask posts while
	 * voice mode is selected.
	 */
	String voiceUrl;
	int voiceDuration;
	/**
	 * Local recording path uploaded by sendVoice2; set back to null after a voice comment is
	 * posted successfully.
	 */
	String voicePath;

	/**
	 * Trimmed edit text captured in click; SendCommentTask reads it on its worker thread, so it
	 * must be set before the task starts.
	 */
	private String inputText;
	private String processedText;
	/**
	 * When non-null, every occurrence of this string is removed from the text before it is sent.
	 */
	private String filterText;

	boolean showListView = true;

	@ViewInject(R.id.iv_title_back)
	private ImageView backButton;
	@ViewInject(R.id.tv_line)
	private TextView titleLine;
	@ViewInject(R.id.tv_title_name)
	private TextView titleText;
	@ViewInject(R.id.comment_no_network)
	private View noNetworkView;
	@ViewInject(R.id.comment_ll)
	private LinearLayout commentLayout;
	@ViewInject(R.id.include_no_message)
	private View noMessageView;
	@ViewInject(R.id.tv_blank_page)
	private TextView blankPageText;
	@ViewInject(R.id.comment_Ll)
	private LinearLayout commentContainer;
	@ViewInject(R.id.rl_bottom)
	private LinearLayout bottomLayout;
	@ViewInject(R.id.page_no_network_img)
	private ImageView noNetworkImage;
	@ViewInject(R.id.iv_blank_page)
	private ImageView blankPageImage;

	/**
	 * Accumulates loaded CommentBean items across pages; its size is the count broadcast, and it
	 * is cleared before each reload after a successful send.
	 */
	public ArrayList<CommentBean> comments = new ArrayList<CommentBean>();
	/**
	 * Rebuilt by CommentHandler from the latest loaded batch and broadcast as a Serializable
	 * extra.
	 */
	public ArrayList<ArrayCommentBean> commentViews = new ArrayList<ArrayCommentBean>();

	/**
	 * Passed with every addComment call and reset to 0 after a successful send.
	 */
	int lastReviewId = 0;
	/**
	 * Set when a load task starts its work and cleared when CommentHandler receives the loaded
	 * data.
	 */
	boolean loading = false;
	int unusedIndex;
	boolean initialized;
	private int unusedCount;
	@ViewInject(R.id.actionbar_title_text)
	private TextView actionbarTitle;
	@ViewInject(R.id.titleBar)
	private RelativeLayout titleBar;

	@ViewInject(R.id.comment_LinearLayout)
	private LinearLayout commentLinearLayout;
	@ViewInject(R.id.notice_sendButton)
	ImageButton sendButton;
	@ViewInject(R.id.notice_voiceButton)
	private ImageButton voiceButton;
	@ViewInject(R.id.comment_input_view)
	CommentInputView commentInputView;
	@ViewInject(R.id.vocPlayAV)
	private VoicePlayAnimView voicePlayView;

	@ViewInject(R.id.notice_head)
	View headView;
	@ViewInject(R.id.pop_comment_text)
	TextView popCommentText;
	@ViewInject(R.id.pop_comment_img)
	ImageView popCommentImage;
	private VoiceCommentView voiceCommentView;

	Context context;
	int infoId;
	/**
	 * Set only after a successful send, so the count and content broadcasts fire once, on the
	 * first non-empty list shown after the reload.
	 */
	private boolean needBroadcast = false;

	LoadingDialog loadingDialog = null;

	Handler activityHandler = new ActivityHandler(this);
	Handler messageHandler = new ActivityMessageHandler(this);
	CommentHandler commentHandler = new CommentHandler(this);

	BaseAdapter adapter = new CommentListAdapter(this);

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		ViewUtils.inject(this);

		// Skin value 1 swaps in night-mode drawables; the colours below come from App.colorsMap
		// for every skin.
		if (App.skin == 1) {
			backButton.setImageDrawable(getResources().getDrawable(
					R.drawable.nav_btn_back_nor_night));
			noNetworkImage.setBackground(getResources().getDrawable(
					R.drawable.prompt_bg_data_night));
			blankPageImage.setBackground(getResources().getDrawable(
					R.drawable.prompt_bg_1_night));
		}
		// Each key read here must map to a string Color.parseColor accepts, or onCreate throws.
		noNetworkView.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color9")));
		titleBar.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color1")));
		titleLine.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color2")));
		commentListView.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color7")));
		commentContainer.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color9")));
		bottomLayout.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color7")));
		noticeEdit
				.setFilters(new InputFilter[] { new CommentInputFilter() });

		// Only bottom loading is enabled: pull-to-refresh is off and the footer loads
		// automatically; CommentScrollListener may turn loading off later when all rows fit.
		commentListView.setPullRefreshEnable(false);
		commentListView.setAutoLoadEnable(true);
		commentListView.setPullLoadEnable(true);
		initialized = true;
		needBroadcast = false;
		commentListView.setOnScrollListener(new CommentScrollListener());

		backButton.setOnClickListener(new BackClickListener3(this));
		titleText.setText("评论");

		// Network state is checked only here at creation; nothing in this class switches these two
		// views again.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			noNetworkView.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
		} else {
			noNetworkView.setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);
		}

		voiceCommentView = (VoiceCommentView) findViewById(R.id.vcView);
		voiceCommentView.setCallback(new VoiceCallback(this));

		// The launching intent must carry extras; infoId and style fall back to 0 when their keys
		// are absent.
		Bundle extras = getIntent().getExtras();
		infoId = extras.getInt("infoId");
		style = extras.getInt("style");
		commentInputView.setStyle(style);
		context = CommentActivity.this;

		// Starts the first load with lastId 0, the same value used for the reload after a
		// successful send.
		new LoadCommentsTask().execute(infoId, 0);

		commentListView.setOnTouchListener(new CommentTouchListener(this));

		// Voice mode is checked once, so the text watcher is attached only if the voice button is
		// unselected when the screen opens.
		if (!voiceButton.isSelected()) {
			noticeEdit.addTextChangedListener(new CommentTextWatcher(this));
		}

		noticeEdit.setOnClickListener(new EditClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (voicePlayView != null) {
			voicePlayView.unregisterReceiver2();
		}
	}

	/**
	 * 发送语音评论
	 */
	private void sendVoice2() {
		Log.v(TAG, "# sendVoice() #");
		UserBean userBean = new UserBean();
		userBean.setId(App.USER_ID);// 设置会员ID
		userBean.setSessionId(App.SESSION_ID);// 设置会员session
		Log.i(TAG, "App.USER_ID = " + App.USER_ID);
		// The upload is asynchronous and VoiceUploadCallback receives its outcome; without a
		// recorded voicePath only a toast is shown.
		FileUploader fileUploader = new FileUploader(this);
		if (voicePath != null) {
			fileUploader.uploadVoice(userBean, voicePath, new VoiceUploadCallback(this));
		} else {
			ToastUtils.getInstance().show(context, null,
					getResources().getString(R.string.publish_no_voice));
		}
	}

	/**
	 * 添加事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.notice_sendButton, R.id.vocPlayAV,
			R.id.actionbar_back_iv })
	public void click(View view) {
		// Handles the send button, the voice animation view and the action-bar back button, all
		// bound through the xUtils OnClick annotation.
		switch (view.getId()) {
		case R.id.vocPlayAV:
			Log.v(TAG, "# voicePlayAnimView.setOnClickListener() #");
			voicePlayView.playCurrent();
			break;
		case R.id.actionbar_back_iv:
			finish();
			break;

		case R.id.notice_sendButton:// 发送按钮
			Log.v(TAG, "发送按钮");
			// Checks run in order: network first, then ClickThrottle.isFastClick(2000), so a tap
			// it reports as too quick does nothing at all.
			if (!NetworkUtils.isNetworkAvailable(getBaseContext())) { // 判断是否联网
				ToastUtils.getInstance().show(this, null,
						getResources().getString(R.string.network_no));
				break;
			}

			if (ClickThrottle.isFastClick(2000)) {
				break;
			}

			// The voice button's selected state chooses the mode; SendCommentTask reads the same
			// state again on its worker thread.
			if (voiceButton.isSelected()) {
				Log.i(TAG, "语音评论");
				if (App.isLogined()) {
					sendVoice2();
				} else {
					ToastUtils.getInstance().show(context, null,
							getResources().getString(R.string.login_first));
					break;
				}
			} else {
				Log.v(TAG, "文字评论");

				inputText = noticeEdit.getText().toString().trim();
				// Empty raw text is ignored silently, while whitespace-only text such as "  "
				// passes this check, trims to empty and gets the no-data toast below.
				if (noticeEdit.getText().toString().isEmpty()) {
					break;
				}
				if (inputText.isEmpty()) {
					ToastUtils.getInstance().show(context, null,
							getResources().getString(R.string.comment_no_data));
					break;
				}

				Log.i(TAG, "editText = " + inputText);
				// String.replace removes every occurrence: with filterText "ab", "abcab" becomes
				// "c"; if nothing is left, the send is dropped and the button deselected.
				if (filterText != null) {
					processedText = inputText.replace(filterText, "");
				} else {
					processedText = inputText;
				}
				Log.i(TAG, "newstr1 = " + processedText);
				if (processedText.isEmpty()) {
					sendButton.setSelected(false);
					break;
				} else {
					if (App.isLogined()) {
						Log.i(TAG, "newstr2 = " + processedText);
						if (processedText.length() > 0) {
							// Dismissed in handleResult on both outcomes; touches outside it
							// cannot cancel it while the request runs.
							loadingDialog = new LoadingDialog(context,
									R.style.mdialog);
							loadingDialog.setCanceledOnTouchOutside(false);
							loadingDialog.show();
							new SendCommentTask().execute();
						} else {
							sendButton.setSelected(false);
							break;
						}

					} else {
						ToastUtils.getInstance().show(context, null,
								getResources().getString(R.string.login_first));
					}
				}
			}
			break;
		}
	}

	private void releaseResources() {

	}

	class SendCommentTask extends AsyncTask<Integer, Integer, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(Integer... params) {
			return sendComment(params);
		}

		@Override
		protected void onPostExecute(ResponseResult result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stays disabled until handleResult re-enables it, so a second send cannot start while
			// one is in flight.
			sendButton.setClickable(false);
		}

		/**
		 * Runs on the worker thread: builds the session user and a CommentBean holding either the
		 * voice URL and duration or the filtered text, then posts it through CommentDao.addComment
		 * with infoId and lastReviewId.
		 */
		protected ResponseResult sendComment(Integer... params) {
			Log.i(TAG, "#doInBackground");

			// 设置用户登录信息
			UserBean userBean = new UserBean();
			userBean.setId(App.USER_ID);// 设置会员ID
			userBean.setSessionId(App.SESSION_ID);// 设置会员session

			// 评论的dao类
			CommentDao commentDao = new CommentDao(getBaseContext());

			ResponseResult result;
			CommentBean commentBean = new CommentBean();
			if (voiceButton.isSelected()) {
				VoiceBean voiceBean = new VoiceBean();
				voiceBean.setUrl(voiceUrl);
				voiceBean.setDuration(voiceDuration);
				commentBean.setVoice(voiceBean);

				result = commentDao.addComment(infoId, lastReviewId, userBean, commentBean);
				Log.i(TAG, "result1 = " + result);
			} else {
				// Uses inputText captured in click rather than the edit box, so typing after the
				// tap does not change what is sent.
				if (filterText != null) {
					processedText = inputText.replace(filterText, "");
					commentBean.setWord(processedText);
				} else {
					commentBean.setWord(inputText);
				}
				Log.i(TAG, "infoId = " + infoId + " and reviewId = " + lastReviewId);

				result = commentDao.addComment(infoId, lastReviewId, userBean, commentBean);
				Log.i(TAG, "#CommentTask result2 getCode = " + result.getCode() + " and getDesc = " + result.getDesc());

			}
			return result;
		}

		/**
		 * Runs on the UI thread and reads result's code directly, so result must be non-null; code
		 * 0 is success, and any other code becomes a toast through ErrorMessages.getMessage.
		 */
		protected void handleResult(ResponseResult result) {
			super.onPostExecute(result);
			sendButton.setClickable(true);// 发送按钮可点击
			commentVideoLayout.setVisibility(View.GONE);
			noticeLine.setVisibility(View.GONE);
			voiceImage.setBackgroundResource(R.drawable.rev_btn_arrowup);
			int resultCode = result.getCode();
			String msg = result.getDesc();
			if (resultCode == 0) {
				// 评论成功
				needBroadcast = true;
				// Cleared before reloading because CommentHandler appends to this list; without
				// it, every comment would appear twice after the reload.
				comments.clear();
				new LoadCommentsTask().execute(infoId, 0);
				ToastUtils.getInstance().show(context, null, "评论成功");
				noticeEdit.setText("");
				headView.setVisibility(View.GONE);
				lastReviewId = 0;
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Voice mode drops the recording path and stops the input view's voice; text mode
				// hides the soft keyboard instead.
				if (voiceButton.isSelected()) {
					voicePath = null;
					commentInputView.stopVoice();
				} else {
					InputMethodManager imm = (InputMethodManager) CommentActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					// 隐藏软键盘
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				ToastUtils toastUtils = ToastUtils.getInstance();
				new ErrorMessages();
				toastUtils.show(context, null,
						ErrorMessages.getMessage(resultCode, CommentActivity.this));
			}
		}

	}

	/**
	 * 发送广播给评论
	 */
	private void sendCommentBroadcast() {
		// 更新评论数
		Intent intent = new Intent();
		intent.setAction("com.pelnotra.icodestar.zandouji.comment");
		Bundle bundle = new Bundle();
		bundle.putInt("infoId", infoId);
		// num is comments.size() at the moment of sending, that is, the number of comments loaded
		// so far.
		bundle.putInt("num", comments.size());
		intent.putExtras(bundle);
		sendBroadcast(intent);
		Log.d(TAG, "发送广播成功");
	}

	private void sendContentBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.pelnotra.icodestar.zandouji.content");
		Bundle bundle = new Bundle();
		// Carries commentViews as a Serializable extra together with infoId, on an action separate
		// from the count broadcast.
		bundle.putSerializable("mdatas", commentViews);
		bundle.putInt("infoId", infoId);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	class LoadCommentsTask extends AsyncTask<Integer, Integer, List<CommentBean>> {

		@Override
		protected List<CommentBean> doInBackground(Integer... params) {
			return loadComments(params);
		}

		protected List<CommentBean> loadComments(Integer... params) {
			// Runs on the worker thread; the DAO hands its data to LoadCommentsCallback, so this
			// task always returns null and its default onPostExecute does nothing with it.
			loading = true;
			int infoId = params[0];
			int lastId = params[1];
			Log.i(TAG, "#DataTask infoId = " + infoId + " and lastId = " + lastId);
			CommentDao commentDao = new CommentDao(getBaseContext());
			commentDao.getComments(infoId, lastId, new LoadCommentsCallback(this));
			return null;
		}

	}

	public void showListView() {
		if (comments == null) {
			return;
		}
		Log.i(TAG, "#showListView mdata.size = " + comments.size());
		// An empty list shows the blank-page view with the no-comment text instead of the list.
		if (comments.size() == 0) {
			commentListView.setVisibility(View.GONE);
			noMessageView.setVisibility(View.VISIBLE);
			blankPageText.setText(getResources().getString(R.string.no_comment));
		} else {
			// Broadcasts fire only when the reloaded list is non-empty, and clearing the flag
			// stops later pages from repeating them.
			if (needBroadcast) {
				sendCommentBroadcast();
				sendContentBroadcast();
				needBroadcast = false;
			}
			if (showListView) {
				commentListView.setAdapter(adapter);
			}
			commentListView.setVisibility(View.VISIBLE);
			noMessageView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			// Item listeners are installed again on every call, each replacing the previous one.
			commentListView.setOnItemLongClickListener(new CommentItemLongClickListener(this));
			commentListView.setOnItemClickListener(new CommentItemClickListener(this));
		}
	}

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm in the default time zone, so 2:05 pm becomes
	 * hour 14, minute 05, then passes that string to DateUtils.formatDisplayTime for display text.
	 */
	final String formatTime(long time) {
		SimpleDateFormat origin = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String timeStr = origin.format(new Date(time));
		return DateUtils.formatDisplayTime(timeStr, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Drives paging: onScroll records whether the last row is visible and whether the rows exceed
	 * the screen, and onScrollStateChanged posts LoadMoreRunnable one second after scrolling stops
	 * at the bottom; both keep the send button drawable in step with the edit text.
	 */
	protected class CommentScrollListener implements AbsListView.OnScrollListener {
		boolean isAtBottom = false;
		boolean hasMore = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (noticeEdit.getText().toString().isEmpty()) {
				sendButton
						.setBackgroundResource(R.drawable.rev_btn_send_nor);
			} else {
				sendButton
						.setBackgroundResource(R.drawable.rev_btn_send_press);
			}

			// isAtBottom is reset so that a single stop at the bottom schedules only one load.
			if (isAtBottom && hasMore) {
				if (scrollState == SCROLL_STATE_IDLE) {
					commentHandler.postDelayed(new LoadMoreRunnable(this), 1000);
					isAtBottom = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: first 5, visible 10, total 15 gives 15 >= 15, so the bottom is reached;
			// hasMore is true because 10 differs from 15.
			isAtBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
			if (noticeEdit.getText().toString().isEmpty()) {
				sendButton
						.setBackgroundResource(R.drawable.rev_btn_send_nor);
			} else {
				sendButton
						.setBackgroundResource(R.drawable.rev_btn_send_press);
			}
			// When every row fits on screen there is nothing more to page, so the footer is hidden
			// and pull-load is turned off; no shown code turns it back on.
			if (visibleItemCount == totalItemCount) {
				hasMore = false;
				commentListView.hideFooterView();
				commentListView.setPullLoadEnable(false);
			} else {
				hasMore = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);

		// Re-checked on each resume, so a login done on another screen unlocks the edit box on
		// return.
		if (!App.isLogined()) {
			noticeEdit.setClickable(false);
			noticeEdit.setFocusable(false);
		} else {
			noticeEdit.setClickable(true);
			noticeEdit.setFocusable(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive; MSG_COMMENTS_LOADED
	 * expects a Bundle holding a parcelable CommentBean list under "data".
	 */
	class CommentHandler extends Handler {
		public final static int MSG_COMMENTS_LOADED = 1000;
		WeakReference<CommentActivity> activityRef;

		CommentHandler(CommentActivity activity) {
			activityRef = new WeakReference<CommentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CommentActivity activity = activityRef.get();
			switch (msg.what) {
			case MSG_COMMENTS_LOADED:
				loading = false;
				Bundle b = msg.getData();
				ArrayList<CommentBean> bundleMdata = b
						.getParcelableArrayList("data");
				if ((bundleMdata != null) && (!bundleMdata.isEmpty())) {
				}

				if ((bundleMdata != null)) {
					// commentViews mirrors only this batch, while each bean is also appended to
					// comments, which keeps earlier pages.
					if (activity.commentViews.size() > 0) {
						activity.commentViews.clear();
					}
					for (CommentBean m : bundleMdata) {
						activity.comments.add(m);
						CommentBean tmpBean = m;
						ArrayCommentBean tmpView = new ArrayCommentBean(
								tmpBean.getCommentator(), tmpBean.getReplier(),
								tmpBean.getWord(), tmpBean.getVoice());
						activity.commentViews.add(tmpView);
					}
				}
				// Called even when no list arrived, so the current list or blank page is redrawn.
				showListView();
				break;
			}
		}

	}

	public final class ViewHolder {
		public ImageView avatarImage;
		protected TextView nameText;
		public TextView userText;
		public TextView dateText;
		public TextView replyText;
		public TextView contentText;
		public LinearLayout voiceLayout;
		public TextView voiceDurationText;
	}
}
