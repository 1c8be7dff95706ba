/*
 * Shows a user's profile center screen and keeps it current: on every resume it loads a UserBean,
 * from the network when a connection is available and otherwise from a local cache, then fills in
 * the avatar, name, sex icon and attention/fans counts. Three AsyncTask inner classes do the
 * loading off the main thread and write their results into the shared fields mUserBean, nickName
 * and sex from onPostExecute. Clicks open other screens, forwarding the userId read from the
 * launching Intent. onCreate must inject views before registering listeners, and it recolours the
 * screen when App.skin is 1.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.ModulesConfig;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.behavior.view.MyCollectActivity;
import com.pelnotra.icodestar.zandouji.behavior.view.MyGameActivity;
import com.pelnotra.icodestar.zandouji.behavior.view.MyJYJYActivity;
import com.pelnotra.icodestar.zandouji.behavior.view.MyPsnPublishActivity;
import com.pelnotra.icodestar.zandouji.user.User;
import com.pelnotra.icodestar.zandouji.user.bean.UserBean;
import com.pelnotra.icodestar.zandouji.utils.CircleTransform;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

public class PsnCenterActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_psn_back)
	private ImageView iv_psn_back;
	@ViewInject(R.id.tv_psn_edit)
	private TextView tv_psn_edit;
	
	@ViewInject(R.id.rl_psn_mypublish)
	private RelativeLayout rl_psn_mypublish;
	@ViewInject(R.id.rl_psn_myjyjy)
	private RelativeLayout rl_psn_myjyjy;
	@ViewInject(R.id.rl_psn_mycollect)
	private RelativeLayout rl_psn_mycollect;
	@ViewInject(R.id.rl_psn_mygame)
	private RelativeLayout rl_psn_mygame;
	
	@ViewInject(R.id.tv_psn_attention)
	private TextView tv_psn_attention;
	@ViewInject(R.id.tv_psn_fans)
	private TextView tv_psn_fans;
	@ViewInject(R.id.ll_psn_center)
	private LinearLayout ll_psn_center;
	@ViewInject(R.id.psn_center_main)
	private LinearLayout psn_center_main;
	
	@ViewInject(R.id.tv_setting_line2)
	private TextView tv_setting_line2;
	@ViewInject(R.id.tv_setting_line3)
	private TextView tv_setting_line3;
	@ViewInject(R.id.tv_setting_line4)
	private TextView tv_setting_line4;
	@ViewInject(R.id.tv_setting_line5)
	private TextView tv_setting_line5;
	@ViewInject(R.id.tv_setting_line6)
	private TextView tv_setting_line6;
	@ViewInject(R.id.tv_mygame1)
	private TextView tv_mygame1;
	@ViewInject(R.id.tv_mycollect)
	private TextView tv_mycollect;
	@ViewInject(R.id.tv_myjyjy)
	private TextView tv_myjyjy;
	@ViewInject(R.id.tv_psn_mypublish)
	private TextView tv_psn_mypublish;
	
	
	@ViewInject(R.id.iv_psn_avatar)
	private ImageView iv_psn_avatar;
	@ViewInject(R.id.tv_psn_name)
	private TextView tv_psn_name;
	@ViewInject(R.id.iv_psn_editPhoto)
	private ImageView iv_psn_editPhoto;
	
	
	
	/**
	 * Overwritten by whichever loading task finishes last; sex 1 selects the male icon and any
	 * other value selects the female one.
	 */
	private String nickName;
	private int sex;
	
	/**
	 * Comes from the "userId" Intent extra, or 0 when the extra is absent, and is passed to every
	 * task and to the edit, attention, fans and home screens.
	 */
	private int userId;
	private PsnCenterActivity activity;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psn_center);
		// Must follow setContentView so the @ViewInject fields resolve against the inflated
		// layout; the listener setup below depends on those fields.
		ViewUtils.inject(this);
		
		activity = this;
		
		userId = getIntent().getIntExtra("userId", 0);
		// Kept because showCachedUser reads the attention and fans counts through this instance.
		user = new User(this);
		Log.i(TAG, "userId: " + userId);
		
		iv_psn_back.setOnClickListener(this);
		tv_psn_edit.setOnClickListener(this);
		rl_psn_mypublish.setOnClickListener(this);// 我的发布
		rl_psn_myjyjy.setOnClickListener(this);
		rl_psn_mycollect.setOnClickListener(this);
		rl_psn_mygame.setOnClickListener(this);
		tv_psn_attention.setOnClickListener(this);
		tv_psn_fans.setOnClickListener(this);
		iv_psn_avatar.setOnClickListener(this);

		setcolor();
		setStatusBarTintResource(R.color.btn_bg_person);
	}

	/**
	 * Acts only when App.skin is 1; otherwise the layout's own colours stay. Each background
	 * colour is a string from App.colorsMap, parsed with Color.parseColor, while the row texts use
	 * the color63 resource.
	 */
	private void setcolor() {
        if(App.skin == 1){
        	psn_center_main.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
			ll_psn_center.setBackgroundColor(Color.parseColor(App.colorsMap.get("color38")));
			
			tv_psn_mypublish.setTextColor(getResources().getColor(R.color.color63));
			tv_myjyjy.setTextColor(getResources().getColor(R.color.color63));
			tv_mycollect.setTextColor(getResources().getColor(R.color.color63));
			tv_mygame1.setTextColor(getResources().getColor(R.color.color63));
			
			tv_setting_line2.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_setting_line3.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_setting_line4.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_setting_line5.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
			tv_setting_line6.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
		}
    }

	@Override
	public void onClick(View v) {
		// Only the nine views registered in onCreate reach this switch; any other id falls through
		// to default and does nothing.
		switch (v.getId()) {
		case R.id.iv_psn_back:
			finish();
			break;
		case R.id.tv_psn_edit: {
			Intent intent = new Intent(activity, PsnEditActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		}
		case R.id.iv_psn_avatar: {
			// Opening the home screen waits for OpenHomeTask to load the user's info in the
			// background, so nothing opens if that load returns null.
			new OpenHomeTask().execute(userId);
			break;
		}
		case R.id.tv_psn_attention: {
			Intent intent = new Intent(activity, AttentionActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		}
		case R.id.tv_psn_fans: {
			Intent intent = new Intent(activity, FansActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		}
		// These four rows start their screens without a userId extra, unlike the edit, attention
		// and fans entries above.
		case R.id.rl_psn_mypublish:
			startActivity(new Intent(activity,MyPsnPublishActivity.class));
			break;
		case R.id.rl_psn_myjyjy:
			startActivity(new Intent(activity,MyJYJYActivity.class));
			break;
		case R.id.rl_psn_mycollect:
			startActivity(new Intent(activity,MyCollectActivity.class));
			break;
		case R.id.rl_psn_mygame:
			startActivity(new Intent(activity,MyGameActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds the last bean delivered by any of the three tasks, replaced only on a non-null result.
	 */
	UserBean mUserBean = null;
	/**
	 * Although declared below onCreate, this is an instance field initialized at construction, so
	 * onCreate can already log with it.
	 */
	private String TAG = "PsnCenterActivity";
	
	/**
	 * Expects two ids, the user to show and the viewing user; onResume passes userId for both.
	 */
	private class NetUserInfoTask extends AsyncTask<Integer, Void, UserBean> {

		@Override
		protected UserBean doInBackground(Integer... params) {
			return fetchNetUser(params);
		}
		
		@Override
		protected void onPostExecute(UserBean result) {
			showNetUser(result);
	    }
		
		protected UserBean fetchNetUser(Integer... params) {
			int userId = params[0];
			// Callers must pass at least two values, since the second id is read unconditionally.
			int myUserId = params[1];
			User user = new User(getBaseContext());
			
			Log.i(TAG, "#NetUserInfoTask userId = " + userId + " ,myUserId = " + myUserId);
			// Runs on the background thread with its own User built from the base context,
			// separate from the activity's user field.
			return user.getUserInfo(userId, myUserId);
		}
		
		protected void showNetUser(UserBean userBean) {
			super.onPostExecute(userBean);
			Log.i(TAG, "#NetUserInfoTask userBean = " + userBean);
			// A null result leaves the screen showing whatever it showed before, so a failed fetch
			// does not clear earlier data.
			if(userBean != null) {
				mUserBean = userBean;
				nickName = userBean.getName();
				sex = userBean.getSex();							
				String avatarUrl = userBean.getAvatar();
				Uri avatarUri = ImageUtils.getImageUri(ModulesConfig.USER, avatarUrl);
				Log.i(TAG, "uri = " + userBean.getAvatar() + " ,nickName = " + nickName + " ,sex = " + sex 
						+ " ,attentionCount = " + userBean.getAttentionCount() +" ,fansCount = " + userBean.getFansCount());
				// Unlike the cached path there is no placeholder, so the previous image stays
				// visible until the load finishes or falls back to the default avatar on error.
				Picasso.with(getBaseContext()).load(avatarUri).error(R.drawable.slide_default_avatar).transform(new CircleTransform()).into(iv_psn_avatar);
				tv_psn_name.setText(nickName);
				if(sex==1){
					iv_psn_editPhoto.setBackgroundResource(R.drawable.personal_male_icon);
				}else{
					iv_psn_editPhoto.setBackgroundResource(R.drawable.personal_female_icon);
				}
				// Here the counts come from the fetched bean; the cached path reads them from
				// separate cache keys instead.
				tv_psn_attention.setText("关注  " + userBean.getAttentionCount());
				tv_psn_fans.setText("粉丝  " + userBean.getFansCount());
			}
		}
	}

	// 从缓存中获取个人资料信息成功后更新页面
	private class CachedUserInfoTask extends AsyncTask<Integer, Void, UserBean> {

		@Override
		protected UserBean doInBackground(Integer... params) {
			return fetchCachedUser(params);
		}

		@Override
		protected void onPostExecute(UserBean result) {
			showCachedUser(result);
		}

		/**
		 * With no ids passed this returns null, which showCachedUser then ignores.
		 */
		protected UserBean fetchCachedUser(Integer... params) {
			UserBean userBean = null;
			if(params != null && params.length >= 1) {
				int userId = params[0];
				User user = new User(getBaseContext());
				userBean = user.getInfo(userId);
			}
			return userBean;
		}
		
		protected void showCachedUser(UserBean userBean) {
			super.onPostExecute(userBean);
			if(userBean != null) {
				mUserBean = userBean;
				nickName = userBean.getName();
				sex = userBean.getSex();
				String avatarUrl = userBean.getAvatar();
				Uri uri = ImageUtils.getImageUri(ModulesConfig.USER, avatarUrl);
				Log.i(TAG, "uri = " + userBean.getAvatar() + " ,nickName = " + nickName + " ,sex = " + sex 
						+ " ,attentionCount = " + userBean.getAttentionCount() +" ,fansCount = " + userBean.getFansCount());
				Picasso.with(getBaseContext()).load(uri).placeholder(R.drawable.slide_default_avatar).error(R.drawable.slide_default_avatar).transform(new CircleTransform()).into(iv_psn_avatar);
				tv_psn_name.setText(nickName);
				if(sex==1){
					iv_psn_editPhoto.setBackgroundResource(R.drawable.personal_male_icon);
				}else{
					iv_psn_editPhoto.setBackgroundResource(R.drawable.personal_female_icon);
				}				
				// The counts are read by key through the activity's user field rather than from
				// the cached bean, so they can differ from the bean's own getAttentionCount and
				// getFansCount.
				tv_psn_attention.setText("关注  " + user.getCacheUserInfo("attentionCount"));
				tv_psn_fans.setText("粉丝  " + user.getCacheUserInfo("fansCount"));
			}
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Deciding in onResume, not onCreate, means the screen reloads each time it returns to the
		// foreground, for example after coming back from PsnEditActivity.
		if(NetworkUtils.isNetworkAvailable(this)) {
			// 获取用户信息
			new NetUserInfoTask().execute(userId, userId);
		} else {
			// 从缓存中获取信息
			new CachedUserInfoTask().execute(userId);
		}
	}
	
	/**
	 * Loads the user from local info before starting PsnHomeActivity so the name and avatar can be
	 * passed along as extras.
	 */
	private class OpenHomeTask extends AsyncTask<Integer, Void, UserBean> {
		
		@Override
		protected UserBean doInBackground(Integer... params) {
			return fetchUserForHome(params);
		}

		@Override
		protected void onPostExecute(UserBean result) {
			openHome(result);
	    }

		protected UserBean fetchUserForHome(Integer... params) {
			UserBean userBean = null;
			if(params != null && params.length >= 1) {
				int userId = params[0];
				User user = new User(getBaseContext());
				// Uses getInfo, the same source as the cached path, even when a network is
				// available.
				userBean = user.getInfo(userId);
			}
			return userBean;
		}
		
		protected void openHome(UserBean userBean) {
			super.onPostExecute(userBean);
			if(userBean != null) {
				mUserBean = userBean;
				nickName = userBean.getName();
				
				Intent intent = new Intent(activity, PsnHomeActivity.class);
				// Passes the activity's userId field; onClick executes the task with that same
				// value, so it matches the id that was loaded.
				intent.putExtra("userId", userId);
				intent.putExtra("userName", nickName);
				intent.putExtra("userAvatar", userBean.getAvatar());
				startActivity(intent);
			}
		}
		
	}
}
