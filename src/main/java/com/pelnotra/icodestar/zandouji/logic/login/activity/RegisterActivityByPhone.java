/*
 * Drives sign-up by phone number: the user enters a number, asks SMSSDK to send a code, types or
 * auto-fills the code, enters a password twice, and submits. Four boolean flags decide whether the
 * submit button is enabled, and each field's text watcher and focus listener recomputes them.
 * Submitting first verifies the code with SMSSDK, and its callback is passed on through a
 * main-thread Handler. That handler starts SendPhoneCodeTask, and when that succeeds RegByTelTask
 * registers, logs in and opens the profile editor. A ContentObserver on the SMS store reads the
 * newest recent message and fills the code field, while a 60-second CountDownTimer locks the
 * get-code button.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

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
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.LoginUserBean;
import com.pelnotra.icodestar.zandouji.bean.SMSBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserEditActivity;
import com.pelnotra.icodestar.zandouji.utils.FormatDao;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.common.FilePath;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.google.gson.Gson;
import com.lorvito.fanaolibs.utils.RegexUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_phone)
public class RegisterActivityByPhone extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "RegisterActivityByPhone";

	@ViewInject(R.id.tv_login_title_describe)
	private TextView tv_login_title_describe_registerByPhone; // 标题控件

	@ViewInject(R.id.tv_registerByEmail)
	private TextView tv_registerByEmail; // 跳转到邮箱注册的控件

	@ViewInject(R.id.but_registerPhoneCode)
	private Button but_registerPhoneCode;// 获取手机验证码

	@ViewInject(R.id.et_registerPhoneNum)
	private EditText et_registerPhoneNum;// 手机号输入框

	@ViewInject(R.id.et_registerPhoneCode)
	private EditText et_registerPhoneCode;// 手机验证码输入框

	@ViewInject(R.id.et_registerNewPwdPhone)
	private EditText et_registerNewPwdPhone; // 新密码输入框

	@ViewInject(R.id.et_registerCheckPwdPhone)
	private EditText et_registerCheckPwdPhone; // 确认密码输入框

	@ViewInject(R.id.tv_register_hint)
	private TextView tv_register_hint;// 密码输入提示

	@ViewInject(R.id.but_registerByPhoneCommit)
	private Button but_registerByPhoneCommit;// 提交申请

	@ViewInject(R.id.tv_userProtocol)
	private TextView tv_userProtocol;// 使用协议

	@ViewInject(R.id.TitleStyle_Back_But)
	private Button TitleStyle_Back_But; // 返回按钮（显示标题）

	private BroadcastReceiver smsReceiver; // 验证码自动获取广播接受器

	/**
	 * The text watchers and focus listeners keep these fields in step with the inputs; the
	 * background tasks and SMSSDK calls read these fields, not the views.
	 */
	private String phoneNum; // 手机号
	private String newPwd; // 第一次输入的密码
	private String checkPwd; // 确认输入的密码
	private String phoneCode;// 手机验证码

	private Context mContext;// 上下文对象
	private int acType = 1; // 账号类型

	/**
	 * The commit button is enabled only when all four flags are true; each listener updates its
	 * own flag and then checks all four again, and smsHandler sets the code flag directly after an
	 * auto-fill.
	 */
	private boolean isEdt_phoneNum = false;// 手机号是否可用
	private boolean isEdt_phoneCode = false;// 短信验证码是否可用
	private boolean isEdt_pass = false;// 密码是否可用
	private boolean isEdt_checkpass = false;// 确认密码是否可用
	private User user; // 用户相关的逻辑
	private RegistSmsObserver registSmsObserver;
	/**
	 * The root SMS content URI; the observer is registered on it with notifyForDescendants true,
	 * so a change to any message row triggers getSmsFromPhone.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	/**
	 * Holds the four-character code taken by getSmsFromPhone and written into the code field by
	 * smsHandler; it keeps its previous value, first null, when a matching SMS has no
	 * four-character run.
	 */
	private String sMSCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//更改当前界面的状态栏颜色
		setStatusBarColor(R.color.color1);
		//当前上下文
		mContext = this;
		// Resets the failure counter that the RESULT_ERROR branch of handler increments.
		times = 0;
		// 实例化全局变量
		user = new User(mContext);
		time = new TimeCount(60000, 1000);
		// Observer callbacks are posted to smsHandler, which is built on the main thread while the
		// activity is constructed, so getSmsFromPhone runs on the main thread.
		registSmsObserver = new RegistSmsObserver(
				RegisterActivityByPhone.this, smsHandler);
		// 通过内容观察者注册对短信数据库的监听
		getContentResolver().registerContentObserver(SMS_INBOX, true,
				registSmsObserver);

		// The SDK is initialised before the event handler is registered and before either button
		// can trigger a get-code or submit call.
		SMSSDK.initSDK(mContext, BaseConstant.MOB_APPKEY,
				BaseConstant.MOB_APPSECRET);

		// 初始化控件和控件的监听事件
		initUI();

		// 初始化获取验证码并提交的操作
		initEventHandler();
		// initEventHandler must run first; otherwise eventHandler would still be null when it is
		// registered here.
		SMSSDK.registerEventHandler(eventHandler);
	}

	/**
	 * 初始化控件和控件事件
	 * */
	private void initUI() {
		// 标题
		TitleStyle_Back_But.setText(getResources().getString(
				R.string.register_by_phone_title));
		TitleStyle_Back_But.setVisibility(View.VISIBLE);
		tv_login_title_describe_registerByPhone.setVisibility(View.GONE);

		// 设置点击监听事件
		TitleStyle_Back_But.setOnClickListener(this);
		// All clickable views share this activity as their listener, and onClick dispatches on the
		// view id.
		but_registerPhoneCode.setOnClickListener(this);
		but_registerByPhoneCommit.setOnClickListener(this);
		tv_registerByEmail.setOnClickListener(this);
		tv_userProtocol.setOnClickListener(this);

		// 手机号码变化监听事件
		phoneAccountListener();

		// 手机验证码变化监听事件
		phoneCodeListener();

		// 新密码设置监听事件
		phoneNewPwdListener();

		// 确认密码输入监听事件
		phoneCheckPwdListener();
	}

	/**
	 * 电话号码变化监听事件
	 * */
	private void phoneAccountListener() {
		// On gaining focus the number is checked again from the current text; on losing focus only
		// phoneNum is refreshed and the flag keeps its value.
		et_registerPhoneNum
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						phoneNum = et_registerPhoneNum.getText().toString()
								.trim();
						if (hasFocus) {
							// The pattern needs exactly 11 digits that start with one of the
							// listed prefixes; for example 138 followed by eight digits passes,
							// while a 10-digit entry fails the length test first.
							if (phoneNum.length() == 11 && RegexUtil.Validate("^((13[0-9])|(14[5,7])|(15[0-9])|(17[6-8])|(18[0-9]))\\d{8}$", phoneNum)) {
								isEdt_phoneNum = true;
							} else {
								isEdt_phoneNum = false;
							}
						}
					}
				});

		et_registerPhoneNum.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged runs before afterTextChanged for the same edit, so temp is set by
				// the time afterTextChanged reads it.
				temp = s;
				phoneNum = s.toString().trim();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The length of the raw text decides whether validation runs at all; any length
				// other than 11 disables the get-code button with the color20 background and shows
				// no toast.
				if (temp.length() == 11) {
					String phoneRegexing = "^((13[0-9])|(14[5,7])|(15[0-9])|(17[6-8])|(18[0-9]))\\d{8}$";
					boolean Validate = RegexUtil.Validate(phoneRegexing,
							phoneNum);
					if (Validate) {
						// Only a valid number enables the get-code button again; an invalid
						// 11-character entry shows a toast and leaves the background color as it
						// was.
						but_registerPhoneCode
								.setBackgroundColor(getResources().getColor(
										R.color.color46));
						but_registerPhoneCode.setEnabled(true);
						isEdt_phoneNum = true;
					} else {
						but_registerPhoneCode.setEnabled(false);
						ZandoJiToast.shows(mContext, "请输入正确的手机号码!",
								Toast.LENGTH_SHORT);
						isEdt_phoneNum = false;
					}
				} else {
					but_registerPhoneCode.setBackgroundColor(getResources()
							.getColor(R.color.color20));
					but_registerPhoneCode.setEnabled(false);
					isEdt_phoneNum = false;
				}

				// The commit button is enabled only when all four flags hold; for example,
				// clearing the number after everything else was valid disables submit again.
				if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
						&& isEdt_checkpass) {
					but_registerByPhoneCommit.setTextColor(getResources()
							.getColor(R.color.color59));
					but_registerByPhoneCommit.setPressed(true);
					but_registerByPhoneCommit.setEnabled(true);
					tv_register_hint.setVisibility(View.INVISIBLE);
				} else {
					but_registerByPhoneCommit.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 手机验证码输入检测
	 * */
	private void phoneCodeListener() {
		et_registerPhoneCode
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						phoneCode = et_registerPhoneCode.getText().toString()
								.trim();
						if (hasFocus) {
							// Any non-empty trimmed code counts as usable, with no length or
							// format check.
							if (phoneCode.length() > 0) {
								isEdt_phoneCode = true;
							} else {
								isEdt_phoneCode = false;
							}
						}
					}
				});

		et_registerPhoneCode.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本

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

				// Any non-empty code counts as usable here; whether it is correct is decided only
				// when it is submitted to SMSSDK.
				if (phoneCode.length() > 0) {
					isEdt_phoneCode = true;
				} else {
					isEdt_phoneCode = false;
				}

				if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
						&& isEdt_checkpass) {
					but_registerByPhoneCommit.setPressed(true);
					but_registerByPhoneCommit.setEnabled(true);
					tv_register_hint.setVisibility(View.INVISIBLE);
				} else {
					but_registerByPhoneCommit.setEnabled(false);
				}
			}
		});

	}

	/**
	 * 新密码输入检测
	 * */
	private void phoneNewPwdListener() {
		et_registerNewPwdPhone
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							newPwd = et_registerNewPwdPhone.getText()
									.toString().trim();
							if (newPwd.length() > 0) {
								// The accepted length is 6 to 12 characters inclusive, and
								// FormatDao.formatPwd must also pass; a 5-character entry shows
								// the repassword_srts hint and sets isEdt_pass to false.
								if (6 <= newPwd.length()
										&& newPwd.length() <= 12
										&& FormatDao.formatPwd(newPwd)) {
									tv_register_hint
											.setVisibility(View.INVISIBLE);
									isEdt_pass = true;
									// Comparing with checkPwd here keeps the match flag right when
									// the first password is edited after the confirmation; while
									// checkPwd is still null the comparison fails and the mismatch
									// hint appears.
									if (!newPwd.equals(checkPwd)) {
										tv_register_hint.setText(getResources()
												.getString(
														R.string.hint_passwords_dif));
										tv_register_hint
												.setVisibility(View.VISIBLE);
										isEdt_checkpass = false;
									} else {
										isEdt_checkpass = true;
									}
								} else {
									tv_register_hint.setText(getResources()
											.getString(R.string.repassword_srts));
									tv_register_hint
											.setVisibility(View.VISIBLE);
									isEdt_pass = false;
								}
							} else {
								// Empty text only changes the hint text; the hint's visibility and
								// both flags stay as they were.
								tv_register_hint.setText(getResources()
										.getString(R.string.hint_passwords_input));
							}
						}
					}
				});
		et_registerNewPwdPhone.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				// Stored untrimmed here, while the focus listener stores it trimmed, so in this
				// path a trailing space counts toward the 6 to 12 length.
				newPwd = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() > 0) {
					if (6 <= newPwd.length() && newPwd.length() <= 12
							&& FormatDao.formatPwd(newPwd)) {
						tv_register_hint.setVisibility(View.INVISIBLE);
						isEdt_pass = true;
						if (!newPwd.equals(checkPwd)) {
							isEdt_checkpass = false;
							tv_register_hint.setText(getResources().getString(
									R.string.hint_passwords_dif));
							tv_register_hint.setVisibility(View.VISIBLE);
						} else {
							isEdt_checkpass = true;
							tv_register_hint.setVisibility(View.INVISIBLE);
						}
					} else {
						tv_register_hint.setText(getResources().getString(
								R.string.repassword_srts));
						tv_register_hint.setVisibility(View.VISIBLE);
						isEdt_pass = false;
					}
				} else {
					tv_register_hint.setText(getResources().getString(
							R.string.hint_passwords_input));
					// Clearing the field marks the password unusable but leaves isEdt_checkpass as
					// it was.
					isEdt_pass = false;
				}
				if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
						&& isEdt_checkpass) {
					but_registerByPhoneCommit.setPressed(true);
					but_registerByPhoneCommit.setEnabled(true);
					but_registerByPhoneCommit.setTextColor(getResources()
							.getColor(R.color.color59));
				} else {
					but_registerByPhoneCommit.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 确定密码输入检测
	 * */
	private void phoneCheckPwdListener() {
		et_registerCheckPwdPhone
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							checkPwd = et_registerCheckPwdPhone.getText()
									.toString().trim();
							if (checkPwd.length() > 0) {
								// The match flag is true only when the text equals newPwd exactly;
								// an empty confirmation always clears it.
								isEdt_checkpass = checkPwd.equals(newPwd);
								if (checkPwd.equals(newPwd)) {
									tv_register_hint
											.setVisibility(View.INVISIBLE);
								} else {
									tv_register_hint.setText(getResources()
											.getString(
													R.string.hint_passwords_dif));
									tv_register_hint
											.setVisibility(View.VISIBLE);
								}
							} else {
								isEdt_checkpass = false;
							}
						}
					}
				});
		et_registerCheckPwdPhone.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				// Stored untrimmed, the same way the new-password watcher stores newPwd, so both
				// sides of the comparison keep any spaces.
				checkPwd = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (temp.length() > 0) {
					// Only the match with newPwd is checked here; whether newPwd meets the length
					// and format rule is tracked separately by isEdt_pass.
					isEdt_checkpass = checkPwd.equals(newPwd);
					if (checkPwd.equals(newPwd)) {
						tv_register_hint.setVisibility(View.INVISIBLE);
					} else {
						tv_register_hint.setText(getResources().getString(
								R.string.hint_passwords_dif));
						tv_register_hint.setVisibility(View.VISIBLE);
					}
				} else {
					isEdt_checkpass = false;
				}

				if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
						&& isEdt_checkpass) {
					but_registerByPhoneCommit.setPressed(true);
					but_registerByPhoneCommit.setEnabled(true);
					but_registerByPhoneCommit.setTextColor(getResources()
							.getColor(R.color.color59));
				} else {
					but_registerByPhoneCommit.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 控件点击监听
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_registerPhoneCode:// 获取手机验证码的点击事件
			// The network is checked before each SMSSDK call; when offline nothing is sent and the
			// countdown does not start.
			if (NetworkUtils.isConnectInternet(mContext)) {
				getPhoneCode();
			} else {
				ZandoJiToast.shows(mContext,
						getResources().getString(R.string.network_no),
						Toast.LENGTH_SHORT);
			}
			break;
		case R.id.but_registerByPhoneCommit:// 提交申请点击事件
			if (NetworkUtils.isConnectInternet(mContext)) {
				but_registerByPhoneCommit.setPressed(true);
				but_registerByPhoneCommit.setEnabled(true);
				// This only asks SMSSDK to verify the code; registration itself starts later from
				// handler once verification succeeds.
				registerByPhoneCommit();
			} else {
				ZandoJiToast.shows(mContext,
						getResources().getString(R.string.network_no),
						Toast.LENGTH_SHORT);
			}
			break;
		case R.id.tv_registerByEmail:// 切换到使用邮箱注册
			goToRegisterByEmail();
			break;
		case R.id.tv_userProtocol:// 跳转到协议界面
			goToProtocolView();
			break;
		case R.id.TitleStyle_Back_But:// 返回按钮
			goToLoginUI();
			break;
		}
	}

	/** 从手机注册界面切换到登录界面 */
	private void goToLoginUI() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivity(intent);
		// finish() removes this screen, so going back from the login screen does not return here.
		finish();
	}

	/** 获取手机验证码 */
	private void getPhoneCode() {
		// The countdown starts before the request, so the button locks at once; an SDK error later
		// resets it in the RESULT_ERROR branch.
		time.start();
		// The country code is always the fixed value in country, and the number is whatever the
		// watchers last stored.
		SMSSDK.getVerificationCode(country, phoneNum);
	}

	private EventHandler eventHandler;

	private TimeCount time;
	/**
	 * Counts failed code requests since onCreate; it is only logged.
	 */
	private int times = 0;

	/**
	 * Written on the SDK callback thread just before RESULT_ERROR is posted, and read by handler
	 * on the main thread.
	 */
	private SMSBean smsBean;

	private String country = "86";
	/**
	 * Local copies of the SDK event and result codes, compared with the arguments of afterEvent;
	 * RESULT_ERROR is only a message code for handler and shares the what values with the three
	 * events, so all four must stay distinct.
	 */
	private final int RESULT_COMPLETE = -1;
	private final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	private final int EVENT_GET_VERIFICATION_CODE = 2;
	private final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	private final int RESULT_ERROR = 4;

	/**
	 * Builds the SDK callback; it does no view work itself and hands each outcome to handler,
	 * which runs on the main thread.
	 */
	public void initEventHandler() {
		eventHandler = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				super.afterEvent(event, result, data);
				// Successful events are forwarded by their event code; any other result treats
				// data as a Throwable whose message is parsed into SMSBean when it is a JSON
				// object.
				if (result == RESULT_COMPLETE) {
					// 回调完成
					if (event == EVENT_SUBMIT_VERIFICATION_CODE) {
						// 提交验证码成功
						// 已经验证
						handler.sendEmptyMessage(EVENT_SUBMIT_VERIFICATION_CODE);
					} else if (event == EVENT_GET_VERIFICATION_CODE) {
						handler.sendEmptyMessage(EVENT_GET_VERIFICATION_CODE);
					} else if (event == EVENT_GET_SUPPORTED_COUNTRIES) {
						// 返回支持发送验证码的国家列表
						handler.sendEmptyMessage(EVENT_GET_SUPPORTED_COUNTRIES);
					}
				} else {
					String errmsg = ((Throwable) data).getMessage();
					boolean json = isJson(errmsg);

					// A message that is not JSON is dropped with no toast and no counter change,
					// so the countdown keeps running in that case.
					if (json) {
						Gson gson = new Gson();
						smsBean = gson.fromJson(errmsg, SMSBean.class); // 以一个Bean存储获取的信息。
						handler.sendEmptyMessage(RESULT_ERROR);
					}
				}
			}
		};
	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may update views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case RESULT_ERROR:

				Log.i(TAG, "##### CCCCCC");

				String detail = smsBean.getDetail(); // 错误描述
				Log.i(TAG, "#####  错误信息 === " + detail);

				// A detail equal to the code_no string is replaced by the code_error text before
				// it is shown.
				if (detail.equals(getResources().getString(R.string.code_no))) {
					detail = getResources().getString(R.string.code_error);
				}
				ZandoJiToast.shows(mContext, detail, Toast.LENGTH_SHORT);

				// onFinish is called directly to restore the button label, enabled state and
				// color, and cancel then stops further ticks.
				time.onFinish();
				time.cancel(); // 结束倒计时

				times++;
				Log.i(TAG, "#####  获取验证码失败的次数 === " + times);

				break;

			case EVENT_SUBMIT_VERIFICATION_CODE:
				// 提交验证码成功
				Log.i(TAG, "####   AAAAA");

				// cancel does not call onFinish, so the get-code button keeps its last countdown
				// label and stays disabled.
				time.cancel(); // 验证码已经验证，则不继续显示倒计时

				// The server-side check runs on an AsyncTask, and its result leads into
				// RegByTelTask.
				SendPhoneCodeTask sendPhoneCodeTask = new SendPhoneCodeTask();
				sendPhoneCodeTask.execute();

				break;

			case EVENT_GET_VERIFICATION_CODE:
				Log.i(TAG, "##### BBBBBB");
				// 验证码生成并发送到用户手机
				ZandoJiToast
						.shows(mContext,
								getResources().getString(
										R.string.get_testing_code_success),
								Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	/** 判断是否是json */
	public static boolean isJson(String value) {
		// Returns true only when value parses as a JSON object; a JSON array or a plain text
		// message gives false.
		boolean isJson;
		try {
			JSONObject jsonObj = new JSONObject(value);
			isJson = true;
		} catch (JSONException ex) {
			isJson = false;
		}
		return isJson;
	}

	/** 进入到邮箱注册的页面 */
	private void goToRegisterByEmail() {
		Intent emailIntent = new Intent(mContext, RegisterActivityByEmail.class);
		startActivity(emailIntent);
		finish();
	}

	/** 进入到使用协议的界面 */
	private void goToProtocolView() {
		Intent intent = new Intent(RegisterActivityByPhone.this,
				RegistProtocolActivity.class);
		String htmlStr = null;
		try {
			htmlStr = new FilePath().getString(RegisterActivityByPhone.this
					.getAssets().open("registprotocol_zdj.txt"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If reading the asset failed, htmlStr is null and the protocol screen still opens with a
		// null message extra.
		intent.putExtra("message", htmlStr);
		startActivity(intent);
	}

	/**
	 * 注册
	 * */
	class RegByTelTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Filled in doInBackground and read in onPostExecute for the profile editor extras; they
		 * keep their defaults when registration fails.
		 */
		private int userId;
		private String sessionId;
		private LoginUserBean loginUserBean;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button shows the in-progress text and is disabled, so further taps do nothing
			// while the task runs.
			but_registerByPhoneCommit.setText(getResources().getString(
					R.string.register_doing));
			but_registerByPhoneCommit.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// When registration returns ServerResponseState.OK, the code is replaced by the login
			// bean's result, so onPostExecute sees the login outcome; otherwise it sees the
			// registration code.
			int resultCode = user.registerByTel(phoneNum, newPwd, checkPwd,
					acType, phoneCode);
			if (resultCode == ServerResponseState.OK) {
				loginUserBean = user.login(phoneNum, newPwd);
				userId = loginUserBean.getId();
				sessionId = BaseConstant.SESSION_ID;
				resultCode = loginUserBean.getResult();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			but_registerByPhoneCommit.setText(getResources().getString(
					R.string.finish));

			if (result != null) {
				// Success is result 0; any other code is turned into text by HintUtil, and the
				// button is enabled again for another attempt.
				if (result == 0) {
					ZandoJiToast.shows(mContext, getResources().getString(
							R.string.register_success), Toast.LENGTH_SHORT);
					// The message count is reset to 0 and broadcast with the mescount action, so
					// receivers of that action get the zero count.
					BaseConstant.MES_COUNT = 0;
					Intent mesCoutnIntent = new Intent();
					mesCoutnIntent
							.setAction("com.pelnotra.icodestar.zandouji.mescount");
					mesCoutnIntent.putExtra("mescount",
							BaseConstant.MES_COUNT);
					mContext.sendBroadcast(mesCoutnIntent);
					// 跳转到个人信息编辑
					Intent intent2 = new Intent(mContext,
							UserEditActivity.class);
					// The editor receives the session id read after login and the id from the
					// login bean.
					intent2.putExtra("sessionId", sessionId);
					intent2.putExtra("userId", userId);
					startActivity(intent2);
					ZandoJiToast.shows(mContext, getResources().getString(
							R.string.login_first_time), Toast.LENGTH_SHORT);
					finish();
				} else {
					but_registerByPhoneCommit.setPressed(true);
					but_registerByPhoneCommit.setEnabled(true);
					HintUtil hintUtil = new HintUtil();
					String hintLanguage = hintUtil.hintLanguage(result,
							mContext);
					Log.i(TAG, "#####注册返回的结果 == " + hintLanguage);
					ZandoJiToast.shows(mContext, hintLanguage,
							Toast.LENGTH_SHORT);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics agent can time the visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 注销监听，释放资源
	 * */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销短信数据库的内容观察者
		getContentResolver().unregisterContentObserver(registSmsObserver);
		SMSSDK.unregisterEventHandler(eventHandler); // 注销验证码事件监听
		// Cancelling stops ticks that would otherwise update the button after destruction.
		time.cancel();
	}

	@Override
	public void onBackPressed() {
		// Back leads to the login screen instead of simply closing this one.
		goToLoginUI();
	}

	/**
	 * Locks the get-code button during the countdown; the 60000 ms timer with a 1000 ms interval
	 * ticks about once a second.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			but_registerPhoneCode.setEnabled(false);

			but_registerPhoneCode.setBackgroundColor(getResources().getColor(
					R.color.color20));

			// Shows whole seconds by integer division; for example, 42500 ms left shows "42s".
			but_registerPhoneCode.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			but_registerPhoneCode.setText(getResources().getString(
					R.string.user_get_code));

			but_registerPhoneCode.setEnabled(true);

			// Restores the color46 background, the same look the number watcher gives a valid
			// number.
			but_registerPhoneCode
					.setBackgroundColor(getResources().getColor(R.color.color46));
		}
	}

	private void registerByPhoneCommit() {
		// Only submits the code for verification; the eventHandler callback decides whether
		// registration goes on.
		SMSSDK.submitVerificationCode(country, phoneNum, phoneCode);
	}

	/**
	 * 提交验证码
	 * */
	class SendPhoneCodeTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// The literal 3 and the code go to User.SendPhoneCode as they are, and its result
			// drives onPostExecute.
			int resultCode = user
					.SendPhoneCode(phoneNum, 3, phoneCode);
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != null) {

				// 0 moves on to registration, -1 gives a fixed no-response toast, and any other
				// code is shown through HintUtil and resets the countdown.
				if (result == 0) {

					RegByTelTask regByTelTask = new RegByTelTask();
					regByTelTask.execute();

				} else if (result == -1) {
					ZandoJiToast.shows(mContext, "服务器无响应，请重试",
							Toast.LENGTH_SHORT);
				} else {
					HintUtil hintUtil = new HintUtil();
					String hintLanguage = hintUtil.hintLanguage(result,
							mContext);
					Log.i(TAG, "##### onPostExecute: 手机注册返回的参数：" + result
							+ ";文字描述：" + hintLanguage);

					ZandoJiToast.shows(mContext, hintLanguage,
							Toast.LENGTH_SHORT);

					time.onFinish();
					time.cancel();
				}
			}
		}
	}

	// 从短信数据库获取得到短信并筛选
	private void getSmsFromPhone() {
		ContentResolver cr = this.getContentResolver();
		String[] projection = new String[] { "body", "address", "person" };
		// Only messages from the last ten minutes are queried: 10 * 60 * 1000 = 600000 ms before
		// now.
		String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = cr
				.query(SMS_INBOX, projection, where, null, "date desc");
		if (null == cur) {
			return;
		}
		// Rows are sorted newest first, and only the first row is inspected.
		if (cur.moveToNext()) {
			String number = cur.getString(cur.getColumnIndex("address"));
			String name = cur.getString(cur.getColumnIndex("person"));
			String body = cur.getString(cur.getColumnIndex("body"));

			 // The message must contain the app_name string; otherwise nothing is filled in.
			 if (body.contains(getResources().getString(R.string.app_name)))
			 {
			 // The earliest run of four letters or digits in the body becomes the code, and
			 // substring keeps exactly those four characters.
			 Pattern pattern = Pattern.compile("[a-zA-Z0-9]{4}");
			 Matcher matcher = pattern.matcher(body);
			 if (matcher.find()) {
					sMSCode = matcher.group().substring(0, 4);
			 }
			 // Message 88 is posted even when no match was found, so smsHandler then writes the
			 // previous sMSCode, which may be null.
			 smsHandler.sendEmptyMessage(88);
			 }

		}
		// The cursor is closed on every path where the query returned one.
		cur.close();
	}

	/**
	 * 将从短信中获取的验证码填入输入框
	 * */
	public Handler smsHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is ignored; setText also fires the code watcher, and the assignment after
			// it then sets the code flag to true before the commit button is checked again.
			et_registerPhoneCode.setText(sMSCode);
			isEdt_phoneCode = true;
			if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
					&& isEdt_checkpass) {
				but_registerByPhoneCommit.setEnabled(true);
				tv_register_hint.setVisibility(View.INVISIBLE);
			} else {
				but_registerByPhoneCommit.setEnabled(false);
			}
		};
	};

	// 短信数据库的内容观察者
	class RegistSmsObserver extends ContentObserver {
		public RegistSmsObserver(Context context, Handler handler) {
			// Change notifications are delivered through the given handler, which here is
			// smsHandler.
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Each notification runs the query again from the start.
			getSmsFromPhone(); // 调用获取短信的方法
		}
	}
}
