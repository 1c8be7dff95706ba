/*
 * Runs phone-number sign-up: the user enters a number, asks for a code, types the code and a
 * password twice, then submits. Asking for a code starts a 60-second countdown on the code button
 * before the background request, and a failed request stops the countdown early. Submitting
 * registers in the background; on success it logs in with the same number and password and opens
 * the profile editor with the returned id. While the screen is alive, a content observer on the
 * SMS store reads the newest recent message, takes a four-character code from it into sMSCode and
 * signals smsHandler; onCreate sets up the observer and timer, and onDestroy releases them.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles every click itself through one switch on view id, so each clickable view must be
 * registered with this listener in onCreate.
 */
public class RegisterActivityByTel extends BaseActivity implements android.view.View.OnClickListener{
	
	private User user;
	
	@ViewInject(R.id.et_phoneNum)
	private EditText et_phoneNum;
	@ViewInject(R.id.titleBar)
	private RelativeLayout titleBar;
	
	@ViewInject(R.id.iv_title_back)
	private ImageView iv_title_back;
	
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	
	@ViewInject(R.id.bt_phoneCode)
	Button bt_phoneCode;
	
	@ViewInject(R.id.et_phoneCode)
	EditText et_phoneCode;
	
	@ViewInject(R.id.et_newPwd)
	EditText et_newPwd;
	
	@ViewInject(R.id.et_twoPwd)
	EditText et_twoPwd;
	
	@ViewInject(R.id.bt_send)
	Button bt_send;
	
	@ViewInject(R.id.tv_hint)
	TextView tv_hint;
	
	@ViewInject(R.id.tv_regPwdByEmail)
	private TextView regByEmail;
	
	@ViewInject(R.id.regist_ll)
	private LinearLayout regist_ll;
	
	@ViewInject(R.id.regist_title)
	private View regist_title;
	
	@ViewInject(R.id.ll_edit)
	private LinearLayout ll_edit;
	
	@ViewInject(R.id.activity_register_line1)
	private TextView tv_line1;
	
	@ViewInject(R.id.activity_register_line2)
	private TextView tv_line2;
	
	@ViewInject(R.id.activity_register_line3)
	private TextView tv_line3;
	
	@ViewInject(R.id.activity_register_line4)
	private TextView tv_line4;
	
	@ViewInject(R.id.activity_register_line5)
	private TextView tv_line5;
	
	@ViewInject(R.id.activity_register_line6)
	private TextView tv_line6;
	
	@ViewInject(R.id.regLL)
	private LinearLayout regLL;
	
	@ViewInject(R.id.user_regist_protocolTV)
	private TextView user_regist_protocolTV;
	
	@ViewInject(R.id.tv_user_protocol)
	private TextView tv_user_protocol;
	
	@ViewInject(R.id.ll_user_protocol)
	private LinearLayout registProtocol;
	
	
	
	String TAG = "RegisterActivityNew";
	private Context context;
	/**
	 * Passed unchanged to registerByTel on each submit; nothing in this class changes it.
	 */
	private int acType = 1;
	
	/**输入的电话号码*/
	String phoneNum;
	/**输入的验证码*/
	String phoneCode;
	/**新密码*/
	String newPwd;
	String twoPwd;
	private CodeCountDownTimer time;
	/**
	 * False while the code countdown is running and true once it ends or the request fails, so it
	 * tracks whether the code button is idle.
	 */
	boolean isChange;
	
	boolean isEdt_pass;
	boolean isEdt_checkpass;
	boolean isEdt_phoneNum;
	boolean isEdt_phoneCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_tel);
		// Fills every @ViewInject field from the layout just set, so it must run after
		// setContentView and before any field below is used.
		ViewUtils.inject(this);
		isChange = true;
		context = this;
		user = new User(context);
		// Counts down 60000 ms in 1000 ms steps, which gives about sixty onTick calls before
		// onFinish re-enables the code button.
		time = new CodeCountDownTimer(60000, 1000);
		tv_title_name.setText("手机注册");
		iv_title_back.setOnClickListener(this);
		bt_phoneCode.setOnClickListener(this);
		bt_send.setOnClickListener(this);
		regByEmail.setOnClickListener(this);
		registProtocol.setOnClickListener(this);
		// The title bar colour comes from the shared colour map, so the "color1" entry must hold a
		// string Color.parseColor accepts, such as "#RRGGBB".
		titleBar.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color1")));
		innt();
		inntColor();
		// smsHandler and SMS_INBOX are field initialisers, so they are already set when onCreate
		// runs even though they are declared further down.
		registSmsObserver = new SmsContentObserver(this, smsHandler);
		// Passing true for descendants means changes under any SMS sub-path also trigger onChange.
		getContentResolver().registerContentObserver(SMS_INBOX, true, registSmsObserver);

	}
	
	@SuppressLint("NewApi")
	private void inntColor() {
		 // Only skin 1 recolours the views; any other value keeps the colours from the layout.
		 if(App.skin==1){
  			 iv_title_back.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
  			 regist_title.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color1")));
  			 regist_ll.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color43")));
  			 regLL.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color43")));
  			et_phoneNum.setHintTextColor(Color.parseColor(App.colorsMap
					.get("color31")));
  			 et_phoneNum.setTextColor(Color.parseColor(App.colorsMap
					.get("color32")));
  			 et_phoneCode.setHintTextColor(Color.parseColor(App.colorsMap
					.get("color31")));
  			 et_phoneCode.setTextColor(Color.parseColor(App.colorsMap
					.get("color32")));
  			 et_newPwd.setHintTextColor(Color.parseColor(App.colorsMap
					.get("color31")));
  			 et_newPwd.setTextColor(Color.parseColor(App.colorsMap
					.get("color32")));
  			 et_twoPwd.setHintTextColor(Color.parseColor(App.colorsMap
					.get("color31")));
  			 et_twoPwd.setTextColor(Color.parseColor(App.colorsMap
					.get("color32")));
  			tv_line1.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_line2.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_line3.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_line4.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_line5.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_line6.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			ll_edit.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
			user_regist_protocolTV.setTextColor(Color.parseColor(App.colorsMap.get("color47")));
			tv_user_protocol.setTextColor(Color.parseColor(App.colorsMap.get("color48")));
			bt_send.setBackground(getResources().getDrawable(R.drawable.btn_selector_bg_night));
			bt_send.setTextColor(Color.parseColor(App.colorsMap.get("color46")));
			
  		}
		
	}

	/**
	 * Attaches focus and text listeners to the four input fields, each given this activity so it
	 * can reach the activity's fields.
	 */
	private void innt() {
		et_newPwd.setOnFocusChangeListener(new NewPwdFocusListener(this));
		et_newPwd.addTextChangedListener(new NewPwdTextWatcher(this));
		
		et_twoPwd.setOnFocusChangeListener(new TwoPwdFocusListener2(this));
		et_twoPwd.addTextChangedListener(new TwoPwdTextWatcher(this));
		
		et_phoneNum.addTextChangedListener(new PhoneNumTextWatcher(this));
		et_phoneCode.addTextChangedListener(new PhoneCodeTextWatcher2(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			// Opens the login screen and finishes, rather than just closing this one, so back
			// always lands on login.
			Intent regLogin = new Intent(this, LoginActivity.class);
			startActivity(regLogin);
			finish();
			break;
		case R.id.tv_regPwdByEmail:
			Intent registTelActivity = new Intent(this, RegisterActivityByEmail.class);
			startActivity(registTelActivity);
			finish();
			break;
		case R.id.bt_phoneCode:
			// Only the number is read here; the background task uses the phoneNum field, so it has
			// to be set before execute.
			phoneNum = et_phoneNum.getText().toString().trim();
			Log.i(TAG, "phoneNum = " + phoneNum);
			new SendCodeTask().execute();
			break;
		case R.id.bt_send:
			phoneNum = et_phoneNum.getText().toString().trim();
			phoneCode = et_phoneCode.getText().toString().trim();
			newPwd = et_newPwd.getText().toString().trim();
			twoPwd = et_twoPwd.getText().toString().trim();
			// All four inputs are copied into fields first because RegisterTask reads them on a
			// worker thread, not from the views.
			new RegisterTask().execute();
			break;
			case R.id.ll_user_protocol:
				Intent registProtocolActivity = new Intent(this, RegistProtocolActivity.class);
				registProtocolActivity.putExtra("title", getString(R.string.regist_protocol));
				String message = null;
				try {
					 // If the asset can't be read, message stays null and the protocol screen
					 // still opens with a null "message" extra.
					 message = new ImageUtils().readText(getAssets().open("registprotocol_zdj.txt"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				registProtocolActivity.putExtra("message", message);
				startActivity(registProtocolActivity);
				break;
		default:
			break;
		}

	}

	/**
	 * 请求发送验证码的任务
	 */
	class SendCodeTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isChange = false;
			// The countdown starts before the request is sent, so the button is locked even while
			// the request is in flight.
			time.start();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int resultCode = user.SendPhoneCode(phoneNum, 3);
			Log.i(TAG, "#SendPhoneCodeTask resultCode = " + resultCode);
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Zero means success and leaves the countdown running; null or zero shows nothing.
			if (result != null && result != 0) {
				ToastUtils.getInstance().show(context, null,
						new ErrorMessages().getMessage(result, context));
				// Calling onFinish directly resets the button text, colour and isChange at once,
				// and cancel then stops further ticks.
				time.onFinish();
				time.cancel();
				isChange = true;
			}
		}
	}

	class RegisterTask extends AsyncTask<Void, Void, Integer> {
		private int userId;
		private LoginUserBean loginBean;
		protected void onPreExecute() {
			super.onPreExecute();
			bt_send.setText("正在注册中...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int regResultCode;
			Log.i(TAG, "#RegByTelTask phoneNum = " + phoneNum + ",acType = " + acType);
			regResultCode = user.registerByTel(phoneNum, newPwd, twoPwd, acType,
					phoneCode);
			Log.i(TAG, "#RegByTelTask regResultCode =" + regResultCode);
			
			// Only after a successful registration does it log in, and the login result replaces
			// the registration code, so the caller sees 0 only if both steps succeed.
			if (regResultCode == 0) {
				loginBean = user.login(phoneNum, newPwd);
				// userId keeps the default 0 whenever registration fails, since the login is
				// skipped then.
				userId = loginBean.getId();
				regResultCode = loginBean.getResult();
			}
			return regResultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			bt_send.setText("完成");
			// Any non-zero code keeps the screen open and shows a message in tv_hint; 1025, 1026
			// and 1010 use fixed string resources, and the other codes go through ErrorMessages.
			if (result != null) {
				Log.i(TAG, "#onPostExecute result = " + result);
				if (result == 0) {
					// The message count is reset to 0 and broadcast under the "mescount" extra, so
					// listeners on that action can clear their badge for the new account.
					App.mesCount=0;
					ToastUtils.getInstance().show(context, null,"注册成功");
					Intent intent = new Intent();
				    intent.setAction("com.pelnotra.icodestar.zandouji.mescount");
				    intent.putExtra("mescount", App.mesCount);
				    context.sendBroadcast(intent);
				    ToastUtils.getInstance().show(context, null,"初次登录请先设置头像和昵称呦");
					Intent psnIntent = new Intent(context,PsnEditActivity.class);
					psnIntent.putExtra("userId", userId);
					startActivity(psnIntent);
					
					tv_hint.setVisibility(View.INVISIBLE);
					finish();
				}else if(result == 1023){
					tv_hint.setText(new ErrorMessages().getMessage(result,context));
					tv_hint.setVisibility(View.VISIBLE);
				}else if(result == 1024){
					tv_hint.setText(new ErrorMessages().getMessage(result,context));
					tv_hint.setVisibility(View.VISIBLE);
				}else if (result == 1025) {
					tv_hint.setText(getResources().getString(R.string.hint_passwords_dif));
					tv_hint.setVisibility(View.VISIBLE);
				}else if(result == 1026){
					tv_hint.setText(getResources().getString(R.string.user_email_existed));
					tv_hint.setVisibility(View.VISIBLE);
				}else if(result == 1010){
					tv_hint.setText(getResources().getString(R.string.user_argument_error));
					tv_hint.setVisibility(View.VISIBLE);
				}else{
					tv_hint.setText(new ErrorMessages().getMessage(result,context));
					tv_hint.setVisibility(View.VISIBLE);
				}
				
			}
		}
	}

	/**
	 * Inner class so its callbacks can update the code button and isChange directly.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			isChange = true;
			bt_phoneCode.setText("获取验证码");

			bt_phoneCode.setEnabled(true);
			bt_phoneCode.setBackgroundColor(getResources().getColor(
					R.color.color54));

		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onTick(long millisUntilFinished) {
			isChange = false;
			
			bt_phoneCode.setEnabled(false);

			bt_phoneCode.setBackgroundColor(getResources().getColor(
					R.color.color4));
			 
			// Shows whole seconds left by integer division, e.g. 59500 ms gives "59s" and 999 ms
			// gives "0s".
			bt_phoneCode.setText("" + millisUntilFinished / 1000 + "s");
		}
	}

	/**
	 * Returns true only when pwd has at least one digit and at least one letter anywhere, e.g.
	 * "abc123" gives true, "123456" gives false and "" gives false; a null pwd throws.
	 */
	public boolean formatPwd(String pwd) {
		boolean isAllOk = true;
		boolean isDigit = false;// 定义一个boolean值，用来表示是否包含数字
		boolean isLetter = false;// 定义一个boolean值，用来表示是否包含字母
		for (int i = 0; i < pwd.length(); i++) {
			if (Character.isDigit(pwd.charAt(i)))
				isDigit = true;
			if (Character.isLetter(pwd.charAt(i)))
				isLetter = true;
		}
		if (!isDigit || !isLetter) {
			isAllOk = false;
		}else{
			isAllOk = true;
		}
		return isAllOk;
	}
	
	/**
	 * Each resume and pause is passed to the analytics agent so it can time the session on this
	 * screen.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	
	/**监听验证码短信的内容观察者 */
	private SmsContentObserver registSmsObserver;
	/** 读取验证码短信的短信库地址 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	public Handler smsHandler = new SmsHandler2(this);
	String sMSCode;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks that would otherwise update bt_phoneCode after the activity is
		// gone.
		time.cancel();
		// Unregistering here pairs with the registration in onCreate, so the SMS store stops
		// calling back into a destroyed activity.
		getContentResolver().unregisterContentObserver(registSmsObserver);
	}
	/**
	 * Because the ContentObserver is built with the given handler, onChange is delivered through
	 * that handler's thread.
	 */
	class SmsContentObserver extends ContentObserver {

        public SmsContentObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getSmsFromPhone();
        }

    }
	
	public void getSmsFromPhone() {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[] { "body", "address", "person" };
        // Only messages dated within the last 10 minutes qualify: 10 * 60 * 1000 = 600000 ms
        // before the current time.
        String where = " date >  "
                + (System.currentTimeMillis() - 10 * 60 * 1000);
        // Sorting by date descending makes the first row the newest qualifying message.
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
        if (null == cur)
            return;
        // Only the first row is read, so older messages in the window are ignored.
        if (cur.moveToNext()) {
            String number = cur.getString(cur.getColumnIndex("address"));// 手机号
            String name = cur.getString(cur.getColumnIndex("person"));// 联系人姓名列表
            String body = cur.getString(cur.getColumnIndex("body"));
            // 这里我是要获取自己短信服务号码中的验证码~
            Log.i(TAG, "number = " + number + ",name = " + name);
            // Messages without the fixed marker text are skipped, and sMSCode and the handler are
            // left untouched.
            if (body.contains("赞逗鸡")) {
                // Takes the first run of four ASCII letters or digits; for a body like "验证码：4821，"
                // the Chinese characters don't match, so the result is "4821".
                Pattern pattern = Pattern.compile("[a-zA-Z0-9]{4}");
                Matcher matcher = pattern.matcher(body);
                if (matcher.find()) {
                    String res = matcher.group().substring(0, 4);
                    sMSCode = res;
                }
                // The handler is signalled even when no match is found, in which case sMSCode
                // keeps whatever value it had before.
                smsHandler.sendEmptyMessage(88);
            }
        }
        // Reached whether or not a row was found, so the cursor is closed every time the query
        // returns one.
        cur.close();
    } 
}
