/*
 * Lets the user choose password recovery by email or by phone, with a title button that leads back
 * to the login screen. Every exit, including the system back key, starts the target activity
 * explicitly and finishes this one, so this menu never stays under the next screen.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述：忘记密码的UI
 */

@ContentView(R.layout.activity_forgrt_password)
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.TitleStyle_Back_But)
    private Button TitleStyle_Back_But;
    @ViewInject(R.id.rl_getPwdByEmail)
    private RelativeLayout rl_getPwdByEmail;
    @ViewInject(R.id.rl_getPwdByPhone)
    private RelativeLayout rl_getPwdByPhone;
    @ViewInject(R.id.tv_login_title_describe)
    private TextView tv_login_title_describe_forgetPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        setStatusBarColor(R.color.color1);
        initUI();
    }

    /**
     * The title button doubles as a back control and shows the forget_password text. The title
     * description view is hidden.
     */
    private void initUI() {
        TitleStyle_Back_But.setText(this.getResources().getString(R.string.forget_password));
        TitleStyle_Back_But.setVisibility(View.VISIBLE);
        tv_login_title_describe_forgetPassword.setVisibility(View.GONE);
        TitleStyle_Back_But.setOnClickListener(this);
        rl_getPwdByEmail.setOnClickListener(this);
        rl_getPwdByPhone.setOnClickListener(this);
    }

    /*
    * 返回键回到登录界面
    * */
    @Override
    public void onBackPressed() {
        // Back is redirected so it always opens LoginActivity instead of returning to whatever was
        // below this screen.
        goToLoginUI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_getPwdByEmail:
                goToGetPasswordByEmailUI();
                break;
            case R.id.rl_getPwdByPhone:
                goToGetPasswordByPhoneUI();
                break;
            case R.id.TitleStyle_Back_But:
                goToLoginUI();
                break;
        }
    }

    /**
     * Finishing after starting LoginActivity removes this menu from the back stack.
     */
    private void goToLoginUI() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Each recovery screen is started and this menu is finished, so back from there does not
     * return to it.
     */
    private void goToGetPasswordByEmailUI() {
        Intent intent = new Intent(this, GetPasswordByEmailActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToGetPasswordByPhoneUI() {
        Intent intent = new Intent(this, GetPasswordByPhoneActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * The Umeng onResume and onPause calls are paired to time this screen in analytics.
     */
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
