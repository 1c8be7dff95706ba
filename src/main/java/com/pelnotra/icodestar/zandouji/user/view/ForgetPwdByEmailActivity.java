/*
 * Collects an email address and asks the server to send a password reset. The send button is
 * enabled only while the field holds text. On click it checks the format with FormatChecker and
 * the trimmed address with User.checkEmail, then runs SendEmailTask. The task calls
 * User.forgotPassword on a worker thread and maps the returned code to a toast. The screen extends
 * Activity directly and reports resume and pause to MobclickAgent.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.user.User;
import com.pelnotra.icodestar.zandouji.utils.EmailAutoCompleteTextView;
import com.pelnotra.icodestar.zandouji.utils.FormatChecker;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class ForgetPwdByEmailActivity extends Activity {
	private String TAG = "ForgetPassWordActivity";
	@ViewInject(R.id.titleBar)//标题栏
	private RelativeLayout titleBar;
	@ViewInject(R.id.iv_title_back)//返回
	private ImageView iv_title_back;
	@ViewInject(R.id.tv_line)
	private TextView tv_line;
	@ViewInject(R.id.forget_backpic)
	private TextView forget_backpic;
	@ViewInject(R.id.forgetPassword_Ll)
	private LinearLayout forgetPassword_Ll;
	@ViewInject(R.id.tv_title_name)//标题
	private TextView tv_title_name;
	/**
	 * Last code returned by forgotPassword. It is written on the worker thread and also handed to
	 * onPostExecute.
	 */
	private Integer resultCode;
	private FormatChecker formatDao;
	
	@ViewInject(R.id.actionbar_title_text)
	private TextView mTitleView;
	
	private User user ;
	EmailAutoCompleteTextView editComContent;
	Button sure ;// 发送
	Boolean isEdt_forgetPassword = false;
	/**
	 * Set on every text change and read by the click handler and SendEmailTask. checkEmail
	 * receives the trimmed value, while forgotPassword receives the text as typed.
	 */
	String email;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_activity);
		
		ViewUtils.inject(this);
		
		if(App.skin == 1){
			iv_title_back.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
		}
		iv_title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPwdByEmailActivity.this.finish();
			}
		});
		tv_title_name.setText("忘记密码");
		
		formatDao = new FormatChecker();
		user = new User(this);
		
		editComContent = (EmailAutoCompleteTextView) findViewById(R.id.editTextEmail);//邮箱
		
		sure = (Button) findViewById(R.id.sure);//发送
		// Starts disabled; the text watcher enables it once the field holds text.
		sure.setEnabled(false);
		
		titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
		tv_line.setBackgroundColor(Color.parseColor(App.colorsMap.get("color2")));
		forget_backpic.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
		forgetPassword_Ll.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		// Skin 1 gives the input and the disabled button their night colors and backgrounds.
		if(App.skin == 1){
			editComContent.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
			editComContent.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
			editComContent.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
			sure.setBackground(getResources().getDrawable(R.drawable.btn_selector_bg_night));
			sure.setTextColor(Color.parseColor(App.colorsMap.get("color46")));
		}

		editComContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				email = s.toString();
				// Each skin has an enabled style (btn_login_bg_night or orange_selector) and a
				// disabled style (btn_selector_bg_night or bg_gray_btn). The style is switched
				// together with the enabled state.
				if(!"".equals(email) && email !=null){
					sure.setEnabled(true);
					if(App.skin == 1){
						sure.setBackground(getResources().getDrawable(R.drawable.btn_login_bg_night));
						sure.setTextColor(Color.parseColor(App.colorsMap.get("color47")));
					}else{
						sure.setBackground(getResources().getDrawable(R.drawable.orange_selector));
						sure.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
					}

				}else{
					sure.setEnabled(false);
					if(App.skin == 1){
						sure.setBackground(getResources().getDrawable(R.drawable.btn_selector_bg_night));
						sure.setTextColor(Color.parseColor(App.colorsMap.get("color46")));
					}else{
						sure.setBackground(getResources().getDrawable(R.drawable.bg_gray_btn));
						sure.setTextColor(Color.parseColor(App.colorsMap.get("color22")));
					}
					
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three checks run in order: the field is not empty, FormatChecker accepts the
				// address, and checkEmail accepts it. The first check that fails shows its own
				// string resource, and only passing all three sends the request.
				if(!"".equals(email) && email !=null){
					if (formatDao.isEmail(email)){
						if (user.checkEmail(email.trim())) {
							new SendEmailTask().execute();
						}else {
							ToastUtils.getInstance().show(ForgetPwdByEmailActivity.this,
									(ViewGroup) findViewById(R.id.toast_emailOne_root), getResources().getString(R.string.login_email_error));
						}
					} else {
						ToastUtils.getInstance().show(ForgetPwdByEmailActivity.this,
								(ViewGroup) findViewById(R.id.toast_emailOne_root), getResources().getString(R.string.login_email_fail));
					}
				}else{
					ToastUtils.getInstance().show(ForgetPwdByEmailActivity.this,
							(ViewGroup) findViewById(R.id.toast_emailOne_root), getResources().getString(R.string.login_email_null));
				}
				
			}
		});
		
	}

	/**
	 * xUtils binds this handler to the resource id given in the annotation. The switch acts only
	 * when the view is actionbar_back_iv.
	 */
	@OnClick(2131296447)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_iv:
			finish();
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent sees each visible period of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	
	class SendEmailTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			resultCode = user.forgotPassword(email);
			return resultCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sure.setText("正在发送...");
			sure.setEnabled(false);
		}

		@Override
		protected void onPostExecute(Integer codeResult) {
			super.onPostExecute(codeResult);
			// The button is restored whatever the outcome, so the user can retry.
			sure.setText("发送");
			sure.setEnabled(true);
			// A null code shows nothing. Code 0 and the three listed codes each show their own
			// string resource, and any other code shows no toast.
			if (codeResult != null) {
				if (codeResult == 0) {
					ToastUtils.getInstance().show(ForgetPwdByEmailActivity.this,
							(ViewGroup) findViewById(R.id.toast_emailOne_root), getResources().getString(R.string.login_mail_send_also));
				}else if (codeResult == 1038) {
					ToastUtils.getInstance().show(ForgetPwdByEmailActivity.this,
							(ViewGroup) findViewById(R.id.toast_emailOne_root), getResources().getString(R.string.login_no_mail));
				} else if (codeResult == 1050) {
					ToastUtils.getInstance().show(ForgetPwdByEmailActivity.this,
							(ViewGroup) findViewById(R.id.toast_emailOne_root), getResources().getString(R.string.login_send_mail_fail));
				} else if (codeResult == 1023) {
					ToastUtils.getInstance().show(ForgetPwdByEmailActivity.this,
							(ViewGroup) findViewById(R.id.toast_emailOne_root), getResources().getString(R.string.login_mail_error));
				}
			}
		}
	}
}
