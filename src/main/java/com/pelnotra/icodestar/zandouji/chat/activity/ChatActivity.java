/*
 * Shows the chat screen for one conversation id, either one-to-one or group depending on chatType.
 * onCreate builds the views and three emoticon pages, then initData reads the peer id from the
 * intent, opens the conversation, fills the peer profile fields and registers receivers for
 * new-message and ack broadcasts. Outgoing text becomes a JSON object carrying both sides' profile
 * fields plus the content; it is encoded by MessageCodec, added to the conversation, and the
 * adapter is refreshed. chatUserId, conversation and the peer fields are set in initData and read
 * by every later callback, so initViews must run before initData. Results from the dialog
 * activities it starts come back through onActivityResult, keyed by the request and result code
 * constants.
 */
package com.pelnotra.icodestar.zandouji.chat.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.chat.adapter.ExpressionAdapter;
import com.pelnotra.icodestar.zandouji.chat.adapter.ExpressionPagerAdapter;
import com.pelnotra.icodestar.zandouji.chat.adapter.MessageAdapter;
import com.pelnotra.icodestar.zandouji.chat.dao.ContactHelper;
import com.pelnotra.icodestar.zandouji.chat.domain.ChatUser;
import com.pelnotra.icodestar.zandouji.chat.emojicon.EaseEmojiconIndicatorView;
import com.pelnotra.icodestar.zandouji.chat.utils.MessageCodec;
import com.pelnotra.icodestar.zandouji.chat.utils.UserInfoStore;
import com.pelnotra.icodestar.zandouji.chat.utils.ValueUtils;
import com.pelnotra.icodestar.zandouji.chat.widget.ExpandGridView;
import com.pelnotra.icodestar.zandouji.chat.widget.PasteEditText;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * REQUEST_RESEND has the same value (5) as ACTION_SHARE, so a request code of 5 matches either
	 * constant in onActivityResult.
	 */
	public static final int REQUEST_RESEND = 5;
	public static final int REQUEST_FORWARD = 6;
	/**
	 * onActivityResult checks this result code before anything else, for any request code, and
	 * answers it by finishing with RESULT_OK.
	 */
	public static final int RESULT_EXIT = 7;
	/**
	 * ACTION_COPY and ACTION_DELETE serve as result codes for REQUEST_PICK_MESSAGE, and
	 * ACTION_DELETE is also the request code of the clear-history confirmation started by
	 * emptyHistory.
	 */
	public static final int ACTION_COPY = 1;
	public static final int ACTION_DELETE = 2;
	/**
	 * Prepended to an image message's local path when that message is copied to the clipboard, so
	 * the clipboard text is this prefix followed by the path.
	 */
	public static final String IMAGE_CLIPBOARD_PREFIX = "EASEMOBIMG";

	/**
	 * Passed as the flags argument of hideSoftInputFromWindow; 2 is the value of
	 * InputMethodManager.HIDE_NOT_ALWAYS.
	 */
	private static final int HIDE_FLAG_NOT_ALWAYS = 2;
	private static final int MAX_RETRY_COUNT = 4;
	/**
	 * Points at the live chat screen from initData until onDestroy, and is null at other times.
	 */
	public static ChatActivity instance = null;

	/**
	 * Index into the conversation's messages that resendPendingMessage resets; it is static, so
	 * every instance reads the same value.
	 */
	static int resendMessageIndex;
	
	private ListView messageList;
	MessageAdapter messageAdapter;
	LinearLayout faceContainer;
	View moreLayout;
	View sendButton;
	private LinearLayout bottomLayout;
	PasteEditText inputEdit;
	private InputMethodManager inputMethodManager;
	private ClipboardManager clipboard;
	private ViewPager viewPager;
	private ExpressionPagerAdapter facePagerAdapter;
	private List<String> emoticonNames;
	EaseEmojiconIndicatorView faceIndicator;
	ImageView emoticonsButton;
	private RelativeLayout inputLayout;
	ProgressDialog requestDialog;
	private TextView viewPagerLine;
	private TextView bottomBarLine;
	
	private TextView titleText;
	/**
	 * Peer profile fields filled by loadChatUserInfo and written into every outgoing JSON payload
	 * by sendTextMessage; they stay null when no profile could be found.
	 */
	private String toUserId;
	/**
	 * Conversation id: it is the receipt of sent messages, and NewMessageReceiver and onNewIntent
	 * compare incoming ids against it.
	 */
	private String chatUserId;

	private String nickName;
	private String toEasemobId;
	private String toAvatar;

	/**
	 * 1 selects loadMoreMsgFromDB when paging history, and any other value selects the group
	 * variant; the adapter receives the same value.
	 */
	private int chatType;
	
	/**
	 * Created in initData and released in onPause, and only when it is held.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Number of older messages requested per history page; a page shorter than this marks the
	 * history as exhausted.
	 */
	private final int pageSize = 20;
	private boolean loadingMore;
	/**
	 * Cleared once a history page comes back short or empty; after that, reaching the top no
	 * longer triggers a load.
	 */
	private boolean hasMoreHistory = true;
	private ProgressBar loadMoreProgress;
	private RelativeLayout topBar;
	private EMConversation conversation;
	private LinearLayout titleBack;
	private ImageView titleBackIcon;
	private LinearLayout bottomBar;
	private int lastAction;

	public static final int ACTION_SHARE = 5;
	public static final int ACTION_FAVORITE = 6;
	public static final int ACTION_REPORT = 7;
	public static final int ACTION_RECALL = 8;
	public static final int ACTION_TRANSFER = 9;
	public static final int ACTION_PIN = 10;
	public static final int ACTION_FORWARD_IMAGE = 11;
	public static final int ACTION_SAVE_IMAGE = 12;
	public static final int ACTION_SHOW_LOCATION = 13;
	public static final int ACTION_OPEN_VIDEO = 14;
	public static final int ACTION_OPEN_FILE = 15;
	public static final int ACTION_PLAY_VOICE = 16;
	public static final int ACTION_STOP_VOICE = 17;
	public static final int ACTION_DOWNLOAD = 18;
	public static final int ACTION_UPLOAD = 19;
	public static final int ACTION_MARK_READ = 20;
	/**
	 * In onActivityResult this is tested only after the branch for a non-empty conversation, so it
	 * takes effect only while the conversation has no messages.
	 */
	public static final int REQUEST_REFRESH = 21;
	public static final int ACTION_BLOCK = 23;
	public static final int ACTION_UNBLOCK = 24;
	public static final int REQUEST_BLACKLIST = 25;
	public static final int REQUEST_ADD_FRIEND = 26;
	/**
	 * Its result codes are ACTION_COPY and ACTION_DELETE, and the position extra names the chosen
	 * adapter row.
	 */
	public static final int REQUEST_PICK_MESSAGE = 3;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_GROUP = 2;
	public static final int MODE_ROOM = 3;
	public static final int MODE_PUBLIC = 4;
	/**
	 * Built at field initialization and registered in initData with the ack broadcast action;
	 * onDestroy unregisters it and sets the field to null.
	 */
	private BroadcastReceiver ackReceiver = new AckReceiver(ChatActivity.this);
	private NewMessageReceiver newMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// initData uses views found here (emoticonsButton, messageList, titleText), so this order
		// is required; applySkin runs last because it recolors those same views.
		initViews();
		initData();
		applySkin();
	}

	/**
	 * 初始化View
	 */
	protected void initViews() {
		messageList = (ListView) findViewById(R.id.list);
		inputEdit = (PasteEditText) findViewById(R.id.et_sendmessage);
		inputLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
		bottomBar = (LinearLayout)findViewById(R.id.bar_bottom);
		bottomBarLine = (TextView)findViewById(R.id.tv_bar_bottom_line);
		viewPagerLine = (TextView)findViewById(R.id.tv_viewpager_line);
		bottomLayout = (LinearLayout)findViewById(R.id.ll_bottom);
		sendButton = findViewById(R.id.btn_send);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		faceIndicator = (EaseEmojiconIndicatorView) findViewById(R.id.indicator_view);
		emoticonsButton = ((ImageView) findViewById(R.id.iv_emoticons_normal));
		loadMoreProgress = (ProgressBar) findViewById(R.id.pb_load_more);
		emoticonsButton.setVisibility(View.VISIBLE);
		moreLayout = findViewById(R.id.more);
		titleText = (TextView) findViewById(R.id.tochatname);
		// Must be loaded before the createExpressionPage calls below, because they take sublists
		// of it.
		emoticonNames = loadEmoticonNames();
		titleBack = (LinearLayout) findViewById(R.id.rl_title_back);
		titleBackIcon = (ImageView) findViewById(R.id.iv_title_back);
		topBar = (RelativeLayout)findViewById(R.id.top_bar);
		
		// 初始化表情选取框
		List<View> views = new ArrayList<View>();
		// Page 1 gets names 0 to 9, page 2 gets 10 to 19, and page 3 gets 20 to the end; with 22
		// names, page 3 holds 2 emoticons plus the delete cell.
		View gv1 = createExpressionPage(1);
		View gv2 = createExpressionPage(2);
		View gv3 = createExpressionPage(3);
		views.add(gv1);
		views.add(gv2);
		views.add(gv3);
		facePagerAdapter = new ExpressionPagerAdapter(views);
		// The indicator is sized from the adapter, so with three pages it shows three dots.
		int count = facePagerAdapter.getCount();
		faceIndicator.init(count);
		viewPager.setAdapter(facePagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		
		inputLayout.requestFocus();
		inputEdit.setOnFocusChangeListener(new FocusChangeListener(this));
		inputEdit.setOnClickListener(new InputClickListener(this));
		inputEdit.addTextChangedListener(new InputTextWatcher(this));
		inputEdit.setOnEditorActionListener(new InputEditorActionListener(this));
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Assigned first so the static reference is live before the receivers below can fire.
		instance = this;

		emoticonsButton.setOnClickListener(this);
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard hidden when the window opens; hideKeyboard later compares
		// against the soft input mode.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// 设置常驻后台不锁屏
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");

		// 传入参数
		chatUserId = getIntent().getStringExtra("emuserId");
		// A missing chatType extra falls back to 1, the value that selects one-to-one paging.
		chatType = getIntent().getIntExtra("chatType", 1);
		// A missing or empty emuserId falls back to the fixed id "support_user", so chatUserId is
		// never empty after this point.
		if(TextUtils.isEmpty(chatUserId)){
			chatUserId = "support_user";
		}
		conversation = EMChatManager.getInstance().getConversation(chatUserId);
		if (conversation != null) {
			conversation.getUnreadMsgCount();
			conversation.resetUnsetMsgCount();
		}
		// Must run before the title is set and before any message is sent, because both read the
		// peer fields it fills.
		loadChatUserInfo();
		
		titleText.setText(nickName);
		messageAdapter = new MessageAdapter(this, chatUserId, chatType);
		// 显示消息
		messageList.setAdapter(messageAdapter);
		messageList.setOnScrollListener(new HistoryScrollListener());
		// Scrolls to the last row so the newest message is visible, e.g. with 15 rows it selects
		// position 14.
		int count = messageList.getCount();
		if (count > 0) {
			messageList.setSelection(count - 1);
		}

		messageList.setOnTouchListener(new ListTouchListener(this));
		
		// 注册接收消息广播
		newMessageReceiver = new NewMessageReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// With priority 5, this receiver sees the ordered broadcast before lower-priority
		// receivers, and its abortBroadcast call then stops them for messages in this chat.
		intentFilter.setPriority(5);
		registerReceiver(newMessageReceiver, intentFilter);
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(5);
		registerReceiver(ackReceiver, ackMessageIntentFilter);
        
		// When the launching intent carries a message id, that message is re-sent into this chat
		// as soon as setup is done.
		String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		if (forward_msg_id != null) {
		    //forward the message
		    forwardMessage(forward_msg_id);
		}
	}
	
	@SuppressLint("NewApi")
	private void applySkin() {
		// 换肤
		if(App.skin == 1) {
			messageList.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
			bottomBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			bottomLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			viewPager.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			moreLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			faceIndicator.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			inputEdit.setBackground(getResources().getDrawable(R.drawable.round_edittext_night));
			inputEdit.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
			inputEdit.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
			topBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
			titleBack.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
			titleBackIcon.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
			bottomBarLine.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			viewPagerLine.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
		}
	}

	/**
	 * 加载用户资料信息
	 */
	private void loadChatUserInfo() {
		ContactHelper hepler = new ContactHelper(this);
		ChatUser user = hepler.getChatUser(chatUserId);
		// An empty username means the peer is not in the local contacts. The profile is then
		// rebuilt from the JSON payload of the first message; with no messages the peer fields
		// stay null. A non-text first message decodes to "", the JSON parse throws, and
		// the peer fields stay null.
		if("".equals(user.getUsername())) {
			// 联系人中没有该用户时，从第一条消息中读取双方资料
			String fromEasemobUserId = UserInfoStore.getInstance(this).getEasemobId();
			List<EMMessage> msgList = conversation.getAllMessages();
			if (!msgList.isEmpty()) try {
				JSONObject json = new JSONObject(getMessageText(msgList.get(0), this));
				String username = json.getString("fromEasemobId");
				// If the first message was sent by the current user, the peer is the "to" side of
				// its payload; otherwise the peer is the sender. For example, when fromEasemobId
				// equals the stored id, nickName comes from toNickName.
				if(fromEasemobUserId.equals(username)) {
					toUserId = json.getString("toUserId");
					toAvatar = json.getString("toAvatar");
					toEasemobId = json.getString("toEasemobId");
					nickName = json.getString("toNickName");
				}else{
					nickName = json.getString("fromNickName");
					toUserId = json.getString("fromUserId");
					toAvatar = json.getString("fromAvatar");
					// The sender's id read above becomes the peer id, so no separate field is
					// needed.
					toEasemobId = username;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// A contact was found, so the profile comes from the local record and the message
			// payload is not read; the numeric user id is turned into a string.
			nickName = user.getNick();
			toUserId = user.getUserid()+"";
			toAvatar = user.getHeaderurl();
			toEasemobId = user.getUsername();
		}
	}

    /**
     * handle forward event
     * @param forward_msg_id
     */
    protected void forwardMessage(String forward_msg_id) {
        // Only text messages are re-sent, and any other type is ignored. The stored body text is
        // taken as it is and becomes the content field of a new payload built with this chat's
        // peer fields.
        final EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
        EMMessage.Type type = forward_msg.getType();
        switch (type) {
            case TXT:
                // 获取消息内容，发送消息
                String content = ((TextMessageBody) forward_msg.getBody()).getMessage();
                sendTextMessage(content, "");
                break;
            default:
                break;
        }
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_EXIT) {
            setResult(RESULT_OK);
            finish();
            return;
        }
		// Copying an image puts the prefix plus the local path on the clipboard. Copying text
		// decodes the body and copies its JSON content field; if the JSON cannot be parsed, an
		// empty string is copied.
		if (requestCode == REQUEST_PICK_MESSAGE){
			switch (resultCode) {
			case ACTION_COPY:
				EMMessage copyMsg = messageAdapter.getMessage(data.getIntExtra("position", -1));
				if (copyMsg.getType() == EMMessage.Type.IMAGE){
					ImageMessageBody imgBody = (ImageMessageBody) copyMsg.getBody();
					clipboard.setText(IMAGE_CLIPBOARD_PREFIX + imgBody.getLocalUrl());
				}
				else {
					String message = ((TextMessageBody)copyMsg.getBody()).getMessage();
					message = MessageCodec.decode(message);
					String msg = "";
					try {
						JSONObject json = new JSONObject(message);
						msg = json.getString("content");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					clipboard.setText(msg);
				}
				break;
				
			// The message is removed by id and the list is refreshed, then the row above the
			// deleted one is selected: deleting position 5 selects 4.
			case ACTION_DELETE:
				EMMessage deleteMsg = messageAdapter.getMessage(data.getIntExtra("position", -1));
				
				conversation.removeMessage(deleteMsg.getMsgId());
				messageAdapter.refresh();
				messageList.setSelection (data.getIntExtra("position", messageAdapter.getCount()) - 1);
				break;

			default:
				break;
			}
		}
		// Only the first matching branch runs; the request codes are compared in order, and the
		// conversation-size check comes before REQUEST_REFRESH.
		if (resultCode == RESULT_OK) { // 清空消息
			// Confirmation from emptyHistory: every message of this conversation is cleared, not
			// only the visible ones.
			if (requestCode == ACTION_DELETE) {
				EMChatManager.getInstance().clearConversation(chatUserId);
				messageAdapter.refresh();

			} else if (requestCode == REQUEST_RESEND) {
				resendPendingMessage();
			} else if (requestCode == ACTION_FORWARD_IMAGE) {
				if (!TextUtils.isEmpty(clipboard.getText())) {
					clipboard.getText().toString();
				}
			} else if (requestCode == REQUEST_BLACKLIST) {
				// Blacklists the sender of the chosen row, not the conversation id, which for
				// group chats can differ.
				int position = data.getIntExtra("position", -1);
				String username =  messageAdapter.getMessage(position).getFrom();

				addToBlacklist(username);
			} else if (requestCode == REQUEST_ADD_FRIEND) {
				int position = data.getIntExtra("position", -1);
				EMMessage msg = messageAdapter.getMessage(position);

				String username =  msg.getFrom();
				String reason = data.getStringExtra("edittext");
				// An empty reason from the dialog is replaced by a default greeting before the
				// request is sent.
				if (ValueUtils.isEmpty((Object) reason)) {
					reason = "打招呼";
				}
				addFriend(username, reason);
			} else if (conversation.getMsgCount() > 0) {
				messageAdapter.refresh();
				setResult(RESULT_OK);

			} else if (requestCode == REQUEST_REFRESH) {
				messageAdapter.refresh();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only non-empty input is sent, and gifImageName is empty, so the input field is cleared
		// afterwards.
		if (id == R.id.btn_send) { // 点击发送按钮(发文字和表情)
			String s = inputEdit.getText().toString();
			if (!TextUtils.isEmpty(s)) {
				sendTextMessage(s,"");
			}
		} else if(id == R.id.iv_emoticons_normal){ // 点击显示表情框
			// Opens the panel that holds the emoticon pages and hides the keyboard so that the two
			// do not overlap.
			moreLayout.setVisibility(View.VISIBLE);
			faceContainer.setVisibility(View.VISIBLE);
			hideKeyboard();
		}
	}
	
	/**
	 * Builds the payload with both sides' profile fields, the content and gifImageName. An empty
	 * gifImageName marks plain text: only then is the input cleared, so sending an emoticon keeps
	 * any typed text.
	 */
	final void sendTextMessage(String content, String gifImageName) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		
		JSONObject json = new JSONObject();
		try {
			json.put("fromNickName", UserInfoStore.getInstance(this).getNickName());
			json.put("fromAvatar", UserInfoStore.getInstance(this).getAvatar());
			json.put("fromEasemobId", UserInfoStore.getInstance(this).getEasemobId());
			json.put("fromUserId", App.USER_ID);
			json.put("toAvatar", toAvatar);
			json.put("toEasemobId", toEasemobId);
			json.put("toNickName", nickName);
			json.put("toUserId", toUserId);
			json.put("content", content);
			json.put("gifImageName", gifImageName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The whole JSON string is encoded, not only the content, so receivers must decode it
		// before parsing, as getMessageText does.
		String encodeMessage = MessageCodec.encode(json.toString()); // 编码消息内容
		TextMessageBody txtBody = new TextMessageBody(encodeMessage);
		Log.i("ChatActivity", "=========sendText=========" + json.toString());
		Log.i("ChatActivity", "=========base64=========" + encodeMessage);
		// 设置消息body
		message.addBody(txtBody);
		// 设置要发给谁,用户username或者群聊groupid
		message.setReceipt(chatUserId);
		// 把messgage加到conversation中
		conversation.addMessage(message);
		// 通知adapter有消息变动，adapter会根据加入的这条message显示消息和调用sdk的发送方法
		messageAdapter.refresh();
		// Selects the last row so the message just added is visible.
		messageList.setSelection(messageList.getCount() - 1);
		if("".equals(gifImageName))
			inputEdit.setText("");
		// Tells the caller the conversation changed, even if this screen is later closed with the
		// back button.
		setResult(RESULT_OK);
	}
	
	/**
	 * 重发消息
	 */
	private void resendPendingMessage() {
		// Puts the message back into CREATE status, the status of a newly created message, then
		// refreshes and scrolls to its index.
		conversation.getMessage(resendMessageIndex).status = EMMessage.Status.CREATE;
		messageAdapter.refresh();
		messageList.setSelection(resendMessageIndex);
	}
	
	/**
	 * Shows the text input, hides the more panel and the clicked view, and shows the pressed send
	 * background only when the input already holds text.
	 */
	@SuppressLint("NewApi")
	public void setModeKeyboard(View view) {
		inputLayout.setVisibility(View.VISIBLE);
		moreLayout.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		inputEdit.requestFocus();
		if(TextUtils.isEmpty(inputEdit.getText())) {
			sendButton.setBackground(getResources().getDrawable(R.drawable.rev_btn_send_nor));
		}else{
			sendButton.setBackground(getResources().getDrawable(R.drawable.rev_btn_send_press));
		}
	}
	
	/**
	 * Starts a confirmation dialog; an OK result comes back with request code ACTION_DELETE and
	 * clears the whole conversation.
	 */
	public void emptyHistory(View view) {
		Intent intent = new Intent(this, AlertDialog.class);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", "是否清空所有聊天记录");
		intent.putExtra("cancel", true);
		startActivityForResult(intent, ACTION_DELETE);
	}

	public void toGroupDetails(View view) {
	}
	
	/**
	 * Jumps to the newest message and collapses the more panel if it is open.
	 */
	public void editClick(View view) {
		messageList.setSelection(messageList.getCount() - 1);
		if ( moreLayout.getVisibility() == View.VISIBLE ) {
			moreLayout.setVisibility(View.GONE);
			emoticonsButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 根据表情序号，创建对应的表情gridview
	 */
	private View createExpressionPage(int i) {
		// Slices emoticonNames by page number: page 2 needs at least 20 names, and a number other
		// than 1 to 3 gives a page holding only the delete cell.
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) 
		{
			list.addAll(emoticonNames.subList(0, 10));
		} else if (i == 2) {
			list.addAll(emoticonNames.subList(10, 20));

		} else if(i == 3) {
			list.addAll(emoticonNames.subList(20, emoticonNames.size()));
		}
		// Every page ends with the delete cell, after its emoticons.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(ChatActivity.this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new ExpressionItemClickListener(this, expressionAdapter));
		return view;
	}
	
	/**
	 * 返回表情列表
	 */
	public List<String> loadEmoticonNames() {
		// The order of this list sets which page each emoticon lands on; 22 entries fill pages of
		// 10, 10 and 2.
		List<String> list = new ArrayList<String>();
		list.add("p_happy_01");
		list.add("p_shy_01");
		list.add("p_depressed_01");
		list.add("p_sweat_01");
		list.add("p_angry2_01");
		list.add("p_cry_01");
		list.add("p_beat_up_01");
		list.add("p_doubt_01");
		list.add("p_like2_01");
		list.add("p_forgive_me_01");
		list.add("p_afraid_01");
		list.add("p_kiss_02");
		list.add("p_supercilious_look_01");
		list.add("p_vomiting_01");
		list.add("p_grievance_01");
		list.add("p_vent_01");
		list.add("p_thanks_01");
		list.add("p_please_01");
		list.add("p_tangle_01");
		list.add("p_jump_01");
		list.add("p_despise_01");
		list.add("p_surprised_01");
		return list;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Receivers are unregistered inside try blocks that swallow exceptions, so a receiver that
		// was never registered does not stop the teardown.
		instance = null;
		try {
			unregisterReceiver(newMessageReceiver);
			newMessageReceiver = null;
		} catch (Exception e) {
		}

		// unregister this event listener
		try {
			unregisterReceiver(ackReceiver);
			ackReceiver = null;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		messageAdapter.refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock.isHeld())
			wakeLock.release();
	}
	
	/**
	 * Hide software keyboard
	 */
	final void hideKeyboard() {
		// Hides the keyboard only when the soft input mode is not already the hidden state and
		// some view holds focus, because the window token comes from that view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), HIDE_FLAG_NOT_ALWAYS);
		}
	}

	/**
	 * 加入黑名单
	 */
	private void addToBlacklist(String username) {
		try {
			// Toasts success or failure depending on whether the blacklist call throws.
			EMContactManager.getInstance().addUserToBlackList(username, true);
			Toast.makeText(getApplicationContext(), "移入黑名单成功", Toast.LENGTH_SHORT).show();
		} catch (EaseMobException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "移入黑名单失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When scrolling stops with the first row visible, loads up to pageSize messages older than
	 * the adapter's first message into the conversation, then refreshes.
	 */
	private class HistoryScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (view.getFirstVisiblePosition() == 0 && !loadingMore && hasMoreHistory) {
					loadMoreProgress.setVisibility(View.VISIBLE);
					List<EMMessage> messages;
					try {
						if (chatType == 1)
							messages = conversation.loadMoreMsgFromDB(messageAdapter.getMessage(0).getMsgId(),pageSize);
						else
							messages = conversation.loadMoreGroupMsgFromDB(messageAdapter.getMessage(0).getMsgId(),pageSize);
					} catch (Exception e1) {
						loadMoreProgress.setVisibility(View.GONE);
						return;
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					// A full page of 20 selects row 19, the newest of the loaded messages, which
					// keeps the old top row just below; a page of 7 selects row 6 and ends paging.
					if (messages.size() != 0) {
						messageAdapter.notifyDataSetChanged();
						messageList.setSelection(messages.size() - 1);
						if (messages.size() != pageSize)
							hasMoreHistory = false;
					} else {
						hasMoreHistory = false;
					}
					loadMoreProgress.setVisibility(View.GONE);
					loadingMore = false;
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	public void back(View view) {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back first collapses an open more panel; only when it is already hidden does the screen
		// close.
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
			emoticonsButton.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// 点击notification bar进入聊天页面，保证只有一个聊天页面
		String username = intent.getStringExtra("emuserId");
		// A new intent for the same chat keeps this screen. Any other id, including a missing one,
		// finishes it and starts a fresh screen with the new intent.
		if (chatUserId.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}
	}

	public String getChatUserId() {
		return chatUserId;
	}
	
    public void addFriend(String username, String reason){
        // Adding yourself or an existing contact only shows an alert dialog, and no request is
        // sent.
        if (App.getInstance().getUserName().equals(username)) {
            startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "不能添加自己"));
            return;
        }

        if (App.getInstance().getContactList().containsKey(username)) {
            startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "此用户已是你的好友"));
            return;
        }
        
        // The progress dialog stays up while SendRequestTask runs on a new thread with the
        // username and reason.
        requestDialog = new ProgressDialog(this);
        requestDialog.setMessage("正在发送请求...");
        requestDialog.setCanceledOnTouchOutside(false);
        requestDialog.show(); 
        
        new Thread(new SendRequestTask(this, username, reason)).start();
    }
	
	private class NewMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			String msgid = intent.getStringExtra("msgid");

			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			// Group messages are matched by their recipient, the group id, while one-to-one
			// messages are matched by their sender.
			String chatUserId = from;
			if (message.getChatType() == EMMessage.ChatType.GroupChat)
				chatUserId = message.getTo();
			if (chatUserId.equals(ChatActivity.this.chatUserId)) {
				messageAdapter.refresh();
				messageList.setSelection(messageList.getCount() - 1);
				// Consumes the ordered broadcast only for this chat's messages; other chats pass
				// on to lower-priority receivers.
				abortBroadcast();
			}
		}
	}
	
	/**
	 * Returns the decoded body of a text message; any other type gives an empty string.
	 */
	private String getMessageText(EMMessage message, Context context) {
		String text = "";
		switch (message.getType()) {
			case TXT:
				text = ((TextMessageBody) message.getBody()).getMessage();
				text = MessageCodec.decode(text);
				break;
			default:
				System.err.println("error, unknow type");
				break;
		}

		return text;
	}
}
