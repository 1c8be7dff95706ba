/*
 * Signs a user in with an account and password or through WeChat, Weibo or QQ, then routes to the
 * next screen. onCreate reads the launch extras and wires listeners in initUI, then InitDataTask
 * loads a stored account, and its text reaches the fields through the same watchers that keep
 * name, password and the login button's enabled state in step. A password login runs LoginAsync
 * and passes the result code to hintPhoneAndEmailDesShow; a platform login goes through
 * LoginModel's callback into ThirdLoginAsync. Both paths write loginUserBean and read the launch
 * extras isComicsToLogin, url, title and advType, which decide whether success opens a comic, a
 * web page, an APK download, or the home or profile screen.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.AccountBean;
import com.pelnotra.icodestar.zandouji.bean.LoginUserBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity.ComicsDetailActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserEditActivity;
import com.pelnotra.icodestar.zandouji.utils.DownloadAdService;
import com.pelnotra.icodestar.zandouji.utils.FormatDao;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.WebActivity;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.EmailAutoCompleteTextView;
import com.pelnotra.icodestar.zandouji.widget.customUI.dialog.LoadingDialog;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.miridor.libs.share.LoginModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 登陆界面（包括：手机登陆、邮箱登陆、QQ登陆、微信登陆、微博登陆）
 */
@ContentView(value = R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";// 标志

	@ViewInject(value = R.id.TitleStyle_Back_But)
	private Button TitleStyle_Back_But;// 返回按钮
	@ViewInject(value = R.id.but_login)
	private Button but_login;// 登陆

	@ViewInject(value = R.id.tv_login_title_describe)
	private TextView tv_login_title_describe;// 登陆的描述
	@ViewInject(value = R.id.tv_register)
	private TextView tv_register;// 注册按钮
	@ViewInject(value = R.id.iv_del_name)
	private ImageView iv_del_name;// 删除用户名
	@ViewInject(value = R.id.et_login_password)
	private EditText et_login_password;// 密码
	@ViewInject(value = R.id.iv_del_password)
	private ImageView iv_del_password;// 删除密码
	@ViewInject(value = R.id.eactv_login_account)
	private EmailAutoCompleteTextView eactv_login_account;// 账号
	@ViewInject(value = R.id.tv_login_forgetPwd)
	private TextView tv_login_forgetPwd;// 忘记密码
	@ViewInject(value = R.id.tv_login_hint)
	private TextView tv_login_hint;// 登陆提示文字描述
	@ViewInject(value = R.id.rl_login_wechat)
	private RelativeLayout rl_login_wechat;// 微信登陆
	@ViewInject(value = R.id.rl_login_weibo)
	private RelativeLayout rl_login_weibo;// 微博登陆
	@ViewInject(value = R.id.rl_login_qq)
	private RelativeLayout rl_login_qq;// qq登陆

	private Context context;// 上下文
	private SharedPreferences sp;// 一般数据存储
	private String name;// 用户名
	private String password;// 密码
	/**
	 * Set by the account TextWatcher to true when the field is non-empty; the login button is
	 * enabled only while both this and isEdt_passEdt are true.
	 */
	private boolean isEdt_accEdt;// 用来判断账号编辑框是否有数据
	/**
	 * Set to true by the password TextWatcher for any non-empty text, but the focus listener sets
	 * it to false again when the text fails the 6–12 length and format check.
	 */
	private boolean isEdt_passEdt;// 用来判断密码编辑框是否有数据
	private LoadingDialog loadingDialog;// 等待界面
	private AccountBean accountBean;// 用来接收返回数据
	private User user;// 用户数据处理对象
	private int resultCode; // 响应的状态码
	private int userId; // 用户id
	private String nickName;// 用户昵称
	private String sessionId;// 用户sessionid
	/**
	 * Read from the launch intent; when true, a successful login follows url and advType instead
	 * of opening the home or profile screen.
	 */
	private boolean isComicsToLogin;// 判断是否从广告到此登陆
	private String url;// 链接URL
	private String title;// 标题
	/**
	 * Chooses the target after an ad-driven login: 3 opens a comic by id, 0 downloads an APK or
	 * opens a web page, and any other value opens a web page.
	 */
	private int advType;
	/** 第三方平台用户 */
	private LoginUserBean loginUserBean;
	/** 第三方登录类型 */
	private int mAcType;

	/**
	 * Track whether the account and password fields hold focus; only the focus listeners write
	 * them.
	 */
	private boolean accountIsFocus = false;
	private boolean pwdIsFocus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context field is set before initUI because initUI builds User from it. initUI must
		// run before initUserData so the TextWatchers are attached before InitDataTask fills the
		// fields, or name and password would stay null after the stored account loads.
		setStatusBarColor(R.color.color1);
		context = this;
		initUI();
		initUserData();

	}

	// 1. 初始化监听器和一些数据
	private void initUserData() {
		InitDataTask task = new InitDataTask();
		task.execute();
	}

	// ---- 初始化控件
	private void initUI() {
		Intent intent = getIntent();
		// Missing extras fall back to false, null and 0, so a plain launch ends on the home or
		// profile branch after login.
		isComicsToLogin = intent.getBooleanExtra("isComicsToLogin", false);
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		advType = intent.getIntExtra("advType", 0);
		Log.i(TAG, "##### initUI:    === 是从漫画跳转过来的吗？" + isComicsToLogin + ";=="
				+ url + ";==" + title);

		user = new User(context);
		// Private "userInfo" preferences; only this assignment touches sp in this class.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		TitleStyle_Back_But.setVisibility(View.VISIBLE);// 返回按钮
		TitleStyle_Back_But.setText(R.string.login);
		tv_login_title_describe.setVisibility(View.GONE);
		tv_register.setVisibility(View.VISIBLE);

		// 账号输入框及监听器
		accountListener();

		// 密码输入框监听器
		passwordListener();
		// ------------------------键盘的监听器------↑--------------------------

		// ---设置点击监听器
		TitleStyle_Back_But.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		but_login.setOnClickListener(this);
		iv_del_name.setOnClickListener(this);
		iv_del_password.setOnClickListener(this);
		tv_login_forgetPwd.setOnClickListener(this);
		rl_login_wechat.setOnClickListener(this);
		rl_login_weibo.setOnClickListener(this);
		rl_login_qq.setOnClickListener(this);

		// The button starts enabled even with empty fields; login() itself ignores the click until
		// both name and password are non-empty.
		but_login.setEnabled(true);

	}

	// 账号输入框及监听器
	private void accountListener() {
		eactv_login_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					accountIsFocus = true;
					// The account is trimmed for the clear-icon check only, so a field of spaces
					// hides the icon while the TextWatcher still stores the untrimmed text in
					// name.
					name = eactv_login_account.getText().toString().trim();
					Log.d(TAG, name);
					if (name.isEmpty()) {
						iv_del_name.setVisibility(View.GONE);
					} else {
						iv_del_name.setVisibility(View.VISIBLE);
					}

				} else {
					accountIsFocus = false;
					iv_del_name.setVisibility(View.GONE);
				}

			}
		});

		eactv_login_account.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				// name is updated on every edit, including the setText calls from
				// deleteEditAccount and InitDataTask, so login() always reads the current field
				// text.
				name = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// temp is the sequence passed to onTextChanged, which TextWatcher calls before
				// afterTextChanged, so it is set by the time this runs.
				if (temp.length() > 0) {
					isEdt_accEdt = true;
					iv_del_name.setVisibility(View.VISIBLE);
				} else {
					isEdt_accEdt = false;
					iv_del_name.setVisibility(View.GONE);
					tv_login_hint.setVisibility(View.GONE);
				}

				if (isEdt_accEdt && isEdt_passEdt) {
					but_login.setTextColor(getResources().getColor(
							R.color.color59));
					but_login.setPressed(true);
					but_login.setEnabled(true);
				} else {
					but_login.setTextColor(getResources().getColor(
							R.color.color52));
					but_login.setPressed(false);
					but_login.setEnabled(false);
					if (!isEdt_accEdt && !isEdt_passEdt) {
						tv_login_hint.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	// 密码输入框监听器
	private void passwordListener() {
		et_login_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pwdIsFocus = true;
					password = et_login_password.getText().toString();
					if (password.isEmpty()) {
						iv_del_password.setVisibility(View.GONE);
					} else {
						iv_del_password.setVisibility(View.VISIBLE);
						// Both bounds are inclusive: a 5-character password shows the format error
						// and clears isEdt_passEdt, while 6 or 12 characters pass if
						// FormatDao.formatPwd also accepts them. The check runs only when the
						// field gains focus.
						if (6 <= password.length() && password.length() <= 12
								&& FormatDao.formatPwd(password)) {
							tv_login_hint.setVisibility(View.GONE);
							isEdt_passEdt = true;
						} else {
							tv_login_hint.setText(getResources().getString(
									R.string.password_style_error));
							tv_login_hint.setVisibility(View.VISIBLE);
							isEdt_passEdt = false;

						}
					}
				} else {
					pwdIsFocus = false;
					iv_del_password.setVisibility(View.GONE);

				}

			}
		});

		// Same pattern as the account watcher: onTextChanged keeps the latest text, and
		// afterTextChanged updates the clear icon and the button state.
		et_login_password.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				password = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() > 0) {
					isEdt_passEdt = true;
					iv_del_password.setVisibility(View.VISIBLE);
				} else {
					isEdt_passEdt = false;
					iv_del_password.setVisibility(View.GONE);
					tv_login_hint.setVisibility(View.GONE);
				}
				if (isEdt_accEdt && isEdt_passEdt) {
					but_login.setPressed(true);
					but_login.setEnabled(true);
					but_login.setTextColor(getResources().getColor(
							R.color.color59));
				} else {
					but_login.setPressed(false);
					but_login.setEnabled(false);
					// The hint is hidden only when both fields are empty, so an error caused by
					// one field stays visible while the other still has text.
					if (!isEdt_accEdt && !isEdt_passEdt) {
						tv_login_hint.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	// 2. 创建控件的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_del_name:
			deleteEditAccount();
			break;

		case R.id.iv_del_password:
			deleteEditPassword();
			break;

		case R.id.but_login:
			login();
			break;

		case R.id.tv_login_forgetPwd:
			goToForgetPasswordUI();
			break;

		case R.id.rl_login_wechat:
			// Each platform button checks connectivity first; with no connection only a toast
			// appears and mAcType is left unchanged.
			if (NetworkUtils.isConnectInternet(context)) {
				wechatLogin();
			} else {
				ZandoJiToast
						.shows(context,
								getResources().getString(R.string.network_no),
								0);
			}
			break;
		case R.id.rl_login_weibo:
			if (NetworkUtils.isConnectInternet(context)) {
				weiboLogin();
			} else {
				ZandoJiToast
						.shows(context,
								getResources().getString(R.string.network_no),
								0);
			}
			break;
		case R.id.rl_login_qq:
			if (NetworkUtils.isConnectInternet(context)) {
				qqLogin();
			} else {
				ZandoJiToast
						.shows(context,
								getResources().getString(R.string.network_no),
								0);
			}
			break;

		case R.id.TitleStyle_Back_But:
			finish();
			break;
		case R.id.tv_register:
			goToRegisterByPhoneUI();
			break;
		}
	}

	/**
	 * 前往忘记密码界面
	 */
	private void goToForgetPasswordUI() {
		startActivity(new Intent(this, ForgetPasswordActivity.class));
		// Opening the forgot-password or register screen finishes this activity, so going back
		// does not return to this login screen.
		finish();
	}

	/**
	 * 前往注册界面
	 */
	private void goToRegisterByPhoneUI() {
		startActivity(new Intent(this, RegisterActivityByPhone.class));
		finish();
	}

	// 3. 点击登陆判断编辑框
	private void login() {
		// TextUtils.isEmpty treats null as empty, so a click before either field has been edited
		// does nothing and shows no message.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
			if (NetworkUtils.isConnectInternet(context)) {
				LoginAsync async = new LoginAsync();
				async.execute();

			} else {
				ZandoJiToast
						.shows(context,
								getResources().getString(R.string.network_no),
								0);
			}
		}
	}

	// -----------------------密码框-----↓----------------------------

	// 点击删除编辑框中的用户名
	private void deleteEditAccount() {
		eactv_login_account.setText("");
	}

	// 点击删除编辑框中的密码
	private void deleteEditPassword() {
		et_login_password.setText("");
	}

	// -----------填写模块登陆--------↓----------------------------

	/**
	 * 提示文字描述的显示（登陆成功后跳转，失败时显示提示）
	 * 
	 * @param resultCode
	 *            0:成功；-1:服务器无响应；其他:由HintUtil给出提示
	 */

	public void hintPhoneAndEmailDesShow(int resultCode) {
		// Success clears the hint and picks a target. Ad launches follow url and advType.
		// Otherwise an empty nickname sends the user to UserEditActivity after a toast, and a set
		// nickname goes to MainActivity; both carry userId and sessionId.
		if (resultCode == ServerResponseState.OK) {
			tv_login_hint.setVisibility(View.GONE);
			if (isComicsToLogin) {
				if (url != null) {
					if (advType == 3) {
						Intent intent = new Intent(context,
								ComicsDetailActivity.class);
						// With advType 3, url must hold a decimal integer, since Integer.valueOf
						// throws NumberFormatException on anything else; for example "128" opens
						// comic id 128.
						intent.putExtra("findId", Integer.valueOf(url));
						intent.putExtra("type", advType);
						startActivity(intent);
						finish();
					} else {
						if (advType == 0) {
							// 下载广告应用
							if (url.endsWith(".apk")) {
								DownloadAdService.downloadAPP(context, title, url);
							} else {
								Intent intent = new Intent(context,
										WebActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("title", title);
								startActivity(intent);
							}
							finish();
						} else {
							Intent intent = new Intent(context,
									WebActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("title", title);
							startActivity(intent);
							finish();
						}
					}

				} else {
					// An ad launch without a url closes this screen after login, returning to
					// whatever started it.
					finish();
				}
			} else {
				if (TextUtils.isEmpty(nickName)) {
					ZandoJiToast.shows(context, getResources().getString(R.string.unSet_nickName), Toast.LENGTH_SHORT);
					Intent mainIntent = new Intent(context, UserEditActivity.class);
					mainIntent.putExtra("userId", userId);
					mainIntent.putExtra("sessionId", sessionId);
					startActivity(mainIntent);
					finish();
				} else {
					Intent mainIntent = new Intent(context, MainActivity.class);
					mainIntent.putExtra("userId", userId);
					mainIntent.putExtra("sessionId", sessionId);
					startActivity(mainIntent);
					finish();
				}
			}
		} else if (resultCode == -1) {
			// -1 is the code LoginAsync passes when user.login returns null. The message is hidden
			// again 2000 ms later by a Runnable posted on the hint view.
			tv_login_hint.setText("服务器无响应，请重试");
			tv_login_hint.setVisibility(View.VISIBLE);
			tv_login_hint.postDelayed(new Runnable() {
				@Override
				public void run() {
					tv_login_hint.setVisibility(View.GONE);
				}
			}, 2000);
		} else {
			// Other codes re-enable the button so the user can retry, and HintUtil maps the code
			// to the shown text.
			but_login.setEnabled(true);
			but_login.setPressed(true);
			HintUtil hint = new HintUtil();
			tv_login_hint.setText(hint.hintLanguage(resultCode, context));
			tv_login_hint.setVisibility(View.VISIBLE);
		}
	}

	// 4. 生命周期的函数的重写
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Dismisses the third-party progress dialog on return to the screen, for example after
		// leaving a platform's authorization screen.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs user.login off the UI thread; onPreExecute and onPostExecute run on the UI thread, so
	 * they may touch views.
	 */
	class LoginAsync extends AsyncTask<Void, Void, LoginUserBean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button shows the "logging in" text until onPostExecute restores the login label
			// on both the success and the null path.
			but_login.setText(getResources().getString(R.string.logining));

		}

		@Override
		protected LoginUserBean doInBackground(Void... params) {
			loginUserBean = user.login(name, password);
			return loginUserBean;
		}

		@Override
		protected void onPostExecute(LoginUserBean bean) {
			super.onPostExecute(bean);
			if (bean != null) {
				loginUserBean = bean;
				userId = loginUserBean.getId();
				// The session id comes from the shared BaseConstant.SESSION_ID field, not from the
				// returned bean.
				sessionId = BaseConstant.SESSION_ID;
				nickName = loginUserBean.getName();
				resultCode = loginUserBean.getResult();

				but_login.setText(getResources().getString(R.string.login));
				hintPhoneAndEmailDesShow(resultCode);
			} else {
				but_login.setText(getResources().getString(R.string.login));
				// A null bean is mapped to -1 so hintPhoneAndEmailDesShow shows the no-response
				// message.
				hintPhoneAndEmailDesShow(-1);
			}
		}

	}

	private void wechatLogin() {
		// mAcType is set before the platform call because ThirdLoginAsync later passes it to
		// user.thirdLogin: 4 for WeChat, 2 for Weibo, 3 for QQ.
		mAcType = 4;
		LoginModel.getInstance().login(SHARE_MEDIA.WEIXIN, this, mCallBack);
	}

	private void weiboLogin() {
		mAcType = 2;
		LoginModel.getInstance().login(SHARE_MEDIA.SINA, this, mCallBack);
	}

	private void qqLogin() {
		mAcType = 3;
		LoginModel.getInstance().login(SHARE_MEDIA.QQ, this, mCallBack);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to LoginModel so the platform SDK can complete an
		// authorization that returns through this activity.
		LoginModel.getInstance().dealActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created lazily on the first onStart and reused afterwards; hidden by onNotifyDismiss and
	 * onResume.
	 */
	LoadingDialog dialog = null;

	/**
	 * LoginModel drives these callbacks. onStart shows the reused dialog, onAuthSucceed shows a
	 * separate loadingDialog, and onSucceed hands the platform user data to ThirdLoginAsync.
	 */
	LoginModel.LoginCallBack mCallBack = new LoginModel.LoginCallBack() {
		@Override
		public void onStart() {
			if (dialog == null) {
				initLoadingDialog();
			}
			dialog.setText(getResources().getString(R.string.third_login_before));
			dialog.show();
		}

		@Override
		public void onAuthSucceed() {
			// A new dialog is built on each successful authorization and assigned to
			// loadingDialog; ThirdLoginAsync.onPostExecute dismisses whichever one is current.
			loadingDialog = new LoadingDialog(LoginActivity.this, R.style.mdialog);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setText(getResources().getString(R.string.logining));
			loadingDialog.show();
		}

		@Override
		public void onAuthFailed() {
		}

		@Override
		public void onNotifyDismiss() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onSucceed(HashMap<String, String> infos) {
			// The map of platform data goes to the task, and later into UserEditActivity's avatar
			// and thirdName extras.
			ThirdLoginAsync async = new ThirdLoginAsync(infos);
			async.execute();

		}

		@Override
		public void onFailed() {

		}
	};

	private void initLoadingDialog() {
		dialog = new LoadingDialog(this, R.style.mdialog);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 第三方登陆
	 * 
	 */
	class ThirdLoginAsync extends AsyncTask<Void, Void, LoginUserBean> {

		/**
		 * userId, sessionId, nickName and resultCode shadow the activity fields of the same names,
		 * so this task never changes the values used by hintPhoneAndEmailDesShow.
		 */
		HashMap<String, String> userinfos = null;

		int userId = 0;
		String sessionId = "";
		String nickName;
		int resultCode;

		public ThirdLoginAsync(HashMap<String, String> infos) {
			userinfos = infos;
		}

		@Override
		protected LoginUserBean doInBackground(Void... params) {
			// Uses mAcType as set by the most recent platform button press.
			loginUserBean = user.thirdLogin(userinfos, mAcType);
			return loginUserBean;
		}

		@Override
		protected void onPostExecute(LoginUserBean bean) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			// The success toast depends only on the result code, while routing below depends first
			// on whether the account already has an avatar.
			if (bean != null && bean.getResult() == ServerResponseState.OK) {
				ZandoJiToast.shows(context, "登录成功", 0).show();
			}

			loginUserBean = bean;

			if (bean != null) {
				userId = loginUserBean.getId();
				// Unlike LoginAsync, the session id here is read from the user object inside the
				// returned bean.
				sessionId = loginUserBean.getUser().getSessionId();
				nickName = loginUserBean.getName();
				resultCode = loginUserBean.getResult();

				// 头像不为空时直接跳转，否则按结果码处理
				if (!TextUtils.isEmpty(loginUserBean.getUser().getAvatar())) {
					tv_login_hint.setVisibility(View.GONE);
					if (isComicsToLogin) {
						if (url != null) {
							if (advType == 3) {
								Intent intent = new Intent(context, ComicsDetailActivity.class);
								intent.putExtra("findId", Integer.valueOf(url));
								intent.putExtra("type", advType);
								startActivity(intent);
								finish();
							} else {
								if (advType == 0) {
									// 下载广告应用
									if (url.endsWith(".apk")) {
										DownloadAdService.downloadAPP(context, title, url);
									} else {
										Intent intent = new Intent(context, WebActivity.class);
										intent.putExtra("url", url);
										intent.putExtra("title", title);
										startActivity(intent);
									}
									finish();
								} else {
									Intent intent = new Intent(context, WebActivity.class);
									intent.putExtra("url", url);
									intent.putExtra("title", title);
									startActivity(intent);
									finish();
								}

							}

						} else {
							finish();
						}
					} else {
						Intent mainIntent = new Intent(context, MainActivity.class);
						startActivity(mainIntent);
						finish();
					}
				} else {
					hintThirdLoginDesShow(resultCode, userinfos);
				}
			} else {
				// A null bean is treated as no server response and shows the timed -1 message.
				hintThirdLoginDesShow(-1, userinfos);
			}
		}

		// 提示文字描述的显示（登陆成功后跳转，失败时显示提示）
		// resultCode: 0:成功；-1:服务器无响应；其他:由HintUtil给出提示
		private void hintThirdLoginDesShow(int resultCode, HashMap<String, String> userinfos) {
			if (resultCode == ServerResponseState.OK) {
				tv_login_hint.setVisibility(View.GONE);
				Log.i(TAG, "##### hintPhoneAndEmailDesShow:  ======是否从漫画的广告进入登录 第三方==" + isComicsToLogin);
				// 判断是否从漫画界面广告或者专辑跳转过来
				if (isComicsToLogin) {
					if (url != null) {
						if (advType == 3) {
							Intent intent = new Intent(context, ComicsDetailActivity.class);
							intent.putExtra("findId", Integer.valueOf(url));
							intent.putExtra("type", advType);
							startActivity(intent);
							finish();
						} else {
							if (advType == 0) {
								// 下载广告应用
								if (url.endsWith(".apk")) {
									DownloadAdService.downloadAPP(context, title, url);
								} else {
									Intent intent = new Intent(context, WebActivity.class);
									intent.putExtra("url", url);
									intent.putExtra("title", title);
									startActivity(intent);
								}
								finish();
							} else {
								Intent intent = new Intent(context, WebActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("title", title);
								startActivity(intent);
								finish();
							}

						}

					} else {
						finish();
					}
				} else {
					Intent editIntent = new Intent(context, UserEditActivity.class);
					editIntent.putExtra("userId", userId);
					editIntent.putExtra("sessionId", sessionId);
					editIntent.putExtra("avatar", userinfos.get("avatar"));
					// userinfos.get returns null for an absent key, so a missing "avatar" or
					// "thirdName" becomes a null string extra.
					editIntent.putExtra("thirdName", userinfos.get("thirdName"));
					editIntent.putExtra("from_third_login", true);
					startActivity(editIntent);
					finish();
				}
			} else if (resultCode == -1) {
				tv_login_hint.setText("服务器无响应，请重试");
				tv_login_hint.setVisibility(View.VISIBLE);
				tv_login_hint.postDelayed(new Runnable() {
					@Override
					public void run() {
						tv_login_hint.setVisibility(View.GONE);
					}
				}, 2000);
			} else {
				HintUtil hint = new HintUtil();
				tv_login_hint.setText(hint.hintLanguage(resultCode, context));
				tv_login_hint.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 初始化--账号和密码数据
	 * 
	 */
	class InitDataTask extends AsyncTask<Void, Void, AccountBean> {

		@Override
		protected AccountBean doInBackground(Void... params) {
			// Loads stored account 0 in the background; a null result leaves both fields
			// untouched.
			accountBean = user.getAccount(0);
			return accountBean;
		}

		@Override
		protected void onPostExecute(AccountBean accountBean) {
			super.onPostExecute(accountBean);
			if (accountBean != null) {
				// setText fires the TextWatchers, so a stored account fills name and password and
				// enables the login button when both values are non-empty.
				eactv_login_account.setText(accountBean.getAccount());
				et_login_password.setText(accountBean.getPassword());
			}
		}

	}

}
