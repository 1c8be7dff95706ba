/*
 * Lets a user request a password-reset mail for an email address. The send button starts disabled
 * and is enabled once the field has held text. A tap stops at a message if l.checkEmail2 rejects
 * the address; otherwise it starts ForgotPasswordTask. The task calls User.forgotPassword on a
 * worker thread, then restores the button and passes a message for codes 0, 1038, 1050 or 1023 to
 * ah.a().a.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.app.Activity;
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
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.user.User;
import com.pelnotra.icodestar.zandouji.utils.EmailAutoCompleteTextView;
import com.pelnotra.icodestar.zandouji.utils.ah;
import com.pelnotra.icodestar.zandouji.utils.l;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class ForgetPassWordActivity extends Activity {

	private String TAG = "ForgetPassWordActivity";
	EmailAutoCompleteTextView editComContent;
	/**
	 * Overwritten on every send tap and read later by the background task, so the task uses the
	 * address from the latest tap.
	 */
	String email;
	Button sure;

	private User user;
	/**
	 * Written on the worker thread in doInBackground; the UI side uses the value the task returns
	 * instead.
	 */
	private Integer resultCode;

	@ViewInject(R.id.iv_title_back)
	private ImageView iv_title_back;
	@ViewInject(R.id.actionbar_title_text)
	private TextView mTitleView;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;

	/**
	 * Only ever set to true, so after the first non-empty text the button stays enabled even if
	 * the field is cleared again.
	 */
	Boolean isEdt_forgetPassword = false;
	private l formatDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_activity);
		ViewUtils.inject(this);

		iv_title_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tv_title_name.setText("忘记密码");
		formatDao = new l();
		user = new User(ForgetPassWordActivity.this);
		editComContent = (EmailAutoCompleteTextView) findViewById(R.id.editTextEmail);
		sure = (Button) this.findViewById(R.id.sure);
		// Kept disabled until afterTextChanged sees text, so an empty field cannot be sent.
		sure.setEnabled(false);
		// 添加输入框内容变化侦听
		editComContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				 
			}

			@Override
			public void afterTextChanged(Editable arg0) {

				if (arg0.toString().length() != 0) {
					isEdt_forgetPassword = true;
				}
				if (isEdt_forgetPassword) {
					sure.setEnabled(true);

				}

			}
		});

		// 执行发送邮件过程
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Read at tap time rather than from the watcher, so the latest edit is what gets
				// checked and sent.
				email = editComContent.getText().toString();
				// A rejected address ends the tap here and starts no task.
				if (!formatDao.checkEmail2(email)) {
					ah.a().a(ForgetPassWordActivity.this,
							(ViewGroup) findViewById(R.id.toast_emailOne_root),
							"邮箱地址填写不正确，请重新输入");
					return;
				}

				ah.a().a(ForgetPassWordActivity.this,
						(ViewGroup) findViewById(R.id.toast_emailOne_root),
						"重置邮件发送中，请稍后...");

				// onPreExecute runs inside execute on the main thread, so the button is disabled
				// before another tap can reach it.
				new ForgotPasswordTask().execute();

			}
		});

	}

	class ForgotPasswordTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sure.setText("正在发送...");
			sure.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Runs off the main thread; any network work inside forgotPassword stays off the UI
			// thread.
			resultCode = user
					.forgotPassword(email);
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			showResult(result);
		}

		protected void showResult(Integer result) {
			super.onPostExecute(result);
			sure.setText("发送");
			// Re-enabled on every outcome, including null or an unlisted code, so the user can
			// retry.
			sure.setEnabled(true);
			// A null result shows nothing; an unlisted code such as 9999 also passes through every
			// branch and shows nothing.
			if (result != null) {

				if (result == 0) {
					ah.a().a(ForgetPassWordActivity.this,
							(ViewGroup) findViewById(R.id.toast_emailOne_root),
							getResources().getString(R.string.login_mail_send_also));
				} else if (result == 1038) { // 没有此用户
					ah.a().a(ForgetPassWordActivity.this,
							(ViewGroup) findViewById(R.id.toast_emailOne_root),
							getResources().getString(R.string.login_no_mail));
					return;
				} else if (result == 1050) { // 邮件发送失败
					ah.a().a(ForgetPassWordActivity.this,
							(ViewGroup) findViewById(R.id.toast_emailOne_root),
							getResources().getString(R.string.login_send_mail_fail));
				} else if (result == 1023) {
					ah.a().a(ForgetPassWordActivity.this,
							(ViewGroup) findViewById(R.id.toast_emailOne_root),
							getResources().getString(R.string.login_mail_error));
				}

			}
		}
	}

	/**
	 * Wired by ViewUtils.inject through the annotation; it handles the action-bar back view,
	 * separate from iv_title_back.
	 */
	@OnClick(R.id.actionbar_back_iv)
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_back_iv:
			finish();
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
}
