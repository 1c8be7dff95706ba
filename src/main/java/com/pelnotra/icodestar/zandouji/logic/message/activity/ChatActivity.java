/*
 * Shows a one-to-one or group chat screen for a single conversation ID taken from the launching
 * Intent, and sends text or expression messages from the reply board. initData loads up to one
 * page of local history into the conversation, attaches the adapter and registers a receiver for
 * new incoming messages. Pulling the list down loads older pages from the local database, keyed by
 * the ID of the oldest message shown. Incoming events from the adapter arrive through EventBus and
 * can open a resend dialog, while the reply board's callbacks lock and unlock the chat area's
 * height as the keyboard or board opens and closes.
 */
package com.pelnotra.icodestar.zandouji.logic.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.logic.message.adapter.ChatAdapter;
import com.pelnotra.icodestar.zandouji.logic.message.utils.Base64Utils;
import com.pelnotra.icodestar.zandouji.logic.message.utils.EvenMessage;
import com.pelnotra.icodestar.zandouji.logic.message.utils.KeyUtils;
import com.pelnotra.icodestar.zandouji.utils.common.PreferenceUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.ReplyBoardView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ChatActivity";
    @ViewInject(R.id.Chat_Rl)
    private RelativeLayout Chat_Rl;

    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_chatBack;
    @ViewInject(R.id.Chat_ListView)
    private PullAndSlideListView listView;
    @ViewInject(R.id.Chat_Replyboard)
    private ReplyBoardView replyBoardView;
    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_chatDescription;  // 标题的昵称

    /**
     * Built in initData after history is loaded, so methods that can run before that check it for
     * null.
     */
    private ChatAdapter adapter;
    // 聊天对象ID
    private String toChatUserID;
    // 会话类型
    private int chatType;
    // 昵称
    private String nickName;
    // 用户头像
    private String userAvatar;
    //记录已获取数据每页的数量
    private int pagesize=20;
    //记录是否有更多数据
    private Boolean haveMoreData=true;
    //判断是否正在加载
    private Boolean isloading=false;

    /**
     * Fetched once in initData and shared by history loading, paging, sending and resending, so
     * all of these work on the same conversation object.
     */
    private EMConversation conversation;


    // 重新发送（自定义dialog）
    private TextView tv_sure, tv_cancel;

    // 表示一个会话的类型
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    /** 传递消息的标记 */
    public static final int MESSAGE_ERROR = 3;
    /**
     * Of these event codes, only MESSAGE_ERROR and CLOSE_SORT are acted on in this class's event
     * handler.
     */
    public static final int MESSAGE_EMOJI = 4;
    public static final int MESSAGE_TEXT = 5;
    public static final int CLOSE_SORT = 6;
    public static final int CONVERSION_DELETE = 7;
    // 接收到新消息
    public static final int MESSAGE_NEW = 8;
    // 发送消息
    public static final int MESSAGE_SEND = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏
        setStatusBarColor(R.color.color1);
        // 注册订阅者
        EventBus.getDefault().register(this);
        initUI();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        replyBoardView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        replyBoardView.onPause();
    }

    /**
     * A released back key goes to the reply board first, and the activity only handles it when the
     * board reports that it has nothing to close.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (replyBoardView.onBackPressed()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void initUI() {
        but_chatBack.setOnClickListener(this);

        // Expression clicks send an empty text with a converted expression key, while typed text
        // sends the content with an empty expression name, so each message carries exactly one of
        // the two.
        replyBoardView.attach(this, false);
        replyBoardView.setExpressionClickCallback(new ReplyBoardView.ExpressionClickCallback() {
            @Override
            public void onExpressionClick(String expressionKey) {
                sendMessage("", KeyUtils.keyChangeSend(expressionKey));
            }
        });
        replyBoardView.setCallback(new ReplyBoardView.Callback() {
            @Override
            public void onReplyBoardHeightChange(int replyBoardHeight) {

            }

            @Override
            public void onSendText(String content) {
                replyBoardView.emptyEditText();
                sendMessage(content, "");
            }

            @Override
            public void onSendVoice(String voicePathName, int voiceLenth) {

            }

            @Override
            public void lockContentHeight(int height) {
                lockChat_Rl(height);
            }

            // Restoring the weight 200 ms later gives the keyboard or board time to finish
            // switching before the chat area may resize again.
            @Override
            public void unlockContentHeight() {
                Chat_Rl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unlockChat_Rl();
                    }
                }, 200);
            }
        });
    }


    /**
     * Per greenrobot EventBus naming, this method runs on the main thread, so it can open a dialog
     * and touch views directly.
     */
    public void onEventMainThread(EvenMessage evenMessage) {
        switch (evenMessage.getMessage()) {
            case MESSAGE_ERROR:
                dialogShow(evenMessage.getPosition());
                replyBoardView.hideSoftKeyboard();
                break;
            case CLOSE_SORT:
                replyBoardView.hideSoftKeyboard();
                break;
            default:
                break;
        }
    }

    // 重发DialogShow
    public void dialogShow(final int position) {
        final Dialog dialog = new Dialog(this, R.style.HXDialog);
        dialog.setContentView(R.layout.view_dialog_message_resend);
        dialog.setCancelable(false);
        tv_sure = (TextView) dialog.findViewById(R.id.tv_sure);
        tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        // 确认
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the status back to CREATE and redrawing the list is all the resend does
                // here; the dialog cannot be cancelled by touching outside it, so one of the two
                // buttons must close it.
                EMMessage msg = conversation.getMessage(position);
                // 修改消息为创建状态，重发
                msg.status = EMMessage.Status.CREATE;
                adapter.refresh();
                // 跳到该消息的位置
                listView.setSelection(position);
                dialog.dismiss();
            }
        });

        // 取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    private void initData() {
        Intent intent = getIntent();
        toChatUserID = intent.getStringExtra("emuserId");
        nickName = intent.getStringExtra("nickName");
        userAvatar = intent.getStringExtra("userAvatar");
        // Any value other than CHATTYPE_GROUP is treated as a single chat for history, paging and
        // sending.
        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
        // A missing or empty user ID falls back to a fixed ID, so the conversation lookup below
        // never gets an empty key.
        if (TextUtils.isEmpty(toChatUserID)) {
            toChatUserID="evrotro5";
        }
        conversation =EMChatManager.getInstance().getConversation(toChatUserID);
        tv_chatDescription.setText(nickName);
        getMessageHistory();
        adapter = new ChatAdapter(this,toChatUserID);
        listView.setAdapter(adapter);
        // 滚动到最后一条
        int count = listView.getCount();
        if(count > 0){
            listView.setSelection(count - 1);
        }
       listView.setOnRefreshListener(onRefreshListener);
        listView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // On touch-down the reply board is given a chance to close, but false is
                        // returned either way so the list still scrolls normally.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (replyBoardView.onBackPressed()) {
                                return false;
                            }
                        }
                        return false;
                    }
                });
        listView.lockLoad();
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                .getNewMessageBroadcastAction());
        // A priority of 5 lets this receiver get the ordered broadcast ahead of lower-priority
        // receivers, which it then stops with abortBroadcast.
        intentFilter.setPriority(5);
        registerReceiver(msgReceiver, intentFilter);
    }


    private void getMessageHistory(){
        // Reading the conversation here marks every message read, even those not loaded into
        // memory yet.
        conversation.markAllMessagesAsRead();
        // 获取所有消息
        List<EMMessage> msgs=conversation.getAllMessages();
        //默认获取都没有了
        int msgCount=0;

        if(msgs!=null){
            //获取现在有的消息，直接加载出来
            msgCount = msgs.size();
        }



        // Loads one more page only when the memory list is incomplete and shorter than a page.
        // With 5 messages in memory, 40 in total and a page of 20, up to 20 older messages are
        // loaded; with 25 in memory nothing is loaded.
        if(msgCount<conversation.getAllMsgCount()&&msgCount<pagesize){
            //获取第一条的ID,本地没获取一条新的后，要更新这个ID
            String msgId=null;
            if(msgs!=null&&msgs.size()>0){
                // The oldest message in memory is the anchor; with an empty list the ID stays null
                // and the first page is loaded from the newest end.
                msgId=msgs.get(0).getMsgId();
            }

            // Single and group chats load this initial page from their own tables.
            if(chatType == CHATTYPE_SINGLE){
                // 从本地数据库补充加载一页聊天记录
                conversation.loadMoreMsgFromDB(msgId, pagesize);
            } else {
                conversation.loadMoreGroupMsgFromDB(msgId, pagesize);
            }
        }

    }

    //获取更多信息
    private PullAndSlideListView.OnRefreshListener onRefreshListener=new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Loading runs on the calling thread, and the refresh header is closed right after it
            // returns.
            getMessageMore();
            listView.refreshFinish();
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onLoading() {
            // Loading from the bottom is closed at once; new messages come in through the
            // broadcast receiver instead.
            listView.loadFinish();
        }

        @Override
        public void onLoadFinish() {
        }
    };
     /**
      * Pages backwards from the oldest message the adapter shows, so each pull loads the page just
      * before the one already on screen.
      */
     private void getMessageMore(){
            //获取第一条的ID,本地没获取一条新的后，要更新这个ID
            List<EMMessage> list;
                //监听最上边一条的ID
           try {
              if(chatType == CHATTYPE_SINGLE){
                  list=conversation.loadMoreMsgFromDB(adapter.getItem(0).getMsgId(), pagesize);
              } else {
                  list=conversation.loadMoreGroupMsgFromDB(adapter.getItem(0).getMsgId(), pagesize);
              }
           } catch (Exception e) {
               return;
           }
            if(list.size()!=0){
                adapter.refresh();
                // The new messages are added before the old ones, so selecting the last new item
                // keeps the view where the user was. For example, 20 loaded messages select index
                // 19, the one just above the earlier top.
                listView.setSelection(list.size()-1);

                // A short page means the database has nothing older. With a page of 20, a return
                // of 12 marks the end.
                if(list.size()!=pagesize){
                    haveMoreData=false;
                }
            }else{
                haveMoreData=false;
                ZandoJiToast.shows(this,"所有数据已加载完成",Toast.LENGTH_SHORT);
            }
    }

    /**
     * 锁定聊天区域的高度
     */
    private void lockChat_Rl(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) Chat_Rl.getLayoutParams();
        // A positive height is used as is, otherwise the current height is kept.
        // Weight 0 stops the area from resizing while the board or keyboard switches.
        if (height > 0) {
            lp.height = height;
        } else {
            lp.height = Chat_Rl.getHeight();
        }
        lp.weight = 0;
        // Keeps the newest message in view while the chat area's height is fixed.
        if (adapter != null && listView != null && adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }


    //解锁高度
    private void unlockChat_Rl() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) Chat_Rl.getLayoutParams();
        // Weight 1 lets the chat area take up the remaining space again after lockChat_Rl set it
        // to 0.
        lp.weight = 1;
    }


    /**
     * The JSON holds both sides' names and avatars as well as the content, so the receiving client
     * can show the message with no further lookup; the whole JSON is Base64-encoded and sent as
     * the text body.
     */
    private void sendMessage(String content, String gifImageName) {

        // 1.创建一条消息
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

        // json拼串上传
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("fromNickName",PreferenceUtils.getInstance(this).getSettingUserNickName());//自己的昵称
            jsonObj.put("fromAvatar",PreferenceUtils.getInstance(this).getSettingUserPic());
            jsonObj.put("fromEasemobId",PreferenceUtils.getInstance(this).getSettingUserQianming());
            jsonObj.put("fromUserId",BaseConstant.USER_ID);
            jsonObj.put("content", content);
            jsonObj.put("gifImageName", gifImageName);
            jsonObj.put("toAvatar",userAvatar);
            jsonObj.put("toNickName",nickName);

        } catch (JSONException e) {
            // A failed put is only logged, so the message is still sent with whatever fields were
            // added before the failure.
            e.printStackTrace();
        }
        String jsonBody = jsonObj.toString();
        String strBase64=Base64Utils.getBase64(jsonBody);
        // 设置消息body
        TextMessageBody txtBody = new TextMessageBody(strBase64);
        message.addBody(txtBody);

        // In a group chat the receipt is the group ID, and the chat type must be set to match it.
        message.setReceipt(toChatUserID);
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // The message is added to the local conversation and shown at once; the list is then
        // scrolled to it as the last item.
        conversation.addMessage(message);
        adapter.refresh();
        int count = listView.getCount();
        if(count > 0){
            listView.setSelection(count - 1);
        }
        // Tells the activity that started this screen that a message was sent here.
        setResult(Activity.RESULT_OK);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TitleStyle_Back_But:
                replyBoardView.hideSoftKeyboard();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册
        EventBus.getDefault().unregister(this);
        // Pairs with the registration in initData; the receiver field is assigned there, so that
        // method must have run before this one.
        unregisterReceiver(msgReceiver);
    }

    private NewMessageBroadcastReceiver msgReceiver;

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 拦截广播，不再向下传递
            abortBroadcast();
            // 消息id
           String msgid = intent.getStringExtra("msgid");
           String username= intent.getStringExtra("from");
            // 收到消息
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            EMMessage.ChatType chatType=message.getChatType();
           if(chatType== EMMessage.ChatType.GroupChat){
               // For group messages the sender is a group member, so the group ID in the "to"
               // field is what matches this screen's conversation ID.
               username=message.getTo();
           }
            // Messages for other conversations are still taken from the broadcast but do not
            // redraw this list.
            if(username.equals(toChatUserID)){
                adapter.refresh();
                int count = listView.getCount();
                if(count > 0){
                    listView.setSelection(count - 1);
                }
            }
        }
    }

}
