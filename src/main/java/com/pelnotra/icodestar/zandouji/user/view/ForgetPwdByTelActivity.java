/*
 * Runs the forgot-password-by-phone screen: the user enters a phone number, requests a
 * verification code, then enters the code and the new password twice and confirms. onClick copies
 * the edit-text values into shared fields and starts a background task that calls
 * User.SendPhoneCode or User.phoneRestPwd, then reports the result with a toast. A one-minute
 * countdown locks the code button while a request is pending. A content observer registered in
 * onCreate and removed in onDestroy rereads recent text messages on every change, pulls out a
 * four-character code into sMSCode and signals smsHandler with message 88.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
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
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPwdByTelActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = "ForgetPwdByTelActivity";
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.iv_title_back)
	private ImageView iv_title_back;
	@ViewInject(R.id.bt_phoneCode)
	Button bt_phoneCode;
	@ViewInject(R.id.bt_send)
	Button bt_send;
	
	@ViewInject(R.id.et_phoneNum)
	private EditText et_phoneNum;
	@ViewInject(R.id.et_phoneCode)
	EditText et_phoneCode;

	@ViewInject(R.id.et_newPwd)
	EditText et_newPwd;

	@ViewInject(R.id.et_twoPwd)
	EditText et_twoPwd;
	
	@ViewInject(R.id.tv_hint)
	TextView tv_hint;

	
	@ViewInject(R.id.forgetpwd_bytel_ll)
	private LinearLayout forgetpwd_bytel_ll;
	@ViewInject(R.id.titleBar)
	private RelativeLayout titleBar;
	@ViewInject(R.id.regLL)
	private LinearLayout regLL;
	@ViewInject(R.id.ll_forgetpwd_edit)
	private LinearLayout ll_forgetpwd_edit;
	@ViewInject(R.id.forgetpwd_line2)
	private TextView forgetpwd_line2;
	@ViewInject(R.id.forgetpwd_line3)
	private TextView forgetpwd_line3;
	@ViewInject(R.id.forgetpwd_line4)
	private TextView forgetpwd_line4;
	@ViewInject(R.id.forgetpwd_line5)
	private TextView forgetpwd_line5;
	@ViewInject(R.id.forgetpwd_line6)
	private TextView forgetpwd_line6;
	@ViewInject(R.id.forgetpwd_line7)
	private TextView forgetpwd_line7;
	
	private int acType = 1;
	/**
	 * Created once in onCreate and shared by the code button's task, which starts it, and by the
	 * failure path, which stops it.
	 */
	private CodeCountDownTimer time;
	private User user;
	private Context context;

	String phoneNum;
	String phoneCode;
	String newPwd;
	String twoPwd;
	
	boolean isEdt_pass;

	boolean isEdt_checkpass;
	boolean isEdt_phoneCode; // 验证码
	boolean isEdt_phoneNum; // 电话号码
	
	/**
	 * True while no countdown is running: cleared when a code request starts and on every tick,
	 * set back when the countdown finishes or the request fails.
	 */
	boolean isChange;

	private ForgetPwdByTelActivity.SmsObserver forgetPwdSmsObserver;
	/**
	 * Both watched by the observer and queried by getSmsFromPhone.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	/**
	 * Last code extracted from a message; keeps its previous value when a matching message holds
	 * no four-character run.
	 */
	String sMSCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd_bytel);
		// Must run after setContentView and before any @ViewInject field is touched, or those
		// fields stay null.
		ViewUtils.inject(this);
		
		isChange = true;
		
		context = this;
		user = new User(context);
		// 60000 ms in 1000 ms ticks, so the button shows whole seconds left, e.g. 59500 ms
		// remaining shows "59s".
		time = new CodeCountDownTimer(1 * 60 * 1000, 1000);

		tv_title_name.setText("忘记密码");
		iv_title_back.setOnClickListener(this);
		bt_phoneCode.setOnClickListener(this);
		bt_send.setOnClickListener(this);

		// Color.parseColor throws IllegalArgumentException if the mapped string is not a valid
		// color.
		titleBar.setBackgroundColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color1")));
		init();
		initColor();
		
		// smsHandler is a field initializer, so it already exists here. Passing true for
		// notifyForDescendants makes changes under sub-paths of the URI trigger onChange too.
		forgetPwdSmsObserver = new  ForgetPwdByTelActivity.SmsObserver(this, smsHandler);
		// 注册监听短信数据库
		getContentResolver().registerContentObserver(SMS_INBOX, true, forgetPwdSmsObserver);
	}

	@SuppressLint("NewApi") private void initColor() {
		// Only skin value 1 applies the night drawables and palette; any other value keeps the
		// layout's own colors.
		if(com.pelnotra.icodestar.zandouji.App.skin == 1){
			iv_title_back.setImageDrawable(getResources().getDrawable(
					R.drawable.nav_btn_back_nor_night));
			forgetpwd_bytel_ll.setBackgroundColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color43")));
			regLL.setBackgroundColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color43")));
			
			ll_forgetpwd_edit.setBackgroundColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color27")));
			
			et_phoneNum.setHintTextColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color31")));
			et_phoneNum.setTextColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color32")));
			
			et_phoneCode.setHintTextColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color31")));
			et_phoneCode.setTextColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color32")));
			
			et_newPwd.setHintTextColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color31")));
			et_newPwd.setTextColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color32")));
			
			et_twoPwd.setHintTextColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color31")));
			et_twoPwd.setTextColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color32")));
			
			bt_send.setBackground(getResources().getDrawable(R.drawable.btn_selector_bg_night));
			bt_send.setTextColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color46")));
			
			forgetpwd_line2.setBackgroundColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color8")));
			forgetpwd_line3.setBackgroundColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color8")));
			forgetpwd_line4.setBackgroundColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color8")));
			forgetpwd_line5.setBackgroundColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color8")));
			forgetpwd_line6.setBackgroundColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color8")));
			forgetpwd_line7.setBackgroundColor(Color.parseColor(com.pelnotra.icodestar.zandouji.App.colorsMap.get("color8")));
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {

		// init runs from onCreate after injection, so the edit texts exist when the listeners are
		// attached.
		et_newPwd.setOnFocusChangeListener(new NewPwdFocusListener2(ForgetPwdByTelActivity.this));
		et_newPwd.addTextChangedListener(new NewPwdWatcher(ForgetPwdByTelActivity.this));
		
		et_twoPwd.setOnFocusChangeListener(new TwoPwdFocusListener(ForgetPwdByTelActivity.this));
		et_twoPwd.addTextChangedListener(new TwoPwdWatcher(ForgetPwdByTelActivity.this));
		
		et_phoneNum.addTextChangedListener(new PhoneNumWatcher(ForgetPwdByTelActivity.this));
		et_phoneCode.addTextChangedListener(new PhoneCodeWatcher(ForgetPwdByTelActivity.this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_phoneCode:// 获取电话验证码
			// No format check happens here; an empty or malformed number goes to SendPhoneCode,
			// and its result code decides what the user sees.
			phoneNum = et_phoneNum.getText().toString().trim();
			Log.i(TAG, "phoneNum = " + phoneNum);
			// A new task is built on each click because an AsyncTask instance can execute only
			// once.
			new SendCodeTask().execute(new Void[0]); // 获取验证码
			break;
		case R.id.bt_send:// 确认按钮
			phoneNum = et_phoneNum.getText().toString().trim();
			phoneCode = et_phoneCode.getText().toString().trim();
			newPwd = et_newPwd.getText().toString().trim();
			twoPwd = et_twoPwd.getText().toString().trim();
			// All four values are captured on the main thread before the task starts, so the
			// background thread reads only these fields, never the views.
			new ResetPwdTask().execute(new Void[0]);
			break;
			
		case R.id.iv_title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 验证密码
	 */
	public boolean formatPwd(String pwd) {
		boolean isNumber = false;
		boolean isLetter = false;
		// 密码须同时包含数字和字母
		for (int i = 0; i < pwd.length(); i++) {
			if (Character.isDigit(pwd.charAt(i))) {
				isNumber = true;
			}
			if (Character.isLetter(pwd.charAt(i))) {
				isLetter = true;
			}
		}
		boolean isRight = isNumber && isLetter;
		return isRight;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls are paired: this one matches MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 设置验证码倒计时
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Also called directly by handleSendCodeResult when a request fails, to restore the
			// button at once.
			isChange = true;
			bt_phoneCode.setText("获取验证码");
			bt_phoneCode.setEnabled(true);
			bt_phoneCode.setBackgroundColor(getResources().getColor(R.color.color54));
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick disables the button again and shows the remaining seconds.
			isChange = false;
			bt_phoneCode.setEnabled(false);
			bt_phoneCode.setBackgroundColor(getResources().getColor(R.color.color4));

			bt_phoneCode.setText(millisUntilFinished / 1000 + "s");
		}
	}

	class SendCodeTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return sendCode((Void[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleSendCodeResult((Integer)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isChange = false;
			// The countdown starts before the request runs, so the button locks immediately; the
			// failure path in handleSendCodeResult undoes this.
			time.start();
		}

		protected Integer sendCode(Void... params) {
			int resultCode = -10;
			resultCode = user.SendPhoneCode(phoneNum, 4);
			Log.i(TAG, "#SendPhoneCodeTask resultCode = " + resultCode);
			return resultCode;
		}

		protected void handleSendCodeResult(Integer result) {
			super.onPostExecute(result);
			// 0 means the code was sent and the countdown keeps running; any other code shows its
			// mapped message and unlocks the button.
			if (result != null && result != 0) {
				ToastUtils.getInstance().show(context, null,
						new ErrorMessages().getMessage(result, context));
				// cancel alone does not call onFinish, so onFinish is invoked by hand to restore
				// the button's text, state and color, and cancel then stops further ticks.
				time.onFinish();
				time.cancel();
				isChange = true;
			}
		}
	}

	class ResetPwdTask extends AsyncTask {
		private int resultCode;
		private LoginUserBean loginUserBean;

		@Override
		protected Object doInBackground(Object... params) {
			return resetPwd((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResetResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The label changes while the request runs and is restored in showResetResult whatever
			// the outcome.
			bt_send.setText("正在重置中...");
		}

		protected Integer resetPwd(Void... params) {

			int result = -10;
			// Both password entries go to the server; no match check between them is made in this
			// class.
			result = user.phoneRestPwd(phoneNum,
					newPwd, twoPwd, phoneCode);

			return result;
		}

		protected void showResetResult(Integer result) {
			super.onPostExecute(result);

			bt_send.setText("确认重置密码");
			if (result != null) {
				Log.i(TAG, "#onPostExecute result = " + result);
				// 0 hides the hint, toasts success and closes the screen; any other code toasts
				// its mapped message and leaves the screen open for another try.
				if (result == 0) {
					tv_hint.setVisibility(View.INVISIBLE);
					ToastUtils.getInstance().show(context, null, "重置成功");
					finish();

				} else {
					Log.i(TAG, "#onPostExecute HintUtil.result = "
							+ (new ErrorMessages().getMessage(result, context)));
					ToastUtils.getInstance().show(context, null,
							new ErrorMessages().getMessage(result, context));
				}
			}
		}
	}

	/**
	 * onChange is delivered through the handler passed to the constructor, and every change
	 * triggers a full reread of recent messages.
	 */
	class SmsObserver extends ContentObserver {  
		  
        public SmsObserver(Context context, Handler handler) {  
            super(handler);  
        }  
  
        @Override  
        public void onChange(boolean selfChange) {  
            super.onChange(selfChange);  
            getSmsFromPhone();  
        }  
  
    };  
    
	/**
	 * Built during field initialization, before onCreate, so the observer can be given it there;
	 * receives message 88 when a code-bearing message is found.
	 */
	public Handler smsHandler = new SmsHandler3(ForgetPwdByTelActivity.this);
	
	/** 
     * 读取短信内容 
     */  
    public void getSmsFromPhone() {  
        ContentResolver cr = getContentResolver();  
        String[] projection = new String[] { "body", "address", "person"};
        // Only messages from the last 600000 ms count: with the current time at 1000000000 ms, the
        // clause is date > 999400000.
        String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);// 10分钟内  
        // Sorting newest first means the single moveToNext below reads the most recent message.
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");  
        if (null == cur)  
            return;  
          
        // Only the newest row is examined; older messages in the window are ignored.
        if (cur.moveToNext()) {  
            String number = cur.getString(cur.getColumnIndex("address"));  
            String name = cur.getString(cur.getColumnIndex("person"));  
            String body = cur.getString(cur.getColumnIndex("body"));  
            Log.i(TAG, "number = " + number + ",name = " + name);  
            // Only a message that contains the app's name is treated as a code message.
            if (body.contains("赞逗鸡")) {  
                // Takes the first run of four ASCII letters or digits, e.g. "a1B2" from "code
                // a1B2", or "1234" from "123456".
                Matcher matcher = Pattern.compile("[a-zA-Z0-9]{4}").matcher(  
                        body);  
                  
                if (matcher.find())  
                    sMSCode = matcher.group().substring(0, 4);  
                // Sent whenever the marker text is present, even if no four-character run was
                // found.
                smsHandler.sendEmptyMessage(88);  
            }  
        }  
        // Closed only on the path that got a non-null cursor; the null case has already returned.
        cur.close();
  
    } 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the SMS provider from calling getSmsFromPhone on a destroyed activity.
		getContentResolver().unregisterContentObserver(forgetPwdSmsObserver);
	}
	
}
