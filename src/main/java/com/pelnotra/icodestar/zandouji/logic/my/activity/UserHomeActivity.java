/*
 * Shows one user's profile page. The user id, avatar and nickname arrive as intent extras and are
 * shown at once. Server requests then fill in the contribution count once at creation, and the
 * profile details and follow state on every resume. Requests are posted through mHttpConnect, and
 * CommonCallback fields parse the JSON payload into the views and into shared fields such as
 * attentionBean, easemobServerData and fansCount. The follow button sends a toggle request, flips
 * the cached follow flag on success, broadcasts the change and adjusts the fans counter through
 * mHandler. A popup opened with a rotating arrow reloads the single pager fragment's list by
 * category 0 to 3, and the nested AsyncTask classes fetch the same kinds of data through blocking
 * helper calls.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.AttentionBean;
import com.pelnotra.icodestar.zandouji.bean.ChatUser;
import com.pelnotra.icodestar.zandouji.bean.EasemobServerData;
import com.pelnotra.icodestar.zandouji.bean.PublishNumBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.bean.UserContributeNum;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.dao.UserDao;
import com.pelnotra.icodestar.zandouji.logic.message.activity.ChatActivity;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.HomeContributeFragment;
import com.pelnotra.icodestar.zandouji.network.MyFollowAndFans;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.MadeImg;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.common.CircleTransform;
import com.pelnotra.icodestar.zandouji.utils.common.FilePath;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.utils.common.ModulesConfig;
import com.pelnotra.icodestar.zandouji.utils.common.StatusVO;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.UserHomeSlideLayout;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.net.SocketTimeoutException;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户中心
 *
 */
@ContentView(R.layout.activity_user_home_new)
public class UserHomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserHomeActivity";

    /**
     * Title button; clicking it finishes the activity. showMyOrHerUI sets its text to the own-page
     * or other-user title.
     */
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_userHomeBack;

    //返回键
    @ViewInject(R.id.ib_title_back)
    private ImageButton ib_userHomeBack;
    //描述
    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_userHomeDescription;
    //右上角弹出更多筛选按钮
    @ViewInject(R.id.ib_userHome_showPop)
    private ImageButton ib_userHome_showPop;

    /**
     * Follow toggle button. Its text shows attention_yet when the viewer follows this user and
     * attention_no otherwise, and a click goes through attentionAndCancel.
     */
    @ViewInject(R.id.My_Follow_But)
    private Button but_userHome_follow_no;

    /**
     * Despite the field name, clicking this button opens the chat screen through goToChatUI, not
     * the fans list.
     */
    @ViewInject(R.id.My_Fans_But)
    private Button but_userHome_fans;

    @ViewInject(R.id.My_UserPortrait_Image)
    private ImageView iv_userHomePortrait;//用户头像

    @ViewInject(R.id.My_Nickname_Text)
    private TextView tv_userHome_nickName;

    /**
     * Shows the male icon when the profile's sex value is 1 and the female icon for any other
     * value.
     */
    @ViewInject(R.id.iv_sex)
    private ImageView iv_userHome_sex;

    /**
     * Label text plus the follow count. A click opens the follow list for userId, and the text is
     * reset to a count of 0 when there is no network.
     */
    @ViewInject(R.id.My_Follow_Text)
    private TextView tv_userHome_followNum;

    /**
     * Label text plus fansCount. A click opens the fans list, and mHandler rewrites it after each
     * follow or unfollow.
     */
    @ViewInject(R.id.My_Fans_Text)
    private TextView tv_userHome_fansNum;

    /**
     * Row holding the contribution total. It is hidden when the server reports zero contributions
     * and shown with the count otherwise.
     */
    @ViewInject(R.id.rl_myHome_allCollectLine)
    private RelativeLayout rl_myHome_allCollectLine;

    //发布的投稿的个数
    @ViewInject(R.id.tv_myHome_allCollectNum)
    private TextView tv_myHome_allCollectNum;

    /**
     * Container for the follow and chat buttons. It is hidden on the viewer's own page, and when
     * flag is 100 its measured height is subtracted from the portrait area.
     */
    @ViewInject(R.id.ll_myHome_followAndFans)
    private LinearLayout ll_myHome_followAndFans;

    //个人中心 我所有的投稿VIEWPAGER
    @ViewInject(R.id.vp_myHome_viewPager)
    private ViewPager vp_myHome_viewPager;

    @ViewInject(R.id.view_userHomeSlide)
    private UserHomeSlideLayout view_userHomeSlide;

    @ViewInject(R.id.ll_signContent)
    private LinearLayout ll_signContent;
    /**
     * Shows the user's signature, or the R.string.signature placeholder when the signature is null
     * or empty.
     */
    @ViewInject(R.id.tv_userSignContent)
    private TextView tv_userSignContent;

    //头像布局
    @ViewInject(R.id.rl_user_portrait)
    private RelativeLayout rl_user_portrait;

    @ViewInject(R.id.user_home_description)
    private View user_home_description;

    @ViewInject(R.id.user_home_portrait)
    private View user_home_portrait;
    /**
     * Profile parsed from the last successful userInfo response, and null until one arrives. While
     * it is null, follow clicks send nothing. After a follow request succeeds, its isAttention
     * value is flipped locally.
     */
    private AttentionBean attentionBean;

    /**
     * Id of the profile owner, taken from the "userId" extra with 0 as the default. Comparing it
     * with BaseConstant.USER_ID decides whether this is the viewer's own page.
     */
    private int userId;
    /**
     * Starts as the "userAvatar" extra and is replaced by the server value in setUserUI;
     * goToChatUI passes it to the chat screen.
     */
    private String userAvatar;
    private String mNickName;
    private int mSex;
    /**
     * Fans count taken from the server. mHandler then adds or subtracts one per follow change, so
     * the display follows local actions without a reload.
     */
    private int fansCount;
    private ImageLoader mImageLoader;
    private DisplayImageOptions optionPortrait;

    /**
     * Pager adapter with one page. Its currentFragment is the target of the category filter.
     */
    private UserHomeActivity.ContributeAdapter contributeAdapter;

    /**
     * Built lazily by initPopupWindow. PopupOnTouchListener sets it back to null, so the next open
     * builds a fresh window and rebinds the radio buttons.
     */
    private PopupWindow popupWindow;
    //弹出的筛选
    private RadioGroup rg_contribute_pop;
    private RadioButton popAll;
    private RadioButton popJoke;
    private RadioButton popVideo;
    private RadioButton popApp;
    /**
     * Arrow animations: one turns the button from 0 to 180 degrees when the popup opens, the other
     * turns it back when the popup closes.
     */
    private RotateAnimation rotateAnimationShow;
    private RotateAnimation rotateAnimationDIsmiss;
    private Context context;

    /**
     * Taken from the "my_to_userhome" extra, default 0. The value 100 makes the profile code
     * shrink the portrait area by the follow row's height.
     */
    private int flag;

    /**
     * The order matters. initUI must run first because it reads the intent extras and creates
     * mImageLoader and optionPortrait. initData needs userId, and showMyOrHerUI would throw a
     * NullPointerException on a null mImageLoader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        context = this;
        // mUser serves the profile lookup in NetUserInfoTask.
        mUser = new User(context);
        initUI();
        initData();
        showMyOrHerUI();
    }

    private void initUI() {
        Intent homeIntent=getIntent();
        // A missing extra gives 0, which can match BaseConstant.USER_ID when nobody is logged in.
        userId = homeIntent.getIntExtra("userId",0);
        userAvatar = homeIntent.getStringExtra("userAvatar");
        mNickName = homeIntent.getStringExtra("mNickName");
        Log.i(TAG, "##### initUI: 用户中心接受到传递过来的参数  用户Id:"+userId+"头像："+userAvatar+"昵称："+mNickName);
        MadeImg.setUserId(userId);
        flag = homeIntent.getIntExtra("my_to_userhome",0);
        mImageLoader = ImageLoader.getInstance();
        // Avatar options: the default head image stands in while loading, for an empty URI and on
        // failure. Images are cached in memory and on disk and decoded as RGB_565, which uses 2
        // bytes per pixel instead of 4 for ARGB_8888, then drawn as a circle.
        optionPortrait = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.gr_head)
                .showImageForEmptyUri(R.mipmap.gr_head)
                .showImageOnFail(R.mipmap.gr_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new CircleBitmapDisplayer(0, 0.0f))
                .build();

        // Both back controls finish the activity, and every clickable view here shares the
        // activity's onClick, which dispatches on the view id.
        ib_userHomeBack.setOnClickListener(this);
        but_userHomeBack.setOnClickListener(this);
        tv_userHomeDescription.setVisibility(View.GONE);
        tv_userHome_followNum.setOnClickListener(this);
        tv_userHome_fansNum.setOnClickListener(this);
        but_userHome_follow_no.setOnClickListener(this);
        but_userHome_fans.setOnClickListener(this);
        ib_userHome_showPop.setOnClickListener(this);
        iv_userHomePortrait.setOnClickListener(this);


        // getSupportFragmentManager lets the pager keep its fragment across page changes.
        // currentFragment stays null until the pager calls setPrimaryItem for page 0.
        contributeAdapter =  new ContributeAdapter(getSupportFragmentManager());
        vp_myHome_viewPager.setAdapter(contributeAdapter);
        vp_myHome_viewPager.setCurrentItem(0);
        // Both rotate animations must exist before the popup button can be clicked, because
        // showPopupWindow and the dismiss listener start them directly.
        showAndDismissPop();
    }

    //判断是用户中心的条转，还是别的用户
    private void showMyOrHerUI() {
        // The viewer is on their own page when the intent's userId equals the logged-in id. In
        // that case the follow and chat row is hidden, so the viewer cannot follow or message
        // themselves.
        if (userId == BaseConstant.USER_ID) {
            //用户主页进入,自己的主页
            ll_myHome_followAndFans.setVisibility(View.GONE);
            but_userHomeBack.setText("个人主页");
        } else {
            ll_myHome_followAndFans.setVisibility(View.VISIBLE);
            but_userHomeBack.setText("Ta的主页");
        }
        // Shows the avatar and nickname from the intent right away. setUserUI overwrites both once
        // the server answers.
        mImageLoader.displayImage(userAvatar, iv_userHomePortrait, optionPortrait);
        tv_userHome_nickName.setText(mNickName);

    }

    /**
     * User data is requested on every resume, so coming back from the follow, fans or chat screens
     * reloads the counts and follow state. When offline, both counts show 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (NetworkUtils.isConnectInternet(context)) {
            requestUserData(userId);
        }else {
            tv_userHome_followNum.setText(getResources().getString(R.string.attention_number)+"0");
            tv_userHome_fansNum.setText(getResources().getString(R.string.fans_number) + "0");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A popup still showing when the activity is destroyed would stay attached to a window that no
     * longer exists, so it is dismissed here. The button's fill-after rotation is also cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (rotateAnimationShow != null) {
            ib_userHome_showPop.clearAnimation();
        }
    }
    /**
     * The contribution count is requested once, at creation, unlike the user data. Offline, the
     * follow and fans texts get a count of 0, just as in onResume.
     */
    private void initData() {
        if (NetworkUtils.isConnectInternet(context)) {
            requestContributeNum(userId);
        }else {
            tv_userHome_followNum.setText(getResources().getString(R.string.attention_number)+"0");
            tv_userHome_fansNum.setText(getResources().getString(R.string.fans_number) + "0");
        }
    }
    /**
     * Posts the userInfo request. userId names the profile to load, and myUserId carries the
     * viewer's id; the isAttention field of the response is then treated as the viewer's follow
     * state.
     */
    private void requestUserData(int userId) {
        ZanDouJiRequestParams params=new ZanDouJiRequestParams(context, "http://api.example/index.php");
        params.addRequestParams("interfaceName","userInfo");
        params.addUserParams("userId",userId);
        params.addUserParams("myUserId",BaseConstant.USER_ID);
        params.commit();
        mHttpConnect.post(params,dataCallBack);
    }
    /**
     * Posts the getInfoCount request for the profile owner. The reply goes to
     * contributeNumCallBack.
     */
    private void requestContributeNum(int userId) {
        ZanDouJiRequestParams params=new ZanDouJiRequestParams(context,"http://api.example/index.php");
        params.addRequestParams("interfaceName","getInfoCount");
        params.addUserParams("userId",userId);
        params.commit();
        mHttpConnect.post(params,contributeNumCallBack);
    }
    /**
     * Handles the userInfo reply. It parses the data string, turns the "User" object into
     * attentionBean and the "Easemob" object into easemobServerData, which the chat button needs,
     * and then fills the views.
     */
    private CommonCallback<ZanDouJiDataBean> dataCallBack=new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            //get jsonData
            if (result.getResult().isSuccess()) {
                JSONObject jsonObject= JSON.parseObject(result.getData());
                String userData=jsonObject.getJSONObject("User").toString();
                String easemob=jsonObject.getJSONObject("Easemob").toString();
                attentionBean= JSON.parseObject(userData, AttentionBean.class);
                easemobServerData= JSON.parseObject(easemob,EasemobServerData.class);
                // The views are updated only when the bean parsed. A failed parse leaves the
                // intent values on screen.
                if (attentionBean != null) {
                    setUserUI(attentionBean);
                }
            }else {
                // On a server-side failure, the server's own result description is shown as the
                // toast.
                ZandoJiToast.shows(context,result.getResult().getResultDescr(),Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ex.printStackTrace();
            if (ex !=null && ex instanceof SocketTimeoutException) {
                ZandoJiToast.shows(context,getResources().getString(R.string.network_slow),Toast.LENGTH_SHORT);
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
     * Handles the getInfoCount reply. infoCount is read from the "User" object. For example, 0
     * hides the row, while 12 shows the all_contribute label followed by "12".
     */
    private CommonCallback<ZanDouJiDataBean> contributeNumCallBack=new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                JSONObject jsonObject=JSON.parseObject(result.getData());
                String ContributeNumData = jsonObject.getJSONObject("User").toString();
                UserContributeNum userContributeNum = JSON.parseObject(ContributeNumData,UserContributeNum.class);
                if (userContributeNum!=null) {
                    int infoCount = userContributeNum.getInfoCount();
                    if (infoCount == 0) {
                        rl_myHome_allCollectLine.setVisibility(View.GONE);
                    } else {
                        rl_myHome_allCollectLine.setVisibility(View.VISIBLE);
                        tv_myHome_allCollectNum.setText(getResources().getString(R.string.all_contribute) + infoCount);
                    }
                }
            }else {
                ZandoJiToast.shows(context,result.getResult().getResultDescr(),Toast.LENGTH_SHORT);
            }
        }

        // Errors are ignored, so the contribution row keeps whatever visibility it had.
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };
    /**
     * Copies the server profile into the fields that later code reads: userAvatar and mNickName
     * for the chat screen, and fansCount for mHandler's adjustments. It then redraws the avatar,
     * name, counts, sex icon and follow button text.
     */
    private void setUserUI(AttentionBean attentionBean) {
        userAvatar = attentionBean.getAvatar();
        mNickName = attentionBean.getNickName();
        mSex = attentionBean.getSex();
        int followCount = attentionBean.getAttentionCount();
        fansCount = attentionBean.getFansCount();
        int isAttention = attentionBean.getIsAttention();
        String signature = attentionBean.getSignature();

        mImageLoader.displayImage(userAvatar, iv_userHomePortrait, optionPortrait);
        tv_userHome_nickName.setText(mNickName);
        tv_userHome_followNum.setText(getResources().getString(R.string.attention_number)+followCount);
        tv_userHome_fansNum.setText(getResources().getString(R.string.fans_number) + fansCount);
        if (mSex == 1) {
            iv_userHome_sex.setImageResource(R.mipmap.personal_male_icon);
        }else {
            iv_userHome_sex.setImageResource(R.mipmap.personal_female_icon);
        }
        // An isAttention of 1 means the viewer already follows this user; any other value shows
        // the not-followed text.
        but_userHome_follow_no.setText(isAttention == 1 ? getResources().getString(R.string.attention_yet) : getResources().getString(R.string.attention_no));
        // When flag is 100, the portrait area's height becomes its measured height minus the
        // follow row's measured height. For example, 600 px minus 120 px sets params.height to
        // 480. Views that are not yet measured report 0.
        int rlHeight = rl_user_portrait.getMeasuredHeight();
        int followHeight = ll_myHome_followAndFans.getMeasuredHeight();
        ViewGroup.LayoutParams params = rl_user_portrait.getLayoutParams();
        if (flag == 100) {
            int userHeight = rlHeight - followHeight;
            params.height = userHeight;
            rl_user_portrait.setLayoutParams(params);
            // A null or empty signature shows the placeholder string resource instead.
            if (signature==null || TextUtils.isEmpty(signature)) {
                tv_userSignContent.setText(R.string.signature);
            }else {
                tv_userSignContent.setText(signature);
            }
        }else {
            if (signature==null || TextUtils.isEmpty(signature)) {
                tv_userSignContent.setText(R.string.signature);
            }else {
                tv_userSignContent.setText(signature);
            }
        }
    }

    /**
     * A single listener serves the title bar, the count texts, the two action buttons and the
     * popup's radio buttons; the popup's buttons are registered by initPopUI.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_userHome_showPop:
                //弹出分类筛选
                showPopupWindow(v);
                break;
            case R.id.ib_title_back:
                finish();
                break;

            case R.id.My_Follow_Text:
                //我的关注界面
                goToFollowUI();
                break;
            case R.id.My_Fans_Text:
                //我的粉丝界面
                goToFansUI();
                break;
            case R.id.TitleStyle_Back_But:
                finish();
                break;
            case R.id.My_Follow_But:
                //未关注
                attentionAndCancel();
                break;
            case R.id.My_Fans_But:
                //发私信
                goToChatUI();
                break;
            case R.id.rb_pop_all:
                //全部
                showAll();
                break;
            case R.id.rb_pop_talk:
                showJoke();
                break;
            case R.id.rb_pop_video:
                showVideo();
                break;
            case R.id.rb_pop_app:
                showApp();
                break;
            default:
                break;
        }
    }
    /**
     * Opens the follow list of the profile owner, not of the viewer, by passing userId.
     */
    private void goToFollowUI(){
        //我的关注界面
        Intent followIntent=new Intent(context,MyFollowActivity.class);
        followIntent.putExtra("userId",userId);
        startActivity(followIntent);
    }

    /**
     * Opens the fans list of the profile owner by passing the same userId.
     */
    private void goToFansUI() {
        //我的粉丝界面
        Intent fansIntent=new Intent(context, MyFansActivity.class);
        fansIntent.putExtra("userId",userId);
        startActivity(fansIntent);
    }

    /**
     * Debounce state for the follow button. lastClickTime starts at 0, so the first click always
     * gives a large gap and is accepted.
     */
    long time;
    long timeD;
    long lastClickTime;//最后一次点击的时间

    //关注按钮点击事件
    private void attentionAndCancel() {
        if (NetworkUtils.isConnectInternet(context)) {
            if (BaseConstant.USER_ID == 0) {
                //您还是未登录，请先登录
                ZandoJiToast.shows(context,getResources().getString(R.string.login_first),Toast.LENGTH_SHORT);
            }else {
                time = System.currentTimeMillis();//获取当前系统时间
                timeD = time - lastClickTime;
                if (0 < timeD && timeD < 1000) {
                    //为了防止用户快速点击添加关注
                }else {
                    lastClickTime = time;
                    if (attentionBean != null) {
                        // The request asks for the opposite of the cached state: a cached
                        // isAttention of 0 sends actType 1 (follow), and 1 sends 0 (cancel).
                        // Nothing is sent while attentionBean is null, which is the case before
                        // the first userInfo reply.
                        requestAttentionOrCancel(attentionBean.getIsAttention()==0?1:0);
                    }
                }

            }
        }else{
            ZandoJiToast.shows(context, getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
        }
    }
    /**
     * Sends setAttention with the toggle type, the viewer's id and session id, and the other
     * user's id. That id comes from attentionBean, the server's profile, not from the intent.
     */
    private void requestAttentionOrCancel(int isAttention) {
        ZanDouJiRequestParams params=new ZanDouJiRequestParams(context,"http://api.example/index.php");
        params.addRequestParams("interfaceName","setAttention");
        params.addRequestParams("actType",isAttention);
        params.addUserParams("userId",BaseConstant.USER_ID);
        params.addUserParams("sessionId",BaseConstant.SESSION_ID);
        params.addUserParams("otherUserId",attentionBean.getUserId());
        params.commit();
        mHttpConnect.post(params,attentionCallback);
    }
    /**
     * On success, the cached follow flag is flipped locally instead of reloading the profile. The
     * button text and toast are updated, and two broadcasts go out: "upAttentionState" carries the
     * bean to other screens, and "refreshMyFollow" asks the follow list to reload.
     */
    private CommonCallback<ZanDouJiDataBean> attentionCallback=new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                attentionBean.setIsAttention(attentionBean.getIsAttention()==0?1:0);
                but_userHome_follow_no.setText(attentionBean.getIsAttention()==0? getResources().getString(R.string.attention_no): getResources().getString(R.string.attention_yet));
                ZandoJiToast.shows(context,attentionBean.getIsAttention()==1? getResources().getString(R.string.attention_success): getResources().getString(R.string.cancel_success),Toast.LENGTH_SHORT);
                //收藏和关注同步广播
                Intent intent=new Intent("upAttentionState");
                intent.putExtra("attentionBeanState", attentionBean);
                context.sendBroadcast(intent);
                //我的关注 关注刷新
                Intent listIntent = new Intent("refreshMyFollow");
                listIntent.putExtra("refreshMyFollowData", "refreshMyFollowData");
                listIntent.putExtra("isBroadcast", true);
                context.sendBroadcast(listIntent);
                Log.i(TAG, "##### onSuccess:  =================从用户中心发出的广播");
                // The fans count changes by one through mHandler. For example, with fansCount 10,
                // a follow shows 11 and a later cancel shows 10 again.
                Message msg=new Message();
                if (attentionBean.getIsAttention()==1) {
                    msg.what=ADDFANSNUM;
                }else {
                    msg.what=SUBFANSNUM;
                }
                mHandler.sendMessage(msg);
            }else {
                ZandoJiToast.shows(context,result.getResult().getResultDescr(),Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    //////////////////////////////////////

    private User mUser;
    private UserBean mUserBean;
    /**
     * Message codes for mHandler: 300 adds one fan and 301 removes one.
     */
    private static final int ADDFANSNUM  = 300;
    private static final int SUBFANSNUM  = 301;
    /**
     * Created while the activity is being built on the main thread, so its messages run there and
     * may touch views. Codes other than the two listed are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADDFANSNUM:
                    fansCount = fansCount + 1;
                    tv_userHome_fansNum.setText(getResources().getString(R.string.fans_number)+fansCount);
                    break;
                case SUBFANSNUM:
                    fansCount = fansCount -1;
                    tv_userHome_fansNum.setText(getResources().getString(R.string.fans_number)+fansCount);
                    break;
            }
        }
    };
    /**
     * Chat account data from the "Easemob" object of the userInfo reply. It stays null until that
     * reply arrives, and the chat button does nothing while it is null.
     */
    private EasemobServerData easemobServerData;
    /**
     * Returns with no message if there is no chat data yet. The contact is stored through UserDao
     * before the login check, so it is saved even when the login toast is shown. Only a logged-in
     * viewer reaches ChatActivity, which receives the chat username, userId, nickname and avatar.
     */
    private void goToChatUI(){
        if (NetworkUtils.isConnectInternet(context)) {
            if (easemobServerData == null) {
                return;
            }
            Log.i(TAG, "##### goToChatUI: 头像："+userAvatar);
            UserDao userDao=new UserDao(context);
            ChatUser chatUser=new ChatUser();
            chatUser.setHeader(userAvatar);
            chatUser.setUsername(easemobServerData.getUsername());
            chatUser.setNick(mNickName);
            chatUser.setUserid(userId);
            userDao.saveContact(chatUser);
            if (!BaseConstant.isLogined()) {
                ZandoJiToast.shows(context,getResources().getString(R.string.login_first),Toast.LENGTH_SHORT);
            }else {
                Intent chatIntent=new Intent(context,ChatActivity.class);
                chatIntent.putExtra("emuserId",easemobServerData.getUsername());
                chatIntent.putExtra("userId",userId);
                chatIntent.putExtra("nickName",mNickName);
                chatIntent.putExtra("userAvatar",userAvatar);
                startActivity(chatIntent);
            }
        }else {
            ZandoJiToast.shows(context,getResources().getString(R.string.network_no),Toast.LENGTH_SHORT);
        }

    }

    /*
   *popupWindow
   * */
    private void showPopupWindow(View v) {
        ib_userHome_showPop.startAnimation(rotateAnimationShow);
        getPopupWindow();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int right = AppUtils.dpTopx(context, 20);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - right, location[1]
                + v.getHeight());// 位置在左边 偏移量20dp
        popAll.setSelected(true);
    }

    /**
     * An existing popup is dismissed first, which also plays the close rotation, before being
     * shown again. If none exists, a new one is built.
     */
    private void getPopupWindow() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        } else {
            initPopupWindow();
        }
    }

    /**
     * Builds a focusable popup 150 dp wide with its height wrapping the content. A background
     * drawable is set because older platform versions only dismiss a popup on an outside touch
     * when one is present.
     */
    private void initPopupWindow() {
        View popView = getLayoutInflater().inflate(R.layout.view_user_home_popupwindow, null, false);
        popupWindow = new PopupWindow(popView, AppUtils.dpTopx(this, 150), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 这里根据自己需求设置不同的背景，这里设置为透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置好参数之后再show
        /******设置点击popupwindow外面可以让popupwindow消失**********/

        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.Animationsort);
        popupWindow.setOnDismissListener(new PopupDismissListener());
        popView.setOnTouchListener(new PopupOnTouchListener());
        initPopUI(popView);

    }

    /**
     * Plays the return rotation whenever the popup closes, whether by an outside touch, a filter
     * choice or a touch listener.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            ib_userHome_showPop.startAnimation(rotateAnimationDIsmiss);
        }

    }

    /**
     * A touch that reaches the popup's root view dismisses the popup and drops it, so the next
     * open rebuilds it. Returning false leaves the event unconsumed.
     */
    class PopupOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            return false;
        }

    }

    /**
     * Looks up the four filter radio buttons in the newly inflated view and routes their clicks to
     * the activity's onClick. The fields are replaced each time the popup is rebuilt.
     */
    private void initPopUI(View popView) {
        rg_contribute_pop = (RadioGroup) popView.findViewById(R.id.rg_contribute_pop);
        popAll = (RadioButton) popView.findViewById(R.id.rb_pop_all);
        popJoke = (RadioButton) popView.findViewById(R.id.rb_pop_talk);
        popVideo = (RadioButton) popView.findViewById(R.id.rb_pop_video);
        popApp = (RadioButton) popView.findViewById(R.id.rb_pop_app);

        popAll.setOnClickListener(this);
        popJoke.setOnClickListener(this);
        popVideo.setOnClickListener(this);
        popApp.setOnClickListener(this);
    }


    // 显示popupWindow时，让Drawable旋转180度
    private void showAndDismissPop() {
        rotateAnimationShow = new RotateAnimation(0.0f, 180.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimationShow.setDuration(500);
        rotateAnimationShow.setFillAfter(true);
        // popwindow消失时，让Drawable旋转-180度(0-180度)
        rotateAnimationDIsmiss = new RotateAnimation(180.0f, 0.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimationDIsmiss.setDuration(500);
        rotateAnimationDIsmiss.setFillAfter(true);
    }

    //按分类刷新投稿列表：0全部 1段子 2视频 3应用
    private void showAll() {
        // currentFragment is non-null only after the pager has made page 0 primary. popupWindow is
        // non-null here because the click came from its own radio button.
        contributeAdapter.currentFragment.getData(0);
        setPopState(0);
        popupWindow.dismiss();
    }

    private void showJoke() {
        contributeAdapter.currentFragment.getData(1);
        setPopState(1);
        popupWindow.dismiss();
    }

    private void showVideo() {
        contributeAdapter.currentFragment.getData(2);
        setPopState(2);
        popupWindow.dismiss();
    }

    private void showApp() {
        contributeAdapter.currentFragment.getData(3);
        setPopState(3);
        popupWindow.dismiss();
    }

    //筛选项的选中状态
    private void setPopState(int state) {
        switch (state) {
            case 0:
                popAll.setSelected(true);
                popJoke.setSelected(false);
                popVideo.setSelected(false);
                popApp.setSelected(false);
                break;
            case 1:
                popAll.setSelected(false);
                popJoke.setSelected(true);
                popVideo.setSelected(false);
                popApp.setSelected(false);
                break;
            case 2:
                popAll.setSelected(false);
                popJoke.setSelected(false);
                popVideo.setSelected(true);
                popApp.setSelected(false);
                break;
            case 3:
                popAll.setSelected(false);
                popJoke.setSelected(false);
                popVideo.setSelected(false);
                popApp.setSelected(true);
                break;
            default:
                break;
        }
    }

        /*
    popwindow结束
     */

    /**
     * ViewPager适配器
     *
     */
    class ContributeAdapter extends FragmentPagerAdapter {
        /**
         * The fragment most recently made primary at position 0, set by setPrimaryItem and read by
         * the filter methods.
         */
        HomeContributeFragment currentFragment;

        public ContributeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Only position 0 exists, since getCount returns 1.
            if (position == 0)
                currentFragment = (HomeContributeFragment) object;

            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the page's fragment is not already held by
            // the fragment manager. Each new fragment gets the profile owner's userId in its
            // arguments bundle.
            Fragment fragment = new HomeContributeFragment();
            Bundle data = new Bundle();
            data.putInt("userId",userId);
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles are numbered from 1, so position 0 is titled "Section 1".
            return "Section " + (position + 1);
        }
    }

    //头像、昵称、性别、关注、粉丝的网络请求
    private class NetUserInfoTask extends AsyncTask<Integer,Integer,UserBean> {

        @Override
        protected UserBean doInBackground(Integer... params) {
            int userId = params[0];
            int myUserId = params[1];
            UserBean userBean = mUser.getUserInfo(userId,myUserId);
            return userBean;
        }

        @Override
        protected void onPostExecute(UserBean userBean) {
            super.onPostExecute(userBean);
            if (userBean != null) {
                mUserBean = userBean;
                // userId is overwritten with the id returned by the server, and later clicks use
                // that id.
                userId = userBean.getUserId();
                String nickName = userBean.getNickName();
                int sex = userBean.getSex();
                int isAttention = userBean.getIsAttention();
                userAvatar = userBean.getAvatar();
                Uri uri = FilePath.getPathUri(ModulesConfig.USER,userAvatar);
                Picasso.with(context).load(uri).placeholder(R.mipmap.gr_head).error(R.mipmap.gr_head).transform(new CircleTransform()).into(iv_userHomePortrait);
                tv_userHome_nickName.setText(nickName);
                int followNum = userBean.getAttentionCount();
                fansCount = userBean.getFansCount();
                tv_userHome_followNum.setText(getResources().getString(R.string.attention_number)+followNum);
                tv_userHome_fansNum.setText(getResources().getString(R.string.fans_number) + fansCount);
                if (sex == 1) {
                    iv_userHome_sex.setImageResource(R.mipmap.personal_male_icon);
                }else {
                    iv_userHome_sex.setImageResource(R.mipmap.personal_female_icon);
                }
                but_userHome_follow_no.setText(isAttention == 1 ? getResources().getString(R.string.attention_yet) : getResources().getString(R.string.attention_no));
                int rlHeight = rl_user_portrait.getMeasuredHeight();
                int followHeight = ll_myHome_followAndFans.getMeasuredHeight();
                ViewGroup.LayoutParams params = rl_user_portrait.getLayoutParams();
                if (flag == 100) {
                    int userHeight = rlHeight - followHeight;
                    params.height = userHeight;
                    rl_user_portrait.setLayoutParams(params);
                    if (userBean.getSignature()==null || TextUtils.isEmpty(userBean.getSignature())) {
                        tv_userSignContent.setText(R.string.signature);
                    }else {
                        tv_userSignContent.setText(userBean.getSignature());
                    }
                }else {
                    if (userBean.getSignature()==null || TextUtils.isEmpty(userBean.getSignature())) {
                        tv_userSignContent.setText(R.string.signature);
                    }else {
                        tv_userSignContent.setText(userBean.getSignature());
                    }
                }
            }

        }
    }
    /**
     * Fetches the contribution count through MyFollowAndFans, using the userId field rather than a
     * parameter. A count of 0 hides the row; otherwise the all_contribute label is followed by the
     * count.
     */
    private class PublishNumTask extends AsyncTask<Integer,Integer,PublishNumBean> {

        @Override
        protected PublishNumBean doInBackground(Integer... params) {
            MyFollowAndFans faf = new MyFollowAndFans(context);
            PublishNumBean publishNumBean = faf.getData(userId);
            return publishNumBean;
        }

        @Override
        protected void onPostExecute(PublishNumBean publishNumBean) {
            super.onPostExecute(publishNumBean);
            if (publishNumBean != null) {
                int allTGNum = publishNumBean.getInfoCount();
                if (allTGNum == 0) {
                    rl_myHome_allCollectLine.setVisibility(View.GONE);
                }else {
                    rl_myHome_allCollectLine.setVisibility(View.VISIBLE);
                    tv_myHome_allCollectNum.setText(getResources().getString(R.string.all_contribute) + allTGNum);
                }
            }

        }
    }
    //关注
    private class AddFollowTask extends AsyncTask<Integer,Integer,StatusVO> {

        @Override
        protected StatusVO doInBackground(Integer... integers) {
            int actType = integers[0];
            int otherUserId = integers[1];
            MyFollowAndFans faf = new MyFollowAndFans(context);
            StatusVO ov = faf.setAttention(actType, otherUserId);
            return ov;
        }

        @Override
        protected void onPostExecute(StatusVO statusVO) {
            super.onPostExecute(statusVO);
            if (statusVO != null && statusVO.getCode() == 0) {
                if (statusVO.getCode() == 0) {
                    mUserBean.setIsAttention(mUserBean.getIsAttention() == 0 ? 1 : 0);
                    but_userHome_follow_no.setText(mUserBean.getIsAttention()==0? getResources().getString(R.string.attention_no): getResources().getString(R.string.attention_yet));
                    ZandoJiToast.shows(context,mUserBean.getIsAttention()==1? getResources().getString(R.string.attention_success): getResources().getString(R.string.cancel_success),Toast.LENGTH_SHORT);
                    //收藏和关注同步广播
                    Intent intent=new Intent("upAttentionState");
                    intent.putExtra("attentionBeanState", mUserBean);
                    context.sendBroadcast(intent);
                    //我的关注 关注刷新
                    Intent listIntent = new Intent("refreshMyFollow");
                    listIntent.putExtra("refreshMyFollowData", "refreshMyFollowData");
                    listIntent.putExtra("isBroadcast", true);
                    context.sendBroadcast(listIntent);
                    Log.i(TAG, "##### onSuccess:  =================从用户中心发出的广播");
                    Message msg=new Message();
                    if (mUserBean.getIsAttention()==1) {
                        msg.what=ADDFANSNUM;
                    }else {
                        msg.what=SUBFANSNUM;
                    }
                    mHandler.sendMessage(msg);
                }
            }else {
                int code = statusVO.getCode();
                String errString = HintUtil.hintLanguage(code, context);
                ZandoJiToast.shows(context,errString,Toast.LENGTH_SHORT);
            }
        }
    }
}
