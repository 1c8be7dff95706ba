/*
 * Runs the login screen: it fills the form from a saved account, signs in by account and password,
 * or signs in through QQ or another third-party authorization. The saved account is read by
 * AccountLoadTask off the main thread. The password path runs LoginTask, which calls User.login.
 * Third-party authorization hands its result map to ThirdLoginTask, which calls User.thirdLogin
 * with mAcType. Both tasks map the server result code to a hint text. On code 0 they close the
 * screen, opening PsnEditActivity first when the returned name is empty. The tasks and listeners
 * share the loading dialog, hintTV and loginUserBean, and QQ sign-in needs LoginQQ to create the
 * static Tencent instance before its callbacks or initOpenidAndToken use it.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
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
import com.pelnotra.icodestar.zandouji.user.bean.AccountBean;
import com.pelnotra.icodestar.zandouji.user.bean.LoginUserBean;
import com.pelnotra.icodestar.zandouji.utils.EmailAutoCompleteTextView;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.pelnotra.icodestar.zandouji.view.LoadingDialog;
import com.miridor.libs.share.listener.AuthListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The ResourceAsColor suppression covers the setBackgroundColor and setTextColor calls, which all
 * take colors parsed from App.colorsMap.
 */
@SuppressLint("ResourceAsColor") public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    Context context;
    EmailAutoCompleteTextView accountEdt;
    EditText passwordEdt;
    Button loginButton;
    private RelativeLayout qqloginButton;
    private RelativeLayout wxloginButton;
    private RelativeLayout wbloginButton;

    ShareListener mcallback = new ShareListener();

    /**
     * Written on a background thread by AccountLoadTask and read in its onPostExecute on the main
     * thread.
     */
    private AccountBean accountBean;
    /**
     * Shared by LoginTask and ThirdLoginTask; it holds whichever login result arrived most
     * recently.
     */
    private LoginUserBean loginUserBean;
    private User user;
    TextView hintTV;
    String account;
    String password;
    private String nickName;
    private String avatar;

    /**
     * userId and resultCode are set only by LoginTask.handleLoginResult; resultCode stays -1 until
     * a non-null result is handled.
     */
    private int userId;
    private int resultCode = -1;

    boolean isEdt_accEdt;
    boolean isEdt_passEdt;

    boolean nameIsFocus = false;
    boolean pwdIsFocus = false;

    private TextView login_forgetPwTV;
    /**
     * Static, so it outlives the activity and is shared with the static initOpenidAndToken; it
     * stays null until LoginQQ runs.
     */
    public static Tencent mTencent;// QQ
    /**
     * Passed unchanged as the second argument of User.thirdLogin.
     */
    int mAcType;

    public static String mAppid;
    public static QQAuth mQQAuth;// QQ

    @ViewInject(R.id.login_rl) private RelativeLayout login_rl;
    @ViewInject(R.id.loginLL) private LinearLayout logLL;

    @ViewInject(R.id.actionbar_title_text) private TextView mTitleView;
    @ViewInject(R.id.iv_title_back) private ImageView iv_title_back;
    @ViewInject(R.id.iv_del_name) ImageView iv_del_name;
    @ViewInject(R.id.iv_del_password) ImageView iv_del_password;

    @ViewInject(R.id.titleBar) private RelativeLayout titleBar;
    @ViewInject(R.id.LogEditRL) private View LogEditRL;
    @ViewInject(R.id.tv_divider) private TextView tv_divider;
    @ViewInject(R.id.tv_title_name) private TextView tv_title_name;
    @ViewInject(R.id.tv_title_btn) private TextView tv_title_btn;
    @ViewInject(R.id.activity_login_line1) private TextView activity_login_line1;
    @ViewInject(R.id.activity_login_line2) private TextView activity_login_line2;
    @ViewInject(R.id.activity_login_line3) private TextView activity_login_line3;

    /**
     * Created lazily by whichever of QqAuthListener or ShareListener shows it first, then reused.
     * ThirdLoginTask and the cancel and end callbacks dismiss it only when it exists.
     */
    LoadingDialog dialog = null;

    /**
     * setContentView must come before ViewUtils.inject, because injection looks up the annotated
     * views in the inflated layout. context and user must be set before init and initData, since
     * AccountLoadTask calls user.getAccount. init must run before initData, since the task's
     * onPostExecute writes to accountEdt and passwordEdt, which init assigns.
     */
    @SuppressLint("NewApi") @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        // Skin 1 switches the back icon to its night drawable and recolors the divider.
        if (App.skin == 1) {
            iv_title_back.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
            tv_divider.setBackgroundColor(Color.parseColor(App.colorsMap.get("color2")));
        }
        iv_title_back.setOnClickListener(new BackClickListener(this));
        tv_title_btn.setOnClickListener(new RegisterClickListener(this));
        tv_title_name.setText("登录");
        tv_title_btn.setText("注册");
        context = this;
        user = new User(context);
        init();
        initData();
    }

    /**
     * On success it shows the loading dialog, passes the response to handleJsonResult, then
     * requests the QQ profile through UserInfo using the current QQ token. The response is cast to
     * JSONObject, so any other type throws ClassCastException.
     */
    class QqAuthListener implements IUiListener {

        @Override public void onComplete(Object response) {
            if (dialog == null) {
                dialog = new LoadingDialog(LoginActivity.this, R.style.mdialog);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.setText("正在登录中...");
            dialog.show();
            JSONObject obj = (JSONObject) response;
            handleJsonResult(obj);
            // Depends on LoginQQ having created mTencent; otherwise this call throws
            // NullPointerException.
            QQToken qqToken = mTencent.getQQToken();
            UserInfo info = new UserInfo(LoginActivity.this.getApplicationContext(), qqToken);
            info.getUserInfo(new UserInfoListener(QqAuthListener.this));
        }

        /**
         * Empty hook; as written, the authorization JSON is not stored here.
         */
        protected void handleJsonResult(JSONObject obj) {
        }

        @Override public void onCancel() {
            if (dialog != null)
                dialog.dismiss();
        }

        @Override public void onError(UiError e) {
        }
    }

    private void initData() {
        new AccountLoadTask().execute();
    }

    /**
     * Loads the account at index 0. When the result is null the form stays empty and nothing is
     * shown.
     */
    class AccountLoadTask extends AsyncTask<Void, Void, AccountBean> {

        @Override protected AccountBean doInBackground(Void... params) {
            accountBean = user.getAccount(0);
            return accountBean;
        }

        @Override protected void onPostExecute(AccountBean result) {
            super.onPostExecute(result);
            if (accountBean != null) {
                accountEdt.setText(accountBean.getAccount());
                passwordEdt.setText(accountBean.getPassword());
            }
        }

    }

    /**
     * Binds the views that are not injected, attaches every listener, and applies theme colors.
     * Each color key must exist in App.colorsMap with a parseable value, or Color.parseColor
     * throws.
     */
    @SuppressLint("NewApi") private void init() {
        accountEdt = (EmailAutoCompleteTextView) findViewById(R.id.login_accountEdt);
        passwordEdt = (EditText) findViewById(R.id.login_passwordEdt);
        loginButton = (Button) findViewById(R.id.loginBt);
        qqloginButton = (RelativeLayout) findViewById(R.id.login_rl_qq);
        wxloginButton = (RelativeLayout) findViewById(R.id.login_rl_wechat);
        wbloginButton = (RelativeLayout) findViewById(R.id.login_rl_weibo);

        // The login button starts both unclickable and disabled; nothing in init enables it.
        loginButton.setClickable(false);
        loginButton.setEnabled(false);

        hintTV = (TextView) findViewById(R.id.login_hintTV);
        login_forgetPwTV = (TextView) findViewById(R.id.login_forgetPwTV);
        iv_del_name.setOnClickListener(new ClearNameClickListener(this));
        iv_del_password.setOnClickListener(new ClearPasswordClickListener(this));
        accountEdt.setOnFocusChangeListener(new AccountFocusListener(this));
        passwordEdt.setOnFocusChangeListener(new PasswordFocusListener(this));

        accountEdt.addTextChangedListener(new AccountTextWatcher(this));
        passwordEdt.addTextChangedListener(new PasswordTextWatcher(this));

        login_forgetPwTV.setOnClickListener(new ForgetPasswordClickListener(this));
        loginButton.setOnClickListener(new LoginClickListener(this));
        qqloginButton.setOnClickListener(new QqLoginClickListener(this));
        wxloginButton.setOnClickListener(new WeChatLoginClickListener(this));
        wbloginButton.setOnClickListener(new WeiboLoginClickListener(this));
        titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
        logLL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
        LogEditRL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
        login_forgetPwTV.setTextColor(Color.parseColor(App.colorsMap.get("color48")));
        activity_login_line1.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
        activity_login_line2.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
        activity_login_line3.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
        // Night-skin overrides applied on top of the shared colors. View.setBackground needs API
        // 16, which is why init carries the NewApi suppression.
        if (App.skin == 1) {
            login_rl.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));

            accountEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
            passwordEdt.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
            accountEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
            passwordEdt.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
            accountEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
            passwordEdt.setBackground(getResources().getDrawable(R.drawable.edittext_nightbg));
            loginButton.setBackground(getResources().getDrawable(R.drawable.btn_selector_bg_night));
            loginButton.setTextColor(Color.parseColor(App.colorsMap.get("color46")));
        }
    }

    /**
     * Bound through the OnClick annotation when ViewUtils.inject runs in onCreate; any other id
     * falls through to the default branch and does nothing.
     */
    @OnClick(R.id.actionbar_back_iv) public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_iv:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Reads the account and password fields when it runs, so both must be filled before execute.
     * The button shows an in-progress label until the result is handled.
     */
    class LoginTask extends AsyncTask<Void, Void, LoginUserBean> {

        @Override protected LoginUserBean doInBackground(Void... arg0) {
            Log.i(TAG, "account = " + account);
            loginUserBean = user.login(account, password);
            Log.i(TAG, "resultCode =" + resultCode);
            return loginUserBean;
        }

        @Override protected void onPostExecute(LoginUserBean result) {
            super.onPostExecute(result);
            handleLoginResult(result);
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            loginButton.setText("正在登录中...");
        }

        /**
         * A null result only restores the button label and shows no hint. Otherwise codes 1027,
         * 1028, 1029 and 1010 each map to a fixed string resource in hintTV, and any other nonzero
         * code goes through ErrorMessages. For example, result 1029 shows user_tem_blocked. On
         * code 0 an empty name leads to PsnEditActivity with userId, while a non-empty or null
         * name just finishes, since "".equals(null) is false.
         */
        protected void handleLoginResult(LoginUserBean result) {
            loginUserBean = result;
            if (result == null) {
                loginButton.setText("马上登录");
                return;
            }
            userId = loginUserBean.getId();
            resultCode = loginUserBean.getResult();
            nickName = loginUserBean.getName();
            Log.i(TAG, "userId: " + userId);
            Log.i(TAG, "resultCode: " + resultCode);
            Log.i(TAG, "nickName: " + nickName);
            if (result != null) {
                loginButton.setText("马上登录");
                if (resultCode == 1027) {
                    hintTV.setText(getResources().getString(R.string.user_logfail));
                    hintTV.setVisibility(View.VISIBLE);
                } else if (resultCode == 1028) {
                    hintTV.setText(getResources().getString(R.string.user_per_blocked));
                    hintTV.setVisibility(View.VISIBLE);
                } else if (resultCode == 1029) {
                    hintTV.setText(getResources().getString(R.string.user_tem_blocked));
                    hintTV.setVisibility(View.VISIBLE);
                } else if (resultCode == 1010) {
                    hintTV.setText(getResources().getString(R.string.user_argument_error));
                    hintTV.setVisibility(View.VISIBLE);
                } else if (resultCode == 0) {
                    hintTV.setVisibility(View.GONE);
                    if ("".equals(nickName)) {
                        ToastUtils.getInstance().showToast(context, null, "初次登录请先设置头像和昵称呦");
                        Intent intent = new Intent(context, PsnEditActivity.class);
                        intent.putExtra("userId", userId);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    hintTV.setText(new ErrorMessages().getMessage(resultCode, context));
                    hintTV.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Its own resultCode, nickName and userId fields shadow the activity's, so a third-party login
     * leaves those outer fields untouched; only loginUserBean is shared.
     */
    class ThirdLoginTask extends AsyncTask<Void, Void, LoginUserBean> {

        int resultCode;
        String nickName;
        HashMap<String, String> thirdInfo = null;
        int userId = 0;

        public ThirdLoginTask(HashMap<String, String> thirdInfo) {
            this.thirdInfo = thirdInfo;
        }

        @Override protected LoginUserBean doInBackground(Void... params) {
            Log.i(TAG, "account = " + account);
            loginUserBean = user.thirdLogin(thirdInfo, mAcType);
            Log.i(TAG, "resultCode =" + resultCode);
            return loginUserBean;
        }

        @Override protected void onPostExecute(LoginUserBean result) {
            super.onPostExecute(result);
            handleThirdLoginResult(result);
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Dismisses the loading dialog before checking the result, so it closes even when the
         * result is null. On first login the avatar and thirdName entries of the auth map are
         * forwarded, and HashMap.get yields null for a key that is absent.
         */
        protected void handleThirdLoginResult(LoginUserBean result) {
            loginUserBean = result;
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result == null) {
                return;
            }
            userId = loginUserBean.getId();
            resultCode = loginUserBean.getResult();
            nickName = loginUserBean.getName();
            if (result != null) {
                if (resultCode == 1027) {
                    hintTV.setText(getResources().getString(R.string.user_logfail));
                    hintTV.setVisibility(View.VISIBLE);
                } else if (resultCode == 1028) {
                    hintTV.setText(getResources().getString(R.string.user_per_blocked));
                    hintTV.setVisibility(View.VISIBLE);
                } else if (resultCode == 1029) {
                    hintTV.setText(getResources().getString(R.string.user_tem_blocked));
                    hintTV.setVisibility(View.VISIBLE);
                } else if (resultCode == 1010) {
                    hintTV.setText(getResources().getString(R.string.user_argument_error));
                    hintTV.setVisibility(View.VISIBLE);
                } else if (resultCode == 0) {
                    hintTV.setVisibility(View.GONE);
                    if ("".equals(nickName)) {
                        ToastUtils.getInstance().showToast(context, null, "初次登录请先设置头像和昵称呦");
                        Intent intent = new Intent(context, PsnEditActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("avatar", thirdInfo.get("avatar"));
                        intent.putExtra("thirdName", thirdInfo.get("thirdName"));
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    hintTV.setText(new ErrorMessages().getMessage(resultCode, context));
                    hintTV.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * The MobclickAgent onResume and onPause calls are paired for analytics session tracking, and
     * each must sit in the matching lifecycle method.
     */
    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Forwards every activity result to the Umeng SSO handler registered for that request code, if
     * any. Results for the two QQ request codes also go to Tencent, which routes them to
     * loginListener.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UMSsoHandler ssoHander = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL)
                .getConfig().getSsoHandler(requestCode);
        if (ssoHander != null) {
            ssoHander.authorizeCallBack(requestCode, resultCode, data);
        }
        if (requestCode == 11101 || requestCode == 10102) {// QQ
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);// QQ
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 授权组件的回调
     */
    IUiListener loginListener = new QqLoginListener(LoginActivity.this);

    /**
     * Each call builds a new Tencent instance and overwrites the static fields. The login UI
     * starts only when there is no valid session; with a valid one, no callback fires.
     */
    public void LoginQQ() {

        mAppid = App.Tencent_appId;
        mTencent = Tencent.createInstance(mAppid, getApplicationContext());

        if (!mTencent.isSessionValid()) {

            mTencent.login(LoginActivity.this, "all", loginListener);
            Log.d(TAG, "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());

        }
        Log.e(TAG, "--------mAppid-----" + mAppid);
        Log.e(TAG, "--------mTencent.getQQToken()-----" + mTencent.getQQToken());
    }

    /**
     * Static and filled by initOpenidAndToken; it keeps its last value across activity instances.
     */
    static String openId = "";

    /**
     * onAuthStart shows the shared dialog, onAuthSuccess hands the result map to a new
     * ThirdLoginTask, and onAuthEnd dismisses the dialog. Errors and cancellation do nothing here.
     */
    class ShareListener implements AuthListener {

        @Override public void onAuthSuccess(HashMap<String, String> result) {
            new ThirdLoginTask(result).execute();
        }

        @Override public void onAuthStart() {
            if (dialog == null) {
                dialog = new LoadingDialog(LoginActivity.this, R.style.mdialog);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.setText("正在登录中...");
            dialog.show();
        }

        @Override public void onAuthError() {

        }

        @Override public void onAuthEnd() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override public void onAuthCancel() {

        }
    }

    /**
     * getString throws JSONException for a missing key, and the catch swallows it, so a partial
     * response changes nothing on mTencent. openId is assigned before the emptiness check,
     * however. For example, a response with openid set but expires_in empty still stores openId,
     * while the token is not applied. If mTencent is still null, the resulting exception is
     * swallowed the same way.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

}
