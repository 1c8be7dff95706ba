/*
 * Binds an email address to the account by sending an email and password, plus a confirmation
 * unless the screen is opened for a phone account, to User.phoneOrMailRegister on a background
 * task. onCreate reads three boolean extras and themes the title bar, then init wires the views.
 * In each field, onTextChanged updates the shared isEdt_* flags, and afterTextChanged enables the
 * submit button only when every required flag is true. Focus-loss listeners show the error hint
 * again for the field just left. Submitting copies the field texts into the account and password
 * fields, disables the button, and runs BindAccountTask, which toasts and closes on code 0 or
 * toasts the mapped error otherwise.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.annotation.SuppressLint;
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
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class MailBuildActivity extends BaseActivity {
	private User user;
	
	/**
	 * Holds the last code returned by phoneOrMailRegister. It is written on the background thread
	 * and stays -1 until a bind has run.
	 */
	private int resultCode = -1;
	Context context;
	EmailAutoCompleteTextView accountEdt;
	EditText passwordEdt ;
	EditText checkPasswordEdt ;
	TextView hintTV;
    Button regCommitButton;
    /**
     * These three flags are shared by every watcher and focus listener. Any watcher's
     * afterTextChanged reads all of them to decide the button state, so an edit in one field can
     * enable the button based on checks made earlier in the others.
     */
    boolean isEdt_account;
	boolean isEdt_pass;
	boolean isEdt_checkpass;
	
	String account;
	String password = "";
	String checkPassword = "";
	private static final String TAG = "MailBuildActivity";
	/**
	 * When true, the confirmation field and its divider are hidden, and the button gate no longer
	 * requires isEdt_checkpass.
	 */
	boolean phone_account_flag = false;
	private boolean phone_main_account = false;
	boolean isFirst;
	private boolean third_main_account = false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_build);
        // Fills the @ViewInject fields, so it must run before iv_title_back, tv_title_name,
        // titleBar and regLL are used just below.
        ViewUtils.inject(this);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The launching intent must carry an extras bundle, because b is dereferenced directly. A
		// missing flag defaults to false.
		phone_account_flag = b.getBoolean("phone_account_flag",false);
		phone_main_account = b.getBoolean("phone_main_account",false);
		third_main_account = b.getBoolean("third_main_account",false);
        // skin 1 selects the night drawables. The same check in init swaps the field and button
        // styling.
        if(App.skin == 1){
        	iv_title_back.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
        }
        iv_title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        tv_title_name.setText("绑定邮箱");
        // Colors come as strings from App.colorsMap by key and are parsed with Color.parseColor,
        // so each key used must map to a parseable color string.
        titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
        regLL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
		this.isFirst = true;
		this.context = this;
		// User is built after context is set, because the constructor receives it.
		this.user = new User(context);
		init();
	}
	@SuppressLint("NewApi")
	private void init() {
		
		accountEdt = (EmailAutoCompleteTextView)findViewById(R.id.accountEdt);
		hintTV = (TextView)findViewById(R.id.reg_hintTV);
		passwordEdt = (EditText)findViewById(R.id.passwordEdt);
		checkPasswordEdt = (EditText)findViewById(R.id.checkPasswordEdt);
		regCommitButton = (Button)findViewById(R.id.regCommitBut);
		
		if(phone_account_flag){
			checkPasswordEdt.setVisibility(View.GONE);
			activity_register_line3.setVisibility(View.GONE);
		}
		// If both this and the next condition hold, the later setHint replaces this one.
		if(phone_main_account){
			passwordEdt.setHint("请输入主帐号密码");
		}
		if(third_main_account&&phone_account_flag){
			passwordEdt.setHint("请输入手机密码");
		}
		// setBackground needs API 16, which is why init carries the NewApi suppression.
		if(App.skin==1){
			this.accountEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
			this.passwordEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
			this.checkPasswordEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
			this.accountEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
			this.passwordEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
			this.checkPasswordEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
			this.accountEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
			this.passwordEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
			this.checkPasswordEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
			register_edit_LL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
			regCommitButton.setBackground(getResources().getDrawable(R.drawable.btn_selector_bg_night));
			regCommitButton.setTextColor(Color.parseColor(App.colorsMap.get("color46")));
			activity_register_line1.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			activity_register_line2.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			activity_register_line3.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			activity_register_line4.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_line.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
		}
		passwordEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss, non-empty text that fails formatPwd clears the flag and shows the
				// format hint. Empty text is left to the watcher, which has already shown the
				// empty-password hint.
				if(!hasFocus&& formatPwd(passwordEdt.getText().toString()) == false && passwordEdt.getText().toString().length() != 0){
					isEdt_pass = false;
					hintTV.setText(getResources().getString(R.string.password_format));
        			hintTV.setVisibility(View.VISIBLE);
        			
				} 
			}
		});
		passwordEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String password = passwordEdt.getText().toString();
				// Equality with the confirmation is recomputed here, so editing the password after
				// the confirmation keeps the flag current. With password "ab1" and confirmation
				// "ab1" the flag is true; typing "ab12" makes it false.
				isEdt_checkpass = password.length()>0 && password.equals(checkPasswordEdt.getText().toString());
				// While typing, a non-empty password sets the flag only if it meets the
				// digit-and-letter rule; the hint for that rule is shown only on focus loss.
				if(password.length()>0){
					isEdt_pass = formatPwd(password);
            	}else{
            		hintTV.setText(getResources().getString(R.string.password_empty));
        			hintTV.setVisibility(View.VISIBLE);
            		isEdt_pass =false;
            	}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Android calls beforeTextChanged, then onTextChanged, then afterTextChanged.
				// Hiding the hint here clears the last error before onTextChanged decides whether
				// to show one again.
				hintTV.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The flags were already updated in onTextChanged, so the button reflects this
				// edit. The same gate is repeated in all three watchers so that whichever field
				// changed last sets the state.
				if( isEdt_account && isEdt_pass && (phone_account_flag || isEdt_checkpass) ) {
                	regCommitButton.setEnabled(true);
				} else {
					regCommitButton.setEnabled(false);
                }
			}
		});
		
		checkPasswordEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Any difference between the two texts on focus loss shows the mismatch hint. Two
				// empty fields compare equal and show nothing.
				if(!hasFocus&&passwordEdt.getText().toString().equals(checkPasswordEdt.getText().toString()) == false){
					isEdt_checkpass = false;
        			hintTV.setText(getResources().getString(R.string.password_twiceN));
        			hintTV.setVisibility(View.VISIBLE);
				} 
			}
		});
		checkPasswordEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String confirmpassword = checkPasswordEdt.getText().toString();
				// The confirmation must be non-empty and equal to the current password text. An
				// empty confirmation therefore always shows the mismatch hint.
				if(confirmpassword.length()>0 && confirmpassword.equals(passwordEdt.getText().toString())){
            		isEdt_checkpass = true;	
            	}else{
            		hintTV.setText(getResources().getString(R.string.password_twiceN));
        			hintTV.setVisibility(View.VISIBLE);
            		isEdt_checkpass =false;
            	}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				hintTV.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if( isEdt_account && isEdt_pass && (phone_account_flag || isEdt_checkpass) ) {
                	regCommitButton.setEnabled(true);
				} else {
					regCommitButton.setEnabled(false);
                }
			}
		});
		
		accountEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Leaving the field with non-empty text that the pattern rejected shows the error.
				// Every other case keeps the pattern result, and an empty field stays false.
				if(!hasFocus&& isEdt_account == false && accountEdt.getText().toString().length() != 0){
            		isEdt_account = false;
        			hintTV.setText(getResources().getString(R.string.login_error2));
        			hintTV.setVisibility(View.VISIBLE);
        			
            	}else{
            		isEdt_account = isEdt_account && accountEdt.getText().toString().length() != 0;
            	}
			}
		});
		accountEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mail = accountEdt.getText().toString();
				Pattern p = Pattern.compile("^[\\w.-]{2,}@[\\w.-]{2,}(([.][a-z]{2,3})|([.][a-z]{3}[.][a-z]{2})|([.][a-z]{2}[.][a-z]{3}))$");	//邮箱
			    Matcher m = p.matcher(mail);
				if(mail.length()>0 && m.matches()){
					isEdt_account =true;
            	}else{
            		// Invalid text disables the button at once, even before afterTextChanged runs.
            		regCommitButton.setEnabled(false);
            		hintTV.setText(getResources().getString(R.string.account_error2));
        			hintTV.setVisibility(View.VISIBLE);
            		isEdt_account =false;
            	}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				hintTV.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The account and password flags gate the button, and isEdt_checkpass too unless
				// the confirmation field is hidden for phone accounts.
				if( isEdt_account && isEdt_pass && (phone_account_flag || isEdt_checkpass) ) {
                	regCommitButton.setEnabled(true);
				} else {
					regCommitButton.setEnabled(false);
                }
			}
		});
		
		regCommitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The texts are captured on the UI thread into fields, so the background task
				// reads these fields rather than the views.
				account = accountEdt.getText().toString();
				password = passwordEdt.getText().toString();
				checkPassword = checkPasswordEdt.getText().toString();
				// Disabled to block repeat submits until showBindResult enables it again.
				regCommitButton.setEnabled(false);
				new BindAccountTask().execute();
			}
		});
		registProtocol.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * 监听后退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first back-key event finishes the screen. Repeated events, with a repeat count
		// above 0, and all other keys go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result; 
	}
	
	/**
	 * onPreExecute shows the busy label on the UI thread, doInBackground runs bindAccount off the
	 * main thread, and onPostExecute hands the code back to showBindResult on the UI thread.
	 */
	class BindAccountTask extends AsyncTask<Void, Void , Integer>{
		private LoginUserBean loginUser;
		private int bindStatus;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			regCommitButton.setText("正在绑定中...");
		}
		@Override
		protected Integer doInBackground(Void... paras) {
			return bindAccount(paras);
		}
		
		@Override
		protected void onPostExecute(Integer resultCode) {
			showBindResult(resultCode);
		}
		protected Integer bindAccount(Void... paras) {
			Log.i(TAG,"account = "+ account);
			// The result is stored in the activity's resultCode and returned. showBindResult
			// treats 0 as success.
			resultCode = user.phoneOrMailRegister(0, account, null,password, checkPassword);
			return resultCode;
		}
		
		protected void showBindResult(Integer resultCode) {
			// This method serves as the onPostExecute body, so it forwards to the superclass
			// itself.
			super.onPostExecute(resultCode);
			regCommitButton.setText("完成");
			regCommitButton.setEnabled(true);
			// The button label and enabled state are restored even when the code is null, but no
			// toast is shown in that case.
			if(resultCode != null){
				Log.i(TAG, "#onPostExecute result = "+resultCode);
				if(resultCode==0){
					ToastUtils.getInstance().showToast(context, null, "绑定成功");
					finish();
				}else{
					// Non-zero codes are turned into user text by ErrorMessages.getMessage.
					ToastUtils.getInstance().showToast(context, null, new ErrorMessages().getMessage(resultCode, context));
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
	/**
	 * The fields below are filled by ViewUtils.inject in onCreate, not by findViewById.
	 */
	@ViewInject(R.id.register_edit_LL)
	private LinearLayout register_edit_LL;
	
	/** TextView 的分割线 */
	@ViewInject(R.id.activity_register_line1)
	private TextView activity_register_line1;
	@ViewInject(R.id.activity_register_line2)
	private TextView activity_register_line2;
	@ViewInject(R.id.activity_register_line3)
	private TextView activity_register_line3;
	@ViewInject(R.id.activity_register_line4)
	private TextView activity_register_line4;
	@ViewInject(R.id.tv_line)
	private TextView tv_line;
	@ViewInject(R.id.titleBar)
	private RelativeLayout titleBar;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.actionbar_title_text)
	private TextView mTitleView;
	@ViewInject(R.id.iv_title_back)
	private ImageView iv_title_back;
	@ViewInject(R.id.regLL)
	private LinearLayout regLL;
	@ViewInject(R.id.ll_user_protocol)
	private LinearLayout registProtocol;
	/**
	 * Returns true only when pw contains at least one digit and at least one letter. Each loop
	 * stops at its first hit, so count never exceeds 2. For example, "abc1" gives 2 and true,
	 * "abcd" gives 1 and false, and "" gives 0 and false. Character.isLetter also accepts
	 * non-Latin letters.
	 */
	public boolean formatPwd(String pw) {
		int count = 0;
		    for (int i = 0; i < pw.length(); i++) {
		      if (Character.isDigit(pw.charAt(i))) {
		        count += 1;
		        break;
		      }
		    }
		    for (int i = 0; i < pw.length(); i++) {
		      if (Character.isLetter(pw.charAt(i))) {
		        count += 1;
		        break;
		      }
		    }
		    if (count == 2) return true;
		    return false;
		  }
}
