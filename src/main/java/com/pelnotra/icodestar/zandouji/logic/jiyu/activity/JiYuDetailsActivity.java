/*
 * Shows one item's detail page with its comment list, and lets the user reply by text or voice.
 * Opening it with an info id starts two network tasks: one loads the content and the other loads a
 * page of comments. A callback chained after both tasks ends the pull or load animation. Two bound
 * services handle replies and a listening overlay, and string events posted on the EventBus start
 * and stop that overlay. The fields lastReviewId, refresh, goToCommentList and atUserId are shared
 * between the tasks and the list listeners, and they decide whether a result replaces or appends
 * comments.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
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
import com.pelnotra.icodestar.zandouji.bean.CommentBean;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.adapter.JiYuDetailsAdapter;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuReplyService;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiEmptyView;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.ReplyBoardView;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.pelnotra.icodestar.zandouji.zdjsdk.asynctask.NetworkAsyncTask;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ReviewRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.CommentBeanDataTranslate;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.ContentBeanDataTranslate;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/****
 * 技娱详情页面
 * <p/>
 * 继承自BaseActivity
 */
public class JiYuDetailsActivity extends BaseActivity {
    private static final String TAG = "JiYuDetailsActivity";

    /**
     * Intent extra keys read in initData; the @-user prefill applies only when both the user id
     * and user name keys are present.
     */
    public static final String SET_AT_USER_USERID = "at_user_userid";
    public static final String SET_AT_USER_USERNAME = "at_user_username";
    /**
     * Only the presence of this key matters; its value is never read.
     */
    public static final String SET_GO_TO_COMMENT_LIST = "go_to_comment_list";

    public static final String SET_INFOID = "infoId";
    public static final String SET_POSITION = "position";

    //定义和声明控件.变量
    private RelativeLayout JiYuDetails_Rl = null;//技娱详情的视图
    private ReplyBoardView JiYuDetails_Replyboard = null;//回复板视图
    private Button backBut = null;
    private PullAndSlideListView listView = null;//列表视图
    private JiYuDetailsAdapter adapter = null;//适配器

    private Context context;

    /**
     * Paging cursor sent with each getReview request; 0 asks for the first page, and each
     * non-empty result moves it to the id of its last comment.
     */
    private int lastReviewId = 0;//最后评论的Id
    private int infoId = 0;//信息的Id，用于加载数据
    private int position = 0;//位置，在上一页的位置

    /**
     * -1 means no pending @ prefill; onAnother acts only on values above 0 and then resets it to
     * -1.
     */
    private int atUserId = -1;//@好友的Id
    private String atUserName = "";//@好友的用户名

    /**
     * True for a pull-to-refresh or a first load, where results replace the comment list; false
     * for load-more, where results are appended.
     */
    private boolean refresh = true;//与刷新相关
    private boolean goToCommentList = false;//判断，是否请求加载后直接显示评论列表

    private ZandoJiEmptyView Details_NetworkErrorView; //网络错误控件

    /**
     * Last height reported by the reply board, used as an offset when the listening overlay is
     * started.
     */
    private int replyBoardHeight = 0;//回复板高度
    //声明监听器----点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.TitleStyle_Back_But://返回键
                    // Hides the keyboard before finishing so it does not stay open over the
                    // previous screen.
                    JiYuDetails_Replyboard.hideSoftKeyboard();
                    finish();
                    break;
            }
        }
    };

    //声明-监听服务连接
    private ServiceConnection jiYuListenServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stays null until the bind completes, so every use below checks for null first.
            jiYuListenService = (JiYuListenService.ServiceBinder) service;
        }

        public void onServiceDisconnected(ComponentName name) {
            jiYuListenService = null;
        }
    };

    private JiYuListenService.ServiceBinder jiYuListenService = null;
    //声明-回复服务连接
    private ServiceConnection jiYuReplyServiceConnection = new ServiceConnection() {

        // On success the board is cleared and closed, the cursor resets to 0 with refresh on, and
        // the comment list is reloaded from the start so the new reply appears.
        public void onServiceConnected(ComponentName name, IBinder service) {
            jiYuReplyService = (JiYuReplyService.ServiceBinder) service;
            jiYuReplyService.setCallback(new JiYuReplyService.Callback() {
                @Override
                public void onSuccess() {
                    JiYuDetails_Replyboard.emptyEditText();
                    JiYuDetails_Replyboard.onBackPressed();
                    JiYuDetails_Replyboard.showReadyRecord();
                    refresh = true;
                    lastReviewId = 0;
                    adapter.addCommentCount();

                    getCommentTask.execute(infoId);//直接执行获取评论消息
                }
            });
            // Hands this activity to the service here as well, because the connection can arrive
            // after onResume has already run with a null binder.
            jiYuReplyService.come(JiYuDetailsActivity.this);
        }

        public void onServiceDisconnected(ComponentName name) {
            jiYuReplyService = null;
        }
    };

    private JiYuReplyService.ServiceBinder jiYuReplyService = null;

    //获取内容信息的异步任务
    private NetworkAsyncTask<ContentBean> getJiYuTask = new NetworkAsyncTask<ContentBean>() {

        // Returns null unless exactly one argument, the info id, is passed; the request carries
        // the user id, device identifiers and that info id.
        public ContentBean postInBackground(Object... args) {

            ContentBean jiYuBehavior = null;

            if (args.length == 1) {
                int infoId = (Integer) args[0];

                ServerRequest serverRequest = new ServerRequest("getInfo");

                // user
                serverRequest.getDataRequest().getUser().setMyUserId(BaseConstant.USER_ID);

                // request_params
                serverRequest.getDataRequest().getRequestParams().setImei(BaseConstant.IMEI);
                serverRequest.getDataRequest().getRequestParams().setDeviceId(BaseConstant.DEVICE_ID);

                // info
                serverRequest.getDataRequest().getInfo().setInfoId(infoId);


                jiYuBehavior = (ContentBean) ZanDouJiSDK.getInstance()
                        .post(serverRequest, ResultResponse.class, new ContentBeanDataTranslate());
            }

            return jiYuBehavior;
        }

        // Returns true when the content is null, in which case a not-exist hint is shown and the
        // page closes; otherwise the adapter receives the content.
        public boolean onSuccess(ContentBean jiYuBehavior) {
            // 返回true表示数据为null

            if (jiYuBehavior != null) {
                adapter.setContent(jiYuBehavior);
                return false;
            } else {
                String errMessage = HintUtil.hintLanguage(ServerResponseState.CONTENT_NOT_EXIST, context);
                ZandoJiToast.shows(context, errMessage, Toast.LENGTH_SHORT);
                finish();
                return true;
            }

        }

    };
    /****
     * 获取评论列表异步任务
     */
    private NetworkAsyncTask<List<CommentBean>> getCommentTask = new NetworkAsyncTask<List<CommentBean>>() {

        // Requests one page of comments after lastReviewId, so the cursor must be set before
        // execute; it yields null if the argument count is not one.
        public List<CommentBean> postInBackground(Object... args) {

            List<CommentBean> commentBeanList = null;

            if (args.length == 1) {
                int infoId = (Integer) args[0];


                ServerRequest serverRequest = new ServerRequest("getReview");

                // user
                serverRequest.getDataRequest().getUser().setMyUserId(BaseConstant.USER_ID);

                // request_params
                serverRequest.getDataRequest().getRequestParams().setImei(BaseConstant.IMEI);
                serverRequest.getDataRequest().getRequestParams().setDeviceId(BaseConstant.DEVICE_ID);
                serverRequest.getDataRequest().getRequestParams().setUpdateWay(0);

                // info
                serverRequest.getDataRequest().getInfo().setInfoId(infoId);

                // review
                ReviewRequest reviewRequest = new ReviewRequest(lastReviewId);
                serverRequest.getDataRequest().setReview(reviewRequest);


                commentBeanList = ZanDouJiSDK.getInstance()
                        .post(serverRequest, ResponseResultResponse.class, new CommentBeanDataTranslate());
            }

            return commentBeanList;
        }

        @Override
        public void onAnother() {
            // Runs after the chained tasks finish; it ends whichever animation the refresh flag
            // shows to be active, pull or load-more.
            if (refresh) {
                listView.refreshFinish();
            } else {
                listView.loadFinish();
            }
            // With no comments, the empty view is shown and load-more is locked, since there is
            // nothing to page past.
            if (adapter.getCommentCount() < 1) {
                adapter.showEmptyView(true);
                listView.lockLoad();
            } else {
                listView.unLockLoad();
            }

            // atUserId is reset before posting, so the @ prefill and keyboard pop-up run only after
            // the first comment load. The 200 ms delay gives the list time to settle first.
            if (atUserId > 0) {
                final int userId = atUserId;
                atUserId = -1;
                //如果是自动@好友跳转到该界面
                JiYuDetails_Replyboard.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //自动弹出回复软键盘
                        JiYuDetails_Replyboard.showAt(atUserName, userId);
                        JiYuDetails_Replyboard.showAutoOpenSoftKeyBoard();
                    }
                }, 200);
            }
        }

        public boolean onSuccess(List<CommentBean> commentBeanList) {

            // An empty or null page gets a no-data toast only during load-more; on refresh it
            // stays silent and keeps the current list.
            if (commentBeanList == null || commentBeanList.size() <= 0) {

                if (refresh == false) { //刷新时不显示无数据提示
                    String errMessage = JiYuDetailsActivity.this.getResources().getString(R.string.Warning_No_Data);

                    ZandoJiToast.shows(JiYuDetailsActivity.this, errMessage, Toast.LENGTH_SHORT);
                }
            } else {
                // Example: a page whose last comment has id 341 makes the next load-more request
                // comments after 341.
                lastReviewId = commentBeanList.get(commentBeanList.size() - 1).getId();

                // The list is replaced on refresh or when it is still empty, and the scroll
                // callback is registered only in that case, so appended pages never scroll the
                // view.
                if (adapter.getCommentCount() == 0 || refresh) {
                    adapter.setOnContentLoadFinishCallback(new JiYuDetailsAdapter.Callback() {
                        public void onContentLoadFinish() {
                            Log.i("BaseAsyncTask", "###onContentLoadFinish: goToCommentList = " +
                                    goToCommentList + ", getCommentCount() = " +
                                    adapter.getCommentCount());
                            // With more than 6 comments the list scrolls smoothly to the comment
                            // title; with fewer it jumps to the last row. goToCommentList is
                            // cleared in both cases so the scroll happens once.
                            if (goToCommentList && adapter.getCommentCount() > 6) {
                                //如果逻辑可以到这里，说明从评论页面点击评论跳转进来，并且评论条数大于6条
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //锁定视图
                                        lockJiYuDetails_Rl(0);

                                        //获取list可见区域
                                        Rect rect = new Rect();
                                        listView.getGlobalVisibleRect(rect);

                                        // Example: a comment title top of 900 and a visible list
                                        // top of 150 give an offset of 750, scrolled over 200 ms.
                                        int offset = adapter.getCommentTitleTop() - rect.top;
                                        listView.smoothScrollBy(offset, 200);

                                        //解锁视图
                                        unlockJiYuDetails_Rl();
                                    }
                                });
                                goToCommentList = false;
                            } else if (goToCommentList) {
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //锁定视图
                                        lockJiYuDetails_Rl(0);

                                        //setSelection用于直接定位到某条目（瞬间）
                                        listView.setSelection(adapter.getCount() - 1);

                                        //解锁视图
                                        unlockJiYuDetails_Rl();
                                    }
                                });
                                goToCommentList = false;
                            }
                        }
                    });
                    adapter.setComment(commentBeanList);
                } else {
                    adapter.addComment(commentBeanList);
                }
            }

            return false;
        }

    };

    /**
     * 加载主要View的方法
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiyu_details);

        int colorId = R.color.color1;
        setStatusBarColor(colorId);
        //注册
        EventBus.getDefault().register(this);
        //上下文
        context = getBaseContext();
        //初始化视图
        initUI();
        //初始化数据
        initData();
        //绑定服务
        bindService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // The tasks and the reply service get this activity on resume and release it on pause
        // through come and leave, so results reach only a visible screen.
        getJiYuTask.come(this);
        getCommentTask.come(this);

        if (jiYuReplyService != null) {
            jiYuReplyService.come(this);
        }

        JiYuDetails_Replyboard.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        getJiYuTask.leave(this);
        getCommentTask.leave(this);

        if (jiYuReplyService != null) {
            jiYuReplyService.leave(this);
        }

        if (jiYuListenService != null) {
            // The listening overlay is stopped whenever the page leaves the foreground.
            jiYuListenService.onJiYuListenStop();
        }

        JiYuDetails_Replyboard.onPause();
    }

    @Override
    protected void onDestroy() {
        // Calls sendDataNotify on the adapter before the listeners and services are torn down.
        adapter.sendDataNotify();
        //反注册
        EventBus.getDefault().unregister(this);
        unbindService(jiYuListenServiceConnection);
        unbindService(jiYuReplyServiceConnection);

        super.onDestroy();
    }

    /**
     * 此函数是绑定服务
     */
    private void bindService() {
        // BIND_AUTO_CREATE starts each service if needed; the binders arrive asynchronously
        // through the two connection objects.
        bindService(new Intent(this, JiYuListenService.class), jiYuListenServiceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, JiYuReplyService.class), jiYuReplyServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /****
     * 此函数在主线程中处理事件
     *
     * @param updateUI
     */
    public void onEventMainThread(String updateUI) {
        // Start passes the list's window token with offsets 25 and replyBoardHeight + 25; for
        // example, a 120 board height gives 145. Any other string is ignored.
        if (updateUI.equals("listen_jiyu")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStart(listView.getWindowToken(), 25, replyBoardHeight + 25);
            }
        } else if (updateUI.equals("listen_jiyu_over")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStop();
            }
        }
    }

    /*****
     * 此函数用于实现点击手机上的系统按钮（回退按钮）的时候的回退制功能
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {

        // On back-key down the reply board gets the first chance; if it closes something, the
        // event is consumed and the page stays open.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (JiYuDetails_Replyboard.onBackPressed()) {
                return true;
            }

        }

        return super.dispatchKeyEvent(event);
    }

    private void initUI() {

        JiYuDetails_Rl = (RelativeLayout) findViewById(R.id.JiYuDetails_Rl);//获得布局文件

        JiYuDetails_Replyboard = (ReplyBoardView) findViewById(R.id.JiYuDetails_Replyboard);//获得回复板
        // The reply board is attached before its callback is set and before the adapter is built,
        // because the adapter is constructed with the board.
        JiYuDetails_Replyboard.attach(JiYuDetailsActivity.this, true);//依附Activity


        JiYuDetails_Replyboard.setCallback(new ReplyBoardView.Callback() {

            @Override
            public void onSendText(final String text) {
                // Both send paths check connectivity first and show a toast when offline; the
                // reply id comes from the board, and the current infoId is sent with it.
                if (NetworkUtils.isConnectInternet(context)) {
                    int replyId = JiYuDetails_Replyboard.getReviewId();

                    jiYuReplyService.replayWordTask(text, replyId, infoId);
                } else {
                    String networkNo = context.getResources().getString(R.string.network_no);
                    ZandoJiToast.shows(context, networkNo, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onSendVoice(final String voicePath, final int time) {
                if (NetworkUtils.isConnectInternet(context)) {//判断网络是否连接

                    int replyId = JiYuDetails_Replyboard.getReviewId();
                    jiYuReplyService.replyVoiceTask(voicePath, time, replyId, infoId);
                } else {

                    String networkNo = context.getResources().getString(R.string.network_no);
                    ZandoJiToast.shows(context, networkNo, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void lockContentHeight(int lockHeight) {
                Log.i(TAG, "##### lockContentHeight:  == hhhhhhhhhhhhhhh");
                // The board asks for a fixed container height, which keeps the content from
                // resizing while the keyboard or panel changes.
                lockJiYuDetails_Rl(lockHeight);
            }

            @Override
            public void unlockContentHeight() {
                // The 200 ms delay lets the keyboard or panel finish changing before the container
                // is resized again.
                JiYuDetails_Rl.postDelayed(new Runnable() {
                    public void run() {
                        unlockJiYuDetails_Rl();
                    }
                }, 200);
            }

            @Override
            public void onReplyBoardHeightChange(int replyBoardHeight) {
                JiYuDetailsActivity.this.replyBoardHeight = replyBoardHeight;

                // A running overlay is restarted with doubled offsets, 50 and height + 50, so it
                // follows the new board height.
                if (null != jiYuListenService && jiYuListenService.isListenAnimationShown()) {
                    jiYuListenService.onJiYuListenStart(listView.getWindowToken(), 25 * 2, replyBoardHeight + 25 * 2);
                }
            }
        });

        //隐藏标题描述视图
        TextView TitleStyle_List_But = (TextView) findViewById(R.id.tv_titleStyleDescription);
        TitleStyle_List_But.setVisibility(View.GONE);

        backBut = (Button) findViewById(R.id.TitleStyle_Back_But);//  返回按钮
        backBut.setText("详情");//设置返回按钮中的内容
        backBut.setOnClickListener(onClickListener);//设置按钮监听器

        adapter = new JiYuDetailsAdapter(this, JiYuDetails_Replyboard);//创建适配器

        listView = (PullAndSlideListView) findViewById(R.id.JiYuDetails_List);
        //禁用刷新
        listView.lockRefresh();
        listView.setAdapter(adapter);//设置适配器

        //给视图添加监听器（刷新等）
        listView.setOnRefreshListener(new PullAndSlideListView.OnRefreshListener() {

            public void onRefresh() {
                // 按照下面的顺序执行请求
                refresh = true;
                lastReviewId = 0;
                getJiYuTask.execute(infoId);
                getCommentTask.execute(infoId);

                // Chains both tasks so onAnother runs after they complete.
                getCommentTask.another(getCommentTask, getJiYuTask);
            }

            public void onFinish() {

                refresh = false;
            }

            public void onLoading() {

                // Load-more keeps the current cursor and fetches only the next comment page,
                // appending it.
                refresh = false;

                getCommentTask.execute(infoId);

                getCommentTask.another(getCommentTask);
            }

            public void onLoadFinish() {

                refresh = false;
            }

        });

        listView.setOnTouchListener(new View.OnTouchListener() {//触摸监听器

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes the reply board, and returning false lets the list
                // still scroll and click.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    JiYuDetails_Replyboard.onBackPressed();
                }
                return false;
            }
        });

        Details_NetworkErrorView = (ZandoJiEmptyView) findViewById(R.id.Details_NetworkErrorView);

        // Connectivity is checked only once here; the error view is not hidden again by any code
        // shown in this file.
        if (!NetworkUtils.isConnectInternet(this)) {
            Details_NetworkErrorView.error(getResources().getString(R.string.Warning_No_Network));
            Details_NetworkErrorView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化数据
     */
    private void initData() {
        lastReviewId = 0;

        Bundle bundle = getIntent().getExtras();//获取Intent传来的数据
        // Nothing loads unless the extras contain an info id greater than 0; a missing id leaves
        // the page empty.
        if (bundle != null && bundle.containsKey(JiYuDetailsActivity.SET_INFOID)) {
            if (bundle.containsKey(JiYuDetailsActivity.SET_GO_TO_COMMENT_LIST)) {
                goToCommentList = true;
            }

            infoId = bundle.getInt(JiYuDetailsActivity.SET_INFOID);//若存在key，取出value，赋值给infoId
            //根据info_id加载【内容信息】和【评论列表】的异步任务
            if (infoId > 0) {
                getJiYuTask.execute(infoId);
                getCommentTask.execute(infoId);

                // The same chaining as a refresh, so onAnother runs the @ prefill and the
                // empty-view checks after the first load.
                getCommentTask.another(getCommentTask, getJiYuTask);
            }
        }

        // Defaults to 0 when absent and is passed to the adapter as the item's position on the
        // previous page.
        if (bundle != null && bundle.containsKey(JiYuDetailsActivity.SET_POSITION)) {
            position = bundle.getInt(JiYuDetailsActivity.SET_POSITION);
        }

        if (bundle != null && bundle.containsKey(JiYuDetailsActivity.SET_AT_USER_USERID)
                && bundle.containsKey(JiYuDetailsActivity.SET_AT_USER_USERNAME)) {
            atUserId = bundle.getInt(JiYuDetailsActivity.SET_AT_USER_USERID);
            atUserName = bundle.getString(JiYuDetailsActivity.SET_AT_USER_USERNAME);//获取@好友信息
        }

        adapter.setParentPosition(position);
    }

    /**
     * Fixes the container height and sets its weight to 0 so the LinearLayout stops stretching it;
     * a lockHeight of 0 or less freezes the current measured height.
     */
    private void lockJiYuDetails_Rl(int lockHeight) {
        Log.i(TAG, "##### lockJiYuDetails_Rl:  == ffffffffffffffffff");
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) JiYuDetails_Rl.getLayoutParams();
        if (lockHeight > 0) {
            Log.i(TAG, "##### lockJiYuDetails_Rl:  == 22222222222");
            linearLayoutParams.height = lockHeight;
        } else {
            Log.i(TAG, "##### lockJiYuDetails_Rl:  == 3333333333333333");
            linearLayoutParams.height = JiYuDetails_Rl.getHeight();
        }
        linearLayoutParams.weight = 0;
    }

    /**
     * Restores weight 1 so the container again takes the remaining space in its LinearLayout.
     */
    private void unlockJiYuDetails_Rl() {
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) JiYuDetails_Rl.getLayoutParams();
        linearLayoutParams.weight = 1;
    }

}
