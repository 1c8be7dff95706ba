/*
 * Shows one category of message notifications (comments and replies, likes, or notices), picked by
 * an int extra, as a pull-to-refresh list loaded page by page from the server through a single
 * reusable network task. Pull-to-refresh resets the cursor to 0 and replaces the adapter list,
 * while load-more sends the last shown item's id and appends the result. Replies are typed or
 * recorded in a reply board and sent through a bound reply service, whose callback resets the
 * board on success. A bound listen service runs a listening animation placed above the board,
 * started and stopped by EventBus string events. The come/leave calls on the task and the reply
 * service are paired across onResume and onPause, and both service bindings are released in
 * onDestroy.
 */
package com.pelnotra.icodestar.zandouji.logic.message.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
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
import com.pelnotra.icodestar.zandouji.bean.MessageBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuReplyService;
import com.pelnotra.icodestar.zandouji.logic.message.adapter.EvaluateAdapter;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.ReplyBoardView;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.pelnotra.icodestar.zandouji.zdjsdk.asynctask.NetworkAsyncTask;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.MessageRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.MessageDataTranslate;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @descr 消息通知页
 */
@ContentView(R.layout.activity_evaluate)
public class EvaluateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also the adapter's EventBus tag; an event string equal to it makes onEventMainThread start
     * the listen animation.
     */
    private static final String TAG = "EvaluateActivity";

    /** 设置类型 */
    public static final String SET_TYPE = "set_type";

    /** 评论 */
    public static final int TYPE_PINGLUN = 1;
    /** 赞我的 */
    public static final int TYPE_ZANWODE = 2;
    /** 通知 */
    public static final int TYPE_TONGZHI = 3;

    /**
     * Root content layout whose height is fixed while the keyboard shows; its params are cast to
     * LinearLayout.LayoutParams, so its parent must be a LinearLayout.
     */
    @ViewInject(R.id.Evaluate_Rl)
    private RelativeLayout Evaluate_Rl;

    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_titleStyleDescriptionEvaluate;
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_back_evaluate;

    @ViewInject(R.id.Evaluate_Replyboard)
    private ReplyBoardView replyBoardView;

    @ViewInject(R.id.Evaluate_ListView)
    private PullAndSlideListView listView;

    /**
     * The list shows this view while the adapter is empty. It holds the tip text, a refresh layout
     * and a loading layout, and initUI starts it in the loading state.
     */
    private View emptyView = null;
    private TextView ListEmpty_Tips_Text;
    private View emptyRefresh = null, emptyLoading = null;

    /**
     * Last board height reported by the reply board, used to place the listen animation 50 pixels
     * above it.
     */
    private int replyBoardHeight = 0;

    private EvaluateAdapter adapter;

    /**
     * Null until the listen service connects and again after it disconnects; each use in this
     * class checks for null first.
     */
    private JiYuListenService.ServiceBinder jiYuListenService;
    private ServiceConnection jiYuListenServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            jiYuListenService = (JiYuListenService.ServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            jiYuListenService = null;
        }
    };

    /**
     * Null until the reply service connects; the come/leave calls in onResume and onPause check
     * for null first.
     */
    private JiYuReplyService.ServiceBinder jiYuReplyService;
    private ServiceConnection jiYuReplyServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            jiYuReplyService = (JiYuReplyService.ServiceBinder) service;

            // On a successful reply the board's text is cleared, it is backed out of its current
            // input state, reset to ready-to-record and hidden, and a toast confirms.
            jiYuReplyService.setCallback(new JiYuReplyService.Callback() {

                @Override
                public void onSuccess() {
                    replyBoardView.emptyEditText();
                    replyBoardView.onBackPressed();

                    replyBoardView.showReadyRecord();
                    replyBoardView.hideReplyBoard();

                    ZandoJiToast.shows(EvaluateActivity.this, getString(R.string.jiyu_message_reply_success), Toast.LENGTH_SHORT);
                }
            });

            // Registered only after the callback is set, so a reply finishing right away already
            // has its handler. This is paired with leave() in onPause; later resumes register in
            // onResume.
            jiYuReplyService.come(EvaluateActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            jiYuReplyService = null;
        }
    };

    /**
     * Created lazily in prevDoInBackground and handed to the SDK post, which uses it to turn the
     * response into MessageBean items.
     */
    private MessageDataTranslate messageDataTranslate;
    /**
     * Paging cursor sent with each request: 0 for the first page or a refresh, otherwise the id of
     * the last item in the adapter, set by onLoading.
     */
    private int lastMessageId = 0;

    /**
     * refresh true makes the next non-empty result replace the list. firstRefresh suppresses the
     * "no data" toast for the initial load only.
     */
    private boolean refresh = true;
    private boolean firstRefresh = true;

    /** 页面类型 1:评论/回复 2:赞我的 3:通知 */
    private int type = 0;

    /**
     * One instance serves every load; execute(type) passes the page type as its single parameter.
     */
    private NetworkAsyncTask<List<MessageBean>> getMessageTask = new NetworkAsyncTask<List<MessageBean>>(){

        @Override
        public List<MessageBean> prevDoInBackground(Object... params) {
            if (messageDataTranslate == null) {
                messageDataTranslate = new MessageDataTranslate(EvaluateActivity.this);
            }

            return null;
        }

        @Override
        public List<MessageBean> postInBackground(Object... params) {
            List<MessageBean> messageList = null;

            // Any other parameter count skips the request and returns null, which onSuccess
            // handles like an empty result.
            if (params.length == 1) {
                int type = (Integer) params[0];

                // Maps the page type to the server's type list, e.g. TYPE_PINGLUN (1) gives "1,2".
                // An unknown type leaves the string empty, so no request is sent and null is
                // returned.
                String mesType = "";
                /** 评论 */
                if (type == TYPE_PINGLUN) {
                    mesType = "1,2";
                /** 赞我的 */
                } else if (type == TYPE_ZANWODE) {
                    mesType = "3";
                /** 通知 */
                } else if (type == TYPE_TONGZHI) {
                    mesType = "4,5";
                }

                if (!TextUtils.isEmpty(mesType)) {
                    // The request carries the global user id, session id, IMEI and device id from
                    // BaseConstant, update way 0, and the cursor and type list set below.
                    ServerRequest serverRequest = new ServerRequest("getMesList");
                    serverRequest.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
                    serverRequest.getDataRequest().getUser().setSessionId(BaseConstant.SESSION_ID);

                    serverRequest.getDataRequest().getRequestParams().setImei(BaseConstant.IMEI);
                    serverRequest.getDataRequest().getRequestParams().setDeviceId(BaseConstant.DEVICE_ID);
                    serverRequest.getDataRequest().getRequestParams().setUpdateWay(0);

                    MessageRequest messageRequest = new MessageRequest();
                    messageRequest.setMessageId(lastMessageId);
                    messageRequest.setMesType(mesType);
                    serverRequest.getDataRequest().setMessage(messageRequest);

                    messageList = ZanDouJiSDK.getInstance().post(serverRequest, messageDataTranslate);
                }
            }

            return messageList;
        }

        @Override
        public boolean onSuccess(List<MessageBean> messageBeen) {
            // A non-empty result replaces the list when the adapter is empty or refresh is set,
            // otherwise it is appended. For example, after a pull refresh setList runs; after
            // load-more with items already shown, addList runs.
            if (messageBeen != null && messageBeen.size() > 0) {
                if (adapter.getCount() == 0 || refresh) {
                    adapter.setList(messageBeen);
                } else {
                    adapter.addList(messageBeen);
                }
            } else {
                // A null or empty result only shows a toast after the first load, so an empty page
                // on open shows just the empty view.
                if (!firstRefresh) {
                    ZandoJiToast.shows(EvaluateActivity.this, getResources().getString(R.string.Warning_No_Data), Toast.LENGTH_SHORT);
                }
            }

            // With nothing to show, the empty view switches from the loading spinner to the
            // refresh layout; the tip text is left as it was.
            if (adapter.getCount() < 1) {
                emptyRefresh.setVisibility(View.VISIBLE);
                emptyRefresh.setEnabled(true);
                emptyLoading.setVisibility(View.GONE);
            }

            firstRefresh = false;

            // 刷新完成
            listView.loadFinish();
            // Both finish calls run because either the pull-refresh or the load-more indicator may
            // have started this load.
            listView.refreshFinish();

            return false;
        }
    };

    private PullAndSlideListView.OnRefreshListener onRefreshListener = new PullAndSlideListView.OnRefreshListener(){

        @Override
        public void onRefresh() {
            // Restarts from the first page: the cursor goes back to 0, and refresh makes the
            // result replace the list.
            refresh = true;
            lastMessageId = 0;
            getMessageTask.execute(type);
        }

        @Override
        public void onFinish() {
            refresh = false;
        }

        @Override
        public void onLoading() {
            // Uses the id of the last shown item as the cursor; with an empty adapter the cursor
            // keeps its previous value.
            refresh = false;

            if (adapter.getCount() > 0) {
                lastMessageId = adapter.getItem(adapter.getCount() - 1).getId();
            }

            getMessageTask.execute(type);
        }

        @Override
        public void onLoadFinish() {
            refresh = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(R.color.color1);

        initUI();

        Bundle bundle = getIntent().getExtras();
        // Only a positive SET_TYPE sets the page; otherwise type stays 0, nothing is loaded and
        // the title is left unchanged.
        if (bundle.containsKey(SET_TYPE) && bundle.getInt(SET_TYPE) > 0) {
            type = bundle.getInt(SET_TYPE);

            adapter.setType(type);

            // Loads only when connected; otherwise the empty view shows the no-network tip and the
            // refresh layout instead of the spinner.
            if (NetworkUtils.isConnectInternet(this)) {
                getMessage(type);
            } else {
                showNotNetWork();
            }

            // Types other than 1 to 3 still start a load, which returns null, and leave the title
            // unchanged.
            switch (type) {
                case TYPE_PINGLUN:
                    updateTitle("评论/回复");
                    break;

                case TYPE_ZANWODE:
                    updateTitle("赞我的");

                    break;

                case TYPE_TONGZHI:
                    updateTitle("通知");
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // Paired with unregister in onPause, so onEventMainThread only receives events while the
        // screen is resumed.
        EventBus.getDefault().register(this);

        getMessageTask.come(this);

        replyBoardView.onResume();

        // The bind below is already active after a pause, so onServiceConnected is not called
        // again; register with the connected service here instead.
        if (jiYuReplyService != null) {
            jiYuReplyService.come(this);
        }

        // Binds on every resume with the same two connection objects; both are unbound once, in
        // onDestroy.
        bindService();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);

        EventBus.getDefault().unregister(this);

        getMessageTask.leave(this);

        if (jiYuReplyService != null) {
            jiYuReplyService.leave(this);
        }

        if (jiYuListenService != null) {
            // Stops the listen animation whenever the screen leaves the foreground.
            jiYuListenService.onJiYuListenStop();
        }

        replyBoardView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the bindings made by bindService in onResume.
        unbindService(jiYuListenServiceConnection);
        unbindService(jiYuReplyServiceConnection);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On back-key down the board first gets a chance to handle it; if it does not and it is
        // shown, it is hidden. Only otherwise does default back handling run.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (replyBoardView.onBackPressed()) {
                return true;
            } else if (replyBoardView.isShown()) {
                replyBoardView.hideReplyBoard();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Same empty-view state as after a failed load, but with the no-network tip text.
     */
    public void showNotNetWork() {
        ListEmpty_Tips_Text.setText(getResources().getString(R.string.Warning_No_Network));
        emptyRefresh.setVisibility(View.VISIBLE);
        emptyRefresh.setEnabled(true);
        emptyLoading.setVisibility(View.GONE);
    }

    public void showNotMessage() {
        ListEmpty_Tips_Text.setText(getResources().getString(R.string.Warning_No_Message));
        emptyRefresh.setVisibility(View.VISIBLE);
        emptyRefresh.setEnabled(true);
        emptyLoading.setVisibility(View.GONE);
    }

    // region: 初始化用户界面
    private void initUI() {
        // The empty view starts showing the loading layout, which onSuccess or showNotNetWork
        // later swaps for the refresh layout.
        emptyView = findViewById(R.id.Evaluate_LatestList_EmptyView);
        ListEmpty_Tips_Text = (TextView) emptyView.findViewById(R.id.ListEmpty_Tips_Text);
        emptyRefresh = emptyView.findViewById(R.id.ListEmpty_Refresh_Layout);
        emptyLoading = emptyView.findViewById(R.id.ListEmpty_Loading_Layout);
        ListEmpty_Tips_Text.setText(getResources().getString(R.string.Warning_No_Message));
        emptyRefresh.setVisibility(View.GONE);
        emptyLoading.setVisibility(View.VISIBLE);

        replyBoardView.attach(this, true);

        replyBoardView.setCallback(new ReplyBoardView.Callback() {

            @Override
            public void onSendText(String editStr) {
                // Sends the text with the review id held by the board and the adapter's info id;
                // success comes back through the reply service callback set on connection.
                jiYuReplyService.replayWordTask(editStr, replyBoardView.getReviewId(), adapter.getInfoId());
                replyBoardView.hideReplyBoard();
            }

            @Override
            public void onSendVoice(String filePath, int time) {
                jiYuReplyService.replyVoiceTask(filePath, time, replyBoardView.getReviewId(), adapter.getInfoId());
                replyBoardView.hideReplyBoard();
            }

            @Override
            public void lockContentHeight(int pixHeight) {
                // Fixes the content height while the keyboard appears so the layout does not jump.
                lockEvaluate_Rl(pixHeight);
            }

            @Override
            public void unlockContentHeight() {
                //使显示完整，延迟解锁
                Evaluate_Rl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unlockEvaluate_Rl();
                    }
                }, 200);
            }

            @Override
            public void onReplyBoardHeightChange(int replyBoardHeight) {
                // Stores the new height and, if the animation is showing, restarts it at the new
                // offset, e.g. a 300-pixel board gives 350.
                EvaluateActivity.this.replyBoardHeight = replyBoardHeight;

                if (jiYuListenService != null && jiYuListenService.isListenAnimationShown()) {
                    jiYuListenService.onJiYuListenStart(listView.getWindowToken(), 50, replyBoardHeight + 50);
                }
            }
        });

        // The board starts hidden; adapter items receive it and can show it.
        replyBoardView.hideReplyBoard();

        but_back_evaluate.setOnClickListener(this);

        // The adapter gets the reply board and TAG as its event tag, the same string
        // onEventMainThread checks for.
        adapter = new EvaluateAdapter(this, replyBoardView);
        adapter.setEventBusTag(TAG);

        listView.setAdapter(adapter);
        listView.setOnRefreshListener(onRefreshListener);

        listView.setEmptyView(emptyView);

        // A touch-down on the list hides a shown board unless the board handles it as a back step.
        // Returning false leaves scrolling and item clicks to the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (replyBoardView.isShown() && !replyBoardView.onBackPressed()) {
                        replyBoardView.hideReplyBoard();
                    }
                }

                return false;
            }
        });
    }
    // endregion

    private void updateTitle(String title){
        tv_titleStyleDescriptionEvaluate.setText(title);
    }

    private void bindService() {
        bindService(new Intent(this, JiYuListenService.class), jiYuListenServiceConnection, Service.BIND_AUTO_CREATE);
        bindService(new Intent(this, JiYuReplyService.class), jiYuReplyServiceConnection, Service.BIND_AUTO_CREATE);
    }

    // region: EventBUS
    public void onEventMainThread(String updateUI) {
        // A string equal to TAG starts the listen animation above the board, "listen_jiyu_over"
        // stops it, and any other string is ignored.
        if (updateUI.equals(TAG)) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStart(listView.getWindowToken(), 50, replyBoardHeight + 50);
            }
        } else {
            if (updateUI.equals("listen_jiyu_over")) {
                if (jiYuListenService != null) {
                    jiYuListenService.onJiYuListenStop();
                }
            }
        }
    }
    // endregion

    private void getMessage(int type) {
        getMessageTask.execute(type);
    }

    // region: 监听器委托
    @Override
    public void onClick(View v) {
        // The title back button follows the same order as the back key, finishing the activity
        // only when the board neither handles it nor is shown.
        switch (v.getId()) {
            case R.id.TitleStyle_Back_But:
                if (!replyBoardView.onBackPressed()) {
                    if (replyBoardView.isShown()) {
                        replyBoardView.hideReplyBoard();
                    } else {
                        finish();
                    }
                }
                break;
        }
    }
    // endregion

    /**
     * 锁定Evaluate_Rl高度(用于软键盘出现时防止跳闪)
     */
    private void lockEvaluate_Rl(int pixHeight) {
        //锁定父布局高度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) Evaluate_Rl.getLayoutParams();
        // A positive pixHeight is used as is; otherwise the layout's current measured height is
        // kept.
        if (pixHeight > 0)
            layoutParams.height = pixHeight;
        else
            layoutParams.height = Evaluate_Rl.getHeight();
        // With weight 0 the fixed height holds instead of the layout taking the space left over.
        layoutParams.weight = 0;
    }

    /**
     * 解锁Evaluate_Rl(用于软键盘出现时防止跳闪)
     */
    private void unlockEvaluate_Rl() {
        //恢复父布局高度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) Evaluate_Rl.getLayoutParams();
        // Only the weight goes back to 1, so the layout again takes the space left in its parent.
        layoutParams.weight = 1;
    }
}
