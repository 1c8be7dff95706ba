/*
 * Lets the user ask for a new password by email. A TextWatcher copies each edit into emailContent
 * and enables the send button only while the field is non-empty. Tapping send checks connectivity
 * and starts GetNewPwdTask, which passes emailContent to User.getPwdByEmail off the main thread
 * and then shows the hint for the returned code. A result of 0 opens LoginActivity. The title back
 * button and the system back key both go to ForgetPasswordActivity and close this screen.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.EmailAutoCompleteTextView;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_getpassword_by_email)
public class GetPasswordByEmailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.but_getPwdByEmailSend)
    private Button but_getPwdByEmailSend;
    @ViewInject(R.id.tv_login_title_describe)
    private TextView tv_login_title_describe_getPwdByEmail;
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button TitleStyle_Back_But;
    @ViewInject(R.id.eactv_getPwdByEmail)
    private EmailAutoCompleteTextView eactv_getPwdByEmail;

    /**
     * Latest text of the email field. The TextWatcher writes it on the UI thread and GetNewPwdTask
     * reads it on a worker thread; it stays null until the field is first edited.
     */
    private String emailContent;
    private static final String TAG = "GetPwddByEmail";
    private User user;
    private Context context;
    /**
     * Holds the last code from getPwdByEmail; GetNewPwdTask writes it, but onPostExecute decides
     * using its own argument.
     */
    private Integer resultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏颜色适配
		setStatusBarColor(R.color.color1);
        context = this;
        user = new User(context);
        initUI();
    }

    /**
     * 初始化ui组件
     */
    private void initUI() {
        TitleStyle_Back_But.setText(getResources().getString(R.string.user_findpwd_email));
        TitleStyle_Back_But.setVisibility(View.VISIBLE);
        tv_login_title_describe_getPwdByEmail.setVisibility(View.GONE);
        TitleStyle_Back_But.setOnClickListener(this);
        but_getPwdByEmailSend.setOnClickListener(this);
        editEmailListener();
    }

    /**
     * 邮箱输入监听
     */
    private void editEmailListener() {
        eactv_getPwdByEmail.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs before afterTextChanged for the same edit, so temp already
                // holds the current text when afterTextChanged reads it.
                temp = s;
                emailContent = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button tracks whether the field is empty: deleting the last character gives
                // length 0 and disables it, and typing one character enables it again.
                if (temp.length() > 0) {
                    but_getPwdByEmailSend.setTextColor(getResources().getColor(R.color.color59));
                    but_getPwdByEmailSend.setPressed(true);
                    but_getPwdByEmailSend.setEnabled(true);
                } else {
                    but_getPwdByEmailSend.setTextColor(getResources().getColor(R.color.color52));
                    but_getPwdByEmailSend.setPressed(false);
                    but_getPwdByEmailSend.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // System back opens ForgetPasswordActivity instead of just popping this screen, the same
        // as the title button.
        goToForgetPasswordUI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_getPwdByEmailSend:
                sendByEmail();
                break;
            case R.id.TitleStyle_Back_But:
                goToForgetPasswordUI();
                break;
        }
    }

    /**
     * 取新密码任务
     */
    class GetNewPwdTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button while the request runs stops repeat taps from starting a second
            // task for the same address.
            but_getPwdByEmailSend.setText(getResources().getString(R.string.sending));
            but_getPwdByEmailSend.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a worker thread, so the network work inside getPwdByEmail stays off the UI
            // thread.
            resultCode = user.getPwdByEmail(emailContent);
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The label and enabled state are restored before branching, so after a failed code
            // the user can tap send again.
            but_getPwdByEmailSend.setText(getResources().getString(R.string.send));
            but_getPwdByEmailSend.setEnabled(true);
            String mesg;
            // Only code 0 opens LoginActivity. Any other code just shows its hint and leaves the
            // user here to try again. This screen is finished only when code 0 opens LoginActivity.
            if (integer == 0) {
                mesg = HintUtil.hintLanguage(integer, context);
                ZandoJiToast.shows(context, mesg, Toast.LENGTH_SHORT);
                Intent it = new Intent(context, LoginActivity.class);
                startActivity(it);
                // finish removes this screen, so going back from LoginActivity does not return
                // here.
                finish();
            } else {
                mesg = HintUtil.hintLanguage(integer, context);
                ZandoJiToast.shows(context, mesg, Toast.LENGTH_SHORT);
            }
        }
    }

    private void goToForgetPasswordUI() {
        Intent it = new Intent(this, ForgetPasswordActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * 通过邮箱发送
     */
    private void sendByEmail() {
        // Without a connection only a toast is shown and no task starts, so the button keeps its
        // current state.
        boolean isHasNet = NetworkUtils.isConnectInternet(context);
        if (!isHasNet) {
            ZandoJiToast.shows(context, getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
        } else {
            GetNewPwdTask gpt = new GetNewPwdTask();
            gpt.execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
