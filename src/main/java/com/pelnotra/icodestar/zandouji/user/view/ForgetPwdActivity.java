/*
 * Shows a screen for choosing how to recover a password, by email or by phone. Tapping a row tints
 * it with color30, opens ForgetPwdByEmailActivity or ForgetPwdByTelActivity, and finishes this
 * screen so Back skips it. The title bar always takes color1, and inntColor applies the night
 * palette when App.skin is 1.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ForgetPwdActivity extends BaseActivity{

	@ViewInject(R.id.titleBar)//标题栏
	private RelativeLayout titleBar;
	@ViewInject(R.id.iv_title_back)//返回
	private ImageView iv_title_back;
	@ViewInject(R.id.forgetpwd_ll)
	private LinearLayout forgetpwd_ll;
	@ViewInject(R.id.tv_email)
	private TextView tv_email;
	@ViewInject(R.id.tv_tel)
	private TextView tv_tel;
	@ViewInject(R.id.tv_forgetpwd_line1)
	private TextView tv_line1;
	@ViewInject(R.id.tv_forgetpwd_line2)
	private TextView tv_line2;
	@ViewInject(R.id.tv_forgetpwd_line3)
	private TextView tv_line3;
	@ViewInject(R.id.rl_forgetpwd_email)//邮箱找回密码
	private RelativeLayout forgetPwdByEmail;
	@ViewInject(R.id.rl_forgetpwd_tel)//手机找回密码
	private RelativeLayout forgetPwdByTel;
	@ViewInject(R.id.tv_title_name)//标题
	private TextView tv_title_name;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		ViewUtils.inject(this);
		
		iv_title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPwdActivity.this.finish();
			}
		});
		tv_title_name.setText("忘记密码");
		
		// Applied for every skin, before inntColor recolors the rest of the screen.
		titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
		inntColor();
		
		forgetPwdByEmail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forgetPwdByEmail.setBackgroundColor(Color.parseColor(App.colorsMap.get("color30")));
				startActivity(new Intent(ForgetPwdActivity.this,ForgetPwdByEmailActivity.class));
				// Finishing here means Back from the recovery screen returns past this chooser.
				finish();
			}
		});
		
		forgetPwdByTel.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				forgetPwdByTel.setBackgroundColor(Color.parseColor(App.colorsMap.get("color30")));
				startActivity(new Intent(ForgetPwdActivity.this,ForgetPwdByTelActivity.class));
				finish();
			}
		});

	}

	/**
	 * Only skin 1 changes anything: the back icon, the panel, both rows, their texts and the three
	 * divider lines take colors from App.colorsMap.
	 */
	private void inntColor() {
		if(App.skin == 1){
			iv_title_back.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
			forgetpwd_ll.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
			forgetPwdByEmail.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
			forgetPwdByTel.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
			tv_email.setTextColor(Color.parseColor(App.colorsMap.get("color31")));
			tv_tel.setTextColor(Color.parseColor(App.colorsMap.get("color31")));
			tv_line1.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_line2.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_line3.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
		}
	}
	
}
