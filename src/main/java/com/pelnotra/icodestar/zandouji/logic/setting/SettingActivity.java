/*
 * Shows the app's settings screen: two preference toggles saved to SharedPreferences, a cache size
 * readout with a clear action, links to feedback, agreement, about and market pages, logout, and
 * rows that bind or unbind an email, phone, Sina, QQ or WeChat account. Each resume measures the
 * cache on a background task. When logged in and online, it also fetches the binding list through
 * BuildUserInfoTask, keeps it in the static mBundleInfo and paints each entry with setBundleView;
 * when offline, it paints the last kept list with the rows disabled. A third-party bind runs from
 * a row click through LoginModel.login and CallBack to BuildThirdLoginAsync, which posts the
 * returned user map and then refreshes the list; unbinding runs UnBuildUserAsync. mAcType, the two
 * dialogs and the account flags are activity fields that one step writes and a later one reads, so
 * their order matters.
 */
package com.pelnotra.icodestar.zandouji.logic.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.LoginUserBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.db.DataCleanManager;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.message.utils.EvenMessage;
import com.pelnotra.icodestar.zandouji.utils.GetUri;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.common.FilePath;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.dialog.LoadingDialog;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.miridor.libs.share.LoginModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    private static final String TAG = "SettingActivity";

    @ViewInject(R.id.rl_settingAbortUs)         /*关于我们*/
    private RelativeLayout rl_settingAbortUs;
    @ViewInject(R.id.rl_settingUserAgreement)   /*用户协议*/
    private RelativeLayout rl_settingUserAgreement;
    @ViewInject(R.id.rl_settingFeedback)        /*用户反馈*/
    private RelativeLayout rl_settingFeedback;
    @ViewInject(R.id.rl_settingPraise)
    private RelativeLayout rl_settingPraise;    /*给我们点赞*/
    @ViewInject(R.id.rl_settingCleanCache)      /*清除缓存*/
    private RelativeLayout rl_settingCleanCache;
    @ViewInject(R.id.rl_settingQQNumber)        /*qq绑定*/
    private RelativeLayout rl_settingQQNumber;
    @ViewInject(R.id.rl_settingSina)            /*新浪绑定*/
    private RelativeLayout rl_settingSina;
    @ViewInject(R.id.rl_settingWechat)          /*微信绑定*/
    private RelativeLayout rl_settingWechat;
    @ViewInject(R.id.rl_settingPhoNumber)       /*手机号绑定*/
    private RelativeLayout rl_settingPhoNumber;
    @ViewInject(R.id.rl_settingEmail)           /*邮箱绑定*/
    private RelativeLayout rl_settingEmail;
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_settingBack;             //标题文本View
    @ViewInject(R.id.tb_settingWifi)
    private ToggleButton tb_settingWifi;        // wifi开关按钮
    @ViewInject(R.id.tb_settingAutoshare)
    private ToggleButton tb_settingAutoshare;   //自动分享按钮
    @ViewInject(R.id.tv_settingLogout)
    private TextView tv_settingLogout;          //退出登录按钮View
    @ViewInject(R.id.tv_settingCacheNum)
    private TextView tv_settingCacheNum;        //清除缓存的显示内容
    @ViewInject(R.id.ll_settingBundle)
    private LinearLayout ll_settingBundle;      //第三方账号绑定区域
    /*这里显示的是绑定上的用户的账号显示*/
    @ViewInject(R.id.tv_settingBundleWechat)
    private TextView tv_settingBundleWechat;
    @ViewInject(R.id.tv_settingBundleSina)
    private TextView tv_settingBundleSina;
    @ViewInject(R.id.tv_settingBundleQQ)
    private TextView tv_settingBundleQQ;
    @ViewInject(R.id.tv_settingBundleEmail)
    private TextView tv_settingBundleEmail;
    @ViewInject(R.id.tv_settingBundlePhone)
    private TextView tv_settingBundlePhone;

    @ViewInject(R.id.tb_settingWechat)
    private ToggleButton tb_settingWechat;
    @ViewInject(R.id.tb_settingSina)
    private ToggleButton tb_settingSina;
    @ViewInject(R.id.tb_settingQQ)
    private ToggleButton tb_settingQQ;
    @ViewInject(R.id.tb_settingEmail)
    private ToggleButton tb_settingEmail;
    @ViewInject(R.id.tb_settingPhone)
    private ToggleButton tb_settingPhone;

    @ViewInject(R.id.tv_titleStyleDescription)   //表头显示，隐藏
    private TextView tv_titleStyleDescriptionSetting;

    @ViewInject(R.id.tv_setting_wechat_account)
    private TextView tv_setting_wechat_account;
    @ViewInject(R.id.tv_setting_sina_account)
    private TextView tv_setting_sina_account;
    @ViewInject(R.id.tv_setting_qq_account)
    private TextView tv_setting_qq_account;
    @ViewInject(R.id.tv_setting_email_account)
    private TextView tv_setting_email_account;
    @ViewInject(R.id.tv_setting_phone_account)
    private TextView tv_setting_phone_account;

    /**
     * Account state set by setBundleView from the fetched list: an *_account_flag means that type
     * is bound, and a *_main_account means it is the main account (build status 1). bundlePhone
     * and bundleEmail pass the other type's flags to the bind screens as intent extras.
     */
    private boolean mail_account_flag = false;
    private boolean mail_main_account = false;
    private boolean phone_account_flag = false;
    private boolean phone_main_account = false;
    private boolean third_main_account = false;

    /**
     * Set to true when a third-party bind login starts, or when setBundleView finds a Sina, QQ or
     * WeChat entry with build status 2; no code here sets it back to false.
     */
    private boolean bundleThird_flag = false;

    private DataCleanManager dataCleanManager;
    /**
     * loadingDialog is shared by ExitLogin and CallBack.onStart, so onResume and onNotifyDismiss
     * close whichever of them created it last; bindingDialog is opened after authorization
     * succeeds and closed when BuildThirdLoginAsync finishes.
     */
    private LoadingDialog loadingDialog;
    private LoadingDialog bindingDialog;

    /**
     * Preferences file "sp_name" holding the is_wifi_model and is_share_model switches.
     */
    private SharedPreferences sp;
    private Context mContext;
    /**
     * Written by the unbind and bind tasks from their background threads, which read its result
     * code right after the call.
     */
    private LoginUserBean loginUserBean;
    private UserBean userBean;

    /**
     * Copied from BaseConstant.AC_TYPE in initUI; a value of 2, 3 or 4 makes bundlePhone and
     * bundleEmail send third_main_account as true.
     */
    private int acType;   // 判断是那个第三方

    private User user;
    /**
     * Binding type of the pending bind or unbind: 0 email, 1 phone, 2 Sina, 3 QQ, 4 WeChat,
     * matching the cases in setBundleView. BuildThirdLoginAsync reads this field when it runs and
     * UnBuildUserAsync when it is made, so it must be set before they start.
     */
    private int mAcType;
    /**
     * Replaced by each BuildThirdLoginAsync constructor with the map from the third-party login;
     * that task adds a "mAcType" entry before posting it.
     */
    private HashMap<String, String> mUserInfos;

    /**
     * Static, so the last fetched list outlives this activity instance and can be painted on an
     * offline resume. Both logout paths set it back to null, and null hides the binding area when
     * offline.
     */
    private static ArrayList<UserBean> mBundleInfo = null;

    /**
     * Reassigned on every onResume; clearCache checks its status so cleaning does not start while
     * the current size scan is pending or running.
     */
    private ReadCacheTask readCacheTask;
    /**
     * One CallBack instance receives the events of every third-party login started from this
     * screen.
     */
    private CallBack mcallback = new CallBack();

    /**
     * initUI loads the saved switches and showBundle sets the logged-in views; the binding list is
     * only fetched in onResume, which follows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        mContext = this;
        initUI();
        showBundle();
    }

    /*显示Bundle部分*/
    private void showBundle() {
        // Logged out hides both the binding area and the logout button, and logged in shows both;
        // onResume may hide the binding area again when no list can be painted.
        if (!BaseConstant.isLogined()) {
            ll_settingBundle.setVisibility(View.GONE);
            tv_settingLogout.setVisibility(View.GONE);

        } else {
            ll_settingBundle.setVisibility(View.VISIBLE);
            tv_settingLogout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Runs on first start and on every return, for example from a bind screen or a third-party
        // login screen, so the cache size and binding rows are refreshed each time.
        super.onResume();
        MobclickAgent.onResume(this);
        // New objects are made on each resume because an AsyncTask instance can be executed only
        // once.
        dataCleanManager = new DataCleanManager();
        readCacheTask = new ReadCacheTask();
        readCacheTask.execute();

        if (!BaseConstant.isLogined()) {
            ll_settingBundle.setVisibility(View.GONE);

        } else {

            // Closes a loading dialog left open, such as the one CallBack.onStart shows before
            // another screen takes over.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Online re-enables rows that an earlier offline resume may have disabled and fetches
            // a fresh list. Offline paints the kept list but disables every row, so no bind or
            // unbind can be started.
            if (NetworkUtils.isConnectInternet(mContext)) {
                setBindRowsEnabled(true);
                setAutoRefresh();
            } else {
                if (mBundleInfo == null) {
                    ll_settingBundle.setVisibility(View.GONE);
                } else {
                    ll_settingBundle.setVisibility(View.VISIBLE);
                    for (UserBean mbean : mBundleInfo) {
                        setBundleView(mbean);
                    }
                    setBindRowsEnabled(false);
                    ZandoJiToast.shows(mContext, getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
                }
            }
        }

    }


    /**
     * Toggles all five binding rows together; setBundleView can then disable a single row again
     * for a main account.
     */
    private void setBindRowsEnabled(boolean enabled) {
        rl_settingEmail.setEnabled(enabled);
        rl_settingPhoNumber.setEnabled(enabled);
        rl_settingSina.setEnabled(enabled);
        rl_settingQQNumber.setEnabled(enabled);
        rl_settingWechat.setEnabled(enabled);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics session brackets the visible period.
        MobclickAgent.onPause(this);
    }

    /*初始化控件*/
    private void initUI() {
        // The User object serves all the tasks below for logout, fetching, binding and unbinding,
        // and the logout paths for clearing stored third-party login info.
        user = new User(mContext);
        but_settingBack.setText(getResources().getString(R.string.my_Setting));
        tv_titleStyleDescriptionSetting.setVisibility(View.GONE);
        sp = getSharedPreferences("sp_name", MODE_PRIVATE);
        // Both switches default to true when never saved, so a fresh install shows both toggles
        // on.
        boolean isWifiModel = sp.getBoolean("is_wifi_model", true);
        boolean isShareModel = sp.getBoolean("is_share_model", true);
        tb_settingWifi.setChecked(isWifiModel);
        tb_settingAutoshare.setChecked(isShareModel);
        acType = BaseConstant.AC_TYPE;
    }

    /*点击事件集合*/
    @Event(type = View.OnClickListener.class, value = {R.id.rl_settingSina, R.id.rl_settingQQNumber
            , R.id.rl_settingWechat, R.id.rl_settingPhoNumber, R.id.rl_settingEmail
            , R.id.rl_setting_wifi, R.id.rl_setting_autoShare, R.id.rl_settingCleanCache
            , R.id.rl_settingPraise, R.id.rl_settingFeedback, R.id.rl_settingUserAgreement
            , R.id.rl_settingAbortUs, R.id.tv_settingLogout, R.id.TitleStyle_Back_But})
    private void onClick(View v) {
        // Each binding row and the praise row check connectivity first and only toast a warning
        // when offline. Logout does its own check, and the remaining rows work offline.
        switch (v.getId()) {
            case R.id.rl_settingSina:
                if (!NetworkUtils.isConnectInternet(this)) {
                    ZandoJiToast.shows(this, getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
                    return;
                }
                bundleSina();
                break;
            case R.id.rl_settingQQNumber:
                if (!NetworkUtils.isConnectInternet(this)) {
                    ZandoJiToast.shows(this, getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
                    return;
                }
                bundleQQ();
                break;
            case R.id.rl_settingWechat:
                if (!NetworkUtils.isConnectInternet(this)) {
                    ZandoJiToast.shows(this, getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
                    return;
                }
                bundleWechat();
                break;
            case R.id.rl_settingPhoNumber:
                if (!NetworkUtils.isConnectInternet(this)) {
                    ZandoJiToast.shows(this, getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
                    return;
                }

                bundlePhone();
                break;
            case R.id.rl_settingEmail:
                /*完成对邮箱绑定按钮的实现*/
                if (!NetworkUtils.isConnectInternet(this)) {
                    ZandoJiToast.shows(this, getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
                    return;
                }
                bundleEmail();
                break;
            case R.id.rl_setting_wifi:
                /*完成对wifi自动播放的控制*/
                setWifi();
                break;
            case R.id.rl_setting_autoShare:
                /*完成对自动分享的控制*/
                openAutoShare();
                break;
            case R.id.rl_settingCleanCache:
                /*完成对清除缓存的控制*/
                clearCache();
                break;
            case R.id.rl_settingPraise:
                /*点赞*/
                if (!NetworkUtils.isConnectInternet(this)) {
                    ZandoJiToast.shows(this, getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
                    return;
                }
                goToPraise();
                break;
            case R.id.rl_settingFeedback:
                /*意见反馈*/
                goToFreedBack();
                break;
            case R.id.rl_settingUserAgreement:
                /*用户协议*/
                goToUserAgreement();
                break;
            case R.id.rl_settingAbortUs:
                /*关于我们*/
                goToAbortUs();
                break;
            case R.id.tv_settingLogout:
                /*退出登录*/
                logOut();
                break;
            case R.id.TitleStyle_Back_But:
                finish();
                break;
        }
    }

    /**
     * A checked toggle means Sina is already bound, so the click unbinds it. Otherwise it starts
     * the Sina login, whose CallBack events lead to BuildThirdLoginAsync. mAcType is set first
     * because both paths read it.
     */
    private void bundleSina() {
        mAcType = 2;
        if (tb_settingSina.isChecked()) {
            new UnBuildUserAsync(mBundleInfo, tb_settingSina, tv_settingBundleSina).execute();
        } else {
            mcallback.setToggleButton(tb_settingSina);
            LoginModel.getInstance().login(SHARE_MEDIA.SINA, SettingActivity.this, mcallback);
            bundleThird_flag = true;
        }
    }

    /**
     * Same flow as bundleSina for QQ, with type 3.
     */
    private void bundleQQ() {
        mAcType = 3;
        if (tb_settingQQ.isChecked()) {
            new UnBuildUserAsync(mBundleInfo, tb_settingQQ, tv_settingBundleQQ).execute();
        } else {
            LoginModel.getInstance().login(SHARE_MEDIA.QQ, SettingActivity.this, mcallback);
            bundleThird_flag = true;
        }
    }

    /**
     * Same flow as bundleSina for WeChat, with type 4.
     */
    private void bundleWechat() {
        mAcType = 4;
        if (tb_settingWechat.isChecked()) {
            new UnBuildUserAsync(mBundleInfo, tb_settingWechat, tv_settingBundleWechat).execute();
        } else {
            mcallback.setToggleButton(tb_settingWechat);
            LoginModel.getInstance().login(SHARE_MEDIA.WEIXIN, SettingActivity.this, mcallback);
            bundleThird_flag = true;
        }
    }

    /*绑定手机号*/
    private void bundlePhone() {
        // When the phone is bound, the toggle is unchecked before the unbind task starts, and
        // UnBuildUserAsync unchecks it again when done. When it is not bound, BindPhoneActivity
        // opens with the email flags, third_main_account and bundleThird_flag as extras.
        mAcType = 1;
        if (tb_settingPhone.isChecked()) {
            tb_settingPhone.setChecked(false);
            new UnBuildUserAsync(mBundleInfo, tb_settingPhone, tv_settingBundlePhone).execute();
        } else {
            // A logged-in type of 2, 3 or 4 marks the main account as third-party; this method
            // only ever sets the flag, and only setBundleView clears it.
            if (acType == 2 || acType == 3 || acType == 4) {
                third_main_account = true;
            }
            Intent intent3 = new Intent(mContext, BindPhoneActivity.class);
            intent3.putExtra("mail_account_flag", mail_account_flag);
            intent3.putExtra("mail_main_account", mail_main_account);
            intent3.putExtra("third_main_account", third_main_account);
            intent3.putExtra("bundleThird_flag", bundleThird_flag);
            startActivity(intent3);
        }

    }

    /*绑定邮箱*/
    private void bundleEmail() {
        // Mirror of bundlePhone for email: type 0, with BindEmailActivity receiving the phone
        // flags instead of the email ones.
        mAcType = 0;
        if (tb_settingEmail.isChecked()) {
            tb_settingEmail.setChecked(false);
            new UnBuildUserAsync(mBundleInfo, tb_settingEmail, tv_settingBundleEmail).execute();
        } else {
            if (acType == 2 || acType == 3 || acType == 4) {
                third_main_account = true;
            }
            Intent intent2 = new Intent(mContext, BindEmailActivity.class);
            intent2.putExtra("phone_account_flag", phone_account_flag);
            intent2.putExtra("phone_main_account", phone_main_account);
            intent2.putExtra("third_main_account", third_main_account);
            intent2.putExtra("bundleThird_flag", bundleThird_flag);
            startActivity(intent2);
        }
    }


    /*控制wifi自动播放的to按钮控制*/
    private void setWifi() {
        // The row click flips the toggle by hand. The new state is committed synchronously and
        // copied into BaseConstant.IS_WIFI_MODEL, so code reading that field sees it without
        // rereading preferences.
        if (tb_settingWifi.isChecked()) {
            tb_settingWifi.setChecked(false);
        } else {
            tb_settingWifi.setChecked(true);
        }
        sp.edit().putBoolean("is_wifi_model", tb_settingWifi.isChecked()).commit();
        BaseConstant.IS_WIFI_MODEL = tb_settingWifi.isChecked();
    }


    /*控制自动分享的to按钮控制*/
    private void openAutoShare() {
        // Same flip-and-commit as setWifi, but only the preference is stored; no BaseConstant
        // field is updated.
        if (tb_settingAutoshare.isChecked()) {
            tb_settingAutoshare.setChecked(false);
        } else {
            tb_settingAutoshare.setChecked(true);
        }
        sp.edit().putBoolean("is_share_model", tb_settingAutoshare.isChecked()).commit();
    }

    /*清除缓存*/
    private void clearCache() {
        // A click while the size scan is pending or running is dropped silently, with no message
        // to the user.
        if (readCacheTask.getStatus() == AsyncTask.Status.FINISHED) {
            CleanCacheTask cleanCacheTask = new CleanCacheTask();
            cleanCacheTask.execute();
        }
    }

    /*点赞——启动Market*/
    private void goToPraise() {
        // The market intent is started only when GetUri.judge returns false; a true result leaves
        // the click without effect.
        Intent intent = GetUri.getIntent(mContext);
        boolean judge = GetUri.judge(mContext, intent);
        if (!judge) {
            startActivity(intent);
        }
    }

    /*意见反馈*/
    private void goToFreedBack() {
        Intent intent = new Intent();
        intent.setClass(mContext, UserFeedBackActivity.class);
        startActivity(intent);
    }

    /*完成关于我们的*/
    private void goToAbortUs() {
        Intent intent = new Intent(this, com.pelnotra.icodestar.zandouji.logic.setting.AbortUsActivity.class);
        startActivity(intent);
    }

    /*进入用户协议*/
    private void goToUserAgreement() {
        Intent intent = new Intent(mContext, com.pelnotra.icodestar.zandouji.logic.login.activity.RegistProtocolActivity.class);
        // If the asset cannot be read, info stays null and the agreement screen still opens with a
        // null "message" extra.
        String info = null;
        try {
            info = new FilePath().getString(getAssets().open("declared_zdj.txt"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        intent.putExtra("message", info);
        startActivity(intent);
    }

    /*退出登录*/
    private void logOut() {
        // Online clears the unread count, posts event 10 on EventBus and leaves the server logout
        // to ExitLogin.
        if (NetworkUtils.isConnectInternet(mContext)) {
            BaseConstant.mesCount = 0;
            EventBus.getDefault().post(new EvenMessage(10));

            new ExitLogin().execute();
        } else {
            // Offline logout skips the server call and clears the id, session, binding list and
            // stored third-party login info before going to the main screen.
            BaseConstant.USER_ID = 0;
            BaseConstant.SESSION_ID = null;
            mBundleInfo = null;
            user.saveThirdLoginInfo("thirdName", "");
            user.saveThirdLoginInfo("uid", "");
            user.saveThirdLoginInfo("acType", "");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Paints one binding entry by type and build status. Status 1 is the main account: its label
     * is shown, its toggle hidden and its row disabled. Status 2 is a removable binding: its
     * toggle is shown checked. For example, a bean with type 1 and status 2 sets
     * phone_account_flag true and phone_main_account false, checks tb_settingPhone and enables its
     * row.
     */
    private void setBundleView(UserBean bean) {
        switch (bean.getAcType()) {
            case 0:
                tv_settingBundleEmail.setVisibility(View.VISIBLE);
                tv_settingBundleEmail.setText(bean.getThirdName());
                if (1 == bean.getBuildStatus()) {
                    mail_account_flag = true;
                    mail_main_account = true;
                    tv_setting_email_account.setVisibility(View.VISIBLE);
                    tb_settingEmail.setVisibility(View.GONE);
                    rl_settingEmail.setEnabled(false);
                } else if (2 == bean.getBuildStatus()) {
                    mail_account_flag = true;
                    mail_main_account = false;
                    tv_setting_email_account.setVisibility(View.GONE);
                    tb_settingEmail.setVisibility(View.VISIBLE);
                    tb_settingEmail.setChecked(true);
                } else {
                    // Any other status clears the email flags but leaves the name text set above
                    // and the views as they were.
                    mail_account_flag = false;
                    mail_main_account = false;
                }
                break;
            case 1:
                tv_settingBundlePhone.setVisibility(View.VISIBLE);
                tv_settingBundlePhone.setText(bean.getThirdName());
                if (1 == bean.getBuildStatus()) {
                    phone_main_account = true;
                    phone_account_flag = true;
                    tv_setting_phone_account.setVisibility(View.VISIBLE);
                    tb_settingPhone.setVisibility(View.GONE);
                    rl_settingPhoNumber.setEnabled(false);
                } else if (2 == bean.getBuildStatus()) {
                    phone_account_flag = true;
                    phone_main_account = false;
                    tv_setting_phone_account.setVisibility(View.GONE);
                    tb_settingPhone.setVisibility(View.VISIBLE);
                    tb_settingPhone.setChecked(true);
                    rl_settingPhoNumber.setEnabled(true);
                } else {
                    phone_account_flag = false;
                    phone_main_account = false;
                }
                break;
            case 2:
                // The third-party types have no branch for other statuses, so such an entry only
                // updates the name text. All three share third_main_account, so the last Sina, QQ
                // or WeChat entry painted with status 1 or 2 decides it: 1 sets it true, 2 sets it
                // false.
                tv_settingBundleSina.setText(bean.getThirdName());
                if (1 == bean.getBuildStatus()) {
                    third_main_account = true;
                    tv_setting_sina_account.setVisibility(View.VISIBLE);
                    tb_settingSina.setVisibility(View.GONE);
                    rl_settingSina.setEnabled(false);
                } else if (2 == bean.getBuildStatus()) {
                    third_main_account = false;
                    bundleThird_flag = true;
                    tv_setting_sina_account.setVisibility(View.GONE);
                    tb_settingSina.setVisibility(View.VISIBLE);
                    tb_settingSina.setChecked(true);
                    rl_settingSina.setEnabled(true);
                }
                break;
            case 3:
                tv_settingBundleQQ.setText(bean.getThirdName());
                if (1 == bean.getBuildStatus()) {
                    third_main_account = true;
                    tv_setting_qq_account.setVisibility(View.VISIBLE);
                    tb_settingQQ.setVisibility(View.GONE);
                    rl_settingQQNumber.setEnabled(false);
                } else if (2 == bean.getBuildStatus()) {
                    third_main_account = false;
                    bundleThird_flag = true;
                    tv_setting_qq_account.setVisibility(View.GONE);
                    tb_settingQQ.setVisibility(View.VISIBLE);
                    tb_settingQQ.setChecked(true);
                    rl_settingQQNumber.setEnabled(true);
                }
                break;
            case 4:
                tv_settingBundleWechat.setText(bean.getThirdName());
                if (1 == bean.getBuildStatus()) {
                    third_main_account = true;
                    tv_setting_wechat_account.setVisibility(View.VISIBLE);
                    tb_settingWechat.setVisibility(View.GONE);
                    rl_settingWechat.setEnabled(false);
                } else if (2 == bean.getBuildStatus()) {
                    third_main_account = false;
                    bundleThird_flag = true;
                    tv_setting_wechat_account.setVisibility(View.GONE);
                    tb_settingWechat.setVisibility(View.VISIBLE);
                    tb_settingWechat.setChecked(true);
                    rl_settingWechat.setEnabled(true);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is handed to LoginModel after the base
        // handling.
        LoginModel.getInstance().dealActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sums the sizes of the app's cache and files directories, plus the external cache directory
     * when external storage is mounted, and formats the total for the cache label.
     */
    private class ReadCacheTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            long size_Incache = 0, size_inFile = 0, size_sd = 0;
            try {
                //内部SQLite缓存的大小
                dataCleanManager.getFolderSize(new File("/data/data/" + mContext.getPackageName() + "/databases"));
                //应用内部的Cache缓存大小
                size_Incache = dataCleanManager.getFolderSize(mContext.getCacheDir());
                //应用内部的File缓存大小
                size_inFile = dataCleanManager.getFolderSize(mContext.getFilesDir());
                //sdcard的缓存大小
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    //获得SD卡的缓存大小
                    size_sd = dataCleanManager.getFolderSize(mContext.getExternalCacheDir());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failure partway keeps the sizes already measured: if measuring the files directory
            // throws after a 2 MB cache was read, the total is 2 MB. With 2 MB of cache, 1 MB of
            // files and no mounted card, 3 MB goes to getFormatSize.
            long totalSize = size_Incache + size_inFile + size_sd;
            String size = dataCleanManager.getFormatSize(totalSize);
            return size;
        }

        @Override
        protected void onPostExecute(String finalSize) {
            super.onPostExecute(finalSize);
            tv_settingCacheNum.setText(finalSize);
        }
    }

    /**
     * Shows a cleaning message, deletes the files directory contents and both caches in the
     * background, then toasts and blanks the size label; the size is only read again on the next
     * onResume.
     */
    private class CleanCacheTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tv_settingCacheNum.setText(getResources().getString(R.string.setting_clean_ing));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            DataCleanManager.cleanFiles(mContext);
            DataCleanManager.cleanInternalCache(mContext);
            DataCleanManager.cleanExternalCache(mContext);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            ZandoJiToast.shows(mContext, getResources().getString(R.string.setting_clean_done), Toast.LENGTH_SHORT);
            tv_settingCacheNum.setText("");
        }
    }

    /**
     * Server logout behind a dialog that cannot be dismissed by touching outside it; userId keeps
     * the old id for user.logout and clearUserInfo after the global one is zeroed.
     */
    private class ExitLogin extends AsyncTask<View, View, Integer> {

        int userId;

        @Override
        protected void onPreExecute() {
            loadingDialog = new LoadingDialog(SettingActivity.this, R.style.mdialog);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setText("正在退出登录...");
            loadingDialog.show();
        }

        @Override
        protected Integer doInBackground(View... params) {

            // The global id is zeroed before emlogout and the server call, so code reading it
            // during the call already sees no user.
            userId = BaseConstant.USER_ID;
            BaseConstant.USER_ID = 0;
            BaseConstant.getInstance().emlogout();
            int resultCode = user.logout(userId);

            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            loadingDialog.dismiss();
            // Only an OK result clears the session, the kept binding list, the stored user info
            // and the third-party login info, then restarts SettingActivity and finishes this
            // instance. For any other code the dialog just closes, and USER_ID stays zero from
            // doInBackground.
            if (resultCode == ServerResponseState.OK) {
                BaseConstant.mesCount = 0;
                BaseConstant.USER_ID = 0;
                BaseConstant.SESSION_ID = null;
                mBundleInfo = null;
                user.clearUserInfo(userId);

                user.saveThirdLoginInfo("thirdName", "");
                user.saveThirdLoginInfo("uid", "");
                user.saveThirdLoginInfo("acType", "");
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /*解除绑定*/
    private class UnBuildUserAsync extends AsyncTask<Void, Void, Integer> {

        int resultCode;
        ArrayList<UserBean> bundleInfo;
        ToggleButton thirdToggleButton;
        TextView thirdTextView;
        int unbindType;

        /**
         * mAcType is copied here, so a later click that changes it does not change which type this
         * task unbinds; the list is the static mBundleInfo as it stood when the task was made.
         */
        public UnBuildUserAsync(ArrayList<UserBean> bundleInfos, ToggleButton toggleButton, TextView thirdTextView) {
            this.unbindType = mAcType;
            this.bundleInfo = bundleInfos;
            this.thirdToggleButton = toggleButton;
            this.thirdTextView = thirdTextView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Overwrites the shared loginUserBean field from the background thread.
            loginUserBean = user.unBundleThirdUser(bundleInfo, unbindType);
            resultCode = loginUserBean.getResult();
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            // The toggle is unchecked and the name cleared for any result, success or error; only
            // the toast differs, and the binding list is not fetched again.
            if (resultCode != null) {
                thirdToggleButton.setChecked(false);
                thirdTextView.setText("");
                if (resultCode == ServerResponseState.OK) {
                    ZandoJiToast.shows(mContext, getResources().getString(R.string.unBundle_success), Toast.LENGTH_SHORT);
                } else {
                    String errorMsg = HintUtil.hintLanguage(resultCode, mContext);
                    ZandoJiToast.shows(mContext, errorMsg, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /*第三方第一次登录或添加第三方部分*/
    private class BuildThirdLoginAsync extends AsyncTask<Void, Void, Integer> {
        int resultCode;
        ToggleButton thirdToggleButton;

        /**
         * The map is stored in the activity field mUserInfos, which doInBackground reads, so the
         * map posted is the one from whichever constructor ran last.
         */
        public BuildThirdLoginAsync(HashMap<String, String> mUserInfos, ToggleButton thirdToggleButton) {
            SettingActivity.this.mUserInfos = mUserInfos;
            this.thirdToggleButton = thirdToggleButton;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // mAcType is read when the task runs, not when it was made, so it must still hold the
            // type set by the bundle method; after bundleWechat, for example, the map gets
            // "mAcType" = "4".
            mUserInfos.put("mAcType", String.valueOf(mAcType));
            /*绑定第三方*/
            loginUserBean = user.setBundleThirdUser(mUserInfos);
            resultCode = loginUserBean.getResult();
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Closes the dialog that CallBack.onAuthSucceed opened; the null check covers a bind
            // that reached here before any such dialog was made.
            if (bindingDialog != null) {
                bindingDialog.dismiss();
            }

            // On success the list is fetched again through setAutoRefresh, which repaints the rows
            // from the server's answer; on failure HintUtil gives the localized message for the
            // code.
            if (resultCode == ServerResponseState.OK) {

                ZandoJiToast.shows(mContext, getResources().getString(R.string.bundle_succeess), Toast.LENGTH_SHORT);
                setAutoRefresh();
            } else {
                String errorMsg = HintUtil.hintLanguage(resultCode, mContext);
                ZandoJiToast.shows(mContext, errorMsg, Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * Starts a fresh BuildUserInfoTask; called from onResume when online and after a successful
     * bind.
     */
    private void setAutoRefresh() {

        BuildUserInfoTask task = new BuildUserInfoTask();
        task.execute();
    }


    /**
     * Fetches the binding list in the background and paints it on the UI thread; a null list hides
     * the binding area and leaves mBundleInfo unchanged.
     */
    private class BuildUserInfoTask extends AsyncTask<Void, Void, LoginUserBean> {

        int resultCode;

        @Override
        protected LoginUserBean doInBackground(Void... params) {

            LoginUserBean loginUserBean = user.getBundleInfo();
            return loginUserBean;
        }

        @Override
        protected void onPostExecute(LoginUserBean loginUserBean) {
            super.onPostExecute(loginUserBean);
            ArrayList<UserBean> bundleInfo = loginUserBean.getUserbeans();
            resultCode = loginUserBean.getResult();
            if (bundleInfo == null) {
                ll_settingBundle.setVisibility(View.GONE);
            } else {

                // The static list is replaced only by a non-null one, so a later offline resume
                // can still paint the last good list.
                mBundleInfo = bundleInfo;
                ll_settingBundle.setVisibility(View.VISIBLE);
                for (UserBean bean : bundleInfo) {
                    setBundleView(bean);
                }
            }

            // If the server reports the account logged in on another device, the binding area and
            // logout button are hidden and ExitLogin runs, whether or not a list came back.
            if (resultCode == ServerResponseState.ACCOUNT_LOGIN_OTHER_DEVICE) {
                Log.i(TAG, "##### 走到设置类里面了吗？");
                ll_settingBundle.setVisibility(View.GONE);
                tv_settingLogout.setVisibility(View.GONE);
                new ExitLogin().execute();
            }
        }
    }

    /**
     * Receives LoginModel events for a third-party bind. onStart shows the preparing dialog,
     * onAuthSucceed the binding dialog, and onNotifyDismiss closes the first one. onSucceed hands
     * the user map to BuildThirdLoginAsync, and the two failure events only toast.
     */
    class CallBack implements LoginModel.LoginCallBack {

        ToggleButton toggleButton;

        /**
         * onSucceed passes the stored toggle on to BuildThirdLoginAsync; it holds whichever toggle
         * was set last.
         */
        public void setToggleButton(ToggleButton tButton) {
            this.toggleButton = tButton;
        }

        @Override
        public void onStart() {
            Log.i(TAG, "##### ==== AAAAAAAAAAAAA");

            // Stored in the activity field so that onResume and onNotifyDismiss can close it
            // later.
            loadingDialog = new LoadingDialog(SettingActivity.this, R.style.mdialog);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setText("准备绑定...");
            loadingDialog.show();
        }

        @Override
        public void onAuthSucceed() {
            // A separate field from loadingDialog, so BuildThirdLoginAsync closes this one without
            // touching the preparing dialog.
            bindingDialog = new LoadingDialog(SettingActivity.this, R.style.mdialog);
            bindingDialog.setCanceledOnTouchOutside(false);
            bindingDialog.setText("正在绑定中");
            bindingDialog.show();
        }

        @Override
        public void onAuthFailed() {
            ZandoJiToast.shows(mContext, "第三方授权失败", Toast.LENGTH_SHORT);
        }

        @Override
        public void onSucceed(HashMap<String, String> userInfos) {
            new BuildThirdLoginAsync(userInfos, toggleButton).execute();
        }

        @Override
        public void onFailed() {
            ZandoJiToast.shows(mContext, "解析第三方用户信息失败", Toast.LENGTH_SHORT);
        }

        @Override
        public void onNotifyDismiss() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }
}
