/*
 * Collects a phone number, an SMS verification code and a password, then binds the phone to the
 * current account through User. Three boolean extras decide which password rules and hints apply.
 * Text watchers keep the isEdt_* flags, the copied field texts and the shared hint line up to
 * date, and only the phone and code watchers change whether the commit button is enabled.
 * SendCodeTask starts a 60-second CodeCountDownTimer and requests a code; BindPhoneTask submits
 * all fields and finishes the activity on result 0. An SMS ContentObserver registered in onCreate
 * and unregistered in onDestroy scans recent messages for a four-character code and signals
 * smsHandler.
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
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneBuildActivity extends BaseActivity {

    private static final String TAG = "PhoneBuildActivity";
    Context context;
    EditText passwordEdt;
    EditText checkPasswordEdt;
    TextView hintTV;
    /**
     * Holds the last result of either background task; both write it in doInBackground, and their
     * onPostExecute treats 0 as success.
     */
    private int resultCode = -1;
    /**
     * Validity flags that the phone and code watchers read together: isEdt_phone is true only
     * after the number matches the phone pattern, isEdt_code and isEdt_pass when their fields are
     * non-empty, and isEdt_checkpass when the confirmation text equals the password field.
     */
    boolean isEdt_phone = false;
    boolean isEdt_code = false;
    boolean isEdt_pass;
    boolean isEdt_checkpass;
    /**
     * password and checkPassword are written at the end of their watchers' afterTextChanged, so
     * inside those methods they still hold the previous text; phone and phoneCode are captured
     * trimmed on button clicks; the background tasks send these copies.
     */
    String password = "";
    String checkPassword = "";
    String phone = "";
    String phoneCode;
    /**
     * Set false while a code request or countdown is running, and true again when the timer
     * finishes or the request fails.
     */
    boolean isChange;
    @ViewInject(R.id.phoneCode)
    EditText phoneCodeEdt;
    @ViewInject(R.id.sendPhoneCode)//验证码按钮
            Button sendPhoneCode;
    Button regCommitButton;
    private User user;
    private CodeCountDownTimer time;//计时器

    private boolean isFirst;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    @ViewInject(R.id.actionbar_title_text)
    private TextView mTitleView;

    @ViewInject(R.id.titleBar)
    private RelativeLayout titleBar;
    @ViewInject(R.id.regLL)
    private LinearLayout regLL;
    @ViewInject(R.id.ll_user_protocol)
    private LinearLayout registProtocol;
    @ViewInject(R.id.phoneEdt)
    private EditText phoneEdt;
    @ViewInject(R.id.register_edit_LL)
    private LinearLayout register_edit_LL;
    @ViewInject(R.id.tv_line)
    private TextView tv_line;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.activity_register_line1)
    private TextView activity_register_line1;
    @ViewInject(R.id.activity_register_line2)
    private TextView activity_register_line2;
    @ViewInject(R.id.activity_register_line3)
    private TextView activity_register_line3;
    @ViewInject(R.id.activity_register_line4)
    private TextView activity_register_line4;
    @ViewInject(R.id.activity_register_line6)
    private TextView activity_register_line6;

    boolean mail_account_flag = false;//用来判断是否是使用邮箱账号进行首次登录的  true是
    private boolean mail_main_account = false;//是否是主账号
    private boolean third_main_account = false;//第三方登录需要绑定手机

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_build);
        ViewUtils.inject(this);

        isChange = true;
        // Each flag defaults to false when its extra is absent; mail_account_flag together with
        // mail_main_account decides whether the password format rules and hints apply, and
        // third_main_account adds an extra password check before binding.
        Bundle bundle = this.getIntent().getExtras();
        mail_account_flag = bundle.getBoolean("mail_account_flag", false);
        mail_main_account = bundle.getBoolean("mail_main_account", false);
        third_main_account = bundle.getBoolean("third_main_account", false);
        // Skin value 1 selects the night drawables; the colours used here and in init are looked
        // up by key in App.colorsMap.
        if (App.skin == 1) {
            iv_title_back.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
        }
        iv_title_back.setOnClickListener(new BackClickListener());

        tv_title_name.setText("绑定手机");
        titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
        regLL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));

        isFirst = true;

        // context and user must be set before init and before any task runs, because the listeners
        // and both tasks use them.
        context = this;
        user = new User(context);
        init();
        // 60,000 ms with 1,000 ms ticks, so the send button counts down for a minute; only
        // SendCodeTask starts it.
        time = new CodeCountDownTimer(60000, 1000);//构造CountDownTimer对象
        sendPhoneCode.setOnClickListener(new SendCodeClickListener());

        //***********************************************-验证码自动填充-************************************************************************************************************************

        phoneBuildSmsObserver = new SmsObserver(this, smsHandler);
        // Registered with notifyForDescendants true, so a change anywhere under the SMS provider
        // calls getSmsFromPhone; onDestroy unregisters it.
        getContentResolver().registerContentObserver(SMS_INBOX, true, phoneBuildSmsObserver);

    }

    /**
     * @TODO 初始化界面组件
     */
    @SuppressLint("NewApi")
    private void init() {
        hintTV = (TextView) findViewById(R.id.reg_hintTV);
        passwordEdt = (EditText) this.findViewById(R.id.passwordEdt);
        checkPasswordEdt = (EditText) this.findViewById(R.id.checkPasswordEdt);
        regCommitButton = (Button) findViewById(R.id.regCommitBut);
        // For a mail-account first login only one password field is shown, so the confirmation
        // field and its divider line are hidden.
        if (mail_account_flag) {
            checkPasswordEdt.setVisibility(View.GONE);
            activity_register_line3.setVisibility(View.GONE);
        }
        if (mail_main_account) {
            passwordEdt.setHint("请输入主帐号密码");
        }
        if (third_main_account && mail_account_flag) {
            passwordEdt.setHint("请输入邮箱密码");
        }

        if (App.skin == 1) {
            passwordEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
            checkPasswordEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
            phoneEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
            phoneCodeEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
            passwordEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
            checkPasswordEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
            phoneEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
            phoneCodeEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
            passwordEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
            checkPasswordEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
            register_edit_LL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));//注册输入信息 LineiearLayout  背景颜色
            regCommitButton.setBackground(getResources().getDrawable(R.drawable.btn_selector_bg_night));//注册按钮背景
            regCommitButton.setTextColor(Color.parseColor(App.colorsMap.get("color46")));//注册按钮文字颜色
            activity_register_line1.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
            activity_register_line2.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
            activity_register_line3.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
            activity_register_line4.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
            activity_register_line6.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
            tv_line.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
        }

        // The focus listeners only rewrite hintTV; the text watchers also maintain the isEdt_*
        // flags and the copied texts.
        passwordEdt.setOnFocusChangeListener(new PasswordFocusListener());
        passwordEdt.addTextChangedListener(new PasswordTextWatcher());

        checkPasswordEdt.setOnFocusChangeListener(new CheckPasswordFocusListener());
        checkPasswordEdt.addTextChangedListener(new CheckPasswordTextWatcher());
        phoneEdt.addTextChangedListener(new PhoneTextWatcher());
        phoneCodeEdt.addTextChangedListener(new PhoneCodeTextWatcher());
        regCommitButton.setOnClickListener(new RegisterClickListener());
        registProtocol.setOnClickListener(new ProtocolClickListener());
    }

    /**
     * @method 返回按钮的监听，关闭当前界面
     */
    class BackClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * 该监听器用于监听按密码输入框的焦点，并提示用户输入正确的密码格式
     */
    class PasswordFocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on blur with a non-empty password, and only when mail_account_flag is false or
            // mail_main_account is true. If isEdt_checkpass is still true but the password has
            // changed since the confirmation matched, the mismatch hint wins. Otherwise the
            // password must pass formatPwd and be 6 to 20 long: "abc123" passes, "abcdef" shows
            // the format hint.
            if (hasFocus == false) {
                // 失去焦点
                if (isEdt_pass && (mail_account_flag == false || mail_main_account == true)) {
                    // 密码输入内容后，并且两个没有相同的
                    if (isEdt_checkpass && !checkPassword.equals(password)) {
                        hintTV.setText("两次密码输入不一致");
                    } else {
                        // A non-empty confirmation that does not match shows the binding hint when
                        // the password is well formed; with an empty confirmation, a well-formed
                        // password just clears the hint.
                        if (!isEdt_checkpass && !checkPassword.equals("")) {
                            if (formatPwd(password) == true && (password.length() >= 6 && password.length() <= 20)) {
                                hintTV.setText("与邮箱的主账号密码绑定");
                            } else {
                                hintTV.setText("提示：密码由数字，字母组成且在6-20个字符之间");
                            }
                        } else if (!isEdt_checkpass) {
                            if (formatPwd(password) == true && (password.length() >= 6 && password.length() <= 20)) {
                                hintTV.setText("");
                            } else {
                                hintTV.setText("提示：密码由数字，字母组成且在6-20个字符之间");
                            }
                        }
                    }

                    if ((mail_account_flag == false || mail_main_account == true) && !isEdt_checkpass && formatPwd(password) != true) {
                        hintTV.setText("提示：密码由数字，字母组成且在6-20个字符之间");
                    }
                }
            }
        }

    }

    /**
     * 该监听器用于输入密码的文本监听
     */
    class PasswordTextWatcher implements TextWatcher {
        CharSequence temp = "";
        int editStart;//输入框中光标的首
        int editEnd;//尾位置

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void afterTextChanged(Editable s) {
            editStart = passwordEdt.getSelectionStart();
            editEnd = passwordEdt.getSelectionEnd();
            // Clears the mismatch hint as soon as the password again equals a confirmation that
            // was accepted earlier.
            if (((mail_account_flag == false || mail_main_account == true)) && (isEdt_checkpass && s.toString().equals(checkPassword))) {
                hintTV.setText("");
            }
            if (s.toString() != null && !s.toString().equals("")) {
                isEdt_pass = true;
                // Setting the empty confirmation text again re-runs CheckPasswordTextWatcher,
                // which compares "" with the new password text and so leaves isEdt_checkpass
                // false.
                if (checkPasswordEdt.getText().toString().equals("") && (mail_account_flag == false || mail_main_account == true)) {
                    checkPasswordEdt.setText(checkPasswordEdt.getText().toString());
                }
                // Both branches accept length 6. The >= 6 branch is tested first, so the format
                // hint below appears only for lengths 1 to 5. Focus moves to the confirmation field
                // only at 20 characters, the longest password, so a longer one is typed whole.
                if ((mail_account_flag == false || mail_main_account == true) && s.length() >= 6) {
                    if (s.length() >= 20) {
                        checkPasswordEdt.requestFocus();
                    }
                    hintTV.setText("请重复密码");
                } else if ((mail_account_flag == false || mail_main_account == true) && s.length() <= 6) {
                    hintTV.setText("提示：密码由数字，字母组成且在6-20个字符之间");
                }
            } else {
                isEdt_pass = false;
            }
            // The focus listeners, the enable checks and BindPhoneTask read this copy rather than
            // the field.
            password = s.toString();

        }
    }

    /**
     * @method 该监听器用于校验手机号，并判定是否可以执行绑定功能
     */
    class PhoneTextWatcher implements TextWatcher {

        @SuppressLint("ResourceAsColor")
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s.toString() != null && !s.toString().equals("")) {
                // Accepts exactly 11 digits starting 13, 14, 15 or 18. A number starting 17, or
                // one digit short, fails, clears isEdt_phone and disables the commit button.
                if (!s.toString().matches("^(13|15|18|14)\\d{9}$")) {
                    hintTV.setText("手机号码输入不合法");
                    isEdt_phone = false;
                    // On an invalid number the button is disabled and this returns before the rest
                    // of the button state is updated.
                    regCommitButton.setEnabled(false);
                    return;
                } else {
                    hintTV.setText("");
                    isEdt_phone = true;
                }

                // The button is enabled only when all four flags hold. For a third-party login
                // with a non-main mail account, the password must also pass formatPwd and be 6 to
                // 20 characters. Editing the password fields does not re-run this check, so the
                // button state changes only when the phone or code text changes.
                if (isEdt_phone && isEdt_code && isEdt_pass && isEdt_checkpass) {
                    regCommitButton.setBackgroundColor(Color.parseColor(App.colorsMap.get("color13")));
                    regCommitButton.setEnabled(true);
                    if (isEdt_pass && isEdt_checkpass) {
                        if (mail_main_account == false && mail_account_flag == true && third_main_account == true) {
                            regCommitButton.setEnabled(false);
                            if (formatPwd(password) == true && (password.length() >= 6 && password.length() <= 20)) {//有邮箱密码没有进行初次登录
                                regCommitButton.setEnabled(true);
                            } else {
                                regCommitButton.setEnabled(false);
                            }
                        }
                    }
                } else {
                    if (App.skin == 1) {
                        regCommitButton.setBackgroundColor(Color.parseColor(App.colorsMap.get("color47")));
                    } else {
                        regCommitButton.setBackgroundColor(Color.GRAY);
                    }
                    regCommitButton.setEnabled(false);
                }
            } else {
                // An empty field clears isEdt_phone and the hint but leaves the button's enabled
                // state as it was.
                isEdt_phone = false;
                hintTV.setText("");
            }
        }
    }

    /**
     * @method 该监听器用于监听验证码输入，并判定是否可以执行绑定功能
     */
    class PhoneCodeTextWatcher implements TextWatcher {

        @SuppressLint("ResourceAsColor")
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString() != null && !s.toString().equals("")) {
                isEdt_code = true;
                hintTV.setText("");
                // Uses the same enabling rule as PhoneTextWatcher but does not re-check the phone
                // pattern; it relies on isEdt_phone as that watcher last set it.
                if (isEdt_phone && isEdt_code && isEdt_pass && isEdt_checkpass) {
                    regCommitButton.setBackgroundColor(Color.parseColor(App.colorsMap.get("color13")));
                    regCommitButton.setEnabled(true);
                    if (isEdt_pass && isEdt_checkpass) {
                        if (mail_main_account == false && mail_account_flag == true && third_main_account == true) {
                            if (formatPwd(password) == true && (password.length() >= 6 && password.length() <= 20)) {//有邮箱密码没有进行初次登录
                                regCommitButton.setEnabled(true);
                            } else {
                                regCommitButton.setEnabled(false);
                            }
                        }
                    }
                } else {
                    regCommitButton.setEnabled(false);
                    if (App.skin == 1) {
                        regCommitButton.setBackgroundColor(Color.parseColor(App.colorsMap.get("color47")));
                    } else {
                        regCommitButton.setBackgroundColor(Color.GRAY);
                    }
                }
            } else {
                // As with the phone field, emptying the code clears the flag without disabling the
                // button.
                isEdt_code = false;
                hintTV.setText("");
            }
        }
    }

    /**
     * @method 该监听器用于确认密码的文本监听，并提示两次密码是否一致
     */
    class CheckPasswordTextWatcher implements TextWatcher {
        CharSequence temp = "";// 监听前的文本
        int editStart;// 光标开始位置
        int editEnd;// 光标结束位置

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void afterTextChanged(Editable s) {
            editStart = checkPasswordEdt.getSelectionStart();
            editEnd = checkPasswordEdt.getSelectionEnd();
            // Compares with the live password field rather than the password copy, which this
            // method leaves untouched. When both are empty, the second branch applies and
            // isEdt_checkpass becomes true.
            if (s.toString() != null && !s.toString().equals("") && !s.toString().equals(passwordEdt.getText().toString())) {
                isEdt_checkpass = false;
                if (isEdt_pass && s.toString().equals(password)) {
                    isEdt_checkpass = false;
                    hintTV.setText("与邮箱的主账号密码绑定");
                } else if (!isEdt_pass && !checkPassword.equals(password)) {
                    hintTV.setText("两次密码输入不一致");
                } else if (isEdt_pass && !checkPassword.equals(password)) {
                    hintTV.setText("两次密码输入不一致");
                }

            } else if (s.toString().equals(passwordEdt.getText().toString())) {
                isEdt_checkpass = true;
                hintTV.setText("");
            } else {
                isEdt_checkpass = false;
                hintTV.setText("");
            }
            checkPassword = s.toString();
        }
    }

    /**
     * @method 该监听器用于监听确认密码输入框的焦点，并提示用户密码是否一致
     */
    class CheckPasswordFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == false) {// 失去焦点
                // 密码输入内容后，并且两个没有相同的
                Log.i("PhoneBuildActivity", "8会执行吗");
                // isEdt_checkpass true with different texts means the password was edited after
                // the confirmation last matched it.
                if (isEdt_pass && isEdt_checkpass && !checkPassword.equals(password)) {
                    hintTV.setText("两次密码输入不一致");
                } else {
                    if (isEdt_checkpass && !password.equals(checkPassword) && (password.length() < 6 || password.length() > 20)) {
                        hintTV.setText("提示：密码由数字，字母组成且在6-20个字符之间");
                    } else {
                        hintTV.setText("");
                    }
                }
            }
        }
    }

    /**
     * @method 获取验证码按钮的监听，如果用户没有输入手机号，并点击获验证码则会提示用户输入手机号。
     * 如果合法则会去调取获取验证码的方法，获取完后会向用户发送短信。
     */
    class SendCodeClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {

            if (phoneEdt.getText().toString().equals("")) {
                hintTV.setText("手机号码不能为空");
            } else if (!phoneEdt.getText().toString().matches("^(13|15|18|14)\\d{9}$")) {
                hintTV.setText("手机号码格式不合法");
            } else {
                phone = phoneEdt.getText().toString().trim();
                // A new task is created on each valid click, because an AsyncTask instance can
                // execute only once.
                new SendCodeTask().execute();
            }

            //***********************************************-验证码自动填充-************************************************************************************************************************
            //200毫秒后发送一条Message去读取验证码
            smsHandler.sendEmptyMessageDelayed(188, 200);
        }

    }

    class SendCodeTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isChange = false;
            // The countdown starts before the request is sent, so the button stays locked while
            // the request is in flight.
            time.start();//给获取验证码按钮开启监听时间
        }

        @Override
        protected Integer doInBackground(Void... params) {
            resultCode = user.SendPhoneCode(phone, 3);
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.i(TAG, "#onPostExecute result = " + result);
                // A non-zero result is an error code turned into text by ErrorMessages. onFinish
                // is called directly to re-enable and relabel the button, then cancel stops the
                // remaining ticks that would lock it again.
                if (result != 0) {
                    ToastUtils.getInstance().showToast(PhoneBuildActivity.this.context, null, new ErrorMessages().getMessage(result, PhoneBuildActivity.this.context));
                    time.onFinish();
                    time.cancel();
                    isChange = true;
                }
            }
        }
    }

    /**
     * @method 该类用于控制发送验证码按钮的signal
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            isChange = true;
            sendPhoneCode.setText("获取验证码");
            sendPhoneCode.setEnabled(true);
            sendPhoneCode.setBackgroundColor(getResources().getColor(
                    R.color.color54));

        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onTick(long millisUntilFinished) {
            isChange = false;
            sendPhoneCode.setEnabled(false);
            sendPhoneCode.setBackgroundColor(getResources().getColor(
                    R.color.color4));
            // Integer division of the remaining time: for example, 45,300 ms left shows "45s".
            sendPhoneCode.setText((millisUntilFinished / 1000) + "s");
        }
    }

    /**
     * @method 注册按钮的监听器，如果用户输入信息都合法则会调用注册方法，进行注册。
     */
    class RegisterClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (phoneEdt.getText().toString().equals("")) {
                hintTV.setText("手机号码不能为空");
            } else if (phoneCodeEdt.getText().toString().equals("")) {
                hintTV.setText("验证码不能为空");
            } else {
                phone = phoneEdt.getText().toString().trim();
                phoneCode = phoneCodeEdt.getText().toString().trim();
                // Only this account type has its password format checked here; the others go
                // straight to BindPhoneTask. When the check fails, the label change is reverted at
                // once and no task starts.
                if (mail_account_flag == true && mail_main_account == false && third_main_account == true) {//有邮箱密码没有进行初次登录
                    regCommitButton.setText("正在绑定中...");
                    if (!(formatPwd(password) == true && (password.length() >= 6 && password.length() <= 20))) {
                        regCommitButton.setText("完成");
                        hintTV.setText("提示：密码由数字，字母组成且在6-20个字符之间");
                        return;
                    }
                }
                new BindPhoneTask().execute();
            }
        }
    }

    class BindPhoneTask extends AsyncTask<Void, Void, Integer> {

	private LoginUserBean loginUserBean;
	private int status;

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    regCommitButton.setText("正在绑定中...");
	}

	@Override
	protected Integer doInBackground(Void... params) {
	    // Sends the trimmed phone and code captured by RegisterClickListener and the password
	    // copies kept by the watchers; the first argument is passed through as written.
	    resultCode = user.phoneOrMailRegister(1, phone, phoneCode, password, checkPassword);
	    return resultCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
	    super.onPostExecute(result);
	    // The label is restored whatever the result. On 0 the activity finishes; any other code is
	    // shown through ErrorMessages and the form stays open.
	    regCommitButton.setText("完成");
	    if (result != null) {
		if (result == 0) {
		    ToastUtils.getInstance().showToast(PhoneBuildActivity.this.context, null, "绑定成功");
		    finish();
		} else {
		    ToastUtils.getInstance().showToast(PhoneBuildActivity.this.context, null, new ErrorMessages().getMessage(result, PhoneBuildActivity.this.context));
		}

	    }
	}

    }
    
    /**
     * @method 协议内容按钮的监听。 跳转到注册协议界面 MerchantProtocolActivity
     */
    class ProtocolClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context,
                    MerchantProtocolActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the activity; repeats from a held key fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    //***********************************************-验证码自动填充-************************************************************************************************************************

    private SmsObserver phoneBuildSmsObserver;
    /**
     * Field initializers run when the object is constructed, before onCreate passes smsHandler to
     * the observer and registers it on SMS_INBOX.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    public Handler smsHandler = new SmsHandler(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SMS changes from reaching getSmsFromPhone after destruction, and
        // cancelling the timer stops ticks from updating the send button.
        getContentResolver().unregisterContentObserver(phoneBuildSmsObserver);
        time.cancel();

    }

    /**
     * Returns true only if pwd holds at least one digit and one letter. Length is not checked, so
     * callers add a separate 6 to 20 test where they need one. "abc123" gives true, while "123456"
     * and "" give false; Character.isLetter also accepts non-Latin letters.
     */
    public boolean formatPwd(String pwd) {
        boolean number = false;
        boolean word = false;
        for (int i = 0; i < pwd.length(); i++) {//密码需同时包含数字和字母
            if (Character.isDigit(pwd.charAt(i))) {
                number = true;
            }
            if (Character.isLetter(pwd.charAt(i))) {
                word = true;
            }
        }
        if (number == false || word == false) {
            return false;
        } else {
            return true;
        }
    }

    class SmsObserver extends ContentObserver {

        public SmsObserver(Context context, Handler handler) {
            // Passing the handler to ContentObserver makes onChange run on that handler's thread;
            // the context argument is not kept.
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            //在短信数据库发生改变的时候执行
            getSmsFromPhone();
        }
    }

    /**
     * Last code extracted by getSmsFromPhone; null until one is found, and kept when a later
     * message yields no match.
     */
    String sMSCode;

    public void getSmsFromPhone() {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{"body", "address", "person"};
        // Only messages dated within the last ten minutes (600,000 ms) are queried, newest first,
        // so moveToNext reads just the latest one.
        String selection = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
        Cursor cursor = cr.query(SMS_INBOX, projection, selection, null, "date desc");

        if (cursor == null) {
            return;
        }
        if (cursor.moveToNext()) {
            String number = cursor.getString(cursor.getColumnIndex("address"));//手机号
            String name = cursor.getString(cursor.getColumnIndex("person"));//联系人姓名列表
            String body = cursor.getString(cursor.getColumnIndex("body"));
            //这里我是要获取自己短信服务号码中的验证码~~
            Log.i(TAG, "number = " + number + ",name = " + name);
            // Only a body containing the fixed marker text is scanned. The first run of four ASCII
            // letters or digits becomes sMSCode; a six-digit run such as 582193 yields 5821.
            // Message 88 is sent even when nothing matches.
            if (body.contains("赞逗鸡")) {
                Pattern pattern = Pattern.compile("[a-zA-Z0-9]{4}");
                Matcher matcher = pattern.matcher(body);
                if (matcher.find()) {
                    sMSCode = matcher.group().substring(0, 4);
                }
                smsHandler.sendEmptyMessage(88);
            }
        }
        // Reached on both the found and not-found paths once the query returned a cursor.
        cursor.close();
    }
}
