/*
 * Splash screen that waits a fixed delay, tries to log the user in, and then opens DrawerActivity.
 * onCreate stores the activity in a static field, builds the User, sets up the content cache and
 * reads saved third-party login data from preferences. A delayed TOMAIN message then starts either
 * ThirdLoginTask, when a third-party name is saved, or AccountCheckTask, which loads a stored
 * account and may chain to LoginTask. The tasks pass data through static fields (context, user,
 * account, password, the beans and resultCode), so they depend on onCreate having run first. The
 * login paths end by starting DrawerActivity with CLEAR_TOP and finishing this activity, sometimes
 * followed by a logout or a profile edit screen.
 */
package com.pelnotra.icodestar.zandouji.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.user.User;
import com.pelnotra.icodestar.zandouji.user.bean.AccountBean;
import com.pelnotra.icodestar.zandouji.user.bean.LoginUserBean;
import com.pelnotra.icodestar.zandouji.user.view.PsnEditActivity;
import com.pelnotra.icodestar.zandouji.utils.ContentCache;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.SystemUiHider;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WelcomeActivity extends Activity{
	private static final String TAG = "WelcomeActivity";	
	private static final boolean AUTO_HIDE = true;
	/**
	 * Length of the splash delay before TOMAIN is handled.
	 */
	private static final int AUTO_HIDE_DELAY_MILLIS = 2000;
	private static final boolean TOGGLE_ON_CLICK = true;
	private static final int HIDER_FLAGS = 6;
	/**
	 * Message code for the delayed login step.
	 */
	private static final int TOMAIN = 100;
	
	/**
	 * Static state written by onCreate and the tasks and read by later steps, so each task relies
	 * on user and context already being set.
	 */
	private static String account, password;
	private static User user;
	private static LoginUserBean loginUserBean;
	private static AccountBean accountBean;	
	/**
	 * Activity that every task uses to start the next screen and to finish itself.
	 */
	static WelcomeActivity context;
	private SystemUiHider mSystemUiHider;
	Handler mHideHandler = new Handler();	
	ActivityHandler mHandler = new ActivityHandler(this);		
	private SharedPreferences pref;
	/**
	 * Holds the result of the last password login or logout.
	 */
	private static int resultCode = -1;
	static String mthirdName, muid, macType;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);	
		
		context = this;
		user = new User(context);		
		ContentCache.initCache(context, null);
		ContentCache.loadCache(context, null);
		ContentCache.refreshCache(context, null);
		
		// Missing keys come back as empty strings, which the handler reads as no third-party
		// login.
		mthirdName = getThirdLoginInfo("thirdName");
		muid = getThirdLoginInfo("uid");
		macType = getThirdLoginInfo("acType");
			
		// show the splash screen for a while before logging in
		mHandler.sendEmptyMessageDelayed(TOMAIN, AUTO_HIDE_DELAY_MILLIS);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics and push SDKs are told of resume here and of pause in onPause, keeping
		// their calls paired.
		MobclickAgent.onResume(this);		
		JPushInterface.onResume(this);	
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}


	/**
	 * Runs on the thread that created it, here the main thread, and picks the login path when
	 * TOMAIN arrives.
	 */
	static class ActivityHandler extends Handler {
		WeakReference<Activity> activityRef;

		ActivityHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = activityRef.get();

			switch (msg.what) {
			case TOMAIN:
				// A saved third-party name takes priority over any stored account.
				if (!TextUtils.isEmpty(mthirdName)) {
					new ThirdLoginTask().execute(new Void[0]);
				} else {
					new AccountCheckTask().execute(new Void[0]);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Logs in with the static account and password that AccountCheckTask stored, then opens
	 * DrawerActivity.
	 */
	static class LoginTask extends AsyncTask<Void, Void, LoginUserBean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected LoginUserBean doInBackground(Void... params) {
			return login(params);
		}

		@Override
		protected void onPostExecute(LoginUserBean result) {
			onLoginResult(result);
		}

		protected LoginUserBean login(Void... params) {
			Log.i(TAG, "account = " + account);

			loginUserBean = user.login(account, password);
			Log.i(TAG, "resultCode =" + resultCode);
			return loginUserBean;
		}

		protected void onLoginResult(LoginUserBean result) {
			super.onPostExecute(result);
			loginUserBean = result;
			resultCode = loginUserBean.getResult();
			Log.i(TAG, "loginUserBean.getName() = " + loginUserBean.getName());
			Log.i(TAG, "loginUserBean.getId() = " + loginUserBean.getId());
			// A result of 1064 starts a background logout, and the code still goes on to open
			// DrawerActivity.
			if (resultCode == 1064) {
				new LogoutTask().execute(new Void[0]);
			}

			Intent intent = new Intent(context, DrawerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_top_in,
					R.anim.push_top_out);

			// A successful login with an empty name is also logged out; that logout runs while
			// this activity finishes and uses the static user.
			if (resultCode == 0
					&& loginUserBean.getName().isEmpty()) {
				new LogoutTask().execute(new Void[0]);
			}
			context.finish();
		}
	}

	static class LogoutTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			return logout(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onLogoutResult(result);
		}

		protected Integer logout(Void... params) {
			// Clears local data for App.USER_ID before calling logout, whose return code
			// overwrites the shared resultCode.
			int user_id = App.USER_ID;
			user.cleanInfo(user_id);
			resultCode = user.logout();
			return resultCode;
		}

		protected void onLogoutResult(Integer result) {
			super.onPostExecute(result);
		}
	}

	static class ThirdLoginTask extends AsyncTask<Void, Void, LoginUserBean> {
		/**
		 * This field shadows the outer static resultCode, so the third-party path leaves the value
		 * shared by LoginTask and LogoutTask unchanged.
		 */
		int resultCode;
		int userId = 0;
		HashMap<String, String> loginParams = null;
		String userName;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The parameters are built on the UI thread before doInBackground reads them.
			loginParams = new HashMap<String, String>();
			loginParams.put("thirdName", mthirdName);
			loginParams.put("uid", muid);
		}

		@Override
		protected LoginUserBean doInBackground(Void... params) {
			return thirdLogin(params);
		}

		@Override
		protected void onPostExecute(LoginUserBean result) {
			onThirdLoginResult(result);
		}

		protected LoginUserBean thirdLogin(Void... params) {
			// acType must be numeric; if it was never saved, Integer.parseInt gets an empty string
			// and throws NumberFormatException.
			loginUserBean = user.thirdLogin(loginParams,
					Integer.parseInt(macType));
			Log.i(TAG, "resultCode =" + resultCode);
			return loginUserBean;
		}

		protected void onThirdLoginResult(LoginUserBean result) {
			super.onPostExecute(result);
			loginUserBean = result;
			userId = loginUserBean.getId();
			resultCode = loginUserBean.getResult();
			userName = loginUserBean.getName();
			if (result != null) {
				Intent intent = new Intent(context, DrawerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				context.finish();
				context.overridePendingTransition(R.anim.push_top_in,
						R.anim.push_top_out);

				// users without a name are sent to edit their profile; a refused login also has
				// an empty name, but no user to edit
				if (resultCode == 0 && loginUserBean.getName().isEmpty()) {
					Intent intent1 = new Intent(context, PsnEditActivity.class);
					intent1.putExtra("userId",
							loginUserBean.getId());
					context.startActivity(intent1);
				}
			}

		}
	}

	/**
	 * Loads the stored account in the background; with a network and an account it chains to
	 * LoginTask, and otherwise goes straight to DrawerActivity.
	 */
	static class AccountCheckTask extends AsyncTask<Void, Void, AccountBean> {
		@Override
		protected AccountBean doInBackground(Void... params) {
			return loadAccount(params);
		}

		@Override
		protected void onPostExecute(AccountBean result) {
			onAccountLoaded(result);
		}

		protected AccountBean loadAccount(Void... params) {
			// accountBean is written on the worker thread and read by onAccountLoaded on the UI
			// thread.
			accountBean = user.getAccount(0);
			return accountBean;
		}

		protected void onAccountLoaded(AccountBean result) {
			super.onPostExecute(result);
			// Without a network no login is tried, even when an account is stored.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				Intent intent = new Intent(context, DrawerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				context.finish();
				context.overridePendingTransition(R.anim.push_top_in,
						R.anim.push_top_out);
			} else {
				Log.i(TAG, "accountBean: " + accountBean);
				if (accountBean != null) {
					account = accountBean.getAccount();
					password = accountBean.getPassword();
					new LoginTask().execute(new Void[0]);
				} else {
					Intent intent = new Intent(context, DrawerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
					context.finish();
					context.overridePendingTransition(R.anim.push_top_in,
							R.anim.push_top_out);
				}
			}

		}

	}

	
	/**
	 * Reads the private preferences file thirdLoginInfos, keeps it in pref, and returns an empty
	 * string for a missing key.
	 */
	public String getThirdLoginInfo(String key) {
		pref = getSharedPreferences("thirdLoginInfos",
				MODE_PRIVATE);
		String mthirdInfo = pref.getString(key, "");
		return mthirdInfo;
	}
}
