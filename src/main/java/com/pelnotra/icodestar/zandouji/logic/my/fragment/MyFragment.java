/*
 * Shows the personal-center page for the current user and keeps it in step with login state and
 * profile data. On every onStart, initData reads the login flag and IDs from BaseConstant and
 * switches between the logged-in and logged-out panels. When the device is online and the user is
 * logged in, it posts a userInfo request; the success callback caches the returned "User" object
 * under "userInfo_data" and fills the header views. When offline, it rebuilds the header from that
 * same cache entry. Clicks are bound through the xUtils @Event annotation and open other
 * activities, with the content buttons requiring login, and two AsyncTask classes fill the same
 * views from a UserBean through Picasso.
 */
package com.pelnotra.icodestar.zandouji.logic.my.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.base.BaseFragment;
import com.pelnotra.icodestar.zandouji.bean.AttentionBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.login.activity.LoginActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyCollectNewActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyContributeActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyFansActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyFollowActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyGameActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MySubscriptionActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyTwoDimensionCodeActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserEditActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;
import com.pelnotra.icodestar.zandouji.logic.setting.SettingActivity;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.DownloadAdService;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.common.CircleTransform;
import com.pelnotra.icodestar.zandouji.utils.common.FilePath;
import com.pelnotra.icodestar.zandouji.utils.common.ModulesConfig;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.squareup.picasso.Picasso;

import java.net.SocketTimeoutException;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;

/**
 * 功能:登录个人中心页
 **/
public class MyFragment extends BaseFragment {
    private static final String TAG = "MyFragment";
    /**
     * Root view kept across onCreateView calls, so inflation and the findViewById lookups in
     * initUI run once per fragment instance.
     */
    private View view;

    /**
     * Sent to UserHomeActivity under the "my_to_userhome" extra.
     */
    private static final int MY_TO_USERHOME = 100;

    private ImageButton My_UserEdit_But;
    private ImageButton ib_myNightMode;
    private ImageView My_UserPortrait_Image;
    private TextView My_Nickname_Text;
    private ImageView iv_sex;
    private TextView My_Follow_Text, My_Fans_Text;
    private LinearLayout ll_signContent;
    private TextView tv_userSignContent;
    private Button but_myDeliver, but_myCollection, but_myGame, but_myTDC, but_mySetting;
    private Button my_subsrciption_but;

    /**
     * Refreshed by initData on every onStart; the contribute, subscription, collection, game and
     * QR-code handlers check it before opening their pages.
     */
    private boolean isLogin; // 当前用户是否登录
    /**
     * Copied from BaseConstant.USER_ID on each onStart and passed as the "userId" extra to most
     * target activities.
     */
    private int userId; // 个人用户ID
    private String sessionId; // 登录sessionId
    /**
     * Set only by initCacheUserInfo and initNetUserInfo.
     */
    private UserBean mUserBean; // 缓存和网络加载出来的数据(同一份数据)
    /**
     * Recreated on each onStart; initCacheUserInfo reads the follow and fan counts from it, so it
     * relies on initData having run first.
     */
    private User mUser; // 个人数据对象

    private ImageLoader mImageLoader;
    private DisplayImageOptions optionPortrait;
    private LinearLayout my_user_loginState;
    private View my_user_unLoginState;
    /**
     * Nickname and avatar (userAvatar below) are filled by setUserUI or the UserBean loaders, then
     * forwarded by goToUserHomeUI; they stay null until one of those runs.
     */
    private String mNickName;
    private int mSex;
    private Context mContext;
    private String userAvatar;// 用户头像

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here rather than in onCreateView; onStart follows onActivityCreated, so initData
        // always sees a non-null context.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A View can have only one parent, so a reused root must be detached from its previous
        // container before it is returned. Otherwise the new container's addView would throw
        // IllegalStateException.
        if (view == null) {
            // Inflated with a null root, so the container's layout params are not applied to the
            // XML root.
            view = inflater.inflate(R.layout.fragment_my, null);
            initUI();
        } else {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
        return view;
    }

    private void initUI() {
        // imageLoader配置
        mImageLoader = ImageLoader.getInstance();
        // The default head image covers loading, empty-URI and failure cases. RGB_565 uses 2 bytes
        // per pixel instead of the 4 of ARGB_8888, and CircleBitmapDisplayer with zero stroke
        // draws the avatar as a plain circle.
        optionPortrait = new  DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.gr_head)
                .showImageForEmptyUri(R.mipmap.gr_head)
                .showImageOnFail(R.mipmap.gr_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new CircleBitmapDisplayer(0, 0.0f)).build();

        my_user_unLoginState = view.findViewById(R.id.my_user_unLoginState);
        my_user_loginState = (LinearLayout) view.findViewById(R.id.my_user_loginState);
        ib_myNightMode = (ImageButton) view.findViewById(R.id.My_NightMode_But);
        My_UserEdit_But = (ImageButton) view.findViewById(R.id.My_UserEdit_But);
        My_UserPortrait_Image = (ImageView) view.findViewById(R.id.My_UserPortrait_Image);
        My_Nickname_Text = (TextView) view.findViewById(R.id.My_Nickname_Text);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        My_Follow_Text = (TextView) view.findViewById(R.id.My_Follow_Text);
        My_Fans_Text = (TextView) view.findViewById(R.id.My_Fans_Text);
        ll_signContent = (LinearLayout) view.findViewById(R.id.ll_signContent);
        tv_userSignContent = (TextView) view.findViewById(R.id.tv_userSignContent);
        but_myDeliver = (Button) view.findViewById(R.id.My_Deliver_But);
        my_subsrciption_but = (Button) view.findViewById(R.id.My_Subsrciption_But);
        but_myCollection = (Button) view.findViewById(R.id.My_Collection_But);
        but_myGame = (Button) view.findViewById(R.id.My_Game_But);
        but_myTDC = (Button) view.findViewById(R.id.My_TwoDimensionCode_But);
        but_mySetting = (Button) view.findViewById(R.id.My_Setting_But);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreateView means that returning from login, editing or
        // settings re-reads login state and profile data.
        initData();
    }

    // 显示登录状态
    private void showLoginState() {
        // The logged-out panel is also disabled when hidden, so it cannot take clicks in the
        // logged-in state.
        if (!isLogin) { // 未登录
            my_user_loginState.setVisibility(View.GONE);
            my_user_unLoginState.setVisibility(View.VISIBLE);
            my_user_unLoginState.setEnabled(true);
        } else {
            my_user_loginState.setVisibility(View.VISIBLE);
            my_user_unLoginState.setVisibility(View.GONE);
            my_user_unLoginState.setEnabled(false);
        }
    }

    // 请求个人首页数据
    private void initData() {
        mUser = new User(mContext); // 取得个人数据对象
        isLogin = BaseConstant.isLogined(); // 判断用户是否登录
        showLoginState(); // 显示登录状态

        userId = BaseConstant.USER_ID; // 取得当前登录用户的ID
        sessionId = BaseConstant.SESSION_ID; // 取得当前登录用户的sessionID

        // Online and logged in triggers a network fetch; online but logged out fetches nothing and
        // leaves the views as they were; offline reads the cache whether or not the user is logged
        // in.
        if (NetworkUtils.isConnectInternet(mContext)) {
            if (isLogin) {// 登录
                requestUserInfoData(userId);
            }
        } else {
            // 从缓存中取值
            String strInfoData = (String) ZanDouJiSDK.getInstance().getCache(mContext, "userInfo_data");
            AttentionBean attentionBean = JSON.parseObject(strInfoData, AttentionBean.class);
            if (attentionBean != null) {
                setUserUI(attentionBean);
            }
        }
    }

    private void requestUserInfoData(int userId){
        // Request and user parameters are added separately, and commit must run before the params
        // are handed to post.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(mContext,
                "http://backend.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "userInfo");
        params.addUserParams("userId", userId);
        // Both IDs come from BaseConstant here, so the page asks for the logged-in user's own
        // profile.
        params.addUserParams("myUserId", BaseConstant.USER_ID);
        params.commit();

        // mHttpConnect comes from BaseFragment; the result arrives later through
        // userInfoDataCallBack.
        mHttpConnect.post(params, userInfoDataCallBack);
    }

    private Callback.CommonCallback<ZanDouJiDataBean> userInfoDataCallBack = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            // The server's result flag gates everything. On success the "User" object is taken out
            // of the data JSON and mapped onto AttentionBean.
            if (result.getResult().isSuccess()) {
                String userData = JSON.parseObject(result.getData()).getJSONObject("User").toString();
                AttentionBean attentionBean = JSON.parseObject(userData, AttentionBean.class);
                Log.i(TAG, "##### onSuccess: " + attentionBean.toString());
                if (attentionBean != null) {
                    // The bean is re-serialized so the cache holds only the fields AttentionBean
                    // maps; the offline branch of initData parses this same key back.
                    String strUserInfo = JSON.toJSONString(attentionBean);
                    ZanDouJiSDK.getInstance().putCache(mContext, "userInfo_data", strUserInfo);
                    setUserUI(attentionBean);
                }
            } else {
                // On a server-side failure the server's own description is shown as a toast.
                ZandoJiToast.shows(mContext, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ex.printStackTrace();
            // Only socket timeouts produce a "network slow" toast; other errors are only printed.
            if (ex != null && ex instanceof SocketTimeoutException) {
                ZandoJiToast.shows(mContext, getResources().getString(R.string.network_slow), Toast.LENGTH_SHORT);
            }
        }

        // Cancellation and completion need no handling; the views keep whatever they last showed.
        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * Fills the header from a bean that comes either from the network or from the "userInfo_data"
     * cache. The avatar loads through ImageLoader with the circle options, and each count is
     * appended to its label string, e.g. the attention label followed by 12.
     */
    private void setUserUI(AttentionBean attentionBean){
        userAvatar = attentionBean.getAvatar();
        mNickName = attentionBean.getNickName();
        int followCount = attentionBean.getAttentionCount();
        int fansCount = attentionBean.getFansCount();
        String signature = attentionBean.getSignature();

        // 头像加载
        mImageLoader.displayImage(userAvatar, My_UserPortrait_Image, optionPortrait);

        My_Nickname_Text.setText(mNickName);
        My_Follow_Text.setText(getResources().getString(R.string.attention_number) + followCount);
        My_Fans_Text.setText(getResources().getString(R.string.fans_number) + fansCount);
        // 性别
        if (attentionBean.getSex() == 1) {
            iv_sex.setImageResource(R.mipmap.personal_male_icon);
        } else {
            iv_sex.setImageResource(R.mipmap.personal_female_icon);
        }

        // 签名
        if (signature != null && !TextUtils.isEmpty(signature)) {
            tv_userSignContent.setText(signature);
        } else {
            tv_userSignContent.setText(R.string.signature);
        }
    }

    // 点击事件
    @Event(type = View.OnClickListener.class, value = {R.id.ll_my_user_unLogin,
            R.id.My_UserPortrait_Image, R.id.My_UserEdit_But, R.id.My_Deliver_But, R.id.My_Subsrciption_But,
            R.id.My_Collection_But, R.id.My_Game_But, R.id.My_TwoDimensionCode_But, R.id.My_Setting_But,
            R.id.My_Follow_Text, R.id.My_Fans_Text,
            R.id.My_NightMode_But,
            R.id.My_NightMode2_But})
    private void onClick(View v) {
        // The five content buttons, from contribute through QR code, check isLogin inside their
        // handlers. Settings, editing, the avatar, follow, fans and login open their pages without
        // any check.
        switch (v.getId()) {
            case R.id.My_Deliver_But: // 我的投稿
                goToContributeUI();
                break;
            case R.id.My_Subsrciption_But: // 我的订阅
                goToSubscriptionUI();
                break;
            case R.id.My_Collection_But: // 我的收藏
                goToCollectUI();
                break;
            case R.id.My_Game_But: // 我的游戏
                goToGameUI();
                break;
            case R.id.My_TwoDimensionCode_But: // 我的二维码
                goToTwoDimenCodeUI();
                break;
            case R.id.My_Setting_But: // 设置
                goToSettingUI();
                break;

            // Both night-mode buttons share one handler so they follow the same debounce.
            case R.id.My_NightMode_But:
            case R.id.My_NightMode2_But:
                modeChange();
                break;
            case R.id.My_UserEdit_But: // 编辑个人资料
                goToUserEditUI();
                break;

            case R.id.My_UserPortrait_Image: // 进入个人首页
                goToUserHomeUI();
                break;
            case R.id.My_Follow_Text: // 跳转关注
                goToMyFollowUI();
                break;
            case R.id.My_Fans_Text: // 跳转粉丝
                goToMyFansUI();
                break;
            case R.id.ll_my_user_unLogin: // 进入登录页
                goToLoginUI();
                break;
        }
    }

    /**
     * 改变模式状态：日夜间模式切换
     * 优化：防止用户快速点击
     */
    private void modeChange() {
        // The stored time is overwritten on every tap, even a rejected one, so a switch needs 3000
        // ms since the previous tap rather than since the previous switch. For example, taps at 0,
        // 2000 and 4000 ms have 2000 ms gaps, so the taps at 2000 and 4000 ms are both rejected.
        long currentTime = System.currentTimeMillis();
        long cacheTime = BaseConstant.LAST_UI_MODE_SWITCH_TIME;
        BaseConstant.LAST_UI_MODE_SWITCH_TIME = currentTime;
        Log.i(TAG, "###modeChange: currentTime = " + currentTime + ", cacheTime = " + cacheTime + ", 间隔 = " + (currentTime - cacheTime));

        if (currentTime - cacheTime >= 3000) {
            // Casts the host activity, so the fragment must be hosted by a BaseActivity subclass.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            boolean isNight = BaseConstant.getInstance().switchDayNightMode(baseActivity);//true:当前模式为夜间模式

            // Bottom tab icons are rebuilt before the restart so the new MainActivity picks up the
            // icons for the new mode.
            DownloadAdService.rebuildMainTabIconDrawable(mContext);// 日-夜间模式底部图标重新赋值
            // The host is finished and MainActivity is relaunched with CLEAR_TOP. The
            // "stayMyFragmentTab" extra asks it to reopen on this tab, and the "userId" extra
            // carries the current user.
            baseActivity.finish();
            Intent intent = new Intent(baseActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("stayMyFragmentTab", true);
            intent.putExtra("userId", BaseConstant.USER_ID);
            baseActivity.startActivity(intent);
            // overridePendingTransition must follow startActivity to apply to this transition.
            if (isNight) {
                baseActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            } else {
                baseActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        }
    }

    // 进入登录页
    private void goToLoginUI() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    // 进入用户修改页
    private void goToUserEditUI() {
        // Opens the editor for the current user with "isNextToAttentionActivity" set to false.
        Intent editIntent = new Intent(mContext, UserEditActivity.class);
        editIntent.putExtra("userId", userId);
        editIntent.putExtra("isNextToAttentionActivity", false);
        startActivity(editIntent);
    }

    // 进入用户首页
    private void goToUserHomeUI() {
        // Passes the avatar and nickname from the last data load, so before any load these extras
        // are null.
        Intent userHomeIntent = new Intent(mContext, UserHomeActivity.class);
        userHomeIntent.putExtra("userId", userId);
        userHomeIntent.putExtra("my_to_userhome", MY_TO_USERHOME);
        userHomeIntent.putExtra("userAvatar", userAvatar);
        userHomeIntent.putExtra("mNickName", mNickName);
        Log.i(TAG, "##### goToUserHomeUI: 头像：" + userAvatar + "昵称：" + mNickName);
        startActivity(userHomeIntent);
    }

    // 进入关注页
    private void goToMyFollowUI() {
        Intent followIntent = new Intent(mContext, MyFollowActivity.class);
        followIntent.putExtra("userId", userId);
        startActivity(followIntent);
    }

    // 进入粉丝页
    private void goToMyFansUI() {
        Intent fansIntent = new Intent(mContext, MyFansActivity.class);
        fansIntent.putExtra("userId", userId);
        startActivity(fansIntent);
    }

    // 进入投稿页
    private void goToContributeUI() {
        // Logged-out users get a "login first" toast and no navigation; the next four handlers use
        // the same pattern.
        if (isLogin) { // 登录状态
            Intent myContributeIntent = new Intent(getActivity(), MyContributeActivity.class);
            myContributeIntent.putExtra("userId", userId);
            startActivity(myContributeIntent);
        } else {
            ZandoJiToast.shows(getActivity(), getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
        }
    }

    // 进入我的订阅
    private void goToSubscriptionUI() {
        if (isLogin) { // 登录状态
            // Unlike the user-specific pages, the subscription page gets no userId extra.
            Intent subscriptionIntent = new Intent(getContext(), MySubscriptionActivity.class);
            startActivity(subscriptionIntent);
        } else {
            ZandoJiToast.shows(getActivity(), getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
        }
    }

    // 进入收藏页
    private void goToCollectUI() {
        if (isLogin) { // 登录状态
            Intent intent = new Intent(getActivity(), MyCollectNewActivity.class);
            startActivity(intent);
        } else {
            ZandoJiToast.shows(getActivity(), getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
        }
    }

    // 进入游戏界面
    private void goToGameUI() {
        if (isLogin) { // 登录状态
            Intent intent = new Intent(getActivity(), MyGameActivity.class);
            startActivity(intent);
        } else {
            ZandoJiToast.shows(getActivity(), getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
        }
    }

    // 进入二维码页
    private void goToTwoDimenCodeUI() {
        if (isLogin) { // 登录状态
            Intent intent = new Intent(mContext, MyTwoDimensionCodeActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else {
            ZandoJiToast.shows(getActivity(), getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
        }
    }

    // 进入设置页
    private void goToSettingUI() {
        // Settings opens without a login check.
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    // 获取缓存中的用户信息
    private class CacheUserInfoTask extends AsyncTask<Integer, Integer, UserBean> {

        @Override
        protected UserBean doInBackground(Integer... params) {
            // Reads the UserBean for params[0] from User storage off the main thread. With no
            // arguments it returns null, and onPostExecute then leaves the UI unchanged.
            UserBean mUserBean = null;
            if (params != null && params.length >= 1) {
                User user = new User(mContext);
                mUserBean = user.getUserInfo(params[0]);
                Log.i(TAG, "##### doInBackground: 从缓存中读取用户信息");
            }
            return mUserBean;
        }

        @Override
        protected void onPostExecute(UserBean userBean) {
            super.onPostExecute(userBean);
            // onPostExecute runs on the main thread, so initCacheUserInfo can touch views
            // directly.
            if (userBean != null) {
                initCacheUserInfo(userBean);
            }
        }
    }

    /**
     * Applies a stored UserBean to the header. The avatar URI comes from FilePath under the USER
     * module and is loaded with Picasso and CircleTransform instead of ImageLoader.
     */
    private void initCacheUserInfo(UserBean userBean) {
        mUserBean = userBean; // 初始化用户信息
        mNickName = mUserBean.getNickName();
        mSex = mUserBean.getSex();
        Uri uri = FilePath.getPathUri(ModulesConfig.USER, userBean.getAvatar());

        Log.i(TAG, "#### 缓存中的 == 用户昵称：==" + mNickName + "；性别 ==" + mSex + "；头像==" + userBean.getAvatar());

        Picasso.with(mContext)
                .load(uri)
                .placeholder(R.mipmap.gr_head)
                .error(R.mipmap.gr_head)
                .transform(new CircleTransform())
                .into(My_UserPortrait_Image);

        My_Nickname_Text.setText(mNickName);

        if (mSex == 1) {
            iv_sex.setImageResource(R.mipmap.personal_male_icon);
        } else {
            iv_sex.setImageResource(R.mipmap.personal_female_icon);
        }

        // Counts come from mUser's cache keys "attentionCount" and "fansCount", not from the bean,
        // so they can differ from the bean's own fields.
        My_Follow_Text.setText(getResources().getString(R.string.attention_number) + mUser.getCacheUserInfo("attentionCount"));
        My_Fans_Text.setText(getResources().getString(R.string.fans_number) + mUser.getCacheUserInfo("fansCount"));
        String signature = userBean.getSignature();
        // Empty and null signatures both fall back to the default signature text.
        if (!TextUtils.isEmpty(signature) && signature != null) {
            tv_userSignContent.setText(signature);
        } else {
            tv_userSignContent.setText(R.string.signature);
        }
    }

    // 获取网络中的用户信息
    private class NetUserInfoTask extends AsyncTask<Integer, Integer, UserBean> {

        @Override
        protected UserBean doInBackground(Integer... params) {
            UserBean mUserBean;
            // Expects two integers, the profile owner's ID then the viewing user's ID; fewer
            // arguments make this array access throw.
            int userId = params[0];
            int myUserId = params[1];
            User user = new User(mContext);
            mUserBean = user.getUserInfo(userId, myUserId);
            Log.i(TAG, "##### doInBackground: 从网络读取用户信息");
            return mUserBean;
        }

        @Override
        protected void onPostExecute(UserBean userBean) {
            super.onPostExecute(userBean);
            // A null bean from User leaves the header untouched.
            if (userBean != null) {
                initNetUserInfo(userBean);
            }
        }
    }

    /**
     * Matches initCacheUserInfo except that the follow and fan counts are read from the fetched
     * bean itself.
     */
    private void initNetUserInfo(UserBean userBean) {
        mUserBean = userBean; // 初始化用户信息
        mNickName = mUserBean.getNickName();
        mSex = mUserBean.getSex();
        Uri uri = FilePath.getPathUri(ModulesConfig.USER, userBean.getAvatar());
        Picasso.with(mContext)
                .load(uri)
                .placeholder(R.mipmap.gr_head)
                .error(R.mipmap.gr_head)
                .transform(new CircleTransform())
                .into(My_UserPortrait_Image);

        My_Nickname_Text.setText(mNickName);

        if (mSex == 1) {
            iv_sex.setImageResource(R.mipmap.personal_male_icon);
        } else {
            iv_sex.setImageResource(R.mipmap.personal_female_icon);
        }

        My_Follow_Text.setText(getResources().getString(R.string.attention_number) + mUserBean.getAttentionCount());
        My_Fans_Text.setText(getResources().getString(R.string.fans_number) + mUserBean.getFansCount());

        String signature = userBean.getSignature();
        if (!TextUtils.isEmpty(signature) && signature != null) {
            tv_userSignContent.setText(signature);
        } else {
            tv_userSignContent.setText(R.string.signature);
        }
    }

}
