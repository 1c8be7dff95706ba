/*
 * Changes a password through a form with old-password, new-password and confirmation fields, whose
 * submit button is enabled only when four Boolean flags are all true. onCreate injects views and
 * the @Event handler via xutils, applies night colors when BaseConstant.IS_NIGHT is set, and
 * registers the listeners. Each TextWatcher updates flags in onTextChanged and sets the button's
 * enabled state and background color in afterTextChanged, while the old-password field also
 * applies formatPwd on focus loss. Submitting runs ChangePasswordTask, which passes the old and
 * new texts to User.changePassword off the main thread and shows the result code.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import org.xutils.x;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.Event;
import com.umeng.analytics.MobclickAgent;

public class OthertPassWordActivity extends BaseActivity {
	private User user;
	/**
	 * Written on the background thread by changePasswordInBackground.
	 */
	private Integer resultCode;
	private final String TAG = "editpassword";
	@ViewInject(R.id.editTextoldpass)
	EditText editTextoldpass;
	@ViewInject(R.id.editTextoneNewpass)
	EditText editTextoneNewpass;
	@ViewInject(R.id.editTextoneTwopass)
	EditText editTextoneTwopass;
	@ViewInject(R.id.button_press)
	Button button_press;
	@ViewInject(R.id.repassword_ts)
	TextView stextView;

	/**
	 * 判断条件
	 */
	Boolean isEdt_oldpass = false;
	Boolean isEdt_newpass = false;
	Boolean isEdt_twopass = false;
	/**
	 * True only when the new password is non-empty and equals the confirmation. Both the
	 * new-password watcher and the confirmation watcher set it.
	 */
	Boolean isEqual = false;

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nowpassword_activity);
		// Fills every @ViewInject field and binds the @Event method, so it must run before any
		// injected view is touched.
		x.view().inject(this);
		titleBar.setBackgroundColor(getResources().getColor(R.color.color1));
        tv_line.setBackgroundColor(getResources().getColor(R.color.color2));
        nowpassword_Ll.setBackgroundColor(getResources().getColor(R.color.color9));
        if(BaseConstant.IS_NIGHT){
        	stextView.setBackgroundColor(getResources().getColor(R.color.color10));
        	editTextoldpass.setHintTextColor(getResources().getColor(R.color.color31));
        	editTextoneNewpass.setHintTextColor(getResources().getColor(R.color.color31));
        	editTextoneTwopass.setHintTextColor(getResources().getColor(R.color.color31));
        	editTextoldpass.setTextColor(getResources().getColor(R.color.color32));
        	editTextoneNewpass.setTextColor(getResources().getColor(R.color.color32));
        	editTextoneTwopass.setTextColor(getResources().getColor(R.color.color32));
        	editTextoldpass.setBackground(getResources().getDrawable(R.drawable.edittext_bg_night));
        	editTextoneNewpass.setBackground(getResources().getDrawable(R.drawable.edittext_bg_night));
        	editTextoneTwopass.setBackground(getResources().getDrawable(R.drawable.edittext_bg_night));
        	button_press.setBackground(getResources().getDrawable(R.drawable.btn_selector_bg_night));
        	button_press.setTextColor(getResources().getColor(R.color.color46));
        	iv_title_back.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
        }
        iv_title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        tv_title_name.setText("修改密码");
		user = new User(this);

		// The button starts disabled until all four flags pass.
		button_press.setEnabled(false);
		editTextoldpass.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// On focus loss the digit-and-letter rule applies. "abc" fails and shows the
					// hint, while "abc1" passes and hides it. An empty string also fails
					// formatPwd.
					if(!formatPwd(editTextoldpass.getText().toString())||editTextoldpass.getText().toString().length()==0) {
						isEdt_oldpass = false;
						stextView.setText("格式错误，请输入数子和字母");
						stextView.setVisibility(View.VISIBLE);
		            		
					}else{
						isEdt_oldpass = true;
						stextView.setVisibility(View.INVISIBLE);
					}
					// The button is recomputed here because this check can change isEdt_oldpass
					// without any text edit. The two colors mark the enabled and disabled states.
					if (isEdt_oldpass&& isEdt_newpass&&isEdt_twopass&&isEqual) {
						button_press.setEnabled(true);
						button_press.setBackgroundColor(Color.parseColor("#71c113"));
					}else{
						button_press.setEnabled(false);
						button_press.setBackgroundColor(Color.parseColor("#B7B7B7"));
					}
				}
				
			}
		});
		
		// 监听输入密码是否正确
		editTextoldpass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String password = editTextoldpass.getText().toString();
				// While typing, any non-empty old password sets the flag. Empty text shows the
				// hint and clears the flag; only focus loss applies the digit-and-letter
				// rule.
				if (password.length() > 0) {
					isEdt_oldpass = true;
					stextView.setVisibility(View.INVISIBLE);
				} else {
					isEdt_oldpass = false;
					stextView.setText("格式错误，请输入数子和字母");
					stextView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The hint is hidden before every edit, and onTextChanged may show it again.
				stextView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The four-flag gate is repeated in each watcher, so the last edited field decides
				// the button state.
				if (isEdt_oldpass && isEdt_newpass&&isEdt_twopass&&isEqual) {
					button_press.setEnabled(true);
					button_press.setBackgroundColor(Color.parseColor("#71c113"));
				}else{
					button_press.setEnabled(false);
					button_press.setBackgroundColor(Color.parseColor("#B7B7B7"));
				}
			}

		});

		// 监听输入密码是否正确
		editTextoneNewpass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String password = editTextoneNewpass.getText().toString();
				// This watcher sets isEdt_newpass from formatPwd. Later edits that fail
				// formatPwd show the hint and clear the flag.
				isEqual = password.length() > 0 && password.equals(editTextoneTwopass.getText().toString());
				// The confirmation flag follows isEqual, so editing the new password after the
				// confirmation keeps both in step. With both fields at "ab12", typing "ab123"
				// makes both flags false.
				isEdt_twopass = isEqual;
				if (formatPwd(password)) {
					isEdt_newpass = true;
					stextView.setVisibility(View.INVISIBLE);
				} else {
					isEdt_newpass = false;
					stextView.setText("格式错误，请输入数子和字母");
					stextView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				stextView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isEdt_oldpass &&isEdt_newpass&&isEdt_twopass&&isEqual) {
					button_press.setEnabled(true);
					button_press.setBackgroundColor(Color.parseColor("#71c113"));
				}else{
					button_press.setEnabled(false);
					button_press.setBackgroundColor(Color.parseColor("#B7B7B7"));
				}
			}

		});
		editTextoneTwopass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s,
					int start, int before, int count) {
				String newpassword = editTextoneNewpass.getText()
						.toString();
				String confirmpassword = editTextoneTwopass.getText().toString();
				// Compared against the new-password text at the moment of this edit. Changing the
				// new password afterwards rechecks equality in that field's watcher.
				if (confirmpassword.length() > 0
						&& confirmpassword.equals(newpassword)) {
					 isEqual = true;
					isEdt_twopass = true;
					stextView.setVisibility(View.INVISIBLE);
				} else if(!(confirmpassword.equals(newpassword))){
					isEqual = false;
					isEdt_twopass = false;
					stextView.setText("两次密码不正确");
					stextView.setVisibility(View.VISIBLE);
				}else if (!formatPwd(confirmpassword)) {
					isEdt_twopass = true;
					stextView.setVisibility(View.INVISIBLE);
				} else {
					stextView.setText("格式错误，请输入数子和字母");
					stextView.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
				stextView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The gate is checked after this watcher's flags have been updated.
				if (isEdt_oldpass && isEdt_newpass&&isEdt_twopass&&isEqual) {
					button_press.setEnabled(true);
					button_press.setBackgroundColor(Color.parseColor("#71c113"));
				}else{
					button_press.setEnabled(false);
					button_press.setBackgroundColor(Color.parseColor("#B7B7B7"));
				}
			}

		});
		button_press.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click starts a new task. The task reads the old and new texts from the
				// fields when it runs.
				new ChangePasswordTask().execute();
			}
		});
	}

	/**
	 * Bound by x.view().inject in onCreate; only the action-bar back icon is handled.
	 */
	@Event(R.id.actionbar_back_iv)
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.actionbar_back_iv:
			finish();
			break;
		default:
			break;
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

	class ChangePasswordTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This busy label stays in place if the task returns null.
			button_press.setText("正在更新密码...");
		}

		@Override
		protected Integer doInBackground(Void... paras) {
			return changePasswordInBackground(paras);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showChangeResult(result);
		}

		protected Integer changePasswordInBackground(Void... paras) {
			// The old and new texts are passed in that order. The stored code is what
			// showChangeResult receives.
			resultCode = user.changePassword(editTextoldpass.getText()
					.toString(), editTextoneNewpass.getText().toString());
			return resultCode;
		}

		/**
		 * With a null code nothing is shown and the button keeps its in-progress text. 0 reports
		 * success and closes the screen; other codes are shown through HintUtil.
		 */
		protected void showChangeResult(Integer resultCode) {
			super.onPostExecute(resultCode);
			// Logs the code before the null check, so a null result is also logged.
			Log.i(TAG, "resultCode: " + resultCode);
			if (resultCode != null) {
				button_press.setText("完成");
				if (resultCode == 0) {
					stextView.setText("修改密码成功");
					stextView.setVisibility(View.VISIBLE);
					ZandoJiToast.shows(
							OthertPassWordActivity.this,
							getResources().getString(
									R.string.setting_alter_pwd_success), Toast.LENGTH_SHORT);
					finish();
				} else {
					stextView.setText(HintUtil.hintLanguage(resultCode, OthertPassWordActivity.this));
					stextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * The fields below are filled by x.view().inject in onCreate.
	 */
	@ViewInject(R.id.nowpassword_Ll)
	private LinearLayout nowpassword_Ll;
	/** TextView 的分割线 */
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
	/**
	 * Returns true only when pw has at least one digit and at least one letter. Each loop breaks
	 * on its first hit, so count is 0, 1 or 2. For example, "pass9" gives true, while "12345" and
	 * "" give false.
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
		if (count == 2)
			return true;
		return false;
	}
}
