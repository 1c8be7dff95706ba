/*
 * Drives the password reset by phone: the user types a phone number, asks SMSSDK to send a
 * verification code, types or auto-receives that code, enters a new password twice, then submits.
 * The text and focus listeners keep the shared input strings and four validity flags up to date,
 * and together they decide whether the reset button is enabled. SMSSDK calls back through
 * eventHandler, which only posts to handler, and a successful code check starts SendPhoneCodeTask.
 * On a zero result that task starts PhoneResetPwdTask. A content observer on the SMS provider
 * re-reads the newest message so that the code can fill itself in.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.LoginUserBean;
import com.pelnotra.icodestar.zandouji.bean.SMSBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.utils.FormatDao;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.google.gson.Gson;
import com.lorvito.fanaolibs.utils.RegexUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_getpassword_by_phone)
public class GetPasswordByPhoneActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.TitleStyle_Back_But)
	private Button TitleStyle_Back_But;
	@ViewInject(R.id.tv_login_title_describe)
	private TextView tv_login_title_describe_getPwdByPhone;
	@ViewInject(R.id.et_getPwdPhoneNum)
	private EditText et_getPwdPhoneNum;
	@ViewInject(R.id.et_getPwdPhoneCode)
	private EditText et_getPwdPhoneCode;
	@ViewInject(R.id.et_getPwdNewPwd)
	private EditText et_getPwdNewPwd;
	@ViewInject(R.id.et_getPwdCheckPwd)
	private EditText et_getPwdCheckPwd;
	@ViewInject(R.id.but_getPwdPhoneCode)
	private Button but_getPwdPhoneCode;
	@ViewInject(R.id.but_getPwdResetPwd)
	private Button but_getPwdResetPwd;
	@ViewInject(R.id.tv_getPwdByPhoneHint)
	private TextView tv_getPwdByPhoneHint;
	private Context context;
	private User user;
	private TimeCount time;
	/**
	 * These input strings are shared state: listeners write them as the user types, and the
	 * background tasks read them later when they talk to the server.
	 */
	private String phoneNum;
	private String phoneCode;
	private String newPwd;
	private String checkPwd;
	/**
	 * Written by getSmsFromPhone and read by smsHandler, which copies it into the code field.
	 */
	private String sMSCode;
	private SMSBean smsBean;

	/**
	 * Each flag marks one field as valid. Every listener recomputes the conjunction of all four,
	 * and the reset button is enabled only while all are true.
	 */
	private boolean isEdt_phoneNum = false;
	private boolean isEdt_phoneCode = false;
	private boolean isEdt_pass = false;
	private boolean isEdt_checkpass = false;

	/**
	 * Registered with notifyForDescendants true, so a change to any message under this URI
	 * triggers ForgetPwdSmsObserver.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	private ForgetPwdSmsObserver forgetPwdSmsObserver;
	private BroadcastReceiver smsReceiver;
	private EventHandler eventHandler;
	/**
	 * Country code passed with the phone number to both SMSSDK calls.
	 */
	private String country = "86";
	/**
	 * afterEvent compares SMSSDK's result and event codes against these values, and the same
	 * values are reused as message codes for handler.
	 */
	private final int RESULT_COMPLETE = -1;
	private final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	private final int EVENT_GET_VERIFICATION_CODE = 2;
	private final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	private final int RESULT_ERROR = 4;
	private static final String TAG = "GetPwdByPhone";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor(R.color.color1);
		context = this;
		user = new User(context);

		// A 60000 ms countdown ticking every 1000 ms, so the code button shows about 60 seconds of
		// remaining time before it re-enables.
		time = new TimeCount(60000, 1000);
		initUI();
		
		// Watch the SMS inbox to pick up the verification code automatically
		forgetPwdSmsObserver = new ForgetPwdSmsObserver(context, smsHandler);
		getContentResolver().registerContentObserver(SMS_INBOX, true,
				forgetPwdSmsObserver);
		// eventHandler must be built here before it is registered on the next line, otherwise
		// SMSSDK would receive a null handler.
		initEventHandler();

		SMSSDK.registerEventHandler(eventHandler);
	}

	private void initUI() {
		TitleStyle_Back_But.setText(getResources().getString(
				R.string.user_findpwd_tel));
		TitleStyle_Back_But.setVisibility(View.VISIBLE);
		tv_login_title_describe_getPwdByPhone.setVisibility(View.GONE);
		TitleStyle_Back_But.setOnClickListener(this);
		but_getPwdPhoneCode.setOnClickListener(this);
		but_getPwdResetPwd.setOnClickListener(this);
		editPhoneNumListener();
		editCodeListener();
		editNewPwdListener();
		editCheckPwdListener();
	}

	private void editPhoneNumListener() {
		et_getPwdPhoneNum.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus changes only refresh phoneNum and the flag. The button state is recomputed
				// only after the next text change.
				phoneNum = et_getPwdPhoneNum.getText().toString().trim();
				if (hasFocus) {
					if (phoneNum.length() > 0) {
						isEdt_phoneNum = true;
					} else {
						isEdt_phoneNum = false;
					}
				}
			}

		});
		et_getPwdPhoneNum.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				phoneNum = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// A number is checked only once it reaches exactly 11 characters. For example,
				// "13812345678" matches the 13x prefix plus 8 digits and enables the code button,
				// while any other length greys the button out without a toast.
				if (temp.length() == 11) {
					boolean vld = RegexUtil.Validate("^((13[0-9])|(14[5,7])|(15[0-9])|(17[6-8])|(18[0-9]))\\d{8}$", phoneNum);
					if (vld) {
						but_getPwdPhoneCode.setBackgroundColor(getResources()
								.getColor(R.color.color46));
						but_getPwdPhoneCode.setEnabled(true);
						isEdt_phoneNum = true;
					} else {
						but_getPwdPhoneCode.setEnabled(false);
						ZandoJiToast.shows(context, "请输入正确的手机号码!",
								Toast.LENGTH_SHORT);
						isEdt_phoneNum = false;
					}
				} else {
					but_getPwdPhoneCode.setBackgroundColor(getResources()
							.getColor(R.color.color20));
					but_getPwdPhoneCode.setEnabled(false);
					isEdt_phoneNum = false;
				}
				// Same four-flag gate repeated in every watcher, so whichever field changes last
				// can unlock the reset button.
				if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
						&& isEdt_checkpass) {
					but_getPwdResetPwd.setPressed(true);
					but_getPwdResetPwd.setEnabled(true);
					tv_getPwdByPhoneHint.setVisibility(View.INVISIBLE);
				} else {
					but_getPwdResetPwd.setEnabled(false);
				}

			}
		});

	}

	private void editCodeListener() {
		et_getPwdPhoneCode.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				phoneCode = et_getPwdPhoneCode.getText().toString().trim();
				if (hasFocus) {
					if (phoneCode.length() > 0) {
						isEdt_phoneCode = true;
					} else {
						isEdt_phoneCode = false;
					}
				}
			}

		});
		et_getPwdPhoneCode.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				phoneCode = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (temp.length() > 0) {
					isEdt_phoneCode = true;
				} else {
					isEdt_phoneCode = false;
				}
				if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
						&& isEdt_checkpass) {
					but_getPwdResetPwd.setTextColor(getResources().getColor(
							R.color.color59));
					but_getPwdResetPwd.setPressed(true);
					but_getPwdResetPwd.setEnabled(true);
					tv_getPwdByPhoneHint.setVisibility(View.INVISIBLE);
				} else {
					but_getPwdResetPwd.setEnabled(false);
				}

			}
		});
	}

	private void editNewPwdListener() {
		et_getPwdNewPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					newPwd = et_getPwdNewPwd.getText().toString().trim();
					if (newPwd.length() > 0) {
						// A password is accepted only when its length is 6 to 12 and
						// FormatDao.formatPwd approves it. For example, 5 characters shows the
						// repassword_srts hint and clears isEdt_pass.
						if (6 <= newPwd.length() && newPwd.length() <= 12
								&& FormatDao.formatPwd(newPwd)) {
							tv_getPwdByPhoneHint.setVisibility(View.INVISIBLE);
							isEdt_pass = true;
							// checkPwd is null until the confirm field has been edited, and
							// equals(null) is false, so the mismatch hint appears first.
							if (!newPwd.equals(checkPwd)) {
								tv_getPwdByPhoneHint.setText(getResources()
										.getString(R.string.hint_passwords_dif));
								tv_getPwdByPhoneHint.setVisibility(View.VISIBLE);
								isEdt_checkpass = false;
							} else {
								isEdt_checkpass = true;
							}
						} else {
							tv_getPwdByPhoneHint.setText(getResources()
									.getString(R.string.repassword_srts));
							tv_getPwdByPhoneHint.setVisibility(View.VISIBLE);
							isEdt_pass = false;
						}
					} else {
						// An empty field only swaps the hint text. It leaves isEdt_pass and the
						// hint's visibility as they were.
						tv_getPwdByPhoneHint.setText(getResources().getString(
								R.string.hint_passwords_input));

					}
				}
			}
		});
		et_getPwdNewPwd.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				// Unlike the focus listener, the watcher keeps newPwd untrimmed, so surrounding
				// spaces count toward the 6 to 12 length.
				newPwd = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (newPwd.length() > 0) {
					if (6 <= newPwd.length() && newPwd.length() <= 12
							&& FormatDao.formatPwd(newPwd)) {
						tv_getPwdByPhoneHint.setVisibility(View.INVISIBLE);
						isEdt_pass = true;
						if (!newPwd.equals(checkPwd)) {
							isEdt_checkpass = false;
							tv_getPwdByPhoneHint.setText(getResources()
									.getString(R.string.hint_passwords_dif));
							tv_getPwdByPhoneHint.setVisibility(View.VISIBLE);
						} else {
							isEdt_checkpass = true;
							tv_getPwdByPhoneHint.setVisibility(View.INVISIBLE);
						}
					} else {
						tv_getPwdByPhoneHint.setText(getResources().getString(
								R.string.repassword_srts));
						tv_getPwdByPhoneHint.setVisibility(View.VISIBLE);
						isEdt_pass = false;
					}
				} else {

					tv_getPwdByPhoneHint.setText(getResources().getString(
							R.string.hint_passwords_input));
					isEdt_pass = false;
				}

				if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
						&& isEdt_checkpass) {
					but_getPwdResetPwd.setPressed(true);
					but_getPwdResetPwd.setEnabled(true);
					but_getPwdResetPwd.setTextColor(getResources().getColor(
							R.color.color59));
				} else {
					but_getPwdResetPwd.setEnabled(false);
				}

			}
		});
	}

	private void editCheckPwdListener() {
		et_getPwdCheckPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					checkPwd = et_getPwdCheckPwd.getText().toString().trim();
					if (checkPwd.length() > 0) {
						// The confirmation is valid only while it equals the current newPwd, and
						// it is not re-checked against the format rules.
						if (checkPwd.equals(newPwd)) {
							tv_getPwdByPhoneHint.setVisibility(View.INVISIBLE);
							isEdt_checkpass = true;
						} else {
							tv_getPwdByPhoneHint.setText(getResources()
									.getString(R.string.hint_passwords_dif));
							tv_getPwdByPhoneHint.setVisibility(View.VISIBLE);
							isEdt_checkpass = false;
						}
					} else {
						isEdt_checkpass = false;
					}
				}
			}
		});
		et_getPwdCheckPwd.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				checkPwd = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() > 0) {
					if (checkPwd.equals(newPwd)) {
						tv_getPwdByPhoneHint.setVisibility(View.INVISIBLE);
						isEdt_checkpass = true;
					} else {
						tv_getPwdByPhoneHint.setText(getResources().getString(
								R.string.hint_passwords_dif));
						tv_getPwdByPhoneHint.setVisibility(View.VISIBLE);
						isEdt_checkpass = false;
					}
				} else {
					isEdt_checkpass = false;
				}

				if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
						&& isEdt_checkpass) {
					but_getPwdResetPwd.setPressed(true);
					but_getPwdResetPwd.setEnabled(true);
					but_getPwdResetPwd.setTextColor(getResources().getColor(
							R.color.color59));
				} else {
					but_getPwdResetPwd.setEnabled(false);
				}

			}
		});
	}

	@SuppressLint("HandlerLeak")
	public Handler smsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			et_getPwdPhoneCode.setText(sMSCode);
			isEdt_phoneCode = true;
			if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
					&& isEdt_checkpass) {
				but_getPwdResetPwd.setEnabled(true);
				tv_getPwdByPhoneHint.setVisibility(View.INVISIBLE);
			} else {
				but_getPwdResetPwd.setEnabled(false);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back goes to ForgetPasswordActivity and finishes this screen, rather than popping to
		// whatever was below it.
		goToForgetPasswordUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_getPwdPhoneCode:
			// Both network actions are skipped with a toast when NetworkUtils reports no
			// connection.
			if (NetworkUtils.isConnectInternet(context)) {
				getCode();
			} else {
				ZandoJiToast.shows(context, getResources().getString(R.string.network_no),
						Toast.LENGTH_SHORT);
			}
			break;
		case R.id.but_getPwdResetPwd:
			if (NetworkUtils.isConnectInternet(context)) {
				// Submitting only asks SMSSDK to verify the code. The password change itself
				// happens later, in the task chain started from handler.
				resetPwdCommit();
			} else {
				ZandoJiToast.shows(context, getResources().getString(R.string.network_no),
						Toast.LENGTH_SHORT);
			}
			break;
		case R.id.TitleStyle_Back_But:
			goToForgetPasswordUI();
			break;
		default:
			break;
		}
	}

	private void goToForgetPasswordUI() {
		Intent intent = new Intent(context, ForgetPasswordActivity.class);
		startActivity(intent);
		finish();
	}

	private void getCode() {
		// The countdown starts before the request, so the button is locked even if the send later
		// fails. RESULT_ERROR handling unlocks it again.
		time.start();
		SMSSDK.getVerificationCode(country, phoneNum);
	}

	private void initEventHandler() {
		eventHandler = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				super.afterEvent(event, result, data);

				if (result == RESULT_COMPLETE) {
					if (event == EVENT_SUBMIT_VERIFICATION_CODE) {
						handler.sendEmptyMessage(EVENT_SUBMIT_VERIFICATION_CODE);
					} else if (event == EVENT_GET_VERIFICATION_CODE) {
						handler.sendEmptyMessage(EVENT_GET_VERIFICATION_CODE);
					} else if (event == EVENT_GET_SUPPORTED_COUNTRIES) {
						handler.sendEmptyMessage(EVENT_GET_SUPPORTED_COUNTRIES);
					}

				} else {
					// On failure, data is cast to a Throwable whose message is parsed as JSON into
					// smsBean. A message that is not a JSON object produces no message and no user
					// feedback.
					String detail = ((Throwable) data).getMessage();
					if (isJson(detail)) {
						Gson gson = new Gson();
						smsBean = gson.fromJson(detail, SMSBean.class);
						handler.sendEmptyMessage(RESULT_ERROR);
					}
				}
			}

		};
	}

	/**
	 * Consumes the messages posted from afterEvent, and smsBean must already be set before a
	 * RESULT_ERROR message arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EVENT_GET_VERIFICATION_CODE:
				ZandoJiToast.shows(context, getResources().getString(R.string.get_testing_code_success),
						Toast.LENGTH_SHORT);
				break;
			case EVENT_SUBMIT_VERIFICATION_CODE:
				// A verified code stops the countdown, then SendPhoneCodeTask reports the code to
				// the app server.
				time.cancel();
				SendPhoneCodeTask sendPhoneCodeTask = new SendPhoneCodeTask();
				sendPhoneCodeTask.execute();
				break;
			case RESULT_ERROR:
				String detail = smsBean.getDetail();
				// The SDK's code_no detail text is replaced by the friendlier code_error string
				// before being shown.
				if(detail.equals(getResources().getString(R.string.code_no))){
					detail = getResources().getString(R.string.code_error); 
				}
				ZandoJiToast.shows(context, detail,
						Toast.LENGTH_SHORT);
				// onFinish restores the button label and colour, and cancel stops further ticks
				// that would otherwise disable it again.
				time.onFinish();
				time.cancel();
				break;
			default:
				break;
			}

		};
	};
	
	private void resetPwdCommit() {
		SMSSDK.submitVerificationCode(country, phoneNum, phoneCode);
	}

	/**
	 * Returns true only when the whole string parses as a JSON object. For example, "{}" gives
	 * true, while "[]" or plain text gives false.
	 */
	public static boolean isJson(String content) {
		try {
			new JSONObject(content);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * The handler passed to super decides which thread runs onChange. Each change re-queries the
	 * inbox through getSmsFromPhone.
	 */
	class ForgetPwdSmsObserver extends ContentObserver {

		public ForgetPwdSmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSmsFromPhone();
		}

	}

	/**
	 * Performs the actual password change on a background thread, and only runs after
	 * SendPhoneCodeTask gets a zero result.
	 */
	class PhoneResetPwdTask extends AsyncTask<Void, Void, Integer> {
		private LoginUserBean loginUserBean;
		private int userId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			but_getPwdResetPwd.setText(getResources().getString(
					R.string.reset_password_doing));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// A result of 0 means success. Any other code is turned into a message by
			// HintUtil.hintLanguage.
			int result = user.phoneResetPwd(phoneNum, newPwd, checkPwd,
					phoneCode);
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			but_getPwdResetPwd.setText(getResources().getString(
					R.string.confirmation_reset_password));
			// A null result restores the button label but shows nothing else.
			if (result != null) {
				if (result == 0) {
					tv_getPwdByPhoneHint.setVisibility(View.INVISIBLE);
					ZandoJiToast.shows(context, getResources().getString(
							R.string.reset_password_success),
							Toast.LENGTH_SHORT);
					// On success the user lands on LoginActivity, and this screen is finished so
					// that back does not return to it.
					startActivity(new Intent(context, LoginActivity.class));
					finish();
				} else {
					HintUtil hintUtil = new HintUtil();
					String desc = hintUtil.hintLanguage(result, context);
					ZandoJiToast.shows(context, desc, Toast.LENGTH_SHORT);
				}
			}
		}

	}
	/**
	 * Drives the code button's lock-out: each tick disables it and shows the seconds left, and
	 * finishing re-enables it.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			but_getPwdPhoneCode.setEnabled(false);
			but_getPwdPhoneCode.setBackgroundColor(getResources().getColor(
					R.color.color20));
			// Uses integer division. For example, 41999 ms left shows "41s".
			but_getPwdPhoneCode.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			but_getPwdPhoneCode.setText(getResources().getString(
					R.string.user_get_code));
			but_getPwdPhoneCode.setEnabled(true);
			but_getPwdPhoneCode.setBackgroundColor(getResources().getColor(
					R.color.color46));
		}

	}
	/**
	 * Tells the app server that the code was verified by SMSSDK for this phone number, and starts
	 * the reset task only on a zero result.
	 */
	class SendPhoneCodeTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// 4找回密码
			int flag = 4;
			int result = user.SendPhoneCode(phoneNum, flag, phoneCode);
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != null) {
				// Chaining here keeps the order fixed: code report first, then password reset.
				if (result == 0) {
					PhoneResetPwdTask resetPwdTask = new PhoneResetPwdTask();
					resetPwdTask.execute();
				} else {
					HintUtil hintUtil = new HintUtil();
					String content = hintUtil.hintLanguage(result, context);
					ZandoJiToast.shows(context, content, Toast.LENGTH_SHORT);
					// On a server error the code button is unlocked immediately so the user can
					// request a new code.
					time.onFinish();
					time.cancel();
				}
			}
		}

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
		// Undoes both registrations from onCreate and stops the timer, so that no callback touches
		// views after the activity is destroyed.
		getContentResolver().unregisterContentObserver(forgetPwdSmsObserver);
		SMSSDK.unregisterEventHandler(eventHandler);
		time.cancel();
	}
	
	private void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body",
				"address", "person" };
		// Only messages dated within the last 10 minutes are considered: 10 × 60 × 1000 = 600000
		// ms before now.
		String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = cr.query(SMS_INBOX, projection, where, null,
				"date desc");
		if (null == cur)
			return;
		// Only the newest matching message is read, because the query sorts by date descending.
		if (cur.moveToNext()) {
			cur.getString(cur.getColumnIndex("address"));
			cur.getString(cur.getColumnIndex("person"));
			String body = cur.getString(cur.getColumnIndex("body"));
			// 获取本应用短信中的验证码
			if (body.contains(getResources().getString(R.string.app_name))) {
				// Takes the first run of four letters or digits anywhere in the body, which may
				// fall inside any word and not only the code.
				Pattern p = Pattern
						.compile("[a-zA-Z0-9]{4}");
				Matcher m = p.matcher(body);
				if (m.find()) {
					// The match is already exactly four characters, so substring(0, 4) returns it
					// unchanged.
					sMSCode = m.group().substring(0, 4);
				}
				// Posts whenever the body contains the app name, even with no match. In that case
				// the previous sMSCode, possibly null, is written into the field.
				smsHandler.sendEmptyMessage(88);
			}
		}
		// The cursor is closed only on this path. The early return above applies only when the
		// query returned null.
		cur.close();
	}
}
