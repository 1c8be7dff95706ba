/*
 * An Android screen that binds a phone number to the current account, checking the number with an
 * SMS verification code and taking a password. Text and focus listeners on the four input fields
 * keep four validity flags, and the commit button is enabled only while the flags pass. The code
 * button starts a countdown and asks SMSSDK to send a code. The commit button asks SMSSDK to
 * verify it, and on success two AsyncTasks run in turn: one sends the code through User, then one
 * performs the bind. SMSSDK callbacks reach the UI only as messages to a Handler. A
 * ContentObserver on the SMS provider reads a newly arrived code and fills it into the code field.
 */
package com.pelnotra.icodestar.zandouji.logic.setting;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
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
import com.pelnotra.icodestar.zandouji.bean.SMSBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.utils.FormatDao;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.google.gson.Gson;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.utils.RegexUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：绑定手机
 *
 */
@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity {
    private static final String TAG = "BindPhoneActivity";
    @ViewInject(R.id.but_bindPhoneCommit)
    private Button but_bindPhoneCommit;
    @ViewInject(R.id.but_bindPhoneCode)
    private Button but_bindPhoneCode;
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button btn_title_bindPhone_back;
    @ViewInject(R.id.tv_bindHintPhone)
    private TextView tv_bindHintPhone;
    @ViewInject(R.id.tv_login_title_describe)
    private TextView tv_title_bindPhone_desc;
    @ViewInject(R.id.et_bindPhoneNum)
    private EditText et_bindPhoneNum;
    @ViewInject(R.id.et_bindPhonePwd)
    private EditText et_bindPhonePwd;
    @ViewInject(R.id.et_bindPhoneCheckPwd)
    private EditText et_bindPhoneCheckPwd;
    @ViewInject(R.id.et_bindPhoneCode)
    private EditText et_bindPhoneCode;
    @ViewInject(R.id.tv_bind_line1)
    private TextView tv_bind_line1;
    @ViewInject(R.id.tv_bind_line2)
    private TextView tv_bind_line2;
    @ViewInject(R.id.tv_bind_line3)
    private TextView tv_bind_line3;
    @ViewInject(R.id.tv_bind_line4)
    private TextView tv_bind_line4;
    @ViewInject(R.id.tv_bind_line5)
    private TextView tv_bind_line5;
    /**
     * Holds the trimmed phone text from the number watcher on every edit; getCheckCode, commit and
     * both tasks read whatever it holds at that moment.
     */
    private String phoneNum;
    private String phoneCode;// 验证码
    /**
     * A 60-second countdown built in initUI and shared by the code button, the SMS result handler,
     * SendPhoneCodeTask and onDestroy.
     */
    private TimeCount time;
    /**
     * The phone watcher validates only while this is true; initUI sets it true and both SMS result
     * paths in the handler set it back to true.
     */
    private boolean isChange;
    /**
     * Written by the SMSSDK callback when a failure detail parses as JSON, and read in the
     * handler's RESULT_ERROR case, which is triggered just after it is written.
     */
    private SMSBean smsBean;
    private Context mContext;
    /**
     * Filled from two places: the password text watcher stores the untrimmed text, and the focus
     * listener stores a trimmed copy. Both binding calls send it.
     */
    private String newPwd;
    /**
     * The password confirmation text; the confirm watcher stores it untrimmed, and the focus
     * listener trims it.
     */
    private String checkPwd;
    private User user;
    private String sMSCode;// 从短信中截取的验证码
    private RegistSmsObserver registSmsObserver;// 监听新短信
    private BroadcastReceiver smsReceiver;
    /**
     * Registered with the observer in initUI and queried by getSmsFromPhone, so the same URI
     * drives both the change notice and the read.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/");

    // 注册
    private EventHandler eventHandler;
    // 短信验证的国家代码
    private String country = "86";
    // 短信注册
    private final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    /**
     * afterEvent compares SMSSDK event values with these constants, and the same numbers then
     * serve as the message codes for handler; RESULT_ERROR is used only as a message code.
     */
    private final int EVENT_GET_VERIFICATION_CODE = 2;
    private final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    private final int RESULT_ERROR = 4;
    /**
     * The four flags below are read from the launching Intent's extras in initUI and default to
     * false when a key is absent; mail_account_flag also picks the confirmation rule and the
     * arguments for the bind call.
     */
    private boolean mail_account_flag = false;// 是否绑定了邮箱
    private boolean mail_main_account = false;// 邮箱主账号登录
    private boolean third_main_account = false;// 第三方主账号登录
    private boolean bundleThird_flag = false;// 是否绑定了第三方
    // 这些判断控制逻辑
    private boolean isEdt_phoneNum;// 手机号码是否正确
    /**
     * Commit is enabled only when the number, code and password flags are true, plus
     * isEdt_checkpass unless an email is bound. Each listener recomputes its own flag and then
     * re-runs this gate.
     */
    private boolean isEdt_phoneCode;// 手机验证码是否正确
    private boolean isEdt_pass;// 设置比较是否正确
    private boolean isEdt_checkpass;// 再次设置比较是否正确

    /**
     * The order matters: initUI reads the extras and creates the timer and observer before
     * showAndHint uses those flags, and initEventHandler must build eventHandler before it is
     * registered, or a null handler would be registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        mContext = this;
        initUI();
        showAndHint();
        phoneAccountListener();// 手机账号
        phoneCodeListener();// 手机验证码
        passwordEditListener();
        checkPasswordListener();
        initEventHandler();
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls are paired so the analytics library can
        // time this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initUI() {
        btn_title_bindPhone_back.setText(getResources().getString(R.string.bind_phone));
        tv_title_bindPhone_desc.setVisibility(View.GONE);
        isChange = true;
        user = new User(mContext);
        // 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds left, so 45000
        // ms remaining is shown as "45s".
        time = new TimeCount(60000, 1000);
        registSmsObserver = new RegistSmsObserver(this, smsHandler);
        // Passing true also delivers changes to rows under this URI. onDestroy unregisters the
        // observer.
        getContentResolver().registerContentObserver(SMS_INBOX, true, registSmsObserver);

        // 初始化短信验证码
        SMSSDK.initSDK(mContext, BaseConstant.MOB_APPKEY, BaseConstant.MOB_APPSECRET);

        // Each getBoolean falls back to false when its key is missing, so an Intent without a flag
        // behaves as if that flag were off.
        Bundle bundle = getIntent().getExtras();
        // 是否绑定了邮箱
        mail_account_flag = bundle.getBoolean("mail_account_flag", false);
        // 邮箱直接登录
        mail_main_account = bundle.getBoolean("mail_main_account", false);
        third_main_account = bundle.getBoolean("third_main_account", false);
        bundleThird_flag = bundle.getBoolean("bundleThird_flag", false);
    }

    /**
     * Adjusts the form to the login type. With an email bound, the confirm field and its underline
     * are hidden, because BindPhoneTask then sends newPwd for both password arguments.
     */
    private void showAndHint() {
        // 通过登录，解决逻辑
        if (mail_account_flag) {
            Log.i(TAG, "###### 第三方账号登录 ==" + third_main_account + "是否绑定了邮箱 == " + mail_account_flag + " 是否绑定了第三方 == " + bundleThird_flag);
            et_bindPhoneCheckPwd.setVisibility(View.GONE);
            tv_bind_line4.setVisibility(View.GONE);
        }

        // When the email is the main login, the password hint asks for that mail account's
        // password.
        if (mail_main_account) {
            et_bindPhonePwd.setHint(getResources().getString(R.string.input_mail_number_password));
        }

        // This runs after the check above, so when both flags are set the email-password hint
        // replaces the mail-number hint.
        if (third_main_account) {
            if (mail_account_flag) {
                et_bindPhonePwd.setHint(getResources().getString(R.string.input_email_password));
            }
        }

        if (third_main_account) {
            if (mail_account_flag && bundleThird_flag) {
                et_bindPhonePwd.setHint(getResources().getString(R.string.input_email_password));
            }
        }

    }
    // ====================================================================
    // -----------------------------监听输入框-----------------------------
    // ====================================================================

    private void phoneAccountListener() {
        // onTextChanged stores the text and afterTextChanged validates it. Android calls them in
        // that order for each edit, so temp and phoneNum are current when validation runs.
        et_bindPhoneNum.addTextChangedListener(new TextWatcher() {// 输入手机号码后 获取验证码是否可点
                    private CharSequence temp;

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        temp = s;
                        phoneNum = s.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only text of exactly 11 characters is validated. The length test uses
                        // the untrimmed temp, while the regex uses the trimmed phoneNum. Any other
                        // length, such as 10, greys out and disables the code button.
                        if ((temp.length() == 11) && (isChange)) {
                            // 判断是否是手机号
                            boolean phoneMatch = RegexUtil.Validate("^((13[0-9])|(14[5,7])|(15[0-9])|(17[6-8])|(18[0-9]))\\d{8}$", phoneNum);
                            if (phoneMatch) {
                                // 验证码按钮的颜色和可点击状态
                                but_bindPhoneCode.setBackgroundColor(getResources()
                                        .getColor(R.color.color46));
                                but_bindPhoneCode.setEnabled(true);
                                isEdt_phoneNum = true;
                            } else {
                                but_bindPhoneCode.setEnabled(false);// 不可点
                                // 提示语
                                String hint_phone_input = "请输入正确的手机号码!";
                                // The toast appears after every edit that leaves an invalid
                                // 11-character number.
                                ZandoJiToast.shows(mContext, hint_phone_input, Toast.LENGTH_SHORT);
                                isEdt_phoneNum = false;
                            }
                        } else {
                            // 设置颜色和不可点
                            but_bindPhoneCode.setBackgroundColor(getResources()
                                    .getColor(R.color.color20));
                            but_bindPhoneCode.setEnabled(false);// 不可点
                            isEdt_phoneNum = false;
                        }

                        // Like the code and password watchers, this gate requires isEdt_checkpass
                        // only when no email is bound, choosing the rule by mail_account_flag.
                        if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
                                && (mail_account_flag || isEdt_checkpass)) {
                            // setPressed changes only how the button looks; setEnabled is what
                            // lets the xUtils click binding reach commit.
                            but_bindPhoneCommit.setTextColor(getResources().getColor(
                                    R.color.color59));
                            but_bindPhoneCommit.setPressed(true);
                            but_bindPhoneCommit.setEnabled(true);
                            // 解除提示
                            tv_bindHintPhone.setVisibility(View.INVISIBLE);
                        } else {
                            // 设置不可点
                            but_bindPhoneCommit.setEnabled(false);
                        }
                    }
                });
    }

    /**
     * Any code that is not empty sets isEdt_phoneCode, even a single character such as "1";
     * whether the code is right is decided later by SMSSDK.
     */
    private void phoneCodeListener() {
        et_bindPhoneCode.addTextChangedListener(new TextWatcher() {// 监听验证码输入后按钮颜色变化
                    // 临时字符串
                    private CharSequence temp;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        temp = s;
                        // Trimmed here, so a code made only of spaces counts as empty.
                        phoneCode = s.toString().trim();

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // phoneCode was set by onTextChanged for this same edit, so the length
                        // reflects the current text.
                        if (phoneCode.length() > 0) {
                            isEdt_phoneCode = true;
                        } else {
                            isEdt_phoneCode = false;
                        }

                        // 判断
                        if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
                                && (mail_account_flag || isEdt_checkpass)) {
                            but_bindPhoneCommit.setPressed(true);
                            but_bindPhoneCommit.setEnabled(true);
                            tv_bindHintPhone.setVisibility(View.INVISIBLE);
                        } else {
                            // 设置不可点
                            but_bindPhoneCommit.setEnabled(false);
                        }
                    }
                });
    }

    /**
     * isEdt_pass is computed in two places. The focus listener runs only when the field gains
     * focus and uses trimmed text; the text watcher runs on every edit and uses the untrimmed
     * text.
     */
    private void passwordEditListener() {
        et_bindPhonePwd
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            newPwd = et_bindPhonePwd.getText().toString().trim();
                            if (newPwd.length() > 0) {
                                // Both a length from 6 to 12 and FormatDao.formatPwd are required.
                                // For example, a 5-character password fails whatever formatPwd
                                // would return.
                                if (((6 <= newPwd.length()) && (newPwd.length() <= 12))
                                        && (FormatDao.formatPwd(newPwd))) {
                                    // 解除提示
                                    tv_bindHintPhone.setVisibility(View.INVISIBLE);
                                    // 均正确可以发送
                                    isEdt_pass = true;

                                } else {
                                    // 提示绑定的密码得有一定 的强度
                                    String hint_repassword_strs = getResources().getString(
                                            R.string.repassword_srts);
                                    tv_bindHintPhone.setText(hint_repassword_strs);
                                    tv_bindHintPhone.setVisibility(View.VISIBLE);
                                    isEdt_pass = false;
                                }
                            } else {// 为空时提示输入密码
                                // 提示
                                String hint_passwords_input = getResources().getString(
                                        R.string.hint_passwords_input);
                                // On empty input the message text is set but visibility is not
                                // changed, so it shows only if the hint view is already visible.
                                tv_bindHintPhone.setText(hint_passwords_input);
                                isEdt_pass = false;

                            }

                        }
                    }
                });

        et_bindPhonePwd.addTextChangedListener(new TextWatcher() {// 监听重置密码的输入情况
                    // 临时字符串
                    private CharSequence temp;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        temp = s;
                        // Unlike the focus listener, the text is not trimmed here, so trailing
                        // spaces count toward the 6–12 length.
                        newPwd = s.toString();

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // temp is the same text as newPwd, so this is the empty check on the raw
                        // password.
                        if (temp.length() > 0) {
                            if (((6 <= newPwd.length()) && (newPwd.length() <= 12))
                                    && (FormatDao.formatPwd(newPwd))) {
                                // 解除提示
                                tv_bindHintPhone.setVisibility(View.INVISIBLE);
                                // 均正确可以发送
                                isEdt_pass = true;
                            } else {
                                // 提示绑定的密码得有一定 的强度
                                String hint_repassword_strs = getResources().getString(
                                        R.string.repassword_srts);
                                tv_bindHintPhone.setText(hint_repassword_strs);
                                tv_bindHintPhone.setVisibility(View.VISIBLE);
                                isEdt_pass = false;
                            }
                        } else {// 为空时提示输入密码
                            // 提示
                            String hint_passwords_input = getResources().getString(
                                    R.string.hint_passwords_input);
                            tv_bindHintPhone.setText(hint_passwords_input);
                            isEdt_pass = false;
                        }

                        // With an email bound, the confirm field is hidden, so the gate leaves out
                        // isEdt_checkpass; otherwise all four flags are needed.
                        if (mail_account_flag) {
                            // 判断
                            if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass) {
                                but_bindPhoneCommit.setPressed(true);
                                but_bindPhoneCommit.setEnabled(true);
                                tv_bindHintPhone.setVisibility(View.INVISIBLE);

                            } else {
                                // 设置不可点
                                but_bindPhoneCommit.setEnabled(false);

                            }
                        } else {

                            // 判断
                            if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
                                    && isEdt_checkpass) {
                                but_bindPhoneCommit.setPressed(true);
                                but_bindPhoneCommit.setEnabled(true);
                                tv_bindHintPhone.setVisibility(View.INVISIBLE);
                            } else {
                                // 设置不可点
                                but_bindPhoneCommit.setEnabled(false);
                            }
                        }
                    }
                });
    }

    /**
     * Compares the confirmation with the current newPwd, on focus and on every edit. Changing the
     * password afterwards does not re-run this comparison until the confirm field changes or gains
     * focus again.
     */
    private void checkPasswordListener() {
        et_bindPhoneCheckPwd
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            checkPwd = et_bindPhoneCheckPwd.getText().toString().trim();
                            if (checkPwd.length() > 0) {
                                // If no password has been typed yet, newPwd is null, equals
                                // returns false, and the mismatch message is shown.
                                if (checkPwd.equals(newPwd)) {
                                    // 解除提示
                                    tv_bindHintPhone.setVisibility(View.INVISIBLE);
                                    // 均正确可以发送
                                    isEdt_checkpass = true;

                                } else {
                                    // 提示两次密码不一致
                                    String hint_passwords_dif = getResources().getString(
                                            R.string.hint_passwords_dif);
                                    tv_bindHintPhone.setText(hint_passwords_dif);
                                    tv_bindHintPhone.setVisibility(View.VISIBLE);
                                    isEdt_checkpass = false;

                                }
                            } else {
                                // 不可点
                                isEdt_checkpass = false;
                            }

                        }
                    }
                });

        et_bindPhoneCheckPwd.addTextChangedListener(new TextWatcher() {// 监听重置密码的输入情况
                    // 临时字符串
                    private CharSequence temp;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        temp = s;
                        checkPwd = s.toString();

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // When the confirm field is emptied, isEdt_checkpass is reset.
                        if (temp.length() > 0) {
                            // checkPwd comes from toString, so it is never null here; a null
                            // newPwd simply counts as a mismatch.
                            if (checkPwd.equals(newPwd)) {
                                // 解除提示
                                tv_bindHintPhone.setVisibility(View.INVISIBLE);
                                // 均正确可以发送
                                isEdt_checkpass = true;

                            } else {
                                // 提示两次密码不一致
                                String hint_passwords_dif = getResources()
                                        .getString(R.string.hint_passwords_dif);
                                tv_bindHintPhone.setText(hint_passwords_dif);
                                tv_bindHintPhone.setVisibility(View.VISIBLE);
                                isEdt_checkpass = false;

                            }
                        } else {
                            isEdt_checkpass = false;
                        }
                        // 判断
                        if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
                                && isEdt_checkpass) {
                            but_bindPhoneCommit.setPressed(true);
                            but_bindPhoneCommit.setEnabled(true);
                            tv_bindHintPhone.setVisibility(View.INVISIBLE);
                        } else {
                            // 设置不可点
                            but_bindPhoneCommit.setEnabled(false);
                        }
                    }
                });
    }

    /**
     * xUtils binds this private method as the click listener for the three ids listed, so no
     * listener is set in code.
     */
    @Event(value = {R.id.but_bindPhoneCode, R.id.but_bindPhoneCommit, R.id.TitleStyle_Back_But}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.but_bindPhoneCode:
                getCheckCode();
                break;
            case R.id.but_bindPhoneCommit:
                commit();
                break;
            case R.id.TitleStyle_Back_But:
                finish();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCheckCode() {
        // When offline, only a toast appears; the timer is not started and no code is requested.
        if (!NewrokUtils.isConnected(mContext)) {
            ZandoJiToast.shows(mContext, getResources().getString(R.string.network_no),
                    Toast.LENGTH_SHORT);
        } else {
            // The countdown starts before the request is sent, so the button is locked while the
            // request is pending. Nothing starts when the network check fails.
            time.start();
            // The code is requested for the "86" country code and phoneNum. Whether the send
            // succeeded is reported later through eventHandler.afterEvent, not by this call.
            SMSSDK.getVerificationCode(country, phoneNum);
        }
    }

    /**
     * 初始化短信验证
     */

    private void initEventHandler() {
        // afterEvent does no UI work itself. It turns each outcome into a message for handler,
        // which was created on the main thread during activity construction, so the toasts and
        // timer calls run there.
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                super.afterEvent(event, result, data);
                // result 是处理结果
                if (result == SMSSDK.RESULT_COMPLETE) {
                    // 验证码提交成功
                    if (event == EVENT_SUBMIT_VERIFICATION_CODE) {
                        handler.sendEmptyMessage(EVENT_SUBMIT_VERIFICATION_CODE);
                    } else if (event == EVENT_GET_VERIFICATION_CODE) {
                        // 验证码已发送
                        handler.sendEmptyMessage(EVENT_GET_VERIFICATION_CODE);
                    } else if (event == EVENT_GET_SUPPORTED_COUNTRIES) {
                        // 国家列表已获取
                        handler.sendEmptyMessage(EVENT_GET_SUPPORTED_COUNTRIES);
                    }
                } else {
                    // 检查验证码错误时
                    String detail = (((Throwable) data).getMessage());
                    // data is cast to Throwable, and its message is used only if it parses as a
                    // JSON object. A message that is not JSON sends nothing, so no toast appears
                    // and the countdown keeps running.
                    if (isJson(detail)) {
                        Gson gson = new Gson();
                        // Gson maps the JSON detail into SMSBean; the RESULT_ERROR case reads its
                        // detail field.
                        smsBean = gson.fromJson(detail, SMSBean.class);

                        handler.sendEmptyMessage(RESULT_ERROR);
                    }
                }
            }
        };

    }

    // 处理短信验证结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries one of the event constants that afterEvent sent.
            switch (msg.what) {
                case EVENT_GET_SUPPORTED_COUNTRIES:
                    break;
                case EVENT_GET_VERIFICATION_CODE:
                    String send_success = getResources().getString(R.string.get_testing_code_success);
                    ZandoJiToast.shows(mContext, send_success, Toast.LENGTH_SHORT);
                    break;
                case EVENT_SUBMIT_VERIFICATION_CODE:
                    // cancel stops the ticks without calling onFinish, so the code button stays as
                    // the last tick left it.
                    time.cancel();
                    isChange = true;
                    // 完成绑定 注册就不需要了 调用绑定接口即可
                    new SendPhoneCodeTask().execute();
                    break;

                case RESULT_ERROR:
                    // When the detail equals the code_no string, the code_error message is shown
                    // in its place; any other detail is shown as is.
                    String hint = smsBean.getDetail();
                    if (hint.equals(getResources().getString(R.string.code_no))) {
                        hint = getResources().getString(R.string.code_error);
                    }
                    ZandoJiToast.shows(mContext, hint, Toast.LENGTH_SHORT);
                    // onFinish is called by hand to restore the code button, and cancel then stops
                    // any further ticks.
                    time.onFinish();
                    time.cancel();
                    // 重置
                    isChange = true;
                    break;
            }
        }
    };

    /**
     * 提交验证码（验证）
     */
    private void commit() {
        // Nothing is sent when offline. Otherwise the outcome returns through afterEvent, and the
        // EVENT_SUBMIT_VERIFICATION_CODE message starts SendPhoneCodeTask.
        if (!NewrokUtils.isConnected(mContext)) {
            ZandoJiToast.shows(mContext, getResources().getString(R.string.network_no),
                    Toast.LENGTH_SHORT);
        } else {
            SMSSDK.submitVerificationCode(country, phoneNum, phoneCode);
        }
    }

    /**
     * 获取验证码的倒计时
     */

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // This runs when the countdown ends and is also called directly from the error paths
            // to restore the button's label, enabled state and colour.
            but_bindPhoneCode.setText(getResources().getString(R.string.user_get_code));
            but_bindPhoneCode.setEnabled(true);
            // 重置颜色
            but_bindPhoneCode.setBackgroundColor(getResources().getColor(R.color.color46));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Every tick disables and greys out the button again, so it stays locked during the
            // countdown.
            but_bindPhoneCode.setEnabled(false);
            // 设置灰色
            but_bindPhoneCode.setBackgroundColor(getResources().getColor(R.color.color20));
            // Integer division drops the milliseconds; for example, 45300 ms left shows "45s".
            but_bindPhoneCode.setText(millisUntilFinished / 1000 + "s");
        }
    }

    // ====================================================================
    // -----------------------------发送验证码-----------------------------
    // ====================================================================
    class SendPhoneCodeTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The call blocks, so it runs on the background thread. A result of 0 is treated as
            // success, and any other code is passed to HintUtil for a message.
            int resultCode = user.SendPhoneCode(phoneNum, 3, phoneCode);
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On a non-zero result, a message is shown and the code button is restored through
            // onFinish, then cancel stops further ticks.
            if (result != null) {
                if (result == 0) {// 校验成功 进行绑定
                    // onPostExecute runs on the main thread, so the second task is started from
                    // there once the first succeeds.
                    BindPhoneTask bindPhoneTask = new BindPhoneTask();
                    bindPhoneTask.execute();

                } else {// 校验失败
                    HintUtil hintUtil = new HintUtil();
                    String hint = hintUtil.hintLanguage(result, mContext);
                    ZandoJiToast.shows(mContext, hint, Toast.LENGTH_SHORT);
                    time.onFinish();
                    time.cancel();
                }
            }
        }
    }

    // ====================================================================
    // -----------------------------进行绑定-----------------------------
    // ====================================================================
    class BindPhoneTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button label is shown while the bind request runs; onPostExecute replaces it
            // with the finish label.
            but_bindPhoneCommit.setText(getResources().getString(R.string.binding_email));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // A new User is built for this call, separate from the field that SendPhoneCodeTask
            // used.
            User user = new User(mContext);
            int resultCode;
            if (mail_account_flag) {// 主账号是邮箱
                Log.i(TAG, "####  主账号是邮箱");
                // With an email bound, the confirm field is hidden, so newPwd is passed for both
                // password arguments. The last argument is 0 here and 1 in the other branch.
                resultCode = user.bindEmailOrPhone(1, phoneNum, phoneCode, newPwd, newPwd, 0);
            } else {// 主账号不是邮箱
                Log.i(TAG, "####  主账号不是邮箱===== ");
                resultCode = user.bindEmailOrPhone(1, phoneNum, phoneCode, newPwd, checkPwd, 1);
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            but_bindPhoneCommit.setText(getResources().getString(R.string.finish));
            // A result of 0 means the bind succeeded: the screen shows a toast and closes. Any
            // other code is shown as a HintUtil message and the form stays open.
            if (result == 0) {
                String bundle_succeess = getResources().getString(R.string.bundle_succeess);
                ZandoJiToast.shows(mContext, bundle_succeess, Toast.LENGTH_SHORT);
                finish();
            } else {
                HintUtil hintUtil = new HintUtil();
                String hint = hintUtil.hintLanguage(result, mContext);
                ZandoJiToast.shows(mContext, hint, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The handler passed to super is smsHandler, so onChange is delivered on that handler's
     * thread. Each change notice under the SMS URI triggers a fresh query.
     */
    class RegistSmsObserver extends ContentObserver {

        public RegistSmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getSmsFromPhone();
        }

    }

    /**
     * 得到手机短信
     */
    private void getSmsFromPhone() {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{"body", "address", "person"};
        // Only messages from the last 10 minutes are read: 10 * 60 * 1000 = 600000 ms before now.
        String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
        // Sorting by date descending puts the newest message first, and only that first row is
        // examined.
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
        if (cur != null && cur.moveToNext()) {
            cur.getString(cur.getColumnIndex("address"));
            cur.getString(cur.getColumnIndex("person"));
            String body = cur.getString(cur.getColumnIndex("body"));

            // 只处理本应用发送的验证码短信
            if (body.contains(getResources().getString(R.string.app_name))) {
                // find returns the first run of four consecutive letters or digits in the body.
                // For example, "1234 is your code" gives "1234". Because a match is always exactly
                // four characters, substring(0, 4) keeps the whole match.
                Pattern pattern = Pattern.compile("[a-zA-Z0-9]{4}");
                Matcher matcher = pattern.matcher(body);
                if (matcher.find()) {
                    // 截取4位验证码
                    sMSCode = matcher.group().substring(0, 4);
                }
                // The message is sent even when no match is found. In that case the handler writes
                // the previous sMSCode, which is null before any match.
                smsHandler.sendEmptyMessage(0x58);
            }
        }
        // The cursor is closed whether or not a row was read.
        if (cur != null) {
            cur.close();
        }

    }

    /**
     * Receives the observer's notice and copies the extracted code into the code field, then
     * re-runs the commit gate.
     */
    public Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is never checked, so any message on this handler fills the code field with
            // sMSCode, and isEdt_phoneCode follows the resulting text.
            et_bindPhoneCode.setText(sMSCode);
            // setText runs the code field's TextWatcher synchronously, which updates phoneCode, so
            // this reads the text that was just written. A null sMSCode leaves the field empty and
            // the flag false.
            isEdt_phoneCode = phoneCode != null && phoneCode.length() > 0;

            // 判断
            if (isEdt_phoneNum && isEdt_phoneCode && isEdt_pass
                    && (mail_account_flag || isEdt_checkpass)) {
                but_bindPhoneCommit.setEnabled(true);
                // 解除提示
                tv_bindHintPhone.setVisibility(View.INVISIBLE);
            } else {
                // 设置不可点
                but_bindPhoneCommit.setEnabled(false);
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes what onCreate and initUI set up: the SMS observer, the SMSSDK event handler
        // and the running countdown.
        getContentResolver().unregisterContentObserver(registSmsObserver);
        SMSSDK.unregisterEventHandler(eventHandler);
        time.cancel();
    }

    /**
     * 判断是否为Json数据
     *
     * @param value
     * @return
     */
    public static boolean isJson(String value) {
        // Returns true only when the text parses as a JSON object. For example,
        // "{\"detail\":\"x\"}" gives true, while "[1]" or plain text makes JSONObject throw and
        // gives false.
        boolean valid = false;
        try {
            new JSONObject(value);
            valid = true;
        } catch (JSONException e) {
        }
        return valid;
    }
}
