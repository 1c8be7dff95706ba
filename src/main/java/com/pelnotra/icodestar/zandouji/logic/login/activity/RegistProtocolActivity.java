/*
 * Shows the registration agreement text that the caller passes in the message extra. The title
 * button carries the protocol title and the description line below it is hidden. Tapping the title
 * button only finishes the screen, which returns to whatever started it.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_protocol)
public class RegistProtocolActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.TitleStyle_Back_But)
    private Button iv_RegisterProtocolBack;
    @ViewInject(R.id.tv_login_title_describe)
    private TextView tv_registerProtocolDescription;
    @ViewInject(R.id.tv_userProtocolContent)
    private TextView tv_userProtocolContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏颜色适配
		setStatusBarColor(R.color.color1);
        iv_RegisterProtocolBack.setOnClickListener(this);
        iv_RegisterProtocolBack.setText(getResources().getString(R.string.user_register_protocol_title));
        tv_registerProtocolDescription.setVisibility(View.GONE);
        Intent it = getIntent();
        // If the extra is absent, getStringExtra returns null and the TextView shows no text.
        String msg = it.getStringExtra("message");
        tv_userProtocolContent.setText(msg);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TitleStyle_Back_But:
                finish();
                break;
        }
    }
}
