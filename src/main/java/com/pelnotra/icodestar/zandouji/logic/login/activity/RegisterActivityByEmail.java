/*
 * Registers a new account by e-mail. The focus and text listeners on the three input fields copy
 * their text into shared String fields and set three validity flags, and those flags decide
 * whether the commit button is enabled. Pressing commit checks connectivity and the e-mail format,
 * then an AsyncTask registers on a background thread and, if that succeeds, logs in with the same
 * credentials. A zero result clears the message count, broadcasts it and opens the profile editor
 * with the session and user id; any other result re-enables the button and shows a localized hint.
 * The back key, the title button and the phone-registration link each start another screen and
 * finish this one.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.LoginUserBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserEditActivity;
import com.pelnotra.icodestar.zandouji.utils.FormatDao;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.common.FilePath;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.EmailAutoCompleteTextView;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils annotations bind the layout and every ViewInject field; initUI uses these fields, so
 * they must already be bound when onCreate reaches it.
 */
@ContentView(R.layout.activity_register_email)
public class RegisterActivityByEmail extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.but_registerByEmailCommit)
	private Button but_registerByEmailCommit;
	@ViewInject(R.id.TitleStyle_Back_But)
	private Button TitleStyle_Back_But;
	@ViewInject(R.id.eactv_registerByEmail)
	private EmailAutoCompleteTextView eactv_registerByEmail;
	@ViewInject(R.id.et_registerNewPwdEmail)
	private EditText et_registerNewPwdEmail;
	@ViewInject(R.id.et_registerCheckPwdEmail)
	private EditText et_registerCheckPwdEmail;
	@ViewInject(R.id.tv_registerByPhone)
	private TextView tv_registerByPhone;
	@ViewInject(R.id.tv_userProtocol)
	private TextView tv_userProtocol;
	@ViewInject(R.id.tv_registerHintEmail)
	private TextView tv_registerHintEmail;
	@ViewInject(R.id.tv_login_title_describe)
	private TextView register_by_email;
		
	/**
	 * These mirror the three fields: onTextChanged stores the raw text and the focus listeners
	 * store a trimmed copy. RegAsync sends whatever values they hold when it runs, and each stays
	 * null until its field is first edited or focused.
	 */
	private String account;
	private String password;
	private String checkPassword;
	
	/**
	 * The commit button is enabled only when all three flags are true: the account is non-empty,
	 * the password is 6 to 12 characters and passes FormatDao.formatPwd, and the confirmation
	 * equals the password. The afterTextChanged handler that ran last decides the button state.
	 */
	private boolean isEdt_account;
	private boolean isEdt_pass;
	private boolean isEdt_checkpass;
	

	private static final String TAG = "RegisterActivityByEmail";
	
	/**
	 * Written on the background thread in doInBackground and read again in onPostExecute to pick
	 * the hint text.
	 */
	private int resultCode = -1;
	
	private boolean accountIsFocus = false;
	
	private User user;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStatusBarColor(R.color.color1);
		mContext = this;
		// It must exist before any click can start RegAsync, which calls its registerByEmail and
		// login methods.
		user = new User(mContext);
		
		initUI();
	}

	private void initUI() {
		
		TitleStyle_Back_But.setText(getResources().getString(R.string.register_by_email_title));
		TitleStyle_Back_But.setVisibility(View.VISIBLE);
		register_by_email.setVisibility(View.GONE);
		TitleStyle_Back_But.setOnClickListener(this);
		but_registerByEmailCommit.setOnClickListener(this);
		tv_registerByPhone.setOnClickListener(this);
		tv_userProtocol.setOnClickListener(this);
		
		// The order matters little, because each listener only reads the shared flags when its own
		// field changes.
		emailAccountListener();
		emailPwdListener();
		emailCheckPwdListener();
		
	}
	
	private void emailAccountListener() {
		eactv_registerByEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					accountIsFocus = true;
					// Gaining focus refreshes account with a trimmed copy, so leading or trailing
					// spaces typed earlier are dropped.
					account = eactv_registerByEmail.getText().toString().trim();
				}else{
					accountIsFocus = false;
				}
				
			}
		});
		
		eactv_registerByEmail.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// afterTextChanged for the same edit runs after this method, so temp is already
				// set when it is read there.
				temp = s;
				account = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty account also hides the hint. This watcher recomputes only the account
				// flag and reuses the last password flags as they stand.
				if(temp.length()>0) {
					isEdt_account = true;
				} else {
					isEdt_account = false;
					tv_registerHintEmail.setVisibility(View.GONE);
				}
				
				if (isEdt_pass && isEdt_checkpass && isEdt_account) {
					but_registerByEmailCommit.setTextColor(getResources().getColor(R.color.color59));
					but_registerByEmailCommit.setPressed(true);
					but_registerByEmailCommit.setEnabled(true);
				}else {
					but_registerByEmailCommit.setPressed(false);
					but_registerByEmailCommit.setEnabled(false);
					if (isEdt_account && isEdt_pass && isEdt_checkpass) {
						but_registerByEmailCommit.setVisibility(View.GONE);
					}
				}
			}
		});
		
	}
	
	private void emailPwdListener() {
		et_registerNewPwdEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					password = et_registerNewPwdEmail.getText().toString().trim();
					if (password.length() > 0) {
						// For example, "abc12345" has 8 characters and passes the range check, so
						// the result depends on formatPwd; "abc" has 3 characters and fails, so
						// the repassword_srts hint appears.
						if (6 <= password.length() && password.length() <= 12 && FormatDao.formatPwd(password)) {
							tv_registerHintEmail.setVisibility(View.INVISIBLE);
							isEdt_pass = true;
							
							// Before the confirmation field has been touched, checkPassword is
							// null. equals(null) is false, so the mismatch hint shows and the
							// confirm flag is cleared.
							if (!password.equals(checkPassword)) {
								tv_registerHintEmail.setText(getResources().getString(R.string.hint_passwords_dif));
								tv_registerHintEmail.setVisibility(View.VISIBLE);
								isEdt_checkpass = false;
							} else {
								isEdt_checkpass = true;
							}
							
							// This check comes last, so a missing e-mail overrides any hint set
							// above.
							if (!isEdt_account) {
								tv_registerHintEmail.setText(getResources().getString(R.string.hint_email));
								tv_registerHintEmail.setVisibility(View.VISIBLE);
							}
						} else {
							tv_registerHintEmail.setText(getResources().getString(R.string.repassword_srts));
							tv_registerHintEmail.setVisibility(View.VISIBLE);
							isEdt_pass = false;
						}
					}else {
						tv_registerHintEmail.setText(getResources().getString(R.string.hint_passwords_input));
						isEdt_pass = false;
						tv_registerHintEmail.setVisibility(View.GONE);
					}
				}
			}
		});
		
		et_registerNewPwdEmail.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
				password = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(temp.length() > 0){
					// Same rule as the focus listener, but applied to the untrimmed text stored by
					// onTextChanged.
					if (6 <= password.length() && password.length() <= 12 && FormatDao.formatPwd(password)) {
						tv_registerHintEmail.setVisibility(View.INVISIBLE);
						isEdt_pass = true;

						// Editing the password re-checks it against the confirmation, so changing
						// the password after confirming it disables commit until the two match
						// again.
						if (!password.equals(checkPassword)) {
							isEdt_checkpass = false;
						}else {
							isEdt_checkpass = true;
						}
						
						if (!isEdt_account) {
							tv_registerHintEmail.setText(getResources().getString(R.string.hint_email));
							tv_registerHintEmail.setVisibility(View.VISIBLE);
						}
					} else {
						tv_registerHintEmail.setText(getResources().getString(R.string.repassword_srts));
						tv_registerHintEmail.setVisibility(View.VISIBLE);
						isEdt_pass = false;
					}
				} else {
					tv_registerHintEmail.setText(getResources().getString(R.string.hint_passwords_input));
					isEdt_pass = false;
					tv_registerHintEmail.setVisibility(View.GONE);
				}
				
				// When all three flags hold, the hint is hidden, because a green state needs no
				// message.
				if (isEdt_pass && isEdt_checkpass && isEdt_account) {
					but_registerByEmailCommit.setPressed(true);
					but_registerByEmailCommit.setEnabled(true);
					tv_registerHintEmail.setVisibility(View.GONE);
				} else {
					but_registerByEmailCommit.setPressed(false);
					but_registerByEmailCommit.setEnabled(false);
				}
				
			}
		});
	}
	
	private void emailCheckPwdListener() {
		et_registerCheckPwdEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					checkPassword = et_registerCheckPwdEmail.getText().toString().trim();
					if (checkPassword.length() > 0) {
						// If password has never been set it is null, equals returns false, and the
						// mismatch hint is shown.
						if (checkPassword.equals(password)) {
							tv_registerHintEmail.setVisibility(View.INVISIBLE);
							isEdt_checkpass = true;
							
							if (!isEdt_account) {
								tv_registerHintEmail.setText(getResources().getString(R.string.hint_email));
								tv_registerHintEmail.setVisibility(View.VISIBLE);
							}
						} else {
							tv_registerHintEmail.setText(getResources().getString(R.string.hint_passwords_dif));
							tv_registerHintEmail.setVisibility(View.VISIBLE);
							isEdt_checkpass = false;
						}
					}else {
						isEdt_checkpass = false;
					}
				}
			}
		});
		
		et_registerCheckPwdEmail.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
				checkPassword = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(temp.length() > 0){
					if (checkPassword.equals(password)) {
						tv_registerHintEmail.setVisibility(View.INVISIBLE);
						isEdt_checkpass = true;
						
						if (!isEdt_account) {
							tv_registerHintEmail.setText(getResources().getString(R.string.hint_email));
							tv_registerHintEmail.setVisibility(View.VISIBLE);
						}
					} else {
						tv_registerHintEmail.setText(getResources().getString(R.string.hint_passwords_dif));
						tv_registerHintEmail.setVisibility(View.VISIBLE);
						isEdt_checkpass = false;
					}
				} else {
					isEdt_checkpass = false;
					tv_registerHintEmail.setVisibility(View.GONE);
				}

				// The failure branch here only disables the button and leaves its pressed state
				// unchanged.
				if (isEdt_pass && isEdt_checkpass && isEdt_account) {
					but_registerByEmailCommit.setPressed(true);
					but_registerByEmailCommit.setEnabled(true);
					tv_registerHintEmail.setVisibility(View.GONE);
				} else {
					but_registerByEmailCommit.setEnabled(false);
				}
			}
		});
	}
	
	@Override 
	public void onBackPressed() { 
		// onKeyDown also handles the back key; both paths open LoginActivity and finish, so the
		// result is the same.
		goToLoginUI();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_registerByEmailCommit:
			// Connectivity is checked here and again in registerByEmailCommit before the task
			// starts.
			if (NetworkUtils.isConnectInternet(mContext)) {
				registerByEmailCommit();
			}else {
				ZandoJiToast.shows(mContext, getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
			}
			break;

		case R.id.tv_registerByPhone:
			goToRegisterByPhoneUI();
			break;
		case R.id.tv_userProtocol:
			goToProtocolView();
			break;
		case R.id.TitleStyle_Back_But:
			goToLoginUI();
			break;
		default:
			break;
		}
	}
	
	private void goToLoginUI() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void goToRegisterByPhoneUI() {
		Intent intent = new Intent(this, RegisterActivityByPhone.class);
		startActivity(intent);
		finish();
	}
	
	private void registerByEmailCommit() {	
		// A null or badly formatted account returns without any message; format checking is left
		// to FormatDao.isEmail.
		if (account != null && FormatDao.isEmail(account)) {
			if (!NetworkUtils.isConnectInternet(mContext)) {
				Toast.makeText(mContext, getResources().getString(R.string.network_no), Toast.LENGTH_SHORT).show();
			} else {
				new RegAsync().execute();
			}
		}
	}
	
	/**
	 * RegAsync is an inner class, so it reads and writes the activity's fields and views directly.
	 */
	class RegAsync extends AsyncTask<Void, Void, Integer> {
		
		private String sessionId;
		private int userId;
		
		private LoginUserBean loginUserBean;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button is disabled while the request runs, so further taps cannot start a second
			// task.
			but_registerByEmailCommit.setText(getResources().getString(R.string.register_doing));
			but_registerByEmailCommit.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			resultCode = user.registerByEmail(account, password, checkPassword);
			
			if (resultCode == ServerResponseState.OK) {
				
				// Login uses the same credentials right after registration, and its result
				// replaces resultCode. onPostExecute then treats 0 as success.
				loginUserBean = user.login(account, password);

				userId = loginUserBean.getId();
				// The session id is copied from the shared BaseConstant.SESSION_ID after login
				// returns, and is passed on to the profile editor.
				sessionId = BaseConstant.SESSION_ID;
				resultCode = loginUserBean.getResult();
				return resultCode;
			} else {
				return resultCode;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The label changes to finish whatever the outcome, replacing the in-progress text set
			// in onPreExecute.
			but_registerByEmailCommit.setText(getResources().getString(R.string.finish));
			if (result != null) {
				if (result == 0)  {
					// The message count is reset to zero and broadcast on the mescount action with
					// a mesCount extra, so receivers of that action can update their count.
					BaseConstant.MES_COUNT = 0;

					ZandoJiToast.shows(mContext,getResources().getString(R.string.register_success),Toast.LENGTH_SHORT);

					Intent mesCountIntent = new Intent();
					mesCountIntent.setAction("com.pelnotra.icodestar.zandouji.mescount");
					mesCountIntent.putExtra("mesCount", BaseConstant.MES_COUNT);
					mContext.sendBroadcast(mesCountIntent);

					ZandoJiToast.shows(mContext,getResources().getString(R.string.login_first_time),Toast.LENGTH_SHORT);
					// UserEditActivity receives the sessionId and userId extras taken from the
					// login response.
					Intent intent2 = new Intent(mContext, UserEditActivity.class);
					intent2.putExtra("sessionId", sessionId);
					intent2.putExtra("userId", userId);
					startActivity(intent2);
					
					finish();
				} else {
					// On failure the button is re-enabled for another attempt, and HintUtil turns
					// resultCode into localized text. resultCode holds the same value as result
					// here.
					but_registerByEmailCommit.setPressed(true);
					but_registerByEmailCommit.setEnabled(true);
					tv_registerHintEmail.setVisibility(View.VISIBLE);
					
					HintUtil hintUtil = new HintUtil();
					String desc = hintUtil.hintLanguage(resultCode, mContext);
					tv_registerHintEmail.setText(desc);
				}
			}
		}		
	}
	
	/**
	 * back_but监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down is handled; auto-repeat events with a repeat count above zero go
		// to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			startActivity(new Intent(mContext,LoginActivity.class));
			finish();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng analytics calls in onResume and onPause are paired, so each visible period is
		// recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void goToProtocolView() {
		Intent intent = new Intent(this, RegistProtocolActivity.class);
    	// If reading the asset fails, message stays null and the protocol screen receives a null
    	// extra.
    	String message = null;
		try {
			// FilePath.getString reads the whole registprotocol_zdj.txt asset into a string, which
			// is passed on as the message extra.
			message = new FilePath().getString(getAssets().open("registprotocol_zdj.txt"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		intent.putExtra("message", message);
    	startActivity(intent);
	}
}
