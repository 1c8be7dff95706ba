/*
 * Registers a new account by email and password. onCreate fills the annotated view fields and
 * colours the title bar from App.colorsMap, then init looks up the input fields and submit button,
 * applies the night colours when App.skin is 1, and attaches the listener objects. RegisterTask
 * calls user.register and, if that returns 0, user.login on a worker thread. Its result then goes
 * to the UI thread, which either opens PsnEditActivity and closes this screen or shows an error
 * text in hintTV. The task reads its inputs from the activity's account, password and
 * checkPassword fields and keeps its last code in resultCode.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivityByEmail extends Activity {
	

	EmailAutoCompleteTextView accountEdt;
	EditText passwordEdt;
	EditText checkPasswordEdt ;
	Button regCommitButton ;
	TextView hintTV ;
	/**
	 * Read by RegisterTask as the email to register; nothing in this class assigns it, so it stays
	 * null until something else sets it.
	 */
	String account;
	private static final String TAG = "regist";
	private User user;
	Context context;
	/**
	 * Starts at -1 and is overwritten by RegisterTask on its worker thread, first with the
	 * register code and then with the login code.
	 */
	private int resultCode = -1;
	boolean isEdt_account;
	boolean isEdt_pass;
	boolean isEdt_checkpass;
	/**
	 * Starts as "" so the task never passes null for the passwords, even if no text was entered.
	 */
	String password = "";
	String checkPassword = "";
	
	
	@ViewInject(R.id.titleBar)
	private RelativeLayout titleBar;
	@ViewInject(R.id.iv_title_back)
	private ImageView iv_title_back;
	@ViewInject(R.id.actionbar_title_text)
	private TextView mTitleView;
	
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	
	@ViewInject(R.id.tv_regByPhone)
	private TextView tv_regByPhone;
	
	@ViewInject(R.id.regLL)
	private LinearLayout regLL;
	@ViewInject(R.id.ll_user_protocol)
	private LinearLayout registProtocol;
	@ViewInject(R.id.register_edit_LL)
	private LinearLayout register_edit_LL;
	@ViewInject(R.id.user_regist_protocolTV)
	private TextView user_regist_protocolTV;
	@ViewInject(R.id.tv_user_protocol)
	private TextView tv_user_protocol;
	@ViewInject(R.id.tv_line)
	private TextView tv_line;
	@ViewInject(R.id.activity_register_line1)
	private TextView activity_register_line1;
	@ViewInject(R.id.activity_register_line2)
	private TextView activity_register_line2;
	@ViewInject(R.id.activity_register_line3)
	private TextView activity_register_line3;
	@ViewInject(R.id.activity_register_line4)
	private TextView activity_register_line4;
	
	boolean isFirst;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to be called before setContentView, because Android rejects window features
		// requested after the content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_email);
		
		// Fills every @ViewInject field from the layout just set, so it must come after
		// setContentView and before any of those fields are used below.
		ViewUtils.inject(this);
		//title
		//App.skin 1：夜间模式
		if(App.skin == 1){
			iv_title_back.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
		}
		iv_title_back.setOnClickListener(new BackClickListener4(this));
		
		tv_title_name.setText("邮箱注册");
		tv_regByPhone.setOnClickListener(new RegByPhoneClickListener(this));
		
		
		// colorsMap must hold colour1, colour43 and colour47 as strings that Color.parseColor
		// accepts, such as "#RRGGBB". Otherwise onCreate throws here.
		titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
		regLL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
		user_regist_protocolTV.setTextColor(Color.parseColor(App.colorsMap.get("color47")));
		isFirst = true;
		context = this;
		// user is created before init, so it already exists before any listener wired there could
		// start a RegisterTask that uses it.
		user = new User(context);
		init();
	}

	/**
	 * View.setBackground needs API 16, which is why the lint warning is suppressed here.
	 */
	@SuppressLint("NewApi")
	private void init(){
		accountEdt = (EmailAutoCompleteTextView) findViewById(R.id.accountEdt);
		hintTV = (TextView)findViewById(R.id.reg_hintTV) ;
		passwordEdt = (EditText) findViewById(R.id.passwordEdt);
		checkPasswordEdt = (EditText) findViewById(R.id.checkPasswordEdt);
		regCommitButton =(Button) findViewById(R.id.regCommitBut);
		if(App.skin == 1){
			accountEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
			passwordEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
			checkPasswordEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
			accountEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
			passwordEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
			checkPasswordEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
			accountEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
			passwordEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
			checkPasswordEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
			register_edit_LL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
			
			regCommitButton.setBackground(getResources().getDrawable(R.drawable.btn_selector_bg_night));
			
			regCommitButton.setTextColor(Color.parseColor(App.colorsMap.get("color46")));
			activity_register_line1.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			activity_register_line2.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			activity_register_line3.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			activity_register_line4.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_line.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_user_protocol.setTextColor(Color.parseColor(App.colorsMap.get("color48")));
		}
		passwordEdt.setOnFocusChangeListener(new PasswordFocusListener3(this));
		passwordEdt.addTextChangedListener(new PasswordTextWatcher3(this));
		checkPasswordEdt.setOnFocusChangeListener(new CheckPasswordFocusListener2(this));
		checkPasswordEdt.addTextChangedListener(new CheckPasswordTextWatcher2(this));
		accountEdt.setOnFocusChangeListener(new AccountFocusListener2(this));
		accountEdt.addTextChangedListener(new AccountTextWatcher2(this));
		regCommitButton.setOnClickListener(new RegisterClickListener3(this));
		registProtocol.setOnClickListener(new ProtocolClickListener2(this));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is taken over here and leads to the login screen. Repeat
		// events from a held key fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			startActivity(new Intent(context, LoginActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}
	
	/*****
	  *  判断密码格式：须同时包含字母和数字
	  **/
	public  boolean formatPwd(String password) {
		// The result is true only if at least one digit and at least one letter occur. For
		// example, "abc123" gives true, "abcdef" gives false, and "" gives false.
		// Character.isLetter also counts non-Latin letters, so "密码1" passes.
		boolean isDigit = false;
		boolean isLetter = false;
		for(int i=0; i<password.length(); i++){
			if(Character.isDigit(password.charAt(i)))
				isDigit=true;
			if(Character.isLetter(password.charAt(i)))
				isLetter=true;
		}
		if(!isDigit || !isLetter){
			return false;
		}
		return true;
	}
	

	/**
	 * The task runs register and then login off the UI thread, and reports the final code back on
	 * the UI thread.
	 */
	class RegisterTask extends AsyncTask<Void, Void, Integer> {
		private LoginUserBean loginUser;
		private int userId;
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before the background work, so the button label
			// can change here safely.
			regCommitButton.setText("正在注册中...");
		}
		@Override
		protected Integer doInBackground(Void... params) {
			return registerAccount(params);
		}
		
		protected Integer registerAccount(Void... params) {
			Log.i(TAG, "account = " + account);
			resultCode = user.register(account, password, checkPassword);
			// Login is tried only when registration returned 0, and the login code then replaces
			// the register code. For example, register 0 followed by login 1010 shows the
			// argument-error text rather than success.
			if (resultCode == 0) {
				loginUser = user.login(account, password);
				// The id is kept so it can be passed to PsnEditActivity when registration
				// succeeds.
				userId = loginUser.getId();
				resultCode = loginUser.getResult();
				return resultCode;
			} else {
				return resultCode;
			}
		}
		
		protected void showRegisterResult(Integer result) {
			super.onPostExecute(result);
			// The button label is reset whatever the outcome. A null result only resets the label
			// and shows no message.
			regCommitButton.setText("完成");
			if (result != null) {
				Log.i(TAG, "#onPostExecute result = " + result);
				if (result == 0) {
					// The message count is cleared and then broadcast with the custom action, so
					// receivers registered for that action can update their count.
					App.mesCount = 0;
					ToastUtils.getInstance().show(context, null, "注册成功");
					//注册成功后发送广播，更新mesCount
					Intent intent = new Intent();
					intent.setAction("com.pelnotra.icodestar.zandouji.mescount");
					intent.putExtra("mescount", App.mesCount);
					context.sendBroadcast(intent);
					ToastUtils.getInstance().show(context,null,"初次登录请先设置头像和昵称呦");
					Intent intent3=new Intent(context,PsnEditActivity.class);
			        intent3.putExtra("userId",userId);//把拿到的userId传过去
			        // The profile-edit screen is started with the new userId. Because finish
			        // follows, pressing back there does not return to this form.
			        startActivity(intent3);
					
					hintTV.setVisibility(View.INVISIBLE);
					
					finish();
				} else if (result == 1023) {
					// For 1023 and 1024, hintTV shows the code's own text from ErrorMessages.
					hintTV.setText(new ErrorMessages().getErrorMessage(result, context));
					hintTV.setVisibility(View.VISIBLE);
				} else if (result == 1024) {
					hintTV.setText(new ErrorMessages().getErrorMessage(result, context));
					hintTV.setVisibility(View.VISIBLE);
				} else if (result == 1025) {
					// Codes 1025, 1026 and 1010 use this screen's own string resources instead of
					// ErrorMessages.
					hintTV.setText(getResources().getString(R.string.hint_passwords_dif));
					hintTV.setVisibility(View.VISIBLE);
				} else if (result == 1026) {
					hintTV.setText(getResources().getString(R.string.user_email_existed));
					hintTV.setVisibility(View.VISIBLE);
				} else if (result == 1010) {
					hintTV.setText(getResources().getString(R.string.user_argument_error));
					hintTV.setVisibility(View.VISIBLE);
				} else {
					// Any other non-zero code falls back to the text that ErrorMessages gives for
					// it.
					hintTV.setText(new ErrorMessages().getErrorMessage(result, context));
					hintTV.setVisibility(View.VISIBLE);
				}
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			// onPostExecute runs on the UI thread, which is why showRegisterResult can update
			// views and start activities.
			showRegisterResult(result);
		}
	}
	
}
