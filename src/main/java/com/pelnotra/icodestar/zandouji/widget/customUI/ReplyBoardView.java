/*
 * A reply panel that works with a ReplyControlMenuView taken from the host activity. It holds a
 * voice recorder pane and a paged emoji picker, and switches between them and the soft keyboard.
 * It reports the combined height to a Callback and sends either the recorded voice file or the
 * typed text. attach() must run after construction: it wires the menu buttons, the emoji target
 * EditText and the decor view used to detect the keyboard, and most methods dereference the menu
 * it finds. A global layout listener is registered during construction and re-registered by
 * onResume(). onPause() removes it and stops any recording or playback.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.widget.JiYuSpxRecordView;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.expressionTextView.ExpressionUtils;
import com.lorvito.fanaolibs.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyBoardView extends RelativeLayout{
	/**
	 * Values for replyType; the send path sends the voice file only when replyType is TYPE_VOICE,
	 * otherwise it sends the text.
	 */
	public static final int TYPE_VOICE = 1;
	public static final int TYPE_TEXT = 2;
	public static final String TAG = "ReplyBoardView";

	private Context context;

	private JiYuSpxRecordView PublishJiYu_Voice_But = null;
	private ImageButton PublishJiYu_Delete_But = null;
	private TextView PublishJiYu_Time = null;
	private TextView PublishJiYu_Tag = null;
	private RelativeLayout ReplyBoard_Expression_Rl;
	private RelativeLayout ReplyBoard_Voice_Rl;

	private ViewPager ReplyBoard_Expression_ViewPager;
	private LinearLayout ReplyBoard_Expression_ViewPager_Indicator_Ll;
	private List<ImageView> ReplyBoard_Expression_ViewPager_Indicator_ImageViews;
	private ViewPagerAdapter viewPagerAdapter;

	private View decorView = null;
	/**
	 * Pixels between the decor view's bottom and the visible frame's bottom, refreshed by each
	 * isSoftKeyboardShown() call; -1 until the first check.
	 */
	private int softKeyBoardHeight = -1;
	/**
	 * Keyboard threshold in dp, scaled by density in isSoftKeyboardShown(); at density 3 a gap
	 * over 90 px counts as an open keyboard.
	 */
	private int customSoftKeyBoardHeight = 30;
	private Rect visibleRect = new Rect();
	/**
	 * Stays -1 until attach() reads the display density, and isSoftKeyboardShown() uses -1 to mean
	 * attach() has not run.
	 */
	private float density = -1;

	private Callback callback;
	private ReplyControlMenuView replyControlMenuView;

	private LayoutTransition layoutTransition;

	/**
	 * Set together with reviewId by showAt() and cleared by dismissAt(); the layout listener
	 * re-applies it to the menu on every layout pass.
	 */
	private String atUsername = null;
	private int reviewId = 0;

	/**
	 * Length in seconds of the last recording; 0 after a reset, and anything under 1 keeps the
	 * send button disabled.
	 */
	private int voiceDuration = 0;

	/**
	 * Top of the visible frame, updated only inside isSoftKeyboardShown(); it is subtracted when
	 * computing the locked content height.
	 */
	private int statusBarHeight = 0;
	/**
	 * Shared height of the voice and emoji panes, also used to compute the locked content height.
	 */
	private int replyBoardPickerHeight = 0;
	private int replyType = TYPE_TEXT;

	/**
	 * lockContentHeight and unlockContentHeight bracket a switch from the keyboard to a picker
	 * pane, so the host can pin its content size during the change.
	 */
	public interface Callback{
		public void onSendVoice(String voicePath, int duration);
		public void onSendText(String text);
		public void onReplyBoardHeightChange(int heightPx);
		public void lockContentHeight(int height);
		public void unlockContentHeight();
	}

	public ReplyBoardView(Context context) {
		this(context, null);
	}

	public ReplyBoardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * init() must run before initExpressionData(), because the indicator layout and pager it fills
	 * are looked up in init(); viewPagerAdapter is created there, so attach() and
	 * setExpressionClickCallback() depend on construction having finished.
	 */
	public ReplyBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
		initExpressionData();
	}

	public void attach(Activity activity, boolean showVoiceBut){
		replyControlMenuView = (ReplyControlMenuView) activity.findViewById(R.id.Reply_Control_Menu);
		replyControlMenuView.setButtonClickCallback(buttonClickCallback);
		// A null callback means emoji taps append to the menu's EditText, until
		// setExpressionClickCallback() installs a callback and clears the EditText target.
		viewPagerAdapter.setExpressionClickListener(replyControlMenuView.getReplyBoard_EditText(), null);
		if(!showVoiceBut){
			replyControlMenuView.hideVoiceBut();
		}
		decorView = activity.getWindow().getDecorView();
		density = decorView.getResources().getDisplayMetrics().density;
	}

	/**
	 * The listener is removed before being added, so repeated calls never register it twice; API
	 * 16 renamed the removal method.
	 */
	public void onResume(){
		if(Build.VERSION.SDK_INT >= 16){
			getViewTreeObserver().removeOnGlobalLayoutListener(replyBoardLayoutListener);
		} else{
			getViewTreeObserver().removeGlobalOnLayoutListener(replyBoardLayoutListener);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(replyBoardLayoutListener);
	}

	public void onPause() {
		replyControlMenuView.dismissAt();
		if(Build.VERSION.SDK_INT >= 16){
			getViewTreeObserver().removeOnGlobalLayoutListener(replyBoardLayoutListener);
		} else{
			getViewTreeObserver().removeGlobalOnLayoutListener(replyBoardLayoutListener);
		}
		stopRecorder();
	}

	public void setCallback(Callback callback){
		this.callback = callback;
	}

	/**
	 * Passes a null EditText, so from then on emoji taps go only to this callback.
	 */
	public void setExpressionClickCallback(ExpressionClickCallback expressionClickCallback){
		viewPagerAdapter.setExpressionClickListener(null, expressionClickCallback);
	}

	private void init(){
		// Inflated with a null root, so the layout params are set by hand before the view is added
		// to this layout.
		View view = inflate(context, R.layout.view_replyboard, null);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);

		ReplyBoard_Expression_Rl = (RelativeLayout)view. findViewById(R.id.ReplyBoard_Expression_Rl);
		ReplyBoard_Voice_Rl = (RelativeLayout)view.findViewById(R.id.ReplyBoard_Voice_Rl);

		// Default picker height is 200 dp; this must follow the lookup of both panes, because the
		// setter writes their layout params.
		setReplyBoardPickerHeight(AppUtils.dpTopx(context, 200));

		ReplyBoard_Expression_ViewPager = (ViewPager)view.findViewById(R.id.ReplyBoard_Expression_ViewPager);
		ReplyBoard_Expression_ViewPager_Indicator_Ll = (LinearLayout)view.findViewById(R.id.ReplyBoard_Expression_ViewPager_Indicator_Ll);

		PublishJiYu_Voice_But = (JiYuSpxRecordView)view.findViewById(R.id.PublishJiYu_Voice_But);
		PublishJiYu_Delete_But = (ImageButton)view.findViewById(R.id.PublishJiYu_Delete_But);
		PublishJiYu_Time = (TextView)view.findViewById(R.id.PublishJiYu_Time);
		PublishJiYu_Tag = (TextView)view.findViewById(R.id.PublishJiYu_Tag);

		layoutTransition = new LayoutTransition();
		layoutTransition.setDuration(200);

		PublishJiYu_Delete_But.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickPublishJiYu_Delete_But();
			}
		});
		// The recorder's listener keeps the status label, the delete button and the menu's send
		// button in step with recording and playback.
		PublishJiYu_Voice_But.setOnVoiceRecordListener(new JiYuSpxRecordView.OnVoiceRecordListener() {

			@Override
			public void startRecord() {
				// A new recording zeroes the duration, hides delete and disables send until
				// stopRecord decides.
				voiceDuration = 0;
				PublishJiYu_Tag.setText("点击停止");
				PublishJiYu_Delete_But.setVisibility(View.INVISIBLE);
				replyControlMenuView.disableSendButton();
			}

			@Override
			public void stopRecord(int second) {
				voiceDuration = second;
				// Recordings shorter than one second are rejected with a toast, and send stays
				// off.
				if (voiceDuration < 1) {
					ZandoJiToast.shows(context, context.getString(R.string.jiyu_voice_duration_very_short), Toast.LENGTH_SHORT);
					replyControlMenuView.disableSendButton();
				}else{
					replyControlMenuView.enableSendButton();
				}
				PublishJiYu_Tag.setText("点击播放");
				PublishJiYu_Delete_But.setVisibility(View.VISIBLE);
			}

			@Override
			public void recording(int second) {
				// Zero-pads the seconds: 7 shows as "07S" and 12 as "12S".
				String secondString = String.valueOf(second);
				if (second < 10) {
					secondString = "0" + secondString;
				}
				PublishJiYu_Time.setText(secondString + "S");
			}

			@Override
			public void startPlay() {

				// Playback resets the timer text to 00S and blocks sending until stopPlay.
				PublishJiYu_Time.setText("00S");
				PublishJiYu_Tag.setText("正在播放");
				replyControlMenuView.disableSendButton();
			}

			// After playback, send follows the same rule as after recording.
			@Override
			public void stopPlay(int second) {
				PublishJiYu_Tag.setText("点击播放");
				if (voiceDuration < 1) {
					replyControlMenuView.disableSendButton();
				}else{
					replyControlMenuView.enableSendButton();
				}

			}

		});

		this.addView(view);

		// Registers the layout listener during construction, before attach() has run.
		onResume();
	}

	private void initExpressionData(){
		// Expression resources are grouped 10 per page; the number of groups sets both the page
		// count and the indicator count.
		List<List<Integer>> expressionResIdList = ExpressionUtils.getInstance().getAllExpressionRes(10);

		ReplyBoard_Expression_ViewPager_Indicator_ImageViews = new ArrayList<ImageView>();

		for(int i = 0; i < expressionResIdList.size(); i++){
			ImageView imageView = new ImageView(context);

			// Every dot starts with the selected drawable, and dots after the first are switched
			// to the normal one, so only page 0 starts highlighted; size and margins are raw
			// pixels.
			imageView.setBackgroundResource(R.drawable.expression_viewpager_indicator_sel);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			ReplyBoard_Expression_ViewPager_Indicator_Ll.addView(imageView, layoutParams);

			if(i > 0){
				imageView.setBackgroundResource(R.drawable.expression_viewpager_indicator_nor);
			}
			ReplyBoard_Expression_ViewPager_Indicator_ImageViews.add(imageView);
		}

		viewPagerAdapter = new ViewPagerAdapter(context, expressionResIdList);
		ReplyBoard_Expression_ViewPager.setAdapter(viewPagerAdapter);
		ReplyBoard_Expression_ViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for(int i = 0; i < ReplyBoard_Expression_ViewPager_Indicator_ImageViews.size(); i++){
					if(i == position){
						ReplyBoard_Expression_ViewPager_Indicator_ImageViews.get(i).setBackgroundResource(R.drawable.expression_viewpager_indicator_sel);
					}else{
						ReplyBoard_Expression_ViewPager_Indicator_ImageViews.get(i).setBackgroundResource(R.drawable.expression_viewpager_indicator_nor);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * On every layout pass it re-applies the @ prompt and reports the menu height plus the
	 * keyboard height if the keyboard is open, else plus this view's own height. Example: menu 150
	 * px and keyboard 800 px give 950.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener replyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			replyControlMenuView.showAt(atUsername);
			if(callback != null){
				if(isSoftKeyboardShown()){
					callback.onReplyBoardHeightChange(replyControlMenuView.getHeight() + softKeyBoardHeight);
				}else{
					callback.onReplyBoardHeightChange(replyControlMenuView.getHeight() + getHeight());
				}
			}
		}
	};

	/**
	 * Has side effects: it refreshes softKeyBoardHeight and statusBarHeight. Example: decor bottom
	 * 2340, visible bottom 1540 gives 800 px, which is over 90 px at density 3, so it returns
	 * true. Before attach() it logs an error and returns false.
	 */
	private boolean isSoftKeyboardShown(){
		if(density == -1){
			Log.e(TAG, "实例化 ReplyBoardView 之后务必调用 attach() ，用来获取 DecorView 来判断软键盘是否已经弹出");
			return false;
		}else{
			decorView.getWindowVisibleDisplayFrame(visibleRect);
			softKeyBoardHeight = decorView.getBottom() - visibleRect.bottom;
			statusBarHeight = visibleRect.top;

			if(softKeyBoardHeight > customSoftKeyBoardHeight * density){
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * Resets the recorder UI to its initial state; it leaves the send button as it is.
	 */
	public void showReadyRecord() {
		voiceDuration = 0;
		PublishJiYu_Delete_But.setVisibility(View.INVISIBLE);
		PublishJiYu_Voice_But.resetTimer();
		PublishJiYu_Time.setText("00S");
		PublishJiYu_Tag.setText("点击录音");
	}

	/**
	 * Routes menu taps here; the three button handlers clear the menu's at-view lock before
	 * acting.
	 */
	private ReplyControlMenuView.ButtonClickCallback buttonClickCallback = new ReplyControlMenuView.ButtonClickCallback() {
		@Override
		public void onVoiceKeyboardSwitchButClick() {
			replyControlMenuView.lockAtView(false);
			clickReplyBoard_Voice_Keyboard_Switch_But();
		}

		@Override
		public void onExpressionButClick() {
			replyType = TYPE_TEXT;
			replyControlMenuView.lockAtView(false);
			clickReplyBoard_Expression_But();
		}

		@Override
		public void onSendButClick() {
			replyControlMenuView.lockAtView(false);
			clickReplyBoard_Send_But();
		}

		@Override
		public void onAtButDismiss() {
			dismissAt();
		}

		// Returns true when this call opened the keyboard itself, and false when the keyboard was
		// already up.
		@Override
		public boolean onReplyEditTextClick() {
			replyType = TYPE_TEXT;
			boolean isSoftKeyboardShown = isSoftKeyboardShown();
			if(!isSoftKeyboardShown){
				showAutoOpenSoftKeyBoard();
			}
			return !isSoftKeyboardShown;
		}
	};

	/**
	 * Hiding the voice pane stops any recording or playback first.
	 */
	private void setReplyBoard_Voice_RlVisibility(int visibility, boolean isShowAnim){
		if(visibility == View.GONE){
			stopRecorder();
		}

		ReplyBoard_Voice_Rl.setVisibility(visibility);
	}

	/**
	 * Showing the emoji pane stops the recorder, since the voice pane is being hidden.
	 */
	private void setReplyBoard_Expression_RlVisibility(int visibility, boolean isShowAnim){
		if(visibility == View.VISIBLE){
			stopRecorder();
		}

		ReplyBoard_Expression_Rl.setVisibility(visibility);
	}

	/**
	 * Each check is independent, so a recording and a playback are both stopped if both are
	 * active.
	 */
	private void stopRecorder(){
		if(PublishJiYu_Voice_But.isRecording()){
			PublishJiYu_Voice_But.stopRecord();
		}

		if(PublishJiYu_Voice_But.isPlaying()){
			PublishJiYu_Voice_But.stopPlayerVoice();
		}
	}

	/**
	 * Clears only local @ state; the menu's prompt is cleared separately by its own dismissAt().
	 */
	private void dismissAt(){
		reviewId = 0;
		atUsername = null;
	}

	public void showReplyBoard(){
		setVisibility(VISIBLE);
		replyControlMenuView.setVisibility(VISIBLE);
	}

	/**
	 * Dismisses the menu's @ prompt before hiding the menu.
	 */
	public void hideReplyBoard(){
		setVisibility(GONE);
		replyControlMenuView.dismissAt();
		replyControlMenuView.setVisibility(GONE);
	}

	public void showVoiceBut(boolean isShowVoiceBut){
		if(isShowVoiceBut){
			replyControlMenuView.showVoiceBut();
		}else{
			replyControlMenuView.hideVoiceBut();
		}
	}

	/**
	 * True if either this panel or the menu is visible, so the reply UI counts as shown even while
	 * the picker panel is gone.
	 */
	@Override
	public boolean isShown() {
		return super.isShown() || replyControlMenuView.isShown();
	}

	public void hideSoftKeyboard(){
		replyControlMenuView.hideSoftKeyboard();
	}

	/**
	 * Consumes back presses in order: close the keyboard, then the voice pane (restoring the input
	 * box), then the emoji pane; returns false only when none of these is open.
	 */
	public boolean onBackPressed(){
		if(isSoftKeyboardShown()){
			replyControlMenuView.hideSoftKeyboard();
			return true;
		}
		if(ReplyBoard_Voice_Rl.isShown()){
			replyControlMenuView.lockAtView(false);
			setReplyBoard_Voice_RlVisibility(View.GONE, true);
			replyControlMenuView.showInputBox();
			return true;
		}
		if(ReplyBoard_Expression_Rl.isShown()){
			setReplyBoard_Expression_RlVisibility(View.GONE, true);
			replyControlMenuView.setExpressionButtonActivated(false);
			return true;
		}
		return false;
	}

	public int getReviewId(){
		return reviewId;
	}
	/**
	 * Stores the target so the layout listener can keep re-applying the prompt, and getReviewId()
	 * can report it to the sender.
	 */
	public void showAt(String atUsername, int reviewId){
		this.atUsername = atUsername;
		this.reviewId = reviewId;
		replyControlMenuView.showAt(atUsername);
	}

	/**
	 * Clears the text and the menu's @ prompt; the local atUsername and reviewId are left as they
	 * are.
	 */
	public void emptyEditText(){
		replyControlMenuView.getReplyBoard_EditText().setText("");
		replyControlMenuView.dismissAt();
	}

	/**
	 * Writes the height straight into both panes' layout params, and the value is also used by the
	 * lock-height formula.
	 */
	public void setReplyBoardPickerHeight(int replyBoardPickerHeight) {
		this.replyBoardPickerHeight = replyBoardPickerHeight;

		ReplyBoard_Voice_Rl.getLayoutParams().height = replyBoardPickerHeight;
		ReplyBoard_Expression_Rl.getLayoutParams().height = replyBoardPickerHeight;
	}


	/** 自动打开输入法窗口 */
	public void showAutoOpenSoftKeyBoard() {
		// A USER_ID below 1 is treated as logged out, and only a toast is shown.
		if (BaseConstant.USER_ID < 1) {
			ZandoJiToast.shows(context,
					context.getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
		} else {
			// The at-view lock is set only if a picker pane was visible before both panes are
			// hidden.
			replyControlMenuView.lockAtView(false);
			if (ReplyBoard_Expression_Rl.isShown()) {
				replyControlMenuView.lockAtView(true);
			}
			if (ReplyBoard_Voice_Rl.isShown()) {
				replyControlMenuView.lockAtView(true);
			}
			ReplyBoard_Voice_Rl.setVisibility(View.GONE);
			ReplyBoard_Expression_Rl.setVisibility(View.GONE);
			replyControlMenuView.setExpressionButtonActivated(false);

			replyControlMenuView.showInputBox();
			replyControlMenuView.showSoftKeyboard();
		}
	}

	/**
	 * Toggles between the voice pane and text input; the keyboard state and the animation flag are
	 * read before anything is hidden.
	 */
	private void clickReplyBoard_Voice_Keyboard_Switch_But() {
		boolean isSoftKeyboardShown = isSoftKeyboardShown();
		boolean isShowAnim = !ReplyBoard_Expression_Rl.isShown();
		ReplyBoard_Expression_Rl.setVisibility(View.GONE);
		replyControlMenuView.setExpressionButtonActivated(false);

		Log.i("isShown: ", ReplyBoard_Voice_Rl.isShown() + "");
		// Voice pane open: return to text, show the input box, and open the keyboard only if it is
		// not already up.
		if (ReplyBoard_Voice_Rl.isShown()) {
			// 从语音模式转为输入法模式
			replyType = TYPE_TEXT;
			setReplyBoard_Voice_RlVisibility(View.GONE, false);

			replyControlMenuView.lockAtView(true);
			replyControlMenuView.showInputBox();

			if (!isSoftKeyboardShown) {
				replyControlMenuView.showSoftKeyboard();
			}
		} else {
			// 从输入法模式转为语音模式
			if(isSoftKeyboardShown){
				if(callback != null){
					int lockHeight = decorView.getBottom() - replyBoardPickerHeight - statusBarHeight;
					callback.lockContentHeight(lockHeight);
				}
			}

			if(isSoftKeyboardShown) {
				replyControlMenuView.hideSoftKeyboard();
			}

			replyType = TYPE_VOICE;
			setReplyBoard_Voice_RlVisibility(View.VISIBLE, isShowAnim);

			replyControlMenuView.hideInputBox();

			if(isSoftKeyboardShown) {
				if(callback != null){
					callback.unlockContentHeight();
				}
			}
		}
	}
	/**
	 * Toggles the emoji pane. The voice pane is hidden directly, without the stopRecorder wrapper,
	 * and the input box is always shown because emoji go into the text.
	 */
	private void clickReplyBoard_Expression_But() {
		boolean isSoftKeyboardShown = isSoftKeyboardShown();
		boolean isShowAnim = !ReplyBoard_Voice_Rl.isShown();
		ReplyBoard_Voice_Rl.setVisibility(View.GONE);
		replyControlMenuView.showInputBox();

		if (ReplyBoard_Expression_Rl.isShown()) {
			setReplyBoard_Expression_RlVisibility(View.GONE, false);
			replyControlMenuView.setExpressionButtonActivated(false);
		} else {
			setReplyBoard_Expression_RlVisibility(View.VISIBLE, isShowAnim);
			if(isSoftKeyboardShown){
				if(callback != null){
					int lockHeight = decorView.getBottom() - replyBoardPickerHeight - statusBarHeight;
					callback.lockContentHeight(lockHeight);
				}
			}
			replyControlMenuView.hideSoftKeyboard();
			// Keeps the EditText focused while the keyboard is hidden, so emoji input stays tied
			// to the text field.
			replyControlMenuView.getReplyBoard_EditText().requestFocus();
			replyControlMenuView.setExpressionButtonActivated(true);

			if(isSoftKeyboardShown) {
				if(callback != null){
					callback.unlockContentHeight();
				}
			}
		}
	}
	/**
	 * Does nothing without a callback. Voice replies send the file and duration with no check
	 * here, because the send button is gated by duration. Text over 140 characters or only
	 * whitespace is rejected with a toast, and empty text is ignored silently; for example, 141
	 * characters shows the limit warning.
	 */
	private void clickReplyBoard_Send_But() {
		if(callback != null){
			if (!NetworkUtils.isConnectInternet(context)) {
				ZandoJiToast.shows(context, context.getString(R.string.Warning_No_Network), 0).show();
			}else{
				Editable editable = replyControlMenuView.getReplyBoard_EditText().getText();
				if (replyType == TYPE_VOICE) {
					callback.onSendVoice(PublishJiYu_Voice_But.getVoiceFile(), voiceDuration);
				} else {
					if (editable != null && !TextUtils.isEmpty(editable.toString())) {
						String str = editable.toString();
						if (str != null && str.length() > 140) {
							ZandoJiToast.shows(context,
									context.getResources().getString(R.string.Warning_Comment_140_Word), Toast.LENGTH_SHORT);
						} else
						if (TextUtils.isEmpty(str.trim())) {
							ZandoJiToast.shows(context, context.getResources().getString(R.string.Warning_No_Input), Toast.LENGTH_SHORT);
						} else {
							callback.onSendText(str);
						}
					}
				}
			}
		}
	}
	/**
	 * The recorder UI is reset and send disabled only when deleteRecord() reports success.
	 */
	private void clickPublishJiYu_Delete_But(){
		if (PublishJiYu_Voice_But.deleteRecord()) {
			showReadyRecord();
			replyControlMenuView.disableSendButton();
		}
	}

	public void startRecord() {
		PublishJiYu_Voice_But.startRecord();
	}

	/**
	 * Caches one page view per position and never removes pages in destroyItem(), so pages stay
	 * attached to the pager; new pages are added at child index 0.
	 */
	public static class ViewPagerAdapter extends PagerAdapter{
		private Context context;
		private EditText editText;
		private ExpressionClickCallback expressionClickCallback;
		private List<List<Integer>> expressionResIdList;
		private Map<Integer,View> pageViews = new HashMap<Integer, View>();


		public ViewPagerAdapter(Context context, List<List<Integer>> expressionResIdList) {
			this.context = context;
			this.expressionResIdList = expressionResIdList;
		}

		public void setExpressionClickListener(EditText editText ,ExpressionClickCallback expressionClickCallback) {
			this.editText = editText;
			this.expressionClickCallback = expressionClickCallback;
		}

		@Override
		public int getCount() {
			return expressionResIdList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View pageView;
			if(pageViews.containsKey(position)){
				pageView = pageViews.get(position);
			}else{
				pageView = LayoutInflater.from(context).inflate(R.layout.view_replyboard_gridview, null);
				GridView gridView = (GridView)pageView.findViewById(R.id.ReplyBoard_GirdView);
				gridView.setTag(R.id.Tag_Position, position);
				GridViewAdapter gridViewAdapter = new GridViewAdapter(context, expressionResIdList.get(position));
				gridView.setAdapter(gridViewAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The grid's tag holds its page index, and the global expression index is
						// page*10 + cell, matching the 10-per-page grouping; page 2, cell 3 gives
						// 23.
						int groupPosition = (Integer) parent.getTag(R.id.Tag_Position);
						String key = ExpressionUtils.getInstance().getExpressionKeyByPosition(groupPosition * 10 + position);
						if (!TextUtils.isEmpty(key)) {
							// A registered callback takes priority, and the EditText gets the key
							// only when no callback is set.
							if(expressionClickCallback == null && editText != null){
								editText.append(key);
							}else if(expressionClickCallback != null){
								expressionClickCallback.onExpressionClick(key);
							}
						}
					}
				});

				pageViews.put(position, pageView);
				container.addView(pageView, 0);
			}
			return pageView;
		}
	}
	/**
	 * Copies the list it is given into its own list, so the adapter's data stays fixed after
	 * construction.
	 */
	public static class GridViewAdapter extends BaseAdapter{

		private Context context;
		private List<Integer> animationResList;

		public GridViewAdapter(Context context, List<Integer> animationResList){
			this.context = context;
			this.animationResList = new ArrayList<Integer>();
			this.animationResList.addAll(animationResList);
		}

		@Override
		public int getCount() {
			return animationResList.size();
		}

		@Override
		public Integer getItem(int position) {
			return animationResList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard view-holder reuse, so findViewById runs once per recycled cell.
			GridViewHolder holder;
			if(convertView == null){
				holder = new GridViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.view_replyboard_item_expression, null);
				holder.ReplyBoard_Item_Expression = (ImageView)convertView.findViewById(R.id.ReplyBoard_Item_Expression);
				convertView.setTag(holder);
			}else{
				holder = (GridViewHolder)convertView.getTag();
			}

			int resID = getItem(position);

			// Each cell shows its expression as a background drawable, taken from the resource id
			// for its position.
			holder.ReplyBoard_Item_Expression.setBackgroundResource(resID);

			return convertView;
		}
	}
	public static class GridViewHolder{
		ImageView ReplyBoard_Item_Expression;
	}

	/**
	 * When set, it receives the key of a tapped expression instead of that key being appended to
	 * the EditText.
	 */
	public interface ExpressionClickCallback{
		public void onExpressionClick(String expressionName);
	}
}
