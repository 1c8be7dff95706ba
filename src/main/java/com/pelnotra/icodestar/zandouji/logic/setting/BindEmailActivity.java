/*
 * Screen for binding an email address and password to the current account. The email, password and
 * confirmation inputs each have a focus listener and a text watcher; these copy the text into
 * shared fields (account, password, checkPassword) and set three readiness flags, and the commit
 * button is enabled only when the required flags are all true. One hint TextView shows whichever
 * validation message was written last. Intent extras read in initUI decide, in showAndHint,
 * whether the confirmation field is shown and which password hint appears. Commit checks the email
 * format and connectivity, then runs BindEmailTask, which calls User.bindEmailOrPhone off the main
 * thread and either finishes the screen or shows a toast with the error.
 */
package com.pelnotra.icodestar.zandouji.logic.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.utils.FormatDao;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.EmailAutoCompleteTextView;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description 绑定邮箱
 */

@ContentView(R.layout.activity_bind_email)
public class BindEmailActivity extends BaseActivity {

    /** 绑定邮箱页面 */
    @ViewInject(R.id.tv_login_title_describe)
    private TextView tv_bindTitle_dec;
    @ViewInject(R.id.tv_bindEmail_line1)
    private TextView tv_bindEmail_line1;
    @ViewInject(R.id.eactv_bindEmail)
    private EmailAutoCompleteTextView eactv_bindEmail;
    @ViewInject(R.id.tv_bindEmail_line2)
    private TextView tv_bindEmail_line2;
    @ViewInject(R.id.et_bindEmailPwd)
    private EditText et_bindEmailPwd;
    @ViewInject(R.id.tv_bindEmail_line3)
    private TextView tv_bindEmail_line3;
    @ViewInject(R.id.et_bindEmailCheckPwd)
    private EditText et_bindEmailCheckPwd;
    @ViewInject(R.id.tv_bindEmail_line4)
    private TextView tv_bindEmail_line4;
    @ViewInject(R.id.tv_bindHintEmail)
    private TextView tv_bindHintEmail;
    @ViewInject(R.id.but_bindEmailCommit)
    private Button but_bindEmailCommit;
    @ViewInject(R.id.TitleStyle_Back_But)
	private Button btn_bindTitle_back;
    
    private static final String TAG = "BindEmailActivity";

    /**
     * Set to the activity itself in onCreate; used for toasts, for constructing User and for the
     * connectivity check.
     */
    private Context mContext;
    /**
     * Created in initUI; BindEmailTask calls bindEmailOrPhone on it from a background thread.
     */
    private User user;
    /**
     * Read from the intent extras. When true, the confirmation field is hidden and the password is
     * sent as its own confirmation.
     */
    private boolean phone_account_flag = false;
    private boolean phone_main_account = false;//手机主账号
    private boolean third_main_account = false;//第三方 主账号
    private boolean bundleThird_flag = false;//是否绑定了第三方
    
    /**
     * Mirrors of the three inputs. onTextChanged stores the raw text, while the focus listeners
     * store it trimmed. Each stays null until its field has had a focus or text event, which is
     * why commit checks account for null.
     */
    private String account;
    private String password;
    private String checkPassword;
    /**
     * Readiness flags for email, password and confirmation. The button-enabling checks combine
     * them; in phone mode isEdt_checkpass is preset to true.
     */
    private boolean isEdt_account;
    private boolean isEdt_pass;
    private boolean isEdt_checkpass;
    private boolean accountIsFocus = false;//是否获得焦点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before showAndHint, because the flags that showAndHint reads are loaded
        // from the extras in initUI. The listeners are registered afterwards, so the preset
        // isEdt_checkpass is already in place when the first edit arrives.
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        mContext = this;
        initUI();
        showAndHint();
        initEditEmailListener();
        initEditPwdListener();
        initEditCheckListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to the analytics agent; it is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** 初始化 UI*/
    private void initUI(){
    	btn_bindTitle_back.setText(getResources().getString(R.string.bind_email));
        tv_bindTitle_dec.setVisibility(View.GONE);
        user = new User(mContext);
        // Each of the four booleans defaults to false when its extra is absent.
        Bundle bundle = getIntent().getExtras();
        phone_account_flag = bundle.getBoolean("phone_account_flag", false);
        phone_main_account = bundle.getBoolean("phone_main_account", false);
        third_main_account = bundle.getBoolean("third_main_account", false);
        Log.i(TAG, "######  是否是第三方登录 == " + third_main_account);
        bundleThird_flag = bundle.getBoolean("bundleThird_flag", false);
    }
    /**是否需要显示布局*/
    private void showAndHint(){
    	Log.i(TAG, "###### 第三方账号登录 =="+ third_main_account +"是否绑定了手机 == " + phone_account_flag +
                " 是否绑定了第三方 == "+ bundleThird_flag);
        // Phone mode hides the confirmation row and marks it as satisfied, so the three-flag
        // checks then depend only on the email and password.
        if (phone_account_flag) {//是手机
            //隐藏确认密码
            et_bindEmailCheckPwd.setVisibility(View.GONE);
            tv_bindEmail_line3.setVisibility(View.GONE);
            isEdt_checkpass =true;
        }
        // These checks run in sequence, so the last one that matches sets the hint. For example,
        // if phone_main_account, third_main_account and phone_account_flag are all true, the
        // email-password hint is replaced by the phone-password hint.
        if (phone_main_account) {//手机主账号
            et_bindEmailPwd.setHint(getResources().getString(R.string.input_mail_number_password));//邮箱号密码
        }
        if (third_main_account&&phone_account_flag) {//第三方主账号
            et_bindEmailPwd.setHint(getResources().getString(R.string.input_phone_password));//手机密码
        }
        if (third_main_account&&phone_account_flag&&bundleThird_flag) {
            et_bindEmailPwd.setHint(getResources().getString(R.string.input_phone_password));//手机密码
        }
    }

    /**邮箱输入框监听*/
    private void initEditEmailListener(){

        // When the field gains focus, the trimmed email is stored in account; when it loses focus,
        // only accountIsFocus changes.
        eactv_bindEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountIsFocus = true;
                    account = eactv_bindEmail.getText().toString().trim();
                    if (account.isEmpty()) {
                    }
                }else {
                    accountIsFocus = false;
                }
            }
        });
        // Keeps account in sync with each edit and sets isEdt_account to whether the field is
        // non-empty. It then re-evaluates the submit button using all three flags.
        eactv_bindEmail.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The sequence is kept so afterTextChanged can test whether the field is empty.
                temp = s;
                account = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (temp.length() > 0) {
                    isEdt_account = true;
                }else {
                    isEdt_account = false;
                }
                // Only this path applies the color59 text color to the button; the other enabling
                // paths change only pressed and enabled.
                if (isEdt_pass&&isEdt_checkpass&&isEdt_account) {
                    but_bindEmailCommit.setTextColor(getResources().getColor(R.color.color59));
                    but_bindEmailCommit.setPressed(true);
                    but_bindEmailCommit.setEnabled(true);
                }else {
                    but_bindEmailCommit.setPressed(false);
                    but_bindEmailCommit.setEnabled(false);
                    if (isEdt_account&&isEdt_pass&&isEdt_checkpass) {
                        but_bindEmailCommit.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    /**登录密码输入框监听*/
    private void initEditPwdListener(){

        // When the field regains focus, its current content is revalidated, so the hint matches
        // what is already typed.
        et_bindEmailPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    password = et_bindEmailPwd.getText().toString().trim();
                    if (password.length() > 0) {
                        // A valid password is 6 to 12 characters long inclusive and must also pass
                        // FormatDao.formatPwd. For example, "abc12" (5 characters) gets the
                        // repassword_srts hint, while "abc123" (6 characters) passes the length
                        // test and goes on to formatPwd.
                        if (6<=password.length() && password.length()<=12) {
                            if (FormatDao.formatPwd(password)) {
                                tv_bindHintEmail.setVisibility(View.INVISIBLE);
                                isEdt_pass = true;
                                // If the password is valid but the email flag is false, the hint
                                // switches to the email prompt instead of staying hidden.
                                if (!isEdt_account) {
                                    tv_bindHintEmail.setText(getResources().getString(R.string.hint_email));
                                    tv_bindHintEmail.setVisibility(View.VISIBLE);
                                }
                            }else {
                                tv_bindHintEmail.setText(getResources().getString(R.string.repassword_srts));
                                tv_bindHintEmail.setVisibility(View.VISIBLE);
                                isEdt_pass = false;
                            }
                        }else
                        {
                            tv_bindHintEmail.setText(getResources().getString(R.string.repassword_srts));
                            tv_bindHintEmail.setVisibility(View.VISIBLE);
                            isEdt_pass = false;
                        }
                    }else {
                        // For an empty field, the hint text is changed but its visibility is left
                        // as it was.
                        tv_bindHintEmail.setText(getResources().getString(R.string.hint_passwords_input));
                        isEdt_pass = false;
                    }
                }

            }
        });

        // Runs the same length and format rules as the focus listener on every edit, then decides
        // whether the button can be enabled.
        et_bindEmailPwd.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
                password = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (temp.length() > 0) {
                    // Here password holds the untrimmed text stored by onTextChanged, so leading
                    // or trailing spaces count toward the 6 to 12 characters.
                    if (6<=password.length() && password.length()<=12) {
                        if (FormatDao.formatPwd(password)) {
                            tv_bindHintEmail.setVisibility(View.INVISIBLE);
                            isEdt_pass = true;
                            if (!isEdt_account) {
                                tv_bindHintEmail.setText(getResources().getString(R.string.hint_email));
                                tv_bindHintEmail.setVisibility(View.VISIBLE);
                            }
                        }else {
                            tv_bindHintEmail.setText(getResources().getString(R.string.repassword_srts));
                            tv_bindHintEmail.setVisibility(View.VISIBLE);
                            isEdt_pass = false;
                        }
                    }else
                    {
                        tv_bindHintEmail.setText(getResources().getString(R.string.repassword_srts));
                        tv_bindHintEmail.setVisibility(View.VISIBLE);
                        isEdt_pass = false;
                    }
                }else {
                    tv_bindHintEmail.setText(getResources().getString(R.string.hint_passwords_input));
                    isEdt_pass = false;
                }
                // In phone mode only the password and email flags matter. Otherwise the match with
                // the confirmation is recomputed, because editing the password can break or
                // restore it.
                if (phone_account_flag) {
                    if (isEdt_pass&&isEdt_account) {
                        but_bindEmailCommit.setPressed(true);
                        but_bindEmailCommit.setEnabled(true);
                        // Once everything is valid, the hint is hidden entirely rather than just
                        // made invisible.
                        tv_bindHintEmail.setVisibility(View.GONE);
                    }else {
                        but_bindEmailCommit.setPressed(false);
                        but_bindEmailCommit.setEnabled(false);
                    }
                }else {
                    // For example, if checkPassword is "abc123" and the password is edited to
                    // "abc1234", the flag becomes false and the button is disabled. A null
                    // checkPassword also gives false, since equals on a non-null String returns
                    // false for null.
                    isEdt_checkpass = password.equals(checkPassword);
                    if (isEdt_pass&&isEdt_checkpass&&isEdt_account) {
                        but_bindEmailCommit.setPressed(true);
                        but_bindEmailCommit.setEnabled(true);
                        tv_bindHintEmail.setVisibility(View.GONE);
                    }else {
                        but_bindEmailCommit.setPressed(false);
                        but_bindEmailCommit.setEnabled(false);
                    }
                }
            }
        });

    }
    /**确认密码输入框监听*/
    private void initEditCheckListener(){

        // When the field gains focus, the trimmed confirmation is compared with the current
        // password and the hint is updated.
        et_bindEmailCheckPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    checkPassword = et_bindEmailCheckPwd.getText().toString().trim();
                    if (checkPassword.length() > 0) {
                        // If no password has been entered yet, password is null and equals returns
                        // false, so the mismatch hint is shown.
                        if (checkPassword.equals(password)) {
                            tv_bindHintEmail.setVisibility(View.INVISIBLE);
                            isEdt_checkpass = true;
                            if (!isEdt_account) {
                                tv_bindHintEmail.setText(getResources().getString(R.string.hint_email));
                                tv_bindHintEmail.setVisibility(View.VISIBLE);
                            }
                        }else {
                            tv_bindHintEmail.setText(getResources().getString(R.string.hint_passwords_dif));
                            tv_bindHintEmail.setVisibility(View.VISIBLE);
                            isEdt_checkpass = false;
                        }
                    }else {
                        // An empty confirmation clears the flag but leaves the hint unchanged.
                        isEdt_checkpass = false;
                    }
                }

            }
        });


        // Keeps checkPassword in sync with each edit and re-checks whether it matches the password
        // before deciding on the button.
        et_bindEmailCheckPwd.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
                checkPassword = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (temp.length() > 0) {
                    if (checkPassword.equals(password)) {
                        tv_bindHintEmail.setVisibility(View.INVISIBLE);
                        isEdt_checkpass = true;
                        if (!isEdt_account) {
                            tv_bindHintEmail.setText(getResources().getString(R.string.hint_email));
                            tv_bindHintEmail.setVisibility(View.VISIBLE);
                        }
                    }else {
                        tv_bindHintEmail.setText(getResources().getString(R.string.hint_passwords_dif));
                        tv_bindHintEmail.setVisibility(View.VISIBLE);
                        isEdt_checkpass = false;
                    }
                }else {
                    isEdt_checkpass = false;
                }
                // The button is enabled only when all three flags are true. In phone mode this
                // field is hidden, so its watcher receives no edits.
                if (isEdt_pass&&isEdt_checkpass&&isEdt_account) {
                    but_bindEmailCommit.setPressed(true);
                    but_bindEmailCommit.setEnabled(true);
                    tv_bindHintEmail.setVisibility(View.GONE);
                }else {
                    // This path only disables the button; it does not change its pressed state or
                    // the hint.
                    but_bindEmailCommit.setEnabled(false);
                }
            }
        });

    }
    
    
    /**
     * xUtils annotation binding sends clicks on the back button and the commit button to this
     * method.
     */
    @Event(value = { R.id.TitleStyle_Back_But, R.id.but_bindEmailCommit }, type = View.OnClickListener.class)
 	private void onClick(View v) {
 		switch (v.getId()) {
 		case R.id.TitleStyle_Back_But:// 返回
 			finish();
 			break;
 		case R.id.but_bindEmailCommit:// 提交
 			commit();
 			break;
 		}
 	}

    /** 点击 提交 */
    private void commit(){
        // If the email is null or fails FormatDao.isEmail, nothing happens and no message is
        // shown. If the device is offline, a toast is shown and no task is started.
        if (account!= null&&FormatDao.isEmail(account)) {
            if (!NewrokUtils.isConnected(mContext)) {
            	ZandoJiToast.shows(mContext, getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
            }else {
                // A new task is created on each tap, because an AsyncTask instance can be executed
                // only once.
                new BindEmailTask().execute();
            }
        }
    }

    /**绑定邮箱或者 手机 任务*/
    class BindEmailTask extends AsyncTask<Void,Void,Integer>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button is relabelled and disabled while the request runs, so it cannot be tapped
            // again in the meantime.
            but_bindEmailCommit.setText(getResources().getString(R.string.binding_email));
            but_bindEmailCommit.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the UI thread and reads the activity's fields as they are when the task
            // executes.
            Integer resultCode = null;
            if (phone_account_flag) {
                // In phone mode the password is passed twice and the last argument is 0; otherwise
                // checkPassword is passed and the last argument is 1.
                resultCode = user.bindEmailOrPhone(0, account, null, password, password,0);
            }else {
                resultCode = user.bindEmailOrPhone(0, account, null, password, checkPassword,1);
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            // The button is restored whatever the outcome, so the user can retry after a failure.
            but_bindEmailCommit.setText(getResources().getString(R.string.finish));
            but_bindEmailCommit.setEnabled(true);
            // A null result produces no toast and leaves the screen open.
            if (resultCode != null) {
                if (resultCode == ServerResponseState.OK) {
                	ZandoJiToast.shows(mContext, getResources().getString(R.string.bind_success), Toast.LENGTH_SHORT);
                	finish();
                }else {
                    // HintUtil.hintLanguage converts a non-OK result code into the message shown
                    // in the toast.
                    String hintLanguage = HintUtil.hintLanguage(resultCode, mContext);
                    ZandoJiToast.shows(mContext, hintLanguage, Toast.LENGTH_SHORT);
                }
            }
        }
    }


}
