/*
 * Builds the settings screen: the signed-in user's profile row, the account binding rows for mail,
 * phone and three third-party types, the wifi and share preference toggles, cache cleaning, info
 * pages and logout. onCreate injects views, applies night colors and restores both toggles from
 * the "sp_name" preferences, and onResume starts LoadUserInfoTask and LoadBundleInfoTask. Each
 * binding entry from the server passes through bindThirdAccount, which sets the row widgets and
 * the mailBound, phoneBound and thirdBound flags that onClick forwards to the bind screens. A
 * click on a checked row starts UnbindThirdUserTask. A click on an unchecked row opens a bind
 * screen or a third-party login, whose success callback starts BindThirdUserTask, and both tasks
 * reload the binding list after a zero result.
 */
package com.pelnotra.icodestar.zandouji.setting.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.event.MesCountEvent;
import com.pelnotra.icodestar.zandouji.user.User;
import com.pelnotra.icodestar.zandouji.user.bean.AccountBean;
import com.pelnotra.icodestar.zandouji.user.bean.LoginUserBean;
import com.pelnotra.icodestar.zandouji.user.bean.UserBean;
import com.pelnotra.icodestar.zandouji.user.view.AboutActivity;
import com.pelnotra.icodestar.zandouji.user.view.LoginActivity;
import com.pelnotra.icodestar.zandouji.user.view.MailBuildActivity;
import com.pelnotra.icodestar.zandouji.user.view.OthertPassWordActivity;
import com.pelnotra.icodestar.zandouji.user.view.PhoneBuildActivity;
import com.pelnotra.icodestar.zandouji.user.view.PsnEditActivity;
import com.pelnotra.icodestar.zandouji.user.view.RegistProtocolActivity;
import com.pelnotra.icodestar.zandouji.utils.CacheUtils;
import com.pelnotra.icodestar.zandouji.utils.CircleTransform;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.miridor.libs.share.platform.ShareCallback;
import com.miridor.libs.share.platform.ShareManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {


	private static final String TAG = "SettingsActivity";
	
	@ViewInject(R.id.iv_title_back)
	private ImageView backIcon;
	@ViewInject(R.id.tv_title_name)
	private TextView titleName;
	
	
	@ViewInject(R.id.setting_wifi)
	private RelativeLayout wifiLayout;
	@ViewInject(R.id.setting_wifi_tb)
	private ToggleButton wifiToggle;
	

	@ViewInject(R.id.setting_share)
	private RelativeLayout shareLayout;

	@ViewInject(R.id.setting_share_tb)
	private ToggleButton shareToggle;
	
	/**
	 * Opened in onCreate on the "sp_name" file; holds the "is_wifi_model" and "is_share_model"
	 * flags that the two toggle rows write back with commit.
	 */
	private SharedPreferences sharedPreferences;
	
	@ViewInject(R. id.titleBar)
	private RelativeLayout titleBar;
	
	
	@ViewInject(R.id.tv_setting_line1)
	private TextView settingLine1;
	
	@ViewInject(R.id.tv_setting_line2)
	private TextView settingLine2;
	
	@ViewInject(R.id.tv_setting_line3)
	private TextView settingLine3;
	
	@ViewInject(R.id.tv_setting_line4)
	private TextView settingLine4;
	
	@ViewInject(R.id.tv_setting_line5)
	private TextView settingLine5;
	
	@ViewInject(R.id.tv_setting_line6)
	private TextView settingLine6;
	
	@ViewInject(R.id.tv_setting_line7)
	private TextView settingLine7;
	
	@ViewInject(R.id.tv_setting_line8)
	private TextView settingLine8;
	
	@ViewInject(R.id.tv_setting_line9)
	private TextView settingLine9;
	
	@ViewInject(R.id.tv_setting_line10)
	private TextView settingLine10;
	
	@ViewInject(R.id.tv_setting_line11)
	private TextView settingLine11;

	@ViewInject(R.id.tv_setting_line12)
	private TextView settingLine12;

	@ViewInject(R.id.tv_setting_line13)
	private TextView settingLine13;

	@ViewInject(R.id.tv_setting_line14)
	private TextView settingLine14;
	
	@ViewInject(R.id.tv_setting_line15)
	private TextView settingLine15;
	
	@ViewInject(R.id.tv_setting_line16)
	private TextView settingLine16;
	
	
	@ViewInject(R.id.setting_Bundle)
	private LinearLayout bundleLayout;
	@ViewInject(R.id.setting_mail)
	private RelativeLayout mailLayout;
	private CacheUtils cacheUtil;
	private Context activityContext;
	private AccountBean account;
	/**
	 * Set by onClick before each bind or unbind: 0 mail, 1 phone, 2 weibo, 3 qq, 4 wechat,
	 * matching the acType cases in bindThirdAccount; UnbindThirdUserTask copies it in its
	 * constructor, so it must be set before the task is built.
	 */
	int accountType;
	@ViewInject(R.id.setting_mail_tv)
	private TextView mailText;
	@ViewInject(R.id.setting_mail_tv_name)
	private TextView mailName;
	@ViewInject(R.id.setting_mail_tv_account)
	private TextView mailAccount;
	@ViewInject(R.id.setting_mail_tb)
	private ToggleButton mailToggle;
	@ViewInject(R.id.setting_phone)
	private RelativeLayout phoneLayout;
	@ViewInject(R.id.setting_phone_tv)
	private TextView phoneText;
	@ViewInject(R.id.setting_phone_tv_name)
	private TextView phoneName;
	@ViewInject(R.id.setting_phone_tv_account)
	private TextView phoneAccount;
	@ViewInject(R.id.setting_phone_tb)
	private ToggleButton phoneToggle;
	@ViewInject(R.id.setting_weibo)
	private RelativeLayout weiboLayout;
	@ViewInject(R.id.setting_weibo_tv)
	private TextView weiboText;
	@ViewInject(R.id.setting_weibo_tv_name)
	private TextView weiboName;
	@ViewInject(R.id.setting_weibo_tv_account)
	private TextView weiboAccount;
	@ViewInject(R.id.setting_weibo_tb)
	private ToggleButton weiboToggle;
	@ViewInject(R.id.setting_qq)
	private RelativeLayout qqLayout;
	@ViewInject(R.id.setting_qq_tv)
	private TextView qqText;
	@ViewInject(R.id.setting_qq_tv_name)
	private TextView qqName;
	@ViewInject(R.id.setting_qq_tv_account)
	private TextView qqAccount;
	@ViewInject(R.id.setting_qq_tb)
	ToggleButton qqToggle;
	@ViewInject(R.id.setting_wechat)
	private RelativeLayout wechatLayout;
	@ViewInject(R.id.setting_wechat_tv)
	private TextView wechatText;
	@ViewInject(R.id.setting_wechat_tv_name)
	private TextView wechatName;
	@ViewInject(R.id.setting_wechat_tv_account)
	private TextView wechatAccount;
	@ViewInject(R.id.setting_wechat_tb)
	private ToggleButton wechatToggle;
	
	private LoginUserBean loginUserBean;
	/**
	 * Written by LogoutTask on the background thread and compared in its result handler, which
	 * reads this field rather than its argument.
	 */
	private Integer resultCode;
	private User user;
	@ViewInject(R.id.seting_Ll)
	private LinearLayout settingsLayout;
	@ViewInject(R.id.setting_bottom)
	private LinearLayout bottomLayout;

	@ViewInject(R.id.setting_feedback)
	private RelativeLayout feedbackLayout;
	@ViewInject(R.id.setting_clean_size_tv)
	private TextView cacheSizeText;
	@ViewInject(R.id.setting_user)
	private View userView;
	@ViewInject(R.id.setting_user2)
	private View userView2;
	@ViewInject(R.id.setting_user3)
	private View userView3;
	@ViewInject(R.id.setting_password)
	private View passwordView;
	@ViewInject(R.id.activity_setting_user_name_tv)
	private TextView userNameText;
	@ViewInject(R.id.activity_setting_user_account_tv)
	private TextView userAccountText;
	@ViewInject(R.id.activity_setting_user_avatar_iv)
	private ImageView avatarImage;
	
	
	private int defaultCount = 5;
	/**
	 * The clean row compares this task's status to FINISHED before starting CleanCacheTask.
	 */
	CalculateCacheSizeTask cacheSizeTask = new CalculateCacheSizeTask();
	@ViewInject(R.id.actionbar_title_text)
	private TextView titleText;
	@ViewInject(R.id.setting_logout)
	private TextView logoutText;
	@ViewInject(R.id.setting_logout)
	private TextView logoutButton;
	
	/**
	 * Filled from the background thread by LoadUserInfoTask; the user row reads its id for the
	 * profile screen's userId extra.
	 */
	private UserBean userBean = null;

	
	/**
	 * Static so the static saveQQToken can reach the instance that loginQQ creates.
	 */
	public static Tencent tencentInstance;
	public static QQAuth qqAuth;
	public static String appId;
	
	/**
	 * Last binding list from the server, static so it outlives this activity instance; onResume
	 * redraws the rows from it when offline, and a successful logout sets it back to null.
	 */
	static ArrayList<UserBean> userBeans = null;

	/**
	 * Set by bindThirdAccount from each entry's build status and forwarded as extras to
	 * MailBuildActivity and PhoneBuildActivity.
	 */
	private boolean mailBound=false;
	private boolean mailMainAccount=false;
	private boolean phoneBound=false;
	private boolean phoneMainAccount=false;
	/**
	 * Shared by the weibo, qq and wechat entries: status 1 sets it, status 2 clears it, so the
	 * last such entry processed decides its value.
	 */
	private boolean thirdBound=false;
	
	/**
	 * True at start and set again when the user row opens the profile editor; LoadUserInfoTask
	 * clears it, so onResume reloads the profile only in those two cases.
	 */
	private boolean reloadUserInfo = true;
	
	
	/**
	 * Returns the profile loaded by LoadUserInfoTask, or null before that task has run.
	 */
	public UserBean getUserBean() {
		return userBean;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		user = new User(this);
		activityContext = this;
		

		// xUtils fills every @ViewInject field and binds the @OnClick handler here; the visibility
		// calls and applySkinColors below use those fields, so they must come after this line.
		ViewUtils.inject(this);
		
		// Signed-out users see neither the logout text nor the binding section.
		if (!App.isLogined()) {
			logoutText.setVisibility(View.GONE);
			bundleLayout.setVisibility(View.GONE);
		}else{
			logoutText.setVisibility(View.VISIBLE);
			bundleLayout.setVisibility(View.VISIBLE);
		}
		
		applySkinColors();
		
		sharedPreferences = getSharedPreferences("sp_name",
				Context.MODE_PRIVATE);
		// Both preferences read as true when they have never been saved.
		boolean isWifiMode = sharedPreferences.getBoolean("is_wifi_model", true);
		boolean isShareMode = sharedPreferences.getBoolean("is_share_model", true);
		wifiToggle.setChecked(isWifiMode);
		shareToggle.setChecked(isShareMode);
		if(App.skin == 1){
			backIcon.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
		}
		
		backIcon.setOnClickListener(new SettingsBackClickListener(this));
		titleName.setText("设置");
		
		
		// Further setup runs off the main thread through InitRunnable.
		runOnAsyncThread(new InitRunnable(this));
		
		
		
	}
	
	
	/**
	 * Called from onResume and after each zero result of a bind or unbind, so the rows redraw from
	 * fresh server data; each call starts a new task.
	 */
	public void loadBundleInfo(){
		new LoadBundleInfoTask().execute();
	}
	
	/**
	 * Fetches the binding list with user.getBundleInfo in the background, then on the main thread
	 * hands each entry to bindThirdAccount.
	 */
	private class LoadBundleInfoTask extends AsyncTask<Void, Void, LoginUserBean> {
		int result;

		@Override
		protected LoginUserBean doInBackground(Void... voids) {
			return loadBundleInBackground(voids);
		}

		@Override
		protected void onPostExecute(LoginUserBean bean) {
			onBundleLoaded(bean);
		}

		protected LoginUserBean loadBundleInBackground(Void... voids) {
			LoginUserBean bean = user.getBundleInfo();
			return bean;
		}

		protected void onBundleLoaded(LoginUserBean bean) {
			super.onPostExecute(bean);
			// Relies on getBundleInfo returning a bean; only the list inside may be null.
			ArrayList<UserBean> userbeans = bean.getUserbeans();
			result = bean.getResult();
			// A null list hides the whole section; otherwise the list is also kept in the static
			// userBeans for offline resumes.
			if(userbeans == null){
				bundleLayout.setVisibility(View.GONE);
			}else{
				userBeans = userbeans;
				bundleLayout.setVisibility(View.VISIBLE);
				for (UserBean userBean : userbeans) {
					bindThirdAccount(userBean);
			}}
			// 1002: the login has expired, so log out
			if (1002 == result) {
				// The flag and hidden views are set before LogoutTask starts, so the screen
				// already looks signed out while the request runs.
				App.isLongout = true;
				bundleLayout.setVisibility(View.GONE);
				logoutText.setVisibility(View.GONE);
				new LogoutTask().execute();
			}
		}
	}
		
	@SuppressLint("NewApi")
	private void applySkinColors(){
		if(App.skin == 1)//夜间模式
		{
			settingsLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));//主页面背景色
			userView2.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
			bundleLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color38")));
			userView3.setBackgroundColor(Color.parseColor(App.colorsMap.get("color38")));
			bottomLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color38")));
			feedbackLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color38")));
			
			settingLine1.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine2.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine3.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine4.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine5.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine6.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine7.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine8.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine9.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine10.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine11.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine12.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine13.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine14.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine15.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			settingLine16.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			userNameText.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
			titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
			// setBackground is the API 16 call that the NewApi suppression on this method covers.
			logoutText.setBackground(getResources().getDrawable(R.drawable.exit_text_night_bg));
			logoutText.setTextColor(Color.parseColor(App.colorsMap.get("color16")));
			mailName.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
			phoneName.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
			weiboName.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
			qqName.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
			wechatName.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
		}

	}
	
	/**
	 * Bound by xUtils to the fifteen ids in the annotation; each case opens a screen, flips a
	 * stored preference, or starts a bind, unbind, clean or logout task.
	 */
	@OnClick({R.id.actionbar_back_iv,R.id.setting_user,R.id.setting_password,R.id.setting_clean,R.id.setting_feedback,
			R.id.setting_disclaimer,R.id.setting_abount,R.id.setting_logout,R.id.setting_wifi,R.id.setting_share,
			R.id.setting_mail,R.id.setting_phone,R.id.setting_weibo,R.id.setting_qq,R.id.setting_wechat})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_iv:
			finish();
			break;
		case R.id.setting_user:
			reloadUserInfo = true;
			Intent it = new Intent();
			it.setClass(SettingsActivity.this, PsnEditActivity.class);
			Bundle bundle = new Bundle();
			// userBean comes from LoadUserInfoTask, so this row needs that task to have finished.
			it.putExtra("userId", userBean.getId());
			it.putExtras(bundle);
			SettingsActivity.this.startActivity(it);
			break;
		case R.id.setting_password:
			Intent mIntent = new Intent(SettingsActivity.this,OthertPassWordActivity.class);
			startActivity(mIntent);
			break;
		case R.id.setting_mail:
			accountType = 0;
			// A checked toggle comes from build status 2, so the click unbinds; main-account rows
			// were disabled by bindThirdAccount and deliver no click. Otherwise MailBuildActivity
			// opens with the phone and third-party flags.
			if(mailToggle.isChecked()){
				mailToggle.setChecked(false);
				new UnbindThirdUserTask(userBeans, mailToggle).execute();//邮箱解绑
			}else{
				Intent mail = new Intent(activityContext,MailBuildActivity.class);
				mail.putExtra("phone_account_flag", phoneBound);
				mail.putExtra("phone_main_account", phoneMainAccount);
				mail.putExtra("third_main_account", thirdBound);
				startActivity(mail);
			}
			break;
		case R.id.setting_phone:
			accountType = 1;
			if(phoneToggle.isChecked()){
				phoneToggle.setChecked(false);
				new UnbindThirdUserTask(userBeans, phoneToggle).execute();//手机号解绑
			}else{
				// Mirrors the mail case, passing the mail flags instead.
				Intent phone = new Intent(activityContext,PhoneBuildActivity.class);
				phone.putExtra("mail_account_flag", mailBound);
				phone.putExtra("mail_main_account", mailMainAccount);
				phone.putExtra("third_main_account", thirdBound);
				startActivity(phone);
			}
			break;
		case R.id.setting_weibo:
			accountType = 2;
			// Unlike the mail and phone rows, the toggle stays checked here until
			// UnbindThirdUserTask unchecks it in its result.
			if(weiboToggle.isChecked()){
				new UnbindThirdUserTask(userBeans, weiboToggle).execute();//微博解绑
			}else{
				// One listener serves both weibo and wechat, so the row's toggle is stored on it
				// before each login and handed on to BindThirdUserTask.
				shareListener.setTargetToggle(weiboToggle);
				// A successful login reaches shareListener.onSuccess, which starts the bind with
				// the returned login info.
				ShareManager.getInstance(this).login(SHARE_MEDIA.SINA, this, shareListener,accountType);//微博登录
			}
			
			break;
		case R.id.setting_qq:
			accountType = 3;
			if(qqToggle.isChecked()){
				new UnbindThirdUserTask(userBeans, qqToggle).execute();//qq解绑
			}else{
				// The qq row uses the Tencent SDK directly; its login result comes back through
				// onActivityResult.
				loginQQ();
			}
			break;
		case R.id.setting_wechat:
			accountType = 4;
			if(wechatToggle.isChecked()){
				new UnbindThirdUserTask(userBeans, wechatToggle).execute();//微信解绑
			}else{
				shareListener.setTargetToggle(wechatToggle);
				ShareManager.getInstance(this).login(SHARE_MEDIA.WEIXIN, this, shareListener,accountType);//微信登登录
			}
			break;
		case R.id.setting_wifi:
			Log.i(TAG, "setting_wifi_tb.isChecked() = "
					+ wifiToggle.isChecked());
			// The toggle is flipped by hand, then its new state is committed at once, so the
			// stored flag matches what is shown.
			if (wifiToggle.isChecked() == true) {
				wifiToggle.setChecked(false);
			} else {
				wifiToggle.setChecked(true);
			}
			sharedPreferences
					.edit()
					.putBoolean("is_wifi_model", wifiToggle.isChecked())
					.commit();
			break;
		case R.id.setting_share:
			Log.i(TAG, "setting_share_tb.isChecked() = "
					+ shareToggle.isChecked());
			if (shareToggle.isChecked() == true) {
				shareToggle.setChecked(false);
			} else {
				shareToggle.setChecked(true);
			}
			Log.i(TAG, "----setting_share_tb.isChecked() = "
					+ shareToggle.isChecked());
			sharedPreferences
					.edit()
					.putBoolean("is_share_model", shareToggle.isChecked())
					.commit();
			break;
		case R.id.setting_clean:
			// Cleaning starts only once cacheSizeTask has reached FINISHED; while it is pending or
			// running, the click does nothing.
			if(cacheSizeTask.getStatus() == AsyncTask.Status.FINISHED){
				new CleanCacheTask().execute();
			}
			
			getResources().getString(R.string.umeng_fb_reply_content_default);

			break;
		case R.id.setting_feedback:
			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, CustomActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_disclaimer:
			Intent it1 = new Intent(this, RegistProtocolActivity.class);
			it1.putExtra("title", getString(R.string.disclaimer));
			// If reading declared_zdj.txt from the assets fails, the stack trace is printed and
			// the message extra is sent as null.
			String mesStr = null;
			try {
				ImageUtils fileUtils = new ImageUtils();
				mesStr = fileUtils
						.readText(this.getAssets().open("declared_zdj.txt"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			it1.putExtra("message", mesStr);
			startActivity(it1);
			break;
		case R.id.setting_abount:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.setting_logout:
			// Offline, logout is refused with a toast and no state changes.
			boolean isNetwork = NetworkUtils.isNetworkAvailable(activityContext);
			if (!isNetwork) {
				ToastUtils
						.getInstance()
						.show(activityContext,
								null,
								getResources().getString(
										R.string.network_no));
				return;
			}
			// Global state is reset before the request: the logout flag is set, the message count
			// becomes zero, a QQ session opened in LoginActivity is ended, and MesCountEvent(0)
			// tells EventBus subscribers the count is zero.
			App.isLongout = true;
			App.mesCount = 0;
			if(LoginActivity.mTencent != null){
				LoginActivity.mTencent.logout(this);
			}
			
			EventBus.getDefault().post(new MesCountEvent(0));
			// LogoutTask keeps running after finish; its result handler still clears the name
			// fields and the stored third-party login entries.
			new LogoutTask().execute();
			finish();
			break;
		}
	}

	/**
	 * Toggles only the five binding rows. onResume blocks changes offline and allows them again
	 * once there is a network; the binding load then disables the main account's row.
	 */
	private void setButtonsEnabled(boolean boo){
		mailLayout.setEnabled(boo);
		phoneLayout.setEnabled(boo);
		weiboLayout.setEnabled(boo);
		qqLayout.setEnabled(boo);
		wechatLayout.setEnabled(boo);
	}
	
	// build status 1: main account, 2: bound account that can be unbound
	public void bindThirdAccount(UserBean account){
		// Status 1 shows the account label, hides the toggle and disables the row; status 2 hides
		// the label and shows a checked toggle. For mail and phone, any other status clears both
		// flags; for acType 2 to 4, other statuses change nothing, and unknown acTypes are
		// ignored. Example: acType 3 with status 2 clears thirdBound and checks qqToggle.
		switch (account.getAcType()) {
		case 0:
			mailName.setText(account.getThirdName());
			if(1 == account.getBuildStatus()){
				mailBound = true;
				mailMainAccount = true;
				mailAccount.setVisibility(View.VISIBLE);
				mailToggle.setVisibility(View.GONE);
				mailLayout.setEnabled(false);
			}else if(2 == account.getBuildStatus()){
				mailMainAccount = false;
				mailBound = true;
				mailAccount.setVisibility(View.GONE);
				mailToggle.setVisibility(View.VISIBLE);
				mailToggle.setChecked(true);
			}else{
				mailMainAccount = false;
				mailBound = false;
			}
			break;
		case 1:
			phoneName.setText(account.getThirdName());
			if(1 == account.getBuildStatus()){
				phoneMainAccount = true;
				phoneBound = true;
				phoneAccount.setVisibility(View.VISIBLE);
				phoneToggle.setVisibility(View.GONE);
				phoneLayout.setEnabled(false);
			}else if(2 == account.getBuildStatus()){
				phoneMainAccount = false;
				phoneBound = true;
				phoneAccount.setVisibility(View.GONE);
				phoneToggle.setVisibility(View.VISIBLE);
				phoneToggle.setChecked(true);
			}else{
				phoneMainAccount = false;
				phoneBound = false;
			}
			break;
		case 2:
			weiboName.setText(account.getThirdName());
			if(1 == account.getBuildStatus()){
				thirdBound = true;
				weiboAccount.setVisibility(View.VISIBLE);
				weiboToggle.setVisibility(View.GONE);
				weiboLayout.setEnabled(false);
			}else if(2 == account.getBuildStatus()){
				thirdBound = false;
				weiboAccount.setVisibility(View.GONE);
				weiboToggle.setVisibility(View.VISIBLE);
				weiboToggle.setChecked(true);
			}
			break;
		case 3:
			qqName.setText(account.getThirdName());
			if(1 == account.getBuildStatus()){
				thirdBound = true;
				qqAccount.setVisibility(View.VISIBLE);
				qqToggle.setVisibility(View.GONE);
				qqLayout.setEnabled(false);
			}else if(2 == account.getBuildStatus()){
				thirdBound = false;
				qqAccount.setVisibility(View.GONE);
				qqToggle.setVisibility(View.VISIBLE);
				qqToggle.setChecked(true);
			}
			break;
		case 4:
			wechatName.setText(account.getThirdName());
			if(1 == account.getBuildStatus()){
				thirdBound = true;
				wechatAccount.setVisibility(View.VISIBLE);
				wechatToggle.setVisibility(View.GONE);
				wechatLayout.setEnabled(false);
			}else if(2 == account.getBuildStatus()){
				thirdBound = false;
				wechatAccount.setVisibility(View.GONE);
				wechatToggle.setVisibility(View.VISIBLE);
				wechatToggle.setChecked(true);
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls come as a pair for the analytics page
		// session.
		MobclickAgent.onResume(this);
		cacheUtil = new CacheUtils();
		if (!App.isLogined()) {
			bundleLayout.setVisibility(View.GONE);
			
		}else{
			// The user row opens the profile with the loaded user, so the info is loaded first and
			// again after the profile screen.
			if (reloadUserInfo) {
				new LoadUserInfoTask().execute();
			}
			// With a network, the rows are enabled and a fresh list is requested. Without one, the
			// static userBeans from an earlier load redraw the rows; if nothing was loaded before,
			// the section stays hidden.
			boolean connected = NetworkUtils.isNetworkAvailable(activityContext);
			if(connected){
				setButtonsEnabled(true);
				loadBundleInfo();
			}else{
				if (userBeans != null) {
					bundleLayout.setVisibility(View.VISIBLE);
					for (UserBean account : userBeans) {
						bindThirdAccount(account);
					}
					setButtonsEnabled(false);
				}else{
					bundleLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
	
	
	/**
	 * Shared by the weibo and wechat logins; onClick sets its target toggle before each login.
	 */
	ShareListener shareListener = new ShareListener();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);
	        /**使用SSO授权必须添加如下代码 */
	        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
	                "com.umeng.share", RequestType.SOCIAL)
	        								.getConfig().getSsoHandler(requestCode);
	        // The result goes to the SSO handler only when one is registered for this request
	        // code.
	        if (ssoHandler != null) {
	            ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
	        }
	        
	            // Only these two request codes are passed to the Tencent SDK, which reports to
	            // qqListener.
	            if(requestCode == 11101 || requestCode == 10102){
	            
	            Tencent.onActivityResultData(requestCode, resultCode, intent, qqListener);
	        }
	        super.onActivityResult(requestCode, resultCode, intent);
	    }
		
	
	
	/**
	 * Only onSuccess acts; start, cancel and finish are ignored and failure is only logged, so a
	 * cancelled login leaves the row as it was.
	 */
	class ShareListener implements ShareCallback{

		ToggleButton targetToggle;
		
		public void setTargetToggle(ToggleButton targetToggle) {
			this.targetToggle = targetToggle;
		}

		@Override
		public void onSuccess(final HashMap<String, String> loginInfo) {
			new BindThirdUserTask(loginInfo,targetToggle).execute();//第三方账号绑定
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onFail() {
			Log.i(TAG, "onFail");
		}

		@Override
		public void onFinish() {
		}
	}	
	
	/**
	 * Written by the BindThirdUserTask constructor and read in its background step.
	 */
	HashMap<String, String> thirdUserParams = null;
	
	class BindThirdUserTask extends AsyncTask<Void, Void, Integer>{

		int result;
		ToggleButton toggle;
		
		public BindThirdUserTask(HashMap<String, String> params,ToggleButton toggle){
			thirdUserParams = params;
			this.toggle = toggle;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... voids) {
			return bindInBackground(voids);
		}

		protected Integer bindInBackground(Void...voids){
			// Runs off the main thread; the shared loginUserBean field is also written by
			// UnbindThirdUserTask.
			loginUserBean = user.setBuildThirdUser(thirdUserParams);
			result = loginUserBean.getResult();
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer integer) {
			onBindResult(integer);
		}
		
		protected void onBindResult(Integer integer) {
			super.onPostExecute(integer);
			// A zero result is success and reloads the binding list, which redraws the rows; any
			// other code is shown as text from ErrorMessages.
			if(integer !=null){
				if (integer == 0) {
					ToastUtils.getInstance().show(activityContext, null, "绑定成功");
					loadBundleInfo();
				} else {
					ToastUtils.getInstance().show(
							activityContext,
							null,
							new ErrorMessages().getMessage(integer, activityContext));
				}
			}
			
			
		}

		
	}
	
	class UnbindThirdUserTask extends AsyncTask<Void, Void, Integer>{

		int result;
		/**
		 * UnBuildThirdUser receives this whole list together with the type captured at
		 * construction.
		 */
		ArrayList<UserBean> userBeans;
		ToggleButton toggle;
		int unbindType;
		
		
		public UnbindThirdUserTask(ArrayList<UserBean> userBeans,ToggleButton toggle){
			this.unbindType = accountType;
			this.userBeans = userBeans;
			this.toggle = toggle;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... voids) {
			return unbindInBackground(voids);
		}

		protected Integer unbindInBackground(Void...voids){
			// The type is taken from accountType when the task is created, so the request uses the
			// type of the row that was clicked.
			loginUserBean = user.UnBuildThirdUser(userBeans,unbindType);
			result = loginUserBean.getResult();
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer integer) {
			onUnbindResult(integer);
		}
		
		protected void onUnbindResult(Integer integer) {
			super.onPostExecute(integer);
			if(integer !=null){
				// The toggle is unchecked for every non-null result, failure included; only a zero
				// result reloads the list.
				toggle.setChecked(false);
				
				if (integer == 0) {
					ToastUtils.getInstance().show(activityContext, null, "解绑成功");
					loadBundleInfo();
				} else {
					ToastUtils.getInstance().show(
							activityContext,
							null,
							new ErrorMessages().getMessage(integer, activityContext));
				}
			}
			
			
		}
	}	
	

	/**
	 * Creates a new Tencent instance on every call and stores it in the static field; login starts
	 * only when that instance has no valid session, and otherwise nothing happens and no bind
	 * starts.
	 */
	public void loginQQ() {
		 appId = App.Tencent_appId;
		 tencentInstance = Tencent.createInstance(appId,
				getApplicationContext());
		if (!tencentInstance.isSessionValid()) {
			tencentInstance.login(this, "all", qqListener);
		}
	}
	
	
	
	static String openId ="";
	/**
	 * Reads access_token, expires_in and openid; the token is applied only when all three are
	 * non-empty, and a JSON error such as a missing key is caught and ignored. Example: an empty
	 * expires_in with the other two present stores openId in the static field but sets nothing on
	 * tencentInstance.
	 */
	public static void saveQQToken(JSONObject jsonObj) {
		try {
			String accessToken = jsonObj.getString("access_token");
			String expiresIn = jsonObj.getString("expires_in");
			openId = jsonObj.getString("openid");
			if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn)
					&& !TextUtils.isEmpty(openId)) {
				tencentInstance.setAccessToken(accessToken, expiresIn);
				tencentInstance.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Passed both to the Tencent login and to onActivityResultData.
	 */
	IUiListener qqListener = new QQUiListener(this);
	
	/**
	 * On completion, casts the response to JSONObject, passes it to handleQQToken, then requests
	 * the user's profile with the token of the static tencentInstance, so loginQQ must have run
	 * first; the profile result goes to UserInfoCallback.
	 */
	class QQLoginListener implements IUiListener {
		
		@Override
		public void onComplete(Object response) {
			JSONObject jsonResponse = (JSONObject) response;
			handleQQToken(jsonResponse);
			QQToken qqToken = tencentInstance.getQQToken();
			UserInfo info = new UserInfo(getApplicationContext(), qqToken);
			info.getUserInfo(new UserInfoCallback(this));
		}

		@Override
		public void onCancel() {
		}

		protected void handleQQToken(JSONObject jsonObj){
			
		}

		@Override
		public void onError(UiError arg0) {
			
			
		}

	}
	
	

	/**
	 * 计算缓存大小的异步任务
	 * 
	 */
	class CalculateCacheSizeTask extends AsyncTask<String, Void, String> {

		private CalculateCacheSizeTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			return computeCacheSize(params);
		}

		/**
		 * 更新UI显示缓存大小
		 */
		@Override
		protected void onPostExecute(String cacheSize) {
			showCacheSize(cacheSize);
		}

		/**
		 * 计算缓存大小
		 */
		protected String computeCacheSize(String[] params) {
			long paths = 0;
			long internalSize = 0;
			long externalSize = 0;
			// An exception keeps the sizes measured before it; any value not yet reached stays 0,
			// since they are read in the order database, internal cache, files, external cache.
			try {
				// The database folder path is built under /data/data from the package name.
				File databaseFile = new File("/data/data/" + getPackageName()
						+ "/databases");
				long size1 = CacheUtils.getFolderSize(databaseFile);
				internalSize = CacheUtils.getFolderSize(getCacheDir());
				paths = CacheUtils.getFolderSize(getFilesDir());

				Log.i(TAG, "数据库大小size11 = " + size1);
				Log.i(TAG, "内部缓存大小 size22= " + internalSize);
				Log.i(TAG, "内部文件大小size33 = " + paths);

				String SDState = Environment.getExternalStorageState();
				// The external cache is counted only when external storage is mounted.
				if (SDState.equals(Environment.MEDIA_MOUNTED)) {
					long size4 = CacheUtils.getFolderSize(getExternalCacheDir());
					externalSize = size4;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG, "SD卡缓存大小size4 = " + externalSize);
			// the database size is logged but not counted
			long totalSize = externalSize + paths + internalSize;
			String size = CacheUtils.formatSize(totalSize);
			Log.i(TAG, "缓存大小size = " + size);
			return size;
		}

		protected void showCacheSize(String cacheSize) {
			super.onPostExecute(cacheSize);
			cacheSizeText.setText(cacheSize);
		}

	}

	/**
	 * 清理缓存的异步任务
	 * 
	 */
	private class CleanCacheTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The size label shows the cleaning text while the task runs and is emptied afterwards
			// rather than measured again.
			cacheSizeText.setText(R.string.setting_clean_ing);
		}

		@Override
		protected Void doInBackground(Object[] params) {
			// Databases, internal cache and external cache are cleaned in that order on the
			// background thread.
			CacheUtils.cleanDatabases(activityContext);
			CacheUtils.cleanInternalCache(activityContext);
			CacheUtils.cleanExternalCache(activityContext);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ToastUtils
					.getInstance()
					.show(getBaseContext(),
							null,
							getString(R.string.setting_clean_done));
			cacheSizeText.setText("");
		}

	}
	
	private class LoadUserInfoTask extends AsyncTask<Void, Void, ArrayList<String>> {
		ArrayList<String> infos = new ArrayList<>();
		AccountBean account = null;

		@Override
		protected ArrayList<String> doInBackground(Void... voids) {
			return loadUserInfoInBackground(voids);
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			onUserInfoLoaded(result);
		}

		/**
		 * Uses a fresh User on the base context and fills the list in a fixed order: name at 0,
		 * avatar at 1, account at 2; onUserInfoLoaded reads it back by those indexes.
		 */
		protected ArrayList<String> loadUserInfoInBackground(Void... voids) {

			int userId = App.USER_ID;
			User user = new User(getBaseContext());
			// The activity's userBean field is written here, off the main thread, and is later
			// read by the user row click.
			userBean = user.getInfo(userId);
			account = user.getAccountById(userId);
			Log.i(TAG, "account: "+account.getAccount());
			infos.add(userBean.getName());
			infos.add(userBean.getAvatar());
			infos.add(account.getAccount());

			return infos;
		}

		protected void onUserInfoLoaded(ArrayList<String> result) {
			super.onPostExecute(result);
			infos = result;
			logoutButton.setVisibility(App.isLogined() ? View.VISIBLE
					: View.GONE);
			// Cleared as soon as a result arrives, so onResume skips the reload until the user row
			// is clicked again.
			reloadUserInfo = false;
			if (App.isLogined()) {
				// Text and avatar are set only when signed in with a loaded userBean; Picasso
				// loads the parsed avatar Uri, shows the default drawable on error and crops the
				// image to a circle.
				if (userBean != null) {
					userNameText.setText(infos.get(0));
					Uri uri = ImageUtils.parseUri(null,
							infos.get(1));
					userAccountText.setText(infos.get(2));
					Picasso.with(getBaseContext()).load(uri)
							.error(R.drawable.rel_btn_type_a_nor)
							.transform(new CircleTransform())
							.into(avatarImage);
				}
			}
		}

	}
	
	
	class LogoutTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... voids) {
			return logoutInBackground(voids);
		}

		@Override
		protected void onPostExecute(Integer i) {
			onLogoutResult(i);
		}

		/**
		 * The stored info for App.USER_ID is cleaned before the logout call, so local data is
		 * cleared whatever the server answers.
		 */
		protected Integer logoutInBackground(Void... voids) {
			int userId = App.USER_ID;
			user.cleanInfo(userId);

			resultCode = user.logout();
			Log.i(TAG, "resultCode = " + resultCode);
			return resultCode;
		}

		protected void onLogoutResult(Integer integer) {
			super.onPostExecute(integer);
			// The name and account fields are cleared for every result; only
			// ServerResponseState.OK also runs emlogout, resets the message count, drops the
			// cached binding list and blanks the saved thirdName, uid and acType entries.
			userNameText.setText("");
			userAccountText.setText("");
			if (resultCode == ServerResponseState.OK) {
				App.getInstance().emlogout();
				App.mesCount = 0;
				userBeans = null;
				String thirdName = "thirdName";
				String uid = "uid";
				String acType = "acType";
				user.saveThirdLoginInfo(thirdName, "");
				user.saveThirdLoginInfo(uid, "");
				user.saveThirdLoginInfo(acType, "");

			}
		}
	}
	
}
