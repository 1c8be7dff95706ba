/*
 * Collects an account email and a password typed twice, registers it through User, and on success
 * logs straight in and opens PersonalCenterActivity. Focus-loss listeners on the three fields
 * store their text in the shared account, password and checkPassword fields and report problems in
 * the single hintTV line. The submit button re-reads all three fields and starts RegisterTask,
 * which runs register and then login on a worker thread and turns the resulting code into a hint,
 * a message or navigation. The Back key opens LoginActivity; the title arrow only finishes.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.user.User;
import com.pelnotra.icodestar.zandouji.user.bean.LoginUserBean;
import com.pelnotra.icodestar.zandouji.utils.EmailAutoCompleteTextView;
import com.pelnotra.icodestar.zandouji.utils.ah;
import com.pelnotra.icodestar.zandouji.utils.n;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends Activity {

	boolean isEdt_pass;
	boolean isEdt_checkpass;
	boolean isEdt_account;

	Button regCommitButton;
	EditText passwordEdt;
	EditText checkPasswordEdt;
	EmailAutoCompleteTextView accountEdt;
	TextView hintTV;

	/**
	 * Starts at -1 and is overwritten by RegisterTask with the register or login code.
	 */
	private int resultCode = -1;
	/**
	 * Shared by both password focus listeners, so only the first password box to lose focus copies
	 * its text into the other one.
	 */
	boolean isFirst;
	String account;
	/**
	 * Start as empty strings so the length and equals checks in the focus listeners work before
	 * anything has been typed.
	 */
	String password = "";
	String checkPassword = "";

	private User user;
	private static final String TAG = "regist";
	Context context;
	@ViewInject(R.id.iv_title_back)
	private ImageView iv_title_back;
	@ViewInject(R.id.actionbar_title_text)
	private TextView mTitleView;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.titleBar)
	private RelativeLayout titleBar;
	@ViewInject(R.id.regLL)
	private LinearLayout regLL;
	@ViewInject(R.id.user_regist_protocolTV)
	private TextView user_regist_protocolTV;
	
	@ViewInject(R.id.ll_user_protocol)
	private LinearLayout registProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		iv_title_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_name.setText("注册");
		// Colours come from App.colorsMap by key and go through Color.parseColor, which expects
		// strings such as "#RRGGBB".
		titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
		regLL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
		user_regist_protocolTV.setTextColor(Color.parseColor(App.colorsMap.get("color47")));
		
		 
		isFirst = true;
		context = RegisterActivity.this;
		user = new User(context);
		init();
	}

	/**
	 * 用户界面初始化，并注册事件
	 */
	@SuppressLint("NewApi")
	private void init() {
		accountEdt = (EmailAutoCompleteTextView) findViewById(R.id.accountEdt);
		hintTV = (TextView) findViewById(R.id.reg_hintTV);
		passwordEdt = (EditText) findViewById(R.id.passwordEdt);
		checkPasswordEdt = (EditText) findViewById(R.id.checkPasswordEdt);
		regCommitButton = (Button) findViewById(R.id.regCommitBut);
		// Skin 1 swaps in night backgrounds, hint colours, text colours and button styling; any
		// other value keeps the layout defaults.
		if (App.skin == 1) {
			accountEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
			passwordEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
			checkPasswordEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
			accountEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color4")));
			passwordEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color4")));
			checkPasswordEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color4")));
			accountEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
			passwordEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
			checkPasswordEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
			regCommitButton.setBackground(getResources().getDrawable(R.drawable.btn_selector_bg_night));
			regCommitButton.setTextColor(Color.parseColor(App.colorsMap.get("color46")));
		}

		// 密码框焦点改变
		passwordEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (passwordEdt.getText() != null) {
						password = "" + passwordEdt.getText();
						// Example: the user types "abc123" here and leaves the box; the
						// confirmation box is filled with "abc123" and isFirst becomes false, so
						// later edits are no longer mirrored.
						if (isFirst) {
							checkPasswordEdt.setText(passwordEdt.getText());
							isFirst = false;
						}
					}
					// Example: "abc12" has length 5 and shows the rule hint; "abc123" has length 6
					// and hides it.
					if (password.length() < 6) { // 密码少于6位
						hintTV.setText(getResources().getString(
								R.string.hint_password_rule));
						hintTV.setVisibility(View.VISIBLE);
					} else {
						hintTV.setVisibility(View.INVISIBLE);
					}
				}

			}
		});
		passwordEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		checkPasswordEdt
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							if (checkPasswordEdt.getText() != null) {
								checkPassword = "" + checkPasswordEdt.getText();
								if (isFirst) {
									passwordEdt.setText(checkPasswordEdt
											.getText());
									isFirst = false;
								}
							}
							// Uses the password saved at the password box's last focus loss or
							// submit, not the box's current text.
							if (password.length() < 6) { // 密码少于6位
								hintTV.setText(getResources().getString(
										R.string.hint_password_rule));
								hintTV.setVisibility(View.VISIBLE);
							} else if (!checkPassword.equals(password)) {
								// 如果前后密码框的密码不同
								hintTV.setText(getResources().getString(
										R.string.hint_passwords_dif));
								hintTV.setVisibility(View.VISIBLE);
							} else {
								hintTV.setVisibility(View.INVISIBLE);
							}
						}

					}
				});
		checkPasswordEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		accountEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (accountEdt.getText() != null) {
						account = "" + accountEdt.getText();
					}
					// Only a non-empty account hides the hint; an empty one leaves any hint that
					// is already showing.
					if (account != null && account.length() != 0) {
						hintTV.setVisibility(View.INVISIBLE);
					}
				}

			}
		});
		accountEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		regCommitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-read here so text in a field that still has focus, and never fired its focus
				// listener, is included.
				if (accountEdt.getText() != null) {
					account = "" + accountEdt.getText();
				}
				if (passwordEdt.getText() != null) {
					password = "" + passwordEdt.getText();
				}
				if (checkPasswordEdt.getText() != null) {
					checkPassword = "" + checkPasswordEdt.getText();
				}

				// No local checks gate the request; the returned code alone decides what is shown.
				new RegisterTask().execute();
			}
		});
		
		registProtocol.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				// Opens the protocol page, passing its title and its URL string as extras.
				intent = new Intent(RegisterActivity.this, ZddjProtocolWebActivity.class);
				intent.putExtra("title","注册协议");
				intent.putExtra("url",getString(R.string.user_regist_protocol_url));
				startActivity(intent);
				
			}
		});

	}

	class RegisterTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Filled only after a successful register, from the follow-up login.
		 */
		private LoginUserBean loginBean;
		private int userId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			regCommitButton.setText("正在注册中...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return doRegistration();
		}

		protected Integer doRegistration(Void... params) {
			Log.i(TAG, "account = " + account);
			// Example: register returns 0, login then runs, and its result replaces resultCode, so
			// a failed login after a successful registration reports the login's code instead.
			resultCode = user.register(account, password, checkPassword);
			if (resultCode == 0) {
				loginBean = user.login(account, password);
				userId = loginBean.getId();
				resultCode = loginBean.getResult();

			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			showResult(result);
		}

		protected void showResult(Integer result) {
			super.onPostExecute(result);
			// Set on every outcome, whatever the result code.
			regCommitButton.setText("完成");
			if (result != null) {
				if (result == 0) {
					// Resets the unread message count and broadcasts it under this action, so any
					// receiver registered for the action can update.
					App.mesCount=0;
					Intent intent=new Intent();
					intent.setAction("com.pelnotra.icodestar.zandouji.mescount");
					intent.putExtra("mescount", App.mesCount);
					context.sendBroadcast(intent);
					ah.a().a(RegisterActivity.this.context, null,
							"初次登录请先设置头像和昵称呦");
					Intent personalInfoFrag = new Intent(
							context, PersonalCenterActivity.class);
					// The id from the follow-up login lets the personal centre open for the new
					// account.
					personalInfoFrag.putExtra("userId", userId);
					startActivity(personalInfoFrag);
					hintTV.setVisibility(View.INVISIBLE);
					finish();
				} else if (result == 1023) { // 邮箱地址不合法
					hintTV.setText(new n().a(result, context));
					hintTV.setVisibility(View.VISIBLE);
				} else if (result == 1024) { // 邮箱地址为空
					hintTV.setText(new n().a(result, context));
					hintTV.setVisibility(View.VISIBLE);
				} else if (result == 1025) { // 密码不一致
					hintTV.setText(getResources()
							.getString(R.string.hint_passwords_dif));
					hintTV.setVisibility(View.VISIBLE);
				} else if (result == 1026) {
					hintTV.setText(getResources().getString(
							R.string.user_email_existed));
					hintTV.setVisibility(View.VISIBLE);
				} else if (result == 1010) { // 参数错误
					hintTV.setText(getResources().getString(
							R.string.user_argument_error));
					hintTV.setVisibility(View.VISIBLE);
				} else { // 弹出错误信息
					ah.a().a(context, null,
							new n().a(result, context));
				} 
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled here; repeats from a held key go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent i = new Intent(context, LoginActivity.class);
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
