/*
 * Splash activity that, when a connection exists, picks a login path from stored third-party data
 * and runs it as a chain of AsyncTasks, while DownloadAdService loads the start image and continue
 * button. onCreate reads the stored third-party fields and starts either ThirdLoginAsync or
 * InitLoginDataTask. InitLoginDataTask then starts LoginTask with a saved account, and LoginTask
 * may start CleanTask. The tasks share the activity's user, account, password and third-party
 * fields, and each ends by asking adService to open the main screen or the user-edit screen. With
 * no connection, no task starts.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.AccountBean;
import com.pelnotra.icodestar.zandouji.bean.LoginUserBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.utils.DownloadAdService;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Splash screen. It chooses third-party login when a stored third-party name exists, otherwise
 * saved-account login. Every completed path ends in a navigation call on adService.
 */
public class StartActivity extends Activity {
	/**
	 * Set to the activity itself in onCreate before initUI runs, because initUI passes it to the
	 * User constructor.
	 */
	private Context context;
	DownloadAdService adService;

	private ImageView iv_start_img;

	private Button bt_start_continue;
	/**
	 * sharedPreference名称和key
	 */
	private static final String PREFERENCE_NAME = "PREFERENCE_NAME";
	private static final String IS_FIRST = "IS_FIRST";
	private static final String FIRST_IN = "first_in";
	private SharedPreferences sp;

	/**
	 * 判断是否是第一次登陆
	 */
	private boolean isFirst;
	private User user;
	private String account;
	private String password;

	private String thirdName;
	private String uid;
	private String acType;
	private static final String TAG = "StartActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		context = this;
		// Fullscreen and the hidden navigation bar are applied only from API 14 up, and
		// hintNavigationBar adds its own API 19 check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTranslucentStatus(true);
			hintNavigationBar();
		}
		initUI();
		// initData must run after initUI, because it reads through the user object that initUI
		// creates.
		initData();
		if (NetworkUtils.isConnectInternet(context)) {
			// A non-empty stored third-party name selects third-party login; otherwise the first
			// saved account is tried.
			if (!TextUtils.isEmpty(thirdName)) {
				new ThirdLoginAsync().execute();
			} else {
				new InitLoginDataTask().execute();
			}
		}

		// The tasks above deliver onPostExecute on the main thread only after onCreate returns, so
		// adService is already assigned when they read it.
		adService = new DownloadAdService();
		adService.onCreate(getApplicationContext());
		Log.i("onCreate: ", "" + PreferenceUtil.getFirstIn(context, FIRST_IN));
		adService.initLoader(StartActivity.this, iv_start_img,
				bt_start_continue);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/*
	 * 初始化UI控件
	 */
	private void initUI() {
		iv_start_img = (ImageView) findViewById(R.id.iv_start_img);
		bt_start_continue = (Button) findViewById(R.id.bt_start_continue);
		user = new User(context);

		sp = getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
		// Defaults to true when IS_FIRST has never been written.
		isFirst = sp.getBoolean(IS_FIRST, true);

	}

	// 设置或取消窗口全屏标志
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// true ORs the FLAG_FULLSCREEN bit into the flags; false clears only that bit. Nothing
		// changes until setAttributes applies the params.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// 沉浸式全屏
	private void hintNavigationBar() {
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// The immersive flags are applied only on API 19 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	private void initData() {
		// These three values decide the login path in onCreate and feed the request that
		// ThirdLoginAsync builds.
		thirdName = user.getThirdLoginInfo("thirdName");
		uid = user.getThirdLoginInfo("uid");
		acType = user.getThirdLoginInfo("acType");

	}

	/**
	 * 初始化登录信息
	 * 
	 */
	class InitLoginDataTask extends AsyncTask<Void, Void, AccountBean> {
		@Override
		protected AccountBean doInBackground(Void... accounts) {
			// Reads the saved account at index 0 off the main thread; null means no account is
			// saved.
			AccountBean account = user.getAccount(0);
			return account;
		}

		@Override
		protected void onPostExecute(AccountBean accountBean) {
			// Connectivity is checked again because it may have dropped since onCreate; when
			// offline, the app goes to the main screen without logging in.
			if (!NetworkUtils.isConnectInternet(context)) {
				if (adService != null) {
					adService.goToMainActivity();
				}
			} else {
				if (accountBean != null) {
					// These fields are written on the main thread before LoginTask starts, and its
					// doInBackground reads them.
					account = accountBean.getAccount();
					password = accountBean.getPassword();
					new LoginTask().execute();
				} else {
					if (adService != null) {
						adService.goToMainActivity();
					}
				}
			}
		}

	}

	/**
	 * 第三方授权登录
	 * 
	 */

	class ThirdLoginAsync extends AsyncTask<Void, Void, LoginUserBean> {
		HashMap<String, String> userInfos;

		@Override
		protected void onPreExecute() {
			// The map is built on the main thread before the background work starts, so it
			// captures the thirdName and uid loaded by initData.
			userInfos = new HashMap<String, String>();
			userInfos.put("thirdName", thirdName);
			userInfos.put("uid", uid);
			super.onPreExecute();
		}

		@Override
		protected LoginUserBean doInBackground(Void... params) {
			// acType must parse as a decimal integer; otherwise parseInt throws
			// NumberFormatException on the background thread.
			LoginUserBean loginuserBean = user.thirdLogin(userInfos,
					Integer.parseInt(acType));
			return loginuserBean;
		}

		@Override
		protected void onPostExecute(LoginUserBean loginUserBean) {
			if (!NetworkUtils.isConnectInternet(context)) {
				if (adService != null) {
					adService.goToMainActivity();
				}
			} else {
				if (loginUserBean != null) {
					// Only a returned user with an empty name goes to the user-edit screen. A null
					// result or a user with a name goes to the main screen.
					if (TextUtils.isEmpty(loginUserBean.getName())) {
						if (adService != null) {
							adService.goToUserEditActivity();
						}
						return;
					}
				}
				if (adService != null) {
					adService.goToMainActivity();
				}
			}
		}

	}

	/**
	 * 用户登录
	 * 
	 */
	class LoginTask extends AsyncTask<Void, Void, LoginUserBean> {
		@Override
		protected LoginUserBean doInBackground(Void... params) {
			LoginUserBean loginUserBean = user.login(account, password);
			return loginUserBean;
		}

		@Override
		protected void onPostExecute(LoginUserBean bean) {

			if (bean != null) {
				int result = bean.getResult();
				// Result 0 with an empty name opens the user-edit screen and stops. Result 1064
				// starts CleanTask but still falls through to the main screen without waiting for
				// it. A null bean or any other result goes to the main screen.
				if (result == 0
						&& bean.getName().isEmpty()) {
					if (adService != null) {
						adService.goToUserEditActivity();
					}
					return;
				} else if (result == 1064) {
					// 该错误码时清除本地用户信息并注销
					(new CleanTask()).execute();
				}

			}
			if (adService != null) {
				adService.goToMainActivity();
			}
		}
	}

	/**
	 * 操作有误，清除信息
	 * 
	 */
	class CleanTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// The old id is read before the global is reset to 0, so cleanInfo and logout still
			// receive the previous user's id.
			int userId = BaseConstant.USER_ID;
			BaseConstant.USER_ID = 0;
			user.cleanInfo(userId);
			int logout = user.logout(userId);
			return logout;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}

	}
}
