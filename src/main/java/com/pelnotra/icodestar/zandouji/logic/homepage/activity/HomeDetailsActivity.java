/*
 * Shows one info item with its paged comment list and a reply board that sends text or voice
 * replies. onCreate registers with EventBus, reads intent extras in initUI, starts the info
 * request and the comment task in initData, then binds a listen service and a reply service.
 * getCommentTask pages through comments with lastReviewId as the cursor. The refresh flag decides
 * whether a result replaces the list or is appended to it. When the reply service reports a sent
 * reply, paging resets and the first page is fetched again. The come/leave calls on the task and
 * on the reply binder are paired across onResume and onPause.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.activity;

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

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.CommentBean;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.AppMarketBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity.ComicsReadActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.adapter.HomeDetailsAdapter;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuReplyService;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiEmptyView;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.ReplyBoardView;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.pelnotra.icodestar.zandouji.zdjsdk.asynctask.NetworkAsyncTask;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ReviewRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.CommentBeanDataTranslate;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_home_details)
public class HomeDetailsActivity extends BaseActivity {

    /**
     * TAG is both the adapter's EventBus tag and the string that onEventMainThread matches to
     * start the listen animation.
     */
    public static final String TAG = "HomeDetailsActivity";
    public static final String DISCOVER_INFO = "discover_info";

    /**
     * These keys are read from the intent's extras in initData; SET_INFOID is also read in initUI
     * through getIntExtra.
     */
    public static final String SET_APPMARKET = "APPMARKET";
    public static final String SET_CONTENT = "content";
    public static final String SET_INFOID = "infoId";
    public static final String SET_GO_TO_COMMENT_LIST = "go_to_comment_list";
    public static final String SET_AT_USER_USERID = "at_user_userid";
    public static final String SET_AT_USER_USERNAME = "at_user_username";


    @ViewInject(R.id.Home_List)
    private PullAndSlideListView listView;
    @ViewInject(R.id.Home_Rl)
    private RelativeLayout Home_Rl;
    @ViewInject(R.id.Home_Replyboard)
    private ReplyBoardView replyBoardView;
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button backBut;
    @ViewInject(R.id.Details_NetworkErrorView)
    private ZandoJiEmptyView Details_NetworkErrorView;

    private Context context;
    private HomeDetailsAdapter adapter;
    /**
     * Paging cursor sent in each ReviewRequest: 0 asks for the first page, and each non-empty
     * result sets it to the id of its last comment.
     */
    private int lastReviewId = 0;
    private int infoId = 0;
    /**
     * -1 means no pending at-user; a positive id makes the next comment result open the at-prompt
     * once.
     */
    private int atUserId = -1;
    /**
     * Read from the "flag" extra with default 0 and compared only with ComicsReadActivity.FLAG.
     */
    private int mFlag;
    private String atUserName = "";
    /**
     * True means the next comment result replaces the list and ends the pull-refresh; false means
     * it is appended and ends the load-more.
     */
    private boolean refresh = true;
    /**
     * Set when the intent carries SET_GO_TO_COMMENT_LIST and cleared after the first page has been
     * scrolled into view.
     */
    private boolean goToCommentList = false;
    /**
     * Latest reply board height from the callback; it offsets the listen animation so the
     * animation is placed relative to the board.
     */
    private int replyBoardHeight = 0;

    /**
     * Both binders are set in onServiceConnected and reset to null in onServiceDisconnected, so
     * they stay null until binding completes.
     */
    private JiYuReplyService.ServiceBinder jiYuReplyService;
    private JiYuListenService.ServiceBinder jiYuListenService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(R.color.color1);

        context = this;
        // Needed so that onEventMainThread receives string events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // initUI must run before requestData, because initData uses the adapter and mFlag that
        // initUI sets up.
        initUI();
        requestData();
        bindService();
    }

    private void requestData() {
        // Without a connection nothing is fetched; initUI has already shown the no-network view in
        // that case.
        if (NetworkUtils.isConnectInternet(context)) {
            initData();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "##### onResume: ");
        MobclickAgent.onResume(this);
        replyBoardView.onResume();
        // Matches the leave in onPause; the reply binder may still be null here if binding has not
        // finished yet.
        getCommentTask.come(this);
        if (jiYuReplyService != null) {
            jiYuReplyService.come(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "##### onPause: ");
        MobclickAgent.onPause(this);
        replyBoardView.onPause();
        getCommentTask.leave(this);
        // Each leave here pairs with a come in onResume, and for the reply service also in
        // onServiceConnected.
        if (jiYuReplyService != null) {
            jiYuReplyService.leave(this);
        }
        if (jiYuListenService != null) {
            // The listen animation is stopped on every pause, whether or not it was showing.
            jiYuListenService.onJiYuListenStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        adapter.sendDataNotify();
        EventBus.getDefault().unregister(this);
        // Both connections were bound in onCreate through bindService, so both are unbound here.
        unbindService(jiYuReplyServiceConnection);
        unbindService(jiYuListenServiceConnection);
        Log.i(TAG, "##### onDestroy: 销毁了详情界面");
    }

    private void bindService() {
        // BIND_AUTO_CREATE creates each service if it is not already running, which means the
        // connections fire even on a cold start.
        Intent i = new Intent(getApplicationContext(), JiYuListenService.class);
        bindService(i, jiYuListenServiceConnection,
                Context.BIND_AUTO_CREATE);

        Intent j = new Intent(getApplicationContext(), JiYuReplyService.class);
        bindService(j, jiYuReplyServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * String events on the main thread: TAG starts the listen animation with offsets 25 and 25 +
     * replyBoardHeight, "listen_jiyu_over" stops it, and any other string is ignored.
     */
    public void onEventMainThread(String updateUI) {
        if (updateUI.equals(TAG)) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStart(
                        listView.getWindowToken(), 25, 25+replyBoardHeight);
            }
        } else if (updateUI.equals("listen_jiyu_over")) {
            if (jiYuListenService != null) {
                jiYuListenService.onJiYuListenStop();
            }
        }
    }

    /**
     * The send methods forward the board's current review id together with infoId to the reply
     * service, which reports back through the callback set in jiYuReplyServiceConnection.
     */
    private ReplyBoardView.Callback callback = new ReplyBoardView.Callback() {
        @Override
        public void onSendText(String text) {
            int reviewId = replyBoardView.getReviewId();
            jiYuReplyService.replayWordTask(text, reviewId, infoId);
        }

        @Override
        public void onSendVoice(String voicePath, int voiceDuration) {
            int reviewId = replyBoardView.getReviewId();
            jiYuReplyService.replyVoiceTask(voicePath, voiceDuration,
                    reviewId, infoId);
        }

        @Override
        public void lockContentHeight(int lockHeight) {
            lockHome_Rl(lockHeight);
        }

        @Override
        public void unlockContentHeight() {
            // Unlocking is delayed by 200 ms; until then Home_Rl keeps the height that
            // lockContentHeight fixed.
            Home_Rl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unlockHome_Rl();
                }
            }, 200L);
        }

        @Override
        public void onReplyBoardHeightChange(int replyBoardHeight) {

            // Stored so that later listen-animation starts from onEventMainThread use the new
            // offset.
            HomeDetailsActivity.this.replyBoardHeight = replyBoardHeight;

            if (jiYuListenService != null) {
                // The animation is restarted only if it is already shown. For example, a board
                // height of 120 gives offsets 50 and 170.
                if (jiYuListenService.isListenAnimationShown()) {
                    jiYuListenService.onJiYuListenStart(
                            listView.getWindowToken(), 50,
                            50 + replyBoardHeight);
                }
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // On back key down, the reply board gets the first chance to consume the key. If it
            // returns true, the activity does not see the key, so the first back press closes the
            // board instead of the screen.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                if (replyBoardView.onBackPressed()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void showAutoOpenSoftKeyBoard() {
        replyBoardView.showAutoOpenSoftKeyBoard();
    }

    /**
     * A pull-refresh resets the cursor to 0 to fetch the first page again. Load-more keeps
     * lastReviewId so that the request continues after the last comment shown.
     */
    private PullAndSlideListView.OnRefreshListener listener = new PullAndSlideListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refresh = true;
            lastReviewId = 0;
            getCommentTask.execute(infoId);
        }

        @Override
        public void onFinish() {
            refresh = false;
        }

        @Override
        public void onLoading() {
            refresh = false;
            getCommentTask.execute(infoId);
        }

        @Override
        public void onLoadFinish() {
            refresh = false;
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch down closes the reply board. Returning false leaves the event to the list,
            // so scrolling still works.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                replyBoardView.onBackPressed();
            }
            return false;
        }
    };

    private void initUI() {

        Intent intent = getIntent();
        // Defaults to 0, and a zero infoId stops initData from starting any comment fetch.
        infoId = intent.getIntExtra(SET_INFOID, 0);
        mFlag = intent.getIntExtra("flag",0);
        TextView tv = (TextView) findViewById(R.id.tv_titleStyleDescription);
        tv.setVisibility(View.GONE);
        backBut = (Button) findViewById(R.id.TitleStyle_Back_But);
        backBut.setText("详情");
        backBut.setOnClickListener(onClickListener); // 返回键
        replyBoardView.attach(this, true); // 评论
        replyBoardView.setCallback(callback);

        adapter = new HomeDetailsAdapter(this, replyBoardView);
        adapter.setEventBusTag(TAG);
        // FLAG shows the info block in the adapter. The same value also gates the first
        // comment fetch and the empty-result message.
        if (mFlag == ComicsReadActivity.FLAG) {
            adapter.setShowInfo(true);
        }else {
            adapter.setShowInfo(false);
        }
        listView.setAdapter(adapter); // 评论
        listView.setOnRefreshListener(listener);

        // 当列表发生滑动的时候 评论消失掉
        listView.setOnTouchListener(onTouchListener);

        // Only the error view is shown here; requestData separately skips initData when offline.
        if (!NetworkUtils.isConnectInternet(context)) {
            Details_NetworkErrorView.error(getResources().getString(R.string.Warning_No_Network));
            Details_NetworkErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // The cursor is reset so that the first fetch asks for the first page.
        lastReviewId = 0;
        Intent intent = getIntent();
        infoId = intent.getIntExtra(SET_INFOID, 0);

        requestInfoData(infoId);

        Bundle args = intent.getExtras();

        // The key only needs to be present; its value is never read.
        if (args != null && args.containsKey(SET_GO_TO_COMMENT_LIST)) {
            goToCommentList = true;
        }
        // FLAG fetches comments for the infoId from the intent.
        if (infoId > 0 && mFlag == ComicsReadActivity.FLAG){
            getCommentTask.execute(infoId);
        }

        if (args != null && args.containsKey(SET_APPMARKET)) {
            ArrayList<AppMarketBean> appMarketBeanArrayList = args.getParcelableArrayList(SET_APPMARKET);
            adapter.setAppMarket(appMarketBeanArrayList);
        }

        // This path does not depend on mFlag; a positive SET_INFOID extra starts the comment fetch
        // here as well.
        if (args != null && args.containsKey(SET_INFOID)) {
            if (args.containsKey(SET_GO_TO_COMMENT_LIST)) {
                goToCommentList = true;
            }

            // Reads the same key that getIntExtra read above, so infoId keeps the same value.
            infoId = args.getInt(SET_INFOID);

            if (infoId > 0) {
                getCommentTask.execute(infoId);
                getCommentTask.another(getCommentTask);
            }
        }

        /** 设置评论区的 at */
        if (args != null && args.containsKey(SET_AT_USER_USERID)
                && args.containsKey(SET_AT_USER_USERNAME)) {
            atUserId = args.getInt(SET_AT_USER_USERID);
            atUserName = args.getString(SET_AT_USER_USERNAME);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Runs the getReview request for one infoId. The request carries the user id, IMEI, device id,
     * update way 0, and a ReviewRequest built from lastReviewId as it stands when the background
     * work runs.
     */
    private NetworkAsyncTask<List<CommentBean>> getCommentTask = new NetworkAsyncTask<List<CommentBean>>() {

        @Override
        public List<CommentBean> postInBackground(Object... params) {

            // Any other number of parameters returns null, which onSuccess handles like a missing
            // result.
            if (params.length == 1) {
                int infoId = (int) params[0];

                ServerRequest serverRequest = new ServerRequest(
                        "getReview");

                serverRequest.getDataRequest().getUser()
                        .setMyUserId(BaseConstant.USER_ID);
                serverRequest.getDataRequest().getRequestParams()
                        .setImei(BaseConstant.IMEI);
                serverRequest.getDataRequest().getRequestParams()
                        .setDeviceId(BaseConstant.DEVICE_ID);
                serverRequest.getDataRequest().getRequestParams()
                        .setUpdateWay(0);
                serverRequest.getDataRequest().getInfo().setInfoId(infoId);

                ReviewRequest reviewRequest = new ReviewRequest(
                        lastReviewId);
                serverRequest.getDataRequest().setReview(reviewRequest);

                return (List<CommentBean>) ZanDouJiSDK.getInstance().postDebug(
                        "http://api.example/api/index.php", serverRequest,
                        ResponseResultResponse.class,
                        new CommentBeanDataTranslate());

            }

            return null;
        }

        @Override
        public boolean onSuccess(List<CommentBean> commentBeanList) {

            if (commentBeanList != null) {

                if (commentBeanList.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    Details_NetworkErrorView.setVisibility(View.GONE);

                    // If a page ends with a comment whose id is 31, lastReviewId becomes 31, and
                    // the next load-more passes 31 to ReviewRequest.
                    lastReviewId = commentBeanList.get(commentBeanList
                            .size() - 1).getId();

                    // 处理评论表
                    if (adapter.getCommentCount() != 0 && !refresh) {

                        // 加载下一页
                        adapter.addComment(commentBeanList);
                    } else {

                        // 加载第一页
                        adapter.setComment(commentBeanList);

                        if (goToCommentList) {
                            Log.i("TEST", "###onSuccess: getCommentCount() = " + adapter.getCommentCount());
                            // With 6 or more comments the list scrolls smoothly, over 500 ms, by
                            // the height of child 1. With fewer it jumps to the last row. Home_Rl
                            // is locked to its current height around either move.
                            if (adapter.getCommentCount() >= 6) {

                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        lockHome_Rl(0);

                                        Rect r = new Rect();
                                        listView.getGlobalVisibleRect(r);

                                        int height = listView.getChildAt(1).getHeight();

                                        listView.smoothScrollBy(height, 500);

                                        unlockHome_Rl();
                                    }
                                });
                            } else if (adapter.getCommentCount() > 0) {
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        lockHome_Rl(0);
                                        listView.setSelection(adapter.getCount() - 1);
                                        unlockHome_Rl();
                                    }
                                });
                            }

                            goToCommentList = false;
                        }
                    }

                }
            } else {

                // 如果数据为空的话
                if (!refresh) {

                    ZandoJiToast.shows(HomeDetailsActivity.this,
                            getResources().getString(R.string.Warning_No_Data), Toast.LENGTH_SHORT);
                } else if (mFlag == ComicsReadActivity.FLAG) {
                    listView.setVisibility(View.GONE);
                    Details_NetworkErrorView.setVisibility(View.VISIBLE);
                    Details_NetworkErrorView.error(context.getResources().getString(R.string.Warning_No_Comment));
                }


            }

            //true 则显示空视图
            if (adapter.getCommentCount() == 0) {

                adapter.showEmptyView(true);
                listView.lockLoad();

            } else {

                listView.unLockLoad();
            }

            // Ends whichever indicator matches the request type recorded in refresh.
            if (refresh) {
                listView.refreshFinish();
            } else {
                listView.loadFinish();
            }

            // While atUserId is positive, the at-prompt and keyboard open 200 ms after a result,
            // and atUserId is then cleared so later results do not reopen them.
            if (atUserId > 0) {
                // The id and name are copied and atUserId is reset before posting, so later
                // results do not open the prompt again.
                final int userId = atUserId;
                final String userName = atUserName;
                atUserId = -1;
                replyBoardView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replyBoardView.showAt(userName, userId);
                        showAutoOpenSoftKeyBoard();
                    }
                }, 200L);
            }

            // Always returns false after handling the result.
            return false;
        }

    };

    /**
     * Fixes Home_Rl's height and sets its weight to 0, so the LinearLayout weight cannot resize
     * it. A positive lockHeight is used as given; otherwise the current height is used, so
     * lockHome_Rl(0) on a 1200 px tall view sets 1200.
     */
    private void lockHome_Rl(int lockHeight) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) Home_Rl
                .getLayoutParams();
        if (lockHeight > 0) {
            lp.height = lockHeight;
        } else {
            lp.height = Home_Rl.getHeight();
        }
        lp.weight = 0;
    }

    /**
     * Restores weight 1; lp.height keeps the last locked value.
     */
    private void unlockHome_Rl() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) Home_Rl
                .getLayoutParams();
        lp.weight = 1;
    }

    private ServiceConnection jiYuReplyServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            jiYuReplyService = (JiYuReplyService.ServiceBinder) service;
            // After a sent reply, the board is cleared and closed, and the record prompt is shown.
            // Paging then resets to the first page, the adapter's comment count is raised, and the
            // comments are fetched again.
            jiYuReplyService.setCallback(new JiYuReplyService.Callback() {
                @Override
                public void onSuccess() {

                    replyBoardView.emptyEditText();
                    replyBoardView.onBackPressed();
                    replyBoardView.showReadyRecord();

                    refresh = true;
                    lastReviewId = 0;

                    adapter.addCommentCount();

                    getCommentTask.execute(infoId);
                }
            });

            // Needed because onResume may already have run before binding finished, when this
            // binder was still null there.
            jiYuReplyService.come(HomeDetailsActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            jiYuReplyService = null;
        }
    };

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
     * Only the back button is handled, and it hides the soft keyboard before finishing.
     */
    private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.TitleStyle_Back_But: //返回按钮
                    replyBoardView.hideSoftKeyboard();
                    HomeDetailsActivity.this.finish();
                    break;
            }
        }
    };

    /*            -----------网络请求部分---------------------*/
    private CommonCallback<ZanDouJiDataBean> infoCallback = new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                HomeListBean homeListBean = JSON.parseObject(result.getData(), HomeListBean.class);
                InfoBean info = homeListBean.getInfo();
                /*更新itemInfo*/
                if (info == null) {
                    replyBoardView.setVisibility(View.GONE);
                } else {
                    adapter.setContent(info);
                    replyBoardView.setVisibility(View.VISIBLE);
                    Log.i(TAG, "##### onSuccess: 另一种网络请求得到的数据" + info);
                }
            }else {//如果数据错误
                ZandoJiToast.shows(context,result.getResult().getResultDescr(),Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.i(TAG, "##### onError: 详情页面中网络请求错误" + ex + "==;" + isOnCallback );
            ex.printStackTrace();
            // Only a socket timeout shows the slow-network toast; other errors are only logged.
            if (ex != null && ex instanceof SocketTimeoutException) {
                ZandoJiToast.shows(context,getString(R.string.network_slow),Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * Sends getInfo with infoId and myUserId; commit is called before the post, and infoCallback
     * receives the result.
     */
    private void requestInfoData(int infoId) {
        ZanDouJiRequestParams requestParams = new ZanDouJiRequestParams(context, "http://api.example/api/index.php");
        requestParams.addRequestParams("interfaceName", "getInfo");
        requestParams.addInfoParams("infoId", infoId);
        requestParams.addUserParams("myUserId", BaseConstant.USER_ID);
        requestParams.commit();
        mHttpConnect.post(requestParams, infoCallback);
    }

}
