/*
 * Dialog-styled screen that shows a message built around the current time and offers two choices:
 * exit or log in again. The back key is swallowed, so the user must pick one of the two buttons.
 * Exiting zeroes the message count and broadcasts it. It then starts ExitLogin to clear the stored
 * session and call logout in the background, and closes without waiting for the result. Logging in
 * again opens LoginActivity with the conflict extra set.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_loginalert_dialog)
public class LoginAlertDialogActivity extends BaseActivity {

    @ViewInject(R.id.tv_alert_message)
    private TextView tv_alert_message;
    @ViewInject(R.id.but_exit)
    private TextView but_exit;
    @ViewInject(R.id.but_restart_login)
    private TextView but_restart_login;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android accepts window features only before content is added, so this call comes ahead
        // of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        user = new User(this);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // Formats hours in 24-hour form plus minutes, for example 14:05, and places the result
        // between the two alert strings.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String date = sdf.format(curDate);
        tv_alert_message.setText(getResources().getString(R.string.alert_message_one) + date + getResources().getString(R.string.alert_message_two));
    }

    /**
     * 点击事件的时间处理
     *
     * @param v 控件
     */
    @Event(value = {R.id.but_exit, R.id.but_restart_login}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_exit:
                exit();
                break;
            case R.id.but_restart_login:
                restartLogin();
                break;
        }
    }

    private void restartLogin() {
        Intent it = new Intent(this, LoginActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The conflict extra is set to true for LoginActivity to read.
        it.putExtra("conflict", true);
        startActivity(it);
        finish();
    }

    /**
     * 退出方法
     */
    private void exit() {
        BaseConstant.mesCount = 0;
        //发送消息数广播
        Intent meintent = new Intent();
        // Receivers of this action get the zeroed count in the mescount extra.
        meintent.setAction("com.pelnotra.icodestar.zandouji.mescount");
        meintent.putExtra("mescount", BaseConstant.mesCount);
        sendBroadcast(meintent);

        ExitLogin elt = new ExitLogin();
        elt.execute();
        // finish runs right after execute, so the dialog closes while the logout work is still
        // running.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //不响应返回按钮
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    class ExitLogin extends AsyncTask<Void, Void, Integer> {
        int resultCode;

        @Override
        protected Integer doInBackground(Void... arg0) {
            //将全局的id变回来
            int userId = BaseConstant.USER_ID;
            BaseConstant.USER_ID = 0;
            //清空个人信息
            user.cleanInfo(userId);
            BaseConstant.getInstance().emlogout();
            //清空消息数
            BaseConstant.mesCount = 0;
            //清空保存的第三方登录信息
            user.saveThirdLoginInfo("thirdName", "");
            user.saveThirdLoginInfo("uid", "");
            user.saveThirdLoginInfo("acType", "");
            resultCode = user.logout(userId);
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer aLong) {
            super.onPostExecute(aLong);
            if (resultCode == ServerResponseState.OK) {

            }
        }
    }
}
