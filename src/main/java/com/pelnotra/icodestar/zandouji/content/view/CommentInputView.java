/*
 * Custom layout that lets a user write a comment either as text or through a voice panel, and
 * switches between the two modes. After inflation, bindViews looks up the child views, makes this
 * view their click listener and colours them from App.colorsMap. onClick then drives the mode
 * switch, the send action and the opening or closing of the voice panel. The voiceButton selected
 * flag and the visibility of commentVideoView are state that setStyle, onClick and showTextInput
 * all read or reset, while recording work is handed to VoiceCommentView.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;

/**
 * 评论输入控件（文字输入与语音输入切换）
 */
public class CommentInputView extends RelativeLayout implements View.OnClickListener {

	//语音、发送按钮
	ImageButton voiceButton;
	private ImageButton sendButton;
	//语音评论窗口
	View commentVideoView;

	//编辑输入view
	private EditText editText;
	/**
	 * Bar shown in place of editText in voice mode; tapping it or voiceImage opens or closes
	 * commentVideoView.
	 */
	private RelativeLayout voiceLayout;
	/**
	 * Arrow inside voiceLayout whose drawable flips between up and down to match whether
	 * commentVideoView is shown.
	 */
	private ImageView voiceImage;
	//整个评论输入的View
	private RelativeLayout inputLayout;
	//语音评论View
	private VoiceCommentView voiceCommentView;

	private TextView firstLine;
	private  TextView secondLine;
	private RelativeLayout editLayout;
	
	private LinearLayout container;
	/**
	 * Kept from whichever constructor ran; the login Toast in onClick uses it.
	 */
	private Context context;
	private final String logTag = "CommentInputView";
	public CommentInputView(Context _context) {
		super(_context);
		this.context = _context;
	}

	public CommentInputView(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		this.context= _context;
	}

	public CommentInputView(Context _context, AttributeSet attrs, int defStyle) {
		super(_context, attrs, defStyle);
		this.context = _context;
	}

	/**
	 * Child views exist only once inflation has finished, so lookups and listeners are set up here
	 * rather than in the constructors; setStyle or onClick called earlier would hit null fields.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initialize();
	}

	/************************************************/
	private void initialize() {
		bindViews();
	}
	//设置样式（1：文字+语音输入 2：单文字输入）
	public void setStyle(int style){
		// Both styles start with the voice panel closed; a value other than 1 or 2 only does this
		// and leaves the buttons as they were.
		commentVideoView.setVisibility(View.GONE);
		switch (style) {
		case 1:
			sendButton.setVisibility(View.VISIBLE);
			voiceButton.setVisibility(View.VISIBLE);
			// Clearing the selected flag sends the next voice button tap down the path that enters
			// voice mode.
			voiceButton.setSelected(false);
			break;
		case 2:
			sendButton.setVisibility(View.VISIBLE);
			// Style 2 hides the voice button, so the user has no way to leave text mode.
			voiceButton.setVisibility(View.GONE);

			voiceButton.setSelected(false);
			break;
		default:
			break;
		}
	}
	/**
	 * View.setBackground, used on editText for the night skin, needs a newer API level than the
	 * older background setter, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	private void bindViews() {

		// findViewById returns null for an id missing from the inflated layout, and the listener
		// calls below would then throw a NullPointerException.
		inputLayout = (RelativeLayout) findViewById(R.id.CommentIputRL);
		voiceCommentView = (VoiceCommentView) findViewById(R.id.vcView);
		//语音评论窗口（弹出窗口）
		commentVideoView = (View) findViewById(R.id.commentVideoView);
		//语音button
		voiceButton = (ImageButton) findViewById(R.id.notice_voiceButton);
		sendButton = (ImageButton) findViewById(R.id.notice_sendButton);
		//文字输入框
		editText = (EditText) findViewById(R.id.notice_edit);
		//语音layout
		voiceLayout = (RelativeLayout) findViewById(R.id.notice_voice_rl);
		voiceImage = (ImageView) findViewById(R.id.notice_voice_img);
		secondLine = (TextView) findViewById(R.id.notice_line2);
		editLayout = (RelativeLayout) findViewById(R.id.notice_editLy);
		firstLine = (TextView) findViewById(R.id.notice_line1);
		voiceButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		voiceImage.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);

		// Color.parseColor throws if the "color7" entry is absent or not a valid colour string, so
		// the colour table must be filled before inflation.
		inputLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
		editLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
		firstLine.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
		secondLine.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
		voiceCommentView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
		// Skin 1 gets the night drawable and text colours for the edit box; other skins keep the
		// layout's own styling.
		if(App.skin == 1){
			editText.setBackground(getResources().getDrawable(R.drawable.round_edittext_night));
			editText.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
			editText.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
		}

		editText.setOnTouchListener(new InputTouchListener(this));  //触摸监听器
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_voiceButton:    //语音录入、文字录入的切换按钮。
			//文字/语音按钮切换
			Log.v(logTag, "语音文字切换按钮");
			// The selected state of voiceButton is the mode flag: unselected means text mode,
			// so this branch switches to voice input, and the else branch switches back to text.
			if (!voiceButton.isSelected()) {   //选中语音选项
				voiceCommentView.reset();
				voiceCommentView.resetViews();

				voiceButton.setSelected(true);
				voiceButton.setBackgroundResource(R.drawable.content_textbutton_selector);
				sendButton.setBackgroundResource(R.drawable.rev_btn_send_nor);
				// Text typed so far is discarded when voice mode is entered.
				editText.setText("");

				editText.setVisibility(View.GONE);
				voiceLayout.setVisibility(View.VISIBLE);
				secondLine.setVisibility(View.GONE);
				commentVideoView.setVisibility(View.VISIBLE);  //显示
				// The keyboard is hidden because editText is gone while the voice panel is open.
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), 0);  //强制隐藏键盘

			}else{

				voiceButton.setSelected(false);
				voiceButton.setBackgroundResource(R.drawable.content_voicebutton_selector);
				commentVideoView.setVisibility(View.GONE);
				editText.setVisibility(View.VISIBLE);
				secondLine.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.GONE);
				// Focus has to land on editText before showSoftInput is called, otherwise the
				// keyboard request has no target to open for.
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();

				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);  //显示键盘
				voiceCommentView.stopAll();   //语音录入窗口语音停止
				sendButton.setBackgroundResource(R.drawable.rev_btn_send_nor);
			}
			break;
			
		case R.id.notice_sendButton:  //发送
			
			Log.v(logTag, "发送");
			// Send closes the voice panel first, whichever mode is active.
			if(commentVideoView.getVisibility()==View.VISIBLE){  //关掉视图界面
				commentVideoView.setVisibility(View.GONE);
			}
			//判断用户是否登录了
			if(!App.isLogined()){

				// Without a login only a toast is shown; the mode checks below still run.
				Toast.makeText(context, R.string.content_comment_pleaselog, Toast.LENGTH_SHORT).show();
			}
			// 判断是文字评论，还是语音评论
			
			
			if (voiceButton.isSelected()) {   //说话
				// In voice mode sending just closes the panel and leaves the keyboard alone.
				commentVideoView.setVisibility(View.GONE);  //语音录制视图隐藏
				break;
			}
			//文本评论
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			break;
		// The arrow and its bar share one toggle; the arrow points down while the panel is open
		// and up while it is closed.
		case R.id.notice_voice_img:
		case R.id.notice_voice_rl:
			if (commentVideoView.getVisibility() == View.VISIBLE) {
				voiceImage.setBackgroundResource(R.drawable.rev_btn_arrowup);
				commentVideoView.setVisibility(View.GONE);
			}else{
				voiceImage.setBackgroundResource(R.drawable.rev_btn_arrowdown);
				commentVideoView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Delegates to VoiceCommentView.resetViews and changes neither the mode nor any visibility of
	 * this control.
	 */
	public void stopVoice() {
        voiceCommentView.resetViews();
    }

	/**
	 * Forces text mode without a voice button tap, like the text branch of onClick but with
	 * secondLine hidden, no keyboard request and no stopAll call.
	 */
	public void showTextInput(){


		voiceButton.setSelected(false);
		voiceButton.setBackgroundResource(R.drawable.content_voicebutton_selector);
		sendButton.setBackgroundResource(R.drawable.rev_btn_send_nor);

		commentVideoView.setVisibility(View.GONE);
		editText.setVisibility(View.VISIBLE);

		secondLine.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}
	
	/**
	 * Makes the same stopAll call as the text branch of onClick when it leaves voice mode.
	 */
	public void  resumeVoice() {
		voiceCommentView.stopAll();
	}
}
