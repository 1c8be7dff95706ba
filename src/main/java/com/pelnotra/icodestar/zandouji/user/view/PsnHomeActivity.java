/*
 * Shows one user's profile page. It reads the user's id, avatar and name from the launching
 * Intent, fetches the profile and the submission counts on AsyncTasks, and fills the header,
 * counts and follow buttons from the results on the main thread. A two-page ViewPager, bound to a
 * PsnHomePagerIndicator, holds the user's submission list and a second section. A popup opened
 * from the sort row asks the page-0 fragment to reload with a category index from 0 to 3 and
 * highlights that row. The activity adds itself to NetBroadcastReceiver.netListeners so a network
 * change reloads the data, and removes itself in onDestroy.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.ModulesConfig;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.behavior.PublishNumDao;
import com.pelnotra.icodestar.zandouji.behavior.bean.PublishNumBean;
import com.pelnotra.icodestar.zandouji.chat.activity.ChatActivity;
import com.pelnotra.icodestar.zandouji.chat.dao.ContactHelper;
import com.pelnotra.icodestar.zandouji.chat.domain.ChatUser;
import com.pelnotra.icodestar.zandouji.common.vo.OperationResult;
import com.pelnotra.icodestar.zandouji.content.dao.VoiceService;
import com.pelnotra.icodestar.zandouji.content.view.VoicePlayAnimView;
import com.pelnotra.icodestar.zandouji.recevier.NetBroadcastReceiver;
import com.pelnotra.icodestar.zandouji.recevier.NetBroadcastReceiver.NetChangeListener;
import com.pelnotra.icodestar.zandouji.user.User;
import com.pelnotra.icodestar.zandouji.user.bean.UserBean;
import com.pelnotra.icodestar.zandouji.user.dao.UserAttentionDao;
import com.pelnotra.icodestar.zandouji.utils.CircleTransform;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkTypeUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

/**
 * Routes every header button and popup row through the single onClick switch on view id, and
 * refreshes data from onNetChange.
 */
public class PsnHomeActivity extends BaseActivity implements OnClickListener,NetChangeListener{
	
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.iv_title_back)
	private ImageView iv_title_back;
	
	@ViewInject(R.id.rl_psnhome_ismy)
	private RelativeLayout rl_psnhome_ismy;
	//选择状态
	@ViewInject(R.id.rl_mypublish_sort)
	RelativeLayout rl_mypublish_sort;
	@ViewInject(R.id.tv_mypublish_all)
	TextView tv_mypublish_all;
	@ViewInject(R.id.tv_mypublish_sort)
	ImageView tv_mypublish_sort;
	
	/**
	 * Unlike the annotated views, this back button is looked up by findViewById in initViews.
	 */
	private ImageView image_back;
	/**
	 * Runs when the popup opens: it turns the sort arrow from 0 to 180 degrees about its centre,
	 * and fillAfter keeps it at the final angle.
	 */
	private RotateAnimation rotateAnimationShow;
	/**
	 * Runs from PopupDismissListener and turns the arrow back from 180 to 0, so the arrow tracks
	 * whether the popup is open.
	 */
	private RotateAnimation rotateAnimationDIsmiss;
	/**
	 * Each instance of this screen holds its own pager and adapter.
	 */
	private ViewPager mViewPager;
	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	
	/**
	 * Looked up in initViews; its click listener in onCreate can only stop playback that is
	 * already running.
	 */
	VoicePlayAnimView voicePlayAnimView;
	// popuptWindow
	private ImageView iv_pop_all;
	private ImageView iv_pop_joke;
	private ImageView iv_pop_video;
	private ImageView iv_pop_app;
	private LinearLayout pop_all;
	private LinearLayout pop_joke;
	private LinearLayout pop_video;
	private LinearLayout pop_app;
	private TextView tv_pop_all;
	private TextView tv_pop_joke;
	private TextView tv_pop_video;
	private TextView tv_pop_app;
	/**
	 * Assigned on the background thread inside PublishNumTask.requestPublishNum; the UI reads its
	 * values only through the onPostExecute argument.
	 */
	private PublishNumBean publishNumBean;

	/**
	 * Built lazily by initPopuptWindow on the first sort click and then kept, so later clicks
	 * reuse the same window and row views.
	 */
	PopupWindow popupWindow;
	PsnHomePagerIndicator mIndicator;
	/**
	 * Tab labels handed to the indicator; there are two, matching
	 * AppSectionsPagerAdapter.getCount.
	 */
	private String[] mTitles = { "投稿", "叽言叽语" };
	private String TAG = PsnHomeActivity.class.getSimpleName();
	/**
	 * Points at this activity; the tasks, DAOs and toasts use it as their Context.
	 */
	private PsnHomeActivity context;

	@ViewInject(R.id.ll_psn_home_title)
	private LinearLayout ll_psn_home_title;
	@ViewInject(R.id.iv_psnhome_avatar)
	private ImageView psnhome_avatar;			//avatar
	@ViewInject(R.id.tv_psnhome_name)
	private TextView psnhome_name;				//username
	@ViewInject(R.id.iv_psnhome_editPhoto)
	private ImageView psnhome_editPhoto;		//性别
	@ViewInject(R.id.tv_psnhome_attention)
	private TextView psnhome_attention;		//关注
	@ViewInject(R.id.tv_psnhome_fans)
	private TextView psnhome_fans;				//粉丝
	@ViewInject(R.id.tv_psnhome_add_attention)
	private TextView psnhome_add_attention;		//关注
	@ViewInject(R.id.tv_psnhome_cancel_attention)
	private TextView psnhome_cancel_attention;	//取消关注
	@ViewInject(R.id.tv_psnhome_add_ganging)
	private TextView psnhome_add_ganging;		//加入干叫
	/**
	 * Holds the profile owner from the "userId" extra, or 0 when the extra is missing. Comparing
	 * it with App.USER_ID hides the follow row on the viewer's own page.
	 */
	private int userId;
	/**
	 * The last profile that UserInfoTask loaded. It stays null until one succeeds, and while it is
	 * null the chat button does nothing.
	 */
	public UserBean muserBean;
	private String userAvatar;
	private String userName = null;
	@ViewInject(R.id.titleBar)private View titleBar;
	/**
	 * Submission counts from PublishNumTask, starting at 0. onPageSelected hides the sort arrow
	 * when the count for the selected page is zero or less.
	 */
	int infoNum = 0;
	int jyjyNum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of steps matters here. The layout must exist before inject, inject before
		// initViews (which adds listeners to injected views), and the adapter before initDatas,
		// which attaches it to the pager. initEvents runs last because binding the indicator needs
		// the pager to have its adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psn_home);
		// Registers for network-change callbacks to onNetChange; onDestroy removes the activity
		// from the same list.
		NetBroadcastReceiver.netListeners.add(PsnHomeActivity.this);
		ViewUtils.inject(this);
		context=this;
		mVoiceService = VoiceService.getInstance(this);
		mAppSectionsPagerAdapter=new AppSectionsPagerAdapter(getSupportFragmentManager());
		initViews();
		initDatas();
		initEvents();
		// Acts only when the view has a non-empty URL and is in VOICE_PLAY_STATE: it returns the
		// view to standby, stops the animation and cancels playback in VoiceService. In any other
		// state the click is ignored.
		voicePlayAnimView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = voicePlayAnimView.getUrl();
				if (!(url == null || "".equals(url))) {
					int playState = voicePlayAnimView.getPlayState();
					if(playState == VoicePlayAnimView.VOICE_PLAY_STATE){
						voicePlayAnimView.inVoiceStanby();
						//停止播放
						voicePlayAnimView.stopAnim();
						mVoiceService.cancelVoiced();
					}
				}
			}
		});
		setStatusBarTintResource(R.color.btn_bg_person);
	}
	/**
	 * The VoiceService singleton, obtained in onCreate before the click listener can fire.
	 */
	VoiceService mVoiceService;
	private void initViews() {
		// The pivot of 0.5 RELATIVE_TO_SELF on both axes is the centre of the arrow; each turn
		// takes 500 ms.
		rotateAnimationShow = new RotateAnimation(0,180, Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.5f );
		rotateAnimationShow.setDuration(500);
		rotateAnimationShow.setFillAfter(true);
		rotateAnimationDIsmiss = new RotateAnimation(180,0, Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.5f );
		rotateAnimationDIsmiss.setDuration(500);
		rotateAnimationDIsmiss.setFillAfter(true);

		//ViewPager
		mIndicator = (PsnHomePagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
		mViewPager = (ViewPager) findViewById(R.id.myCollect);
		image_back=(ImageView)findViewById(R.id.iv_psnhome_back);
		voicePlayAnimView = (VoicePlayAnimView) findViewById(R.id.vocPlayAV);
		image_back.setOnClickListener(this);
		iv_title_back.setOnClickListener(this);
		rl_mypublish_sort.setOnClickListener(this);
		psnhome_attention.setOnClickListener(this);
		psnhome_fans.setOnClickListener(this);
		psnhome_add_attention.setOnClickListener(this);
		psnhome_cancel_attention.setOnClickListener(this);
		psnhome_add_ganging.setOnClickListener(this);
		// When App.skin is 1, the header, title bar and publish-count row take colors looked up by
		// key in App.colorsMap, and the buttons use the night-named drawables. With any other
		// value only the indicator background is set.
		if(App.skin == 1){
			rl_publish_num.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
			ll_psn_home_title.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
			titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
			tv_mypublish_sort.setBackgroundResource(R.drawable.personal_btn_an_nor_night);
			iv_title_back.setImageResource(R.drawable.nav_btn_back_selector_night);
			psnhome_add_attention.setBackgroundResource(R.drawable.psn_home_attention_bg_night);
			psnhome_cancel_attention.setBackgroundResource(R.drawable.psn_home_attention_bg_night);
		}else{
			mIndicator.setBackgroundColor(getResources().getColor(R.color.color14));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetBroadcastReceiver.netListeners.remove(this);
		if(popupWindow!=null &&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		if(rotateAnimationShow!=null){
			tv_mypublish_sort.clearAnimation();
		}
		//关闭广播接收器
		if(voicePlayAnimView != null){
			voicePlayAnimView.unregisterReceiver2();
		}
	}

	/**
	 * mIndicator.setTitles 完成对导航初始化
	 */
	private void initDatas() {
		mIndicator.setTitles(mTitles);
		Intent intent = getIntent();
		userId = intent.getIntExtra("userId", 0);
		userAvatar = intent.getStringExtra("userAvatar");
		userName = intent.getStringExtra("userName");
		//判断userid是不是自己的
		if(userId == App.USER_ID){
			rl_psnhome_ismy.setVisibility(View.GONE);
		}else{
			rl_psnhome_ismy.setVisibility(View.VISIBLE);
		}

		// PublishNumTask takes no arguments and reads the userId field, so it must start after
		// userId has been assigned above. When offline, the label gets a count of 0.
		if(NetworkUtils.isNetworkAvailable(context)){
			new PublishNumTask().execute();
		}else{
			tv_mypublish_all.setText("全部投稿"+0);
		}
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		mViewPager.setCurrentItem(0);
	}

	/**
	 * setOnPageChangeListener：是当页面发生改变时候的回调
	 * mIndicator.setViewPager:这个方法最后一个调用，mIndicator就会根据ViewPager绑定Tab和页面的联动
	 */
	private void initEvents() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					if(infoNum<=0){
						tv_mypublish_sort.setVisibility(View.GONE);
					}else{
						tv_mypublish_sort.setVisibility(View.VISIBLE);
					}
					break;
				case 1:
					if(jyjyNum<=0){
						tv_mypublish_sort.setVisibility(View.GONE);
					}else{
						tv_mypublish_sort.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
				}
			}
		});
		//如果不调用此方法，则效果ViewPager无法和Indicator联系起来
		mIndicator.setViewPager(mViewPager);
	}
	// popuptWindow
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	/**
	 * Shared by the follow and unfollow buttons, so a click on either within 1000 ms of an
	 * accepted click on either is dropped. For example, with an accepted click at 5000, a click at
	 * 5600 gives timeD 600 and is ignored, while one at 6200 gives 1200 and runs. A click in the
	 * same millisecond gives 0 and passes the check.
	 */
	long lastClickTime;
	long time;
	long timeD;
	/**
	 * Creates the popup with focusable true and a transparent ColorDrawable(0) background, and
	 * makes it outside-touchable, so a touch outside closes it. The dismiss listener turns the
	 * arrow back. The row icon and label fields are assigned only here, which is why setState can
	 * run only after this method.
	 */
	private void initPopuptWindow() {
		View mPopView = getLayoutInflater().inflate(R.layout.layout_popupwindow_sort, null, false);
		LinearLayout sort_pop = (LinearLayout) mPopView.findViewById(R.id.ll_sort_pop);
		TextView tv_line1 = (TextView) mPopView.findViewById(R.id.tv_setting_line1);
		TextView tv_line2 = (TextView) mPopView.findViewById(R.id.tv_setting_line2);
		TextView tv_line3 = (TextView) mPopView.findViewById(R.id.tv_setting_line3);
		if(App.skin == 1){
			sort_pop.setBackgroundResource(R.drawable.personal_bounced_night);
			tv_line1.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
			tv_line2.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
			tv_line3.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		}
		popupWindow = new PopupWindow(mPopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.Animationsort);
		popupWindow.setOnDismissListener(new PopupDismissListener());
		// A touch anywhere on the popup's root closes it. Returning false leaves the event
		// unconsumed, so the row click listeners still receive their clicks.
		mPopView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		pop_all = (LinearLayout) mPopView.findViewById(R.id.ll_sort_pop_all);
		pop_joke = (LinearLayout) mPopView.findViewById(R.id.ll_sort_pop_joke);
		pop_video = (LinearLayout) mPopView.findViewById(R.id.ll_sort_pop_video);
		pop_app = (LinearLayout) mPopView.findViewById(R.id.ll_sort_pop_app);
		iv_pop_all = (ImageView) mPopView.findViewById(R.id.iv_sort_pop_all);
		iv_pop_joke = (ImageView) mPopView.findViewById(R.id.iv_sort_pop_joke);
		iv_pop_video = (ImageView) mPopView.findViewById(R.id.iv_sort_pop_video);
		iv_pop_app = (ImageView) mPopView.findViewById(R.id.iv_sort_pop_app);
		tv_pop_all = (TextView) mPopView.findViewById(R.id.tv_sort_pop_all);
		tv_pop_joke = (TextView) mPopView.findViewById(R.id.tv_sort_pop_joke);
		tv_pop_video = (TextView) mPopView.findViewById(R.id.tv_sort_pop_video);
		tv_pop_app = (TextView) mPopView.findViewById(R.id.tv_sort_pop_app);
		pop_all.setOnClickListener(this);
		pop_joke.setOnClickListener(this);
		pop_video.setOnClickListener(this);
		pop_app.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_psnhome_back:
			finish();
			break;
		case R.id.tv_psnhome_attention:
			Intent intent = new Intent(context, AttentionActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		case R.id.tv_psnhome_fans:
			Intent intent1 = new Intent(context, FansActivity.class);
			intent1.putExtra("userId", userId);
			startActivity(intent1);
			break;
		case R.id.tv_psnhome_add_attention:
			// 一秒内的重复点击忽略
			time = System.currentTimeMillis();
			timeD = time - lastClickTime;
			if(0 < timeD && timeD <1000){
				break;
			}
			lastClickTime = time;
			// The first argument is the flag that reaches UserAttentionDao.setAttention: this
			// button passes 1 and the unfollow button passes 0 to the same method.
			new AttentionTask().execute(1,userId);
			break;
		case R.id.tv_psnhome_cancel_attention:
			time = System.currentTimeMillis();
			timeD = time - lastClickTime;
			if(0 < timeD && timeD <1000){
				break;
			}
			lastClickTime = time;
			new CancelAttentionTask().execute(0,userId);
			break;
		case R.id.tv_psnhome_add_ganging:
			// The contact is saved through ContactHelper before the login check, so it is stored
			// even when the user is not logged in; only the move to chat needs a login.
			if(muserBean != null){
				ContactHelper contactHelper = new ContactHelper(this);
				ChatUser user = new ChatUser();
				user.setHeaderurl(muserBean.getAvatar());
				user.setUsername(muserBean.getEasemob().getUsername());
				user.setNick(muserBean.getName());
				user.setUserid(muserBean.getId());			
				contactHelper.addContact(user);
				
				if(!App.isLogined()){
					ToastUtils.instance.show(getApplicationContext(), null,getResources().getString(R.string.login_first));
				}else{					
					
					//进入聊天页面
					Intent intent3 = new Intent(this, ChatActivity.class);
					intent3.putExtra("emuserId", muserBean.getEasemob().getUsername());	
					intent3.putExtra("userId", muserBean.getId());	
					this.startActivity(intent3);
				}

			}
			break;
		case R.id.rl_mypublish_sort:
			//弹popuWindow
			tv_mypublish_sort.startAnimation(rotateAnimationShow);
			getPopupWindow();
			// Places the popup below the clicked row, shifted 20dp to the left. For example, with
			// the row at (300, 500), a height of 120 and a density of 3, 20dp is 60px, so the
			// popup appears at (240, 620).
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int x = DensityUtils.dp2px(context, 20);
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - x ,location[1] + view.getHeight());
			break;
		case R.id.iv_title_back:// 返回
			finish();
			break;
		// Each row closes the popup first. When offline, a toast appears and the previous
		// highlight stays. When online, the page-0 fragment reloads with the row's index from 0 to
		// 3, and setState highlights the same index.
		case R.id.ll_sort_pop_all:
			popupWindow.dismiss();
			if(!NetworkUtils.isNetworkAvailable(context)){
				ToastUtils.getInstance().show(context, null, getResources().getString(R.string.network_no));
			}else{
				mAppSectionsPagerAdapter.currentFragment.refush(0,true);
				setState(0);
			}
			break;
		case R.id.ll_sort_pop_joke:
			popupWindow.dismiss();
			if(!NetworkUtils.isNetworkAvailable(context)){
				ToastUtils.getInstance().show(context, null, getResources().getString(R.string.network_no));
			}else{
				mAppSectionsPagerAdapter.currentFragment.refush(1,true);
				setState(1);
			}
			break;
		case R.id.ll_sort_pop_video:
			popupWindow.dismiss();
			if(!NetworkUtils.isNetworkAvailable(context)){
				ToastUtils.getInstance().show(context, null, getResources().getString(R.string.network_no));
			}else{
				mAppSectionsPagerAdapter.currentFragment.refush(2,true);
				setState(2);
			}
			break;
		case R.id.ll_sort_pop_app:
			popupWindow.dismiss();
			if(!NetworkUtils.isNetworkAvailable(context)){
				ToastUtils.getInstance().show(context, null, getResources().getString(R.string.network_no));
			}else{
				mAppSectionsPagerAdapter.currentFragment.refush(3,true);
				setState(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Index 0 is all, 1 joke, 2 video and 3 app. The chosen row gets its _press icon and color66,
	 * the others _nor and color47; any other value changes nothing.
	 */
	private void setState(int num){
		switch(num){
		case 0:
			iv_pop_all.setBackgroundResource(R.drawable.cast_btn_q_press);
			iv_pop_joke.setBackgroundResource(R.drawable.cast_btn_d_nor);
			iv_pop_video.setBackgroundResource(R.drawable.cast_btn_s_nor);
			iv_pop_app.setBackgroundResource(R.drawable.cast_btn_a_nor);
			tv_pop_all.setTextColor(getResources().getColor(R.color.color66));
			tv_pop_joke.setTextColor(getResources().getColor(R.color.color47));
			tv_pop_video.setTextColor(getResources().getColor(R.color.color47));
			tv_pop_app.setTextColor(getResources().getColor(R.color.color47));
			break;
		case 1:
			iv_pop_all.setBackgroundResource(R.drawable.cast_btn_q_nor);
			iv_pop_joke.setBackgroundResource(R.drawable.cast_btn_d_press);
			iv_pop_video.setBackgroundResource(R.drawable.cast_btn_s_nor);
			iv_pop_app.setBackgroundResource(R.drawable.cast_btn_a_nor);
			tv_pop_all.setTextColor(getResources().getColor(R.color.color47));
			tv_pop_joke.setTextColor(getResources().getColor(R.color.color66));
			tv_pop_video.setTextColor(getResources().getColor(R.color.color47));
			tv_pop_app.setTextColor(getResources().getColor(R.color.color47));
			break;
		case 2:
			iv_pop_all.setBackgroundResource(R.drawable.cast_btn_q_nor);
			iv_pop_joke.setBackgroundResource(R.drawable.cast_btn_d_nor);
			iv_pop_video.setBackgroundResource(R.drawable.cast_btn_s_press);
			iv_pop_app.setBackgroundResource(R.drawable.cast_btn_a_nor);
			tv_pop_all.setTextColor(getResources().getColor(R.color.color47));
			tv_pop_joke.setTextColor(getResources().getColor(R.color.color47));
			tv_pop_video.setTextColor(getResources().getColor(R.color.color66));
			tv_pop_app.setTextColor(getResources().getColor(R.color.color47));
			break;
		case 3:
			iv_pop_all.setBackgroundResource(R.drawable.cast_btn_q_nor);
			iv_pop_joke.setBackgroundResource(R.drawable.cast_btn_d_nor);
			iv_pop_video.setBackgroundResource(R.drawable.cast_btn_s_nor);
			iv_pop_app.setBackgroundResource(R.drawable.cast_btn_a_press);
			tv_pop_all.setTextColor(getResources().getColor(R.color.color47));
			tv_pop_joke.setTextColor(getResources().getColor(R.color.color47));
			tv_pop_video.setTextColor(getResources().getColor(R.color.color47));
			tv_pop_app.setTextColor(getResources().getColor(R.color.color66));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(NetworkUtils.isNetworkAvailable(context)){
			new UserInfoTask().execute(userId,App.USER_ID);
		}else{
			Picasso.with(getBaseContext())
			.load(userAvatar)
			.placeholder(R.drawable.slide_default_avatar)
			.error(R.drawable.slide_default_avatar)
			.transform(new CircleTransform())
			.into(psnhome_avatar);
			// Uses "个人主页" as the title when the intent gave no name or an empty one.
			if(!"".equals(userName) && userName != null){
				tv_title_name.setText(userName);
			}else{
				tv_title_name.setText("个人主页");
			}
			psnhome_name.setText(userName);
			psnhome_attention.setText("关注  " + 0);
			psnhome_fans.setText("粉丝  " + 0);
			rl_psnhome_ismy.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Fires however the popup closes (a row click, an outside touch or back) and always turns the
	 * arrow back to 0 degrees.
	 */
	class PopupDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			tv_mypublish_sort.startAnimation(rotateAnimationDIsmiss);
		}
	}

	//------------------------------Fragment---------------------------------------
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * 真实正在显示的子view
		 */
		PsnPublishFragment currentFragment;
		/**
		 * FragmentPagerAdapter calls getItem only for a page whose fragment is not already in the
		 * FragmentManager; otherwise it reuses the stored fragment.
		 */
		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Only page 0 is captured, so currentFragment always refers to the submissions
			// fragment, whichever page is showing. The cast holds because getItem(0) creates a
			// PsnPublishFragment.
			if(position==0){
				currentFragment = (PsnPublishFragment) object;
			}
			super.setPrimaryItem(container, position, object);
		}
		@Override
		public Fragment getItem(int i) {
			// Both pages get type 0 and the userId current at creation; page 1 also gets
			// isNoDrawerActivity "YES". getCount returns 2, so i stays at 0 or 1 and fragment is
			// never left null.
			Fragment fragment = null;
			Bundle bundle = new Bundle();
			switch (i) {
			case 0:
				fragment = new PsnPublishFragment();
				bundle.putInt("type", 0);
				bundle.putInt("userId", userId);
				break;
			case 1:
				fragment = new PsnJYJYFragment();
				bundle.putInt("type", 0);
				bundle.putInt("userId", userId);
				bundle.putString("isNoDrawerActivity", "YES");
				break;
			}
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Gives "Section 1" and "Section 2"; the indicator gets its labels from mTitles
			// through setTitles.
			return "Section " + (position + 1);
		}
	}
	//--------------------------------------------------------------------------

	private class UserInfoTask extends AsyncTask<Integer, Void, UserBean> {

		@Override
		protected UserBean doInBackground(Integer... params) {
			return requestUserInfo(params);
		}

		@Override
		protected void onPostExecute(UserBean userBean) {
			onUserInfoResult(userBean);
		}

		/**
		 * A null result leaves the screen as it was. A sex of 1 shows the male icon and any other
		 * value the female one. An isAttention of 1 shows the unfollow button, and any other value
		 * shows the follow button.
		 */
		protected void onUserInfoResult(UserBean userBean) {
			super.onPostExecute(userBean);
			Log.i(TAG, "#NetUserInfoTask userBean = " + userBean);
			if (userBean != null) {
				//判断userid是不是自己的
				if(userId == App.USER_ID){
					rl_psnhome_ismy.setVisibility(View.GONE);
				}else{
					rl_psnhome_ismy.setVisibility(View.VISIBLE);
				}
				muserBean = userBean;
				// This local name hides the userName field, so the field keeps the intent's value
				// for the offline path.
				String userName = userBean.getName();
				int sex = userBean.getSex();
				int isAttention = userBean.getIsAttention();
				Uri imgurl = ImageUtils.getImageUri(ModulesConfig.USER, userBean.getAvatar());//头像                        		
				Picasso.with(getBaseContext())
				.load(imgurl)
				.placeholder(R.drawable.slide_default_avatar)
				.error(R.drawable.slide_default_avatar)
				.transform(new CircleTransform())
				.into(psnhome_avatar);
				tv_title_name.setText(userName);
				psnhome_name.setText(userName);
				if(sex == 1){
					psnhome_editPhoto.setBackgroundResource(R.drawable.personal_male_icon);//性别
				}else{
					psnhome_editPhoto.setBackgroundResource(R.drawable.personal_female_icon);//性别
				}
				psnhome_attention.setText("关注  " + userBean.getAttentionCount());
				psnhome_fans.setText("粉丝  " + userBean.getFansCount());
				if(isAttention == 1){
					psnhome_add_attention.setVisibility(View.GONE);
					psnhome_cancel_attention.setVisibility(View.VISIBLE);
				}else{
					psnhome_add_attention.setVisibility(View.VISIBLE);
					psnhome_cancel_attention.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * The parameters arrive as (profile id, viewer id), matching execute(userId, App.USER_ID).
		 */
		protected UserBean requestUserInfo(Integer[] params) {
			int userId = params[0];
			int myUserId = params[1];
			User mUser = new User(PsnHomeActivity.this.getBaseContext());
			Log.i(TAG, "#NetUserInfoTask userId = " + userId + " ,myUserId = " + myUserId);
			return mUser.getUserInfo(userId, myUserId);
		}
	}

	private class AttentionTask extends AsyncTask<Integer, Void, OperationResult> {
		@Override
		protected OperationResult doInBackground(Integer... params) {
			return requestAttention(params);
		}
		@Override
		protected void onPostExecute(OperationResult vo) {
			onAttentionResult(vo);
		}

		protected OperationResult requestAttention(Integer[] params) {
			int fId = params[0];
			int userId = params[1];
			UserAttentionDao dao = new UserAttentionDao(context);
			OperationResult vo = dao.setAttention(fId, userId);
			Log.i(TAG, "#setAttentionTask vo.getCode = " + vo.getCode() + ", vo.getDesc = " + vo.getDesc());
			return vo;
		}

		/**
		 * A code of 0 means success: a toast appears and the button switches to unfollow. Any
		 * other code shows the ErrorMessages text for that code, but only when desc is non-null; a
		 * null result shows nothing.
		 */
		protected void onAttentionResult(OperationResult vo) {
			super.onPostExecute(vo);
			if (vo != null && vo.getCode() == 0) {
				if (vo.getCode() == 0) {
					ToastUtils.getInstance().show(context, null,"关注成功~");
					psnhome_add_attention.setVisibility(View.GONE);
					psnhome_cancel_attention.setVisibility(View.VISIBLE);
				}
			} else if (vo != null && vo.getDesc() != null) {
				ToastUtils.getInstance().show(context, null, new ErrorMessages().getMessage(vo.getCode(), context));
			}
		}
	}

	private class CancelAttentionTask extends AsyncTask<Integer, Void, OperationResult> {
		@Override
		protected OperationResult doInBackground(Integer... params) {
			return requestCancelAttention(params);
		}

		@Override
		protected void onPostExecute(OperationResult vo) {
			onCancelAttentionResult(vo);
		}

		/**
		 * Same DAO call as AttentionTask; only the flag passed in params[0] differs, 0 from the
		 * unfollow button.
		 */
		protected OperationResult requestCancelAttention(Integer[] params) {
			int fId = params[0];
			int userId = params[1];
			UserAttentionDao dao = new UserAttentionDao(context);
			OperationResult vo = dao.setAttention(fId, userId);
			Log.i(TAG, "#setAttentionTask vo.getCode = " + vo.getCode() + ", vo.getDesc = " + vo.getDesc());
			return vo;
		}

		/**
		 * On a code of 0 the buttons switch back to follow; failures are reported the same way as
		 * in onAttentionResult.
		 */
		protected void onCancelAttentionResult(OperationResult vo) {
			super.onPostExecute(vo);
			if (vo != null && vo.getCode() == 0) {
				if (vo.getCode() == 0) {
					ToastUtils.getInstance().show(context, null,"取消关注成功~");
					psnhome_add_attention.setVisibility(View.VISIBLE);
					psnhome_cancel_attention.setVisibility(View.GONE);
				}
			} else if (vo != null && vo.getDesc() != null) {
				ToastUtils.getInstance().show(context, null, new ErrorMessages().getMessage(vo.getCode(), context));
			}
		}
	}

	private class PublishNumTask extends AsyncTask<Integer, Void, PublishNumBean> {
		@Override
		protected PublishNumBean doInBackground(Integer... params) {
			return requestPublishNum(params);
		}

		@Override
		protected void onPostExecute(PublishNumBean publishNumBean) {
			onPublishNumResult(publishNumBean);
		}

		protected PublishNumBean requestPublishNum(Integer[] params) {
			PublishNumDao publishNumDao = new PublishNumDao(context);
			publishNumBean = publishNumDao.getPublishNum(userId);
			return publishNumBean;
		}

		/**
		 * A null result keeps the earlier counts, which start at 0. Otherwise the label shows the
		 * info count, and both counts are stored for onPageSelected.
		 */
		protected void onPublishNumResult(PublishNumBean publishNumBean) {
			super.onPostExecute(publishNumBean);
			if(publishNumBean != null){
				tv_mypublish_all.setText("全部投稿" + publishNumBean.getInfoCount());
				infoNum = publishNumBean.getInfoCount();
				jyjyNum = publishNumBean.getJyCount();
			}
		}
	}
	/**
	 * Declared after its first use in initViews, but injection fills every annotated field at
	 * once, so the order of declaration does not matter.
	 */
	@ViewInject(R.id.rl_publish_num)
	private RelativeLayout rl_publish_num;

	@Override
	public void onNetChange() {
		// A network type of 0 is taken as no connection. Any other value reloads both the
		// submission counts and the profile.
		int netcode = NetworkTypeUtils.getNetworkType(context);
		if (netcode!=0){
			new PublishNumTask().execute();
			new UserInfoTask().execute(userId,App.USER_ID);
		}
	}
}
