/*
 * Builds the discovery screen's title bar and publish menu, applies day or night colours, shows a
 * first-visit guide popup, and keeps the unread-message badge current. The layout is inflated once
 * and cached in view. Later onCreateView calls return it untouched, so view injection, listener
 * wiring, the skin receiver and the EventBus subscription happen only on the first pass, and
 * onDestroy undoes them. Each publish entry checks App.isLogined, starts its screen and hides the
 * menu and title row. Skin changes arrive as a broadcast, and badge counts arrive as MesCountEvent
 * posts.
 */
package com.pelnotra.icodestar.zandouji.discovery.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.AppState;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.event.MesCountEvent;
import com.pelnotra.icodestar.zandouji.publish.view.PublishAppActivity;
import com.pelnotra.icodestar.zandouji.publish.view.PublishJokeActivity;
import com.pelnotra.icodestar.zandouji.publish.view.PublishVideoActivity;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.pelnotra.icodestar.zandouji.utils.ScreenUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.DrawerActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 发现模块
 * */
public class DiscoveryFragment extends Fragment {
	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	@ViewInject(R.id.discovery_fragment_tab_jyjy)
	private View mTabJYJYView;// 精语–佳言
	@ViewInject(R.id.discovery_fragment_tab_publish)
	private View mTabPublishView;// 发布
	private FragmentListener mListener;
	@ViewInject(R.id.discovery_menu_publish_joke)
	private RelativeLayout publishjJokeTV;//发布段子
	@ViewInject(R.id.discovery_menu_publish_video)
	private RelativeLayout publishjVideoTV;//发布视频
	@ViewInject(R.id.discovery_menu_publish_app)
	private RelativeLayout publishjAppTV;//发布应用
	
	@ViewInject(R.id.discovery_no_network)
	private View discovery_no_network;
	@ViewInject(R.id.include_title_dis)
	private RelativeLayout include_title_dis;
	@ViewInject(R.id.discovery_ll)
	private LinearLayout discovery_ll;

	@ViewInject(R.id.actionbar_nav_imageView_new)
	private ImageView actionbar_nav_imageView_new;//抽屉数字角标
	@ViewInject(R.id.actionbar_user_mesCount_new)
	private TextView actionbar_user_mesCount_new;//消息数字角标
	
	/**
	 * Cached root view. Once it is non-null, onCreateView skips all setup and returns it.
	 */
	private View view;
	private static final String TAG = "DiscoveryFragment";
	private String mParam1;
	private String mParam2;
	private int mCurrentItem = 0;
	Fragment mfragment = null;
	/**
	 * Key passed to drawerActivity.getIsFirstIn. The answer decides whether the guide popup
	 * survives onCreateView.
	 */
	String isFirstIn = "isFirstInDiscovery";//各个模块首次访问都使用新手引导
	boolean isFirstInFlag = false;
	Handler handler = new MainHandler(this);
	
	private View popupWindow_view;
	PopupWindow popupWindow;//引导popupWindow
	
    private View iv_title_btn_dis;
    private AnimationDrawable animationDrawable;
    private AnimationDrawable animationDrawableContent;
    RelativeLayout guide_discovery_publish;//新手引导页 发现页 发表引导
    private ImageView guidetext_discovery_publish, guide_cross_discovery_publish;
    
    private View actionbar_nav_iv;
	DrawerActivity drawerActivity;
	SkinChangeReceiver skinRrceiver;
    
    RelativeLayout include_title_rl_dis;
    ImageView include_title_img_dis;
    
    View v1;
    
	/**
	 * Puts both parameters in the arguments bundle, which the framework keeps when it re-creates
	 * the fragment; onCreate copies them into mParam1 and mParam2 when arguments are present.
	 */
	public static DiscoveryFragment newInstance(String param1, String param2) {
		DiscoveryFragment fragment = new DiscoveryFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework needs this public no-argument constructor to re-create the fragment.
	 * Parameters go through newInstance instead.
	 */
	public DiscoveryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	/**
	 * Works as a toggle: an existing popup is dismissed but kept (not nulled), and otherwise a new
	 * one is built. popupWindow is always null on the single full pass through onCreateView, so
	 * that call builds it, and the later use of popupWindow_view relies on this.
	 */
	private void getPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            return;
        } else {
            initPopuptWindow();
        }
    }
	
	private void initPopuptWindow() {
        popupWindow_view = View.inflate(getActivity(), R.layout.layout_popupwindow_guidediscovery, null);
        // The final true makes the popup focusable, so it takes input focus while it is shown.
        popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // Outside touches dismiss the popup only when it has a background drawable, so an empty
        // one is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A returning fragment reuses its view. This also keeps the receiver and the EventBus
		// subscription below from being registered twice.
		if (view != null) {

			return view;
		}
		view = inflater.inflate(R.layout.fragment_discovery, container, false);
		// xUtils fills every @ViewInject field and binds userClick to its @OnClick ids. Those
		// fields are null until this runs.
		ViewUtils.inject(this, view);
		// The host must be a DrawerActivity. actionbar_nav_iv and tv_login_bg are looked up in the
		// activity's layout, not this fragment's.
		drawerActivity = (DrawerActivity) getActivity();
		//首次进入该模块
		isFirstInFlag = drawerActivity.getIsFirstIn(isFirstIn);
		//标题栏
		iv_title_btn_dis = (ImageView) view.findViewById(R.id.iv_title_btn_dis);
        actionbar_nav_iv = (View)drawerActivity.findViewById(R.id.actionbar_nav_iv);
        TextView tv_login_bg =(TextView)drawerActivity.findViewById(R.id.tv_login_bg);
        include_title_rl_dis = (RelativeLayout)view.findViewById(R.id.include_title_rl_dis);
        // The publish menu, hidden again once one of its entries opens a publish screen.
        v1 = view.findViewById(R.id.discovery_menu_view);
        include_title_img_dis = (ImageView)view.findViewById(R.id.include_title_img_dis);        
        guide_discovery_publish = (RelativeLayout) view.findViewById(R.id.guide_discovery_publish);
        guidetext_discovery_publish = (ImageView) guide_discovery_publish.findViewById(R.id.guidetext_discovery_publish);
        guide_cross_discovery_publish = (ImageView) guide_discovery_publish.findViewById(R.id.guide_cross_discovery_publish);
        // The guide overlay's text animation starts on the first pass whatever isFirstInFlag says.
        guidetext_discovery_publish.setBackgroundResource(R.anim.guidediscovery_anim2);
        animationDrawableContent = (AnimationDrawable) guidetext_discovery_publish.getBackground();
        animationDrawableContent.start();
        guide_cross_discovery_publish.setOnClickListener(new GuideCloseListener(this));
        tv_login_bg.setVisibility(View.VISIBLE);
        
    	// Both skin branches bound the side icon to a 25dp square, converted to pixels by
    	// DensityUtils.
    	int defaultWidth =  DensityUtils.dip2px(drawerActivity, 25.0F);
    	Drawable titlBackground;
    	// Skin 0 takes the day drawables and color1 from resources. Any other value takes the
    	// night drawables and the "color1" entry of App.colorsMap, which must hold a string that
    	// Color.parseColor accepts.
    	if(App.skin == 0)
    	{
            include_title_dis.setBackgroundColor(getResources().getColor(R.color.color1));
    		iv_title_btn_dis.setBackgroundResource(R.drawable.nav_btn_rel_nor);
    		titlBackground = getResources().getDrawable(R.drawable.nav_btn_side_selector);
    		titlBackground.setBounds(0, 0, defaultWidth,
    				defaultWidth);
    	}else{
            include_title_dis.setBackgroundColor(Color.parseColor(App.colorsMap
                    .get("color1")));
    		iv_title_btn_dis.setBackgroundResource(R.drawable.nav_btn_rel_nor_night);
    		titlBackground = getResources().getDrawable(R.drawable.nav_btn_side_selector_night);
    		titlBackground.setBounds(0, 0, defaultWidth,
    				defaultWidth);
    	}
    	actionbar_nav_imageView_new.setImageDrawable(titlBackground);
    	//首次进入该模块
        getPopupWindow();
        // Pixel offsets for the popup. x is the screen width less the title button's measured
        // width, read here before layout. y is 60dp in pixels.
        final int x_popWindow = ScreenUtils.getScreenWidth(drawerActivity) - iv_title_btn_dis.getMeasuredWidth();
        final int y_popWindow = DensityUtils.dip2px(getActivity(), 60.0F);
        // The guide popup is shown once the button is attached to the window, which is after
        // onCreateView returns; unless this is the first visit it is removed below before then.
        iv_title_btn_dis.post(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null) {
                    popupWindow.showAtLocation(iv_title_btn_dis, Gravity.LEFT | Gravity.TOP, x_popWindow,y_popWindow);//发现页右上角引导popup
                }
            }
        });
        // The background is set before showing, and the cast requires an animation list.
        popupWindow_view.setBackgroundResource(R.anim.guidediscovery_anim);
        animationDrawable = (AnimationDrawable) popupWindow_view.getBackground();
        animationDrawable.start();
        // On a repeat visit the popup is dismissed and nulled before the posted Runnable runs, so
        // the null check there skips showing it.
        if(isFirstInFlag == false && popupWindow!= null){
        		popupWindow.dismiss();
        		popupWindow = null;
        }
		setButtonPublishOnClickListener();
		
		
        include_title_img_dis.setOnClickListener(new TitleImageClickListener(this));
	    actionbar_nav_imageView_new.setOnClickListener(new NavImageClickListener(this));
       
        // The badge starts from App.mesCount; later counts come through onEventMainThread.
        setUnMesCount(actionbar_user_mesCount_new);
        
        // The receiver reacts to the skin action for the life of the fragment and is unregistered
        // in onDestroy.
        skinRrceiver = new SkinChangeReceiver();
        IntentFilter filter5 = new IntentFilter();
        filter5.addAction("com.pelnotra.icodestar.zandouji.skin");
        this.getActivity().registerReceiver(skinRrceiver, filter5);
        
        // Subscribes onEventMainThread. EventBus throws if the same subscriber registers twice,
        // which the cached-view return prevents.
        EventBus.getDefault().register(this);
        
		return view;
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        try{
        	if(skinRrceiver!=null){
        		getActivity().unregisterReceiver(skinRrceiver);
        	}
        	EventBus.getDefault().unregister(this);
		}catch (Exception e) {
		}
        
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Forwards the Uri only while a listener is set; onDetach clears it.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onUri(uri);
		}
	}
	
	/**
	 * Installs a fresh PublishButtonClickListener on the title button. It runs during setup and
	 * again from setAutoRefresh.
	 */
	public void setButtonPublishOnClickListener(){
		iv_title_btn_dis.setOnClickListener(new PublishButtonClickListener(this));
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Log.i(TAG, "$AppSectionsPagerAdapter#getItem i = " + i);
			Fragment fragment = null;
			switch (i) {
			case 0:
				fragment = new PublishFragment();
				mfragment = fragment;
				break;
			case 1:
				fragment = new JYJYFragment();
				break;
			default:
				break;
			}

			Drawable d = new ColorDrawable();
			d.setBounds(0, 0, 360, 9);

			return fragment;

		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "Section " + (position + 1);
		}
	}

	public interface FragmentListener {
		void onUri(Uri uri);
	}

	private Menu mMenu = null;

	// 切换发布菜单的显示状态
	private void showMenu(MenuItem item) {
		if (item == null) {
			if (mMenu != null) {
				item = mMenu.findItem(R.id.discovery_menu_publish);
			}
		}
		if (item != null) {

			View menuView = getView().findViewById(R.id.discovery_menu_view);
			if (menuView.getVisibility() == View.VISIBLE) {
				menuView.setVisibility(View.GONE);
				item.setIcon(R.drawable.nav_btn_rel_nor);
			} else {
				menuView.setVisibility(View.VISIBLE);
				item.setIcon(R.drawable.nav_btn_rel_press);
			}
		}
	}
	
	private void highLight(int tab) {
		ColorDrawable bgHightColor = new ColorDrawable(0xfff8d702);//背景高亮色
		switch (tab) {

		case 0:
			mTabPublishView.setBackgroundColor(0xfff8d702);
			mTabJYJYView.setBackgroundDrawable(null);
			break;
		case 1:
			mTabPublishView.setBackgroundDrawable(null);
			mTabJYJYView.setBackgroundColor(0xfff8d702);
			;
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A dismissed guide is gone for good in this instance, because the cached-view path of
		// onCreateView never rebuilds it.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	/**
	 * xUtils binds these ids during ViewUtils.inject. The last two fall to the default branch and
	 * do nothing, but having a click listener makes them consume taps.
	 */
	@OnClick({ 
		R.id.discovery_menu_publish_joke,
		R.id.discovery_menu_publish_video,
		R.id.discovery_menu_publish_app,
		R.id.discovery_no_network , R.id.discovery_ll })
	public void userClick(View v) {
		switch (v.getId()) {
		// Each publish branch runs in this order: login check, lockopened on the drawer fragment,
		// start the publish screen, then hide the menu (v1) and the title row.
		case R.id.discovery_menu_publish_joke:
			// A logged-out user gets a toast and nothing else changes.
			if (!App.isLogined()) {
				ToastUtils.getInstance().show(getActivity(),null,
						"登录后才能发布段子呦~");
				return ;
			}
	        drawerActivity.mNavigationDrawerFragment.lockopened();
			Intent PublishJokeIntent = new Intent();
			PublishJokeIntent.setClass(this.getActivity(),
					PublishJokeActivity.class);
			startActivity(PublishJokeIntent);
			v1.setVisibility(View.GONE);
            include_title_rl_dis.setVisibility(View.GONE);
			break;
			
		case R.id.discovery_menu_publish_video:
			if (!App.isLogined()) {
				ToastUtils.getInstance().show(getActivity(),null,
						"登录后才能发布视频呦~");
				return ;
			}
	        drawerActivity.mNavigationDrawerFragment.lockopened();
			Intent PublishVideoIntent = new Intent();
			PublishVideoIntent.setClass(this.getActivity(),
					PublishVideoActivity.class);
			startActivity(PublishVideoIntent);
			v1.setVisibility(View.GONE);
            include_title_rl_dis.setVisibility(View.GONE);
			break;
		case R.id.discovery_menu_publish_app:
			if (!App.isLogined()) {
				ToastUtils.getInstance().show(getActivity(),null,
						"登录后才能发布应用呦~");
				return ;
			}
	        drawerActivity.mNavigationDrawerFragment.lockopened();
			Intent PublishAppIntent = new Intent();
			PublishAppIntent.setClass(this.getActivity(),
					PublishAppActivity.class);
			startActivity(PublishAppIntent);
			v1.setVisibility(View.GONE);
			// Only the app branch also resets the title button to its unpressed background for the
			// current skin.
			if(App.skin == 0)
			{
				iv_title_btn_dis.setBackgroundResource(R.drawable.nav_btn_rel_nor);
			}else{
				iv_title_btn_dis.setBackgroundResource(R.drawable.nav_btn_rel_nor_night);
			}
            include_title_rl_dis.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the publish action as a broadcast through the host activity, then reinstalls the title
	 * button's click listener.
	 */
	public void setAutoRefresh() {
		Intent intent = new Intent();
		intent.setAction("com.pelnotra.icodestar.zandouji.publish");
		getActivity().sendBroadcast(intent);
		setButtonPublishOnClickListener();
	}

    /**
     * Examples: 5 shows "5"; 99 and 150 show "99+" because the cap test is >= 99; 0 or less hides
     * the badge.
     */
    public void setUnMesCount(TextView item){
        if(App.mesCount > 0){
            item.setText(String.valueOf(App.mesCount));
            item.setVisibility(View.VISIBLE);
            if(App.mesCount >= 99){
                item.setText("99+");
            }
        }
        else if(App.mesCount <= 0){
            item.setVisibility(View.GONE);
        }
    }
    
    /**
     * Always zeroes AppState.mesCount. The broadcast, with readType true, goes out only if the
     * given badge was visible, so repeated calls send it just once.
     */
    public void cleanMesCount(View actionbar_user_mesCount_new) {
		AppState.mesCount = 0;
		if (actionbar_user_mesCount_new.getVisibility() == View.VISIBLE) {
			actionbar_user_mesCount_new.setVisibility(View.GONE);
			Intent intent = new Intent();
			intent.setAction("com.pelnotra.icodestar.zandouji.mescount");
			intent.putExtra("readType", true);
			getActivity().sendBroadcast(intent);
        }
    }
    
/**
 * EventBus calls this on the main thread for each posted MesCountEvent. It uses the same rule as
 * setUnMesCount, but reads the event's count rather than App.mesCount; for example, 120 shows
 * "99+".
 */
public void onEventMainThread(MesCountEvent event) {
        
		int mesCount = event.getCount();
        if(mesCount > 0){
        	// Only GONE is switched to VISIBLE. An INVISIBLE badge gets its new text but stays
        	// invisible.
        	if(actionbar_user_mesCount_new.getVisibility() == View.GONE){
        		actionbar_user_mesCount_new.setVisibility(View.VISIBLE);
        	}
            if(mesCount >= 99){
            	actionbar_user_mesCount_new.setText("99+");
            }else{
            	actionbar_user_mesCount_new.setText(String.valueOf(mesCount));
            }
        }else{
        	actionbar_user_mesCount_new.setVisibility(View.GONE);
        }
    }

class MesCountReceiver extends BroadcastReceiver{
	  @Override
	  public void onReceive(Context context, Intent intent) {
	        
		  	int mesCount = intent.getExtras().getInt("mescount");
		  	Boolean readType = intent.getExtras().getBoolean("readType");
	        if(readType)
	        {
	        	actionbar_user_mesCount_new.setVisibility(View.GONE);
	        }else if(mesCount > 0){
	        	if(actionbar_user_mesCount_new.getVisibility() == View.GONE){
	            actionbar_user_mesCount_new.setVisibility(View.VISIBLE);
	        	}
	            if(mesCount >= 99){
	            	actionbar_user_mesCount_new.setText("99+");
	            }else{
	            	actionbar_user_mesCount_new.setText(String.valueOf(mesCount));
	            }
	        }else{
	        	actionbar_user_mesCount_new.setVisibility(View.GONE);
	        }
	    }
  }

/**
 * Reads App.skin when the broadcast arrives rather than reading intent extras, so the sender must
 * update App.skin first.
 */
class SkinChangeReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		int defaultWidth =  DensityUtils.dip2px(context, 25.0F);
		Drawable titlBackground;
		// Here skin 1 selects the night resources and every other value the day ones.
		if(App.skin == 1)
		{
	        include_title_dis.setBackgroundColor(Color.parseColor(App.colorsMap
	                .get("color1")));
			iv_title_btn_dis.setBackgroundResource(R.drawable.nav_btn_rel_nor_night);
			titlBackground = getResources().getDrawable(R.drawable.nav_btn_side_selector_night);
			titlBackground.setBounds(0, 0, defaultWidth,
					defaultWidth);
		}else{
	        include_title_dis.setBackgroundColor(getResources().getColor(R.color.color1));
			iv_title_btn_dis.setBackgroundResource(R.drawable.nav_btn_rel_nor);
			titlBackground = getResources().getDrawable(R.drawable.nav_btn_side_selector);
			titlBackground.setBounds(0, 0, defaultWidth,
					defaultWidth);
		}
		actionbar_nav_imageView_new.setImageDrawable(titlBackground);
	}	
  }
	
}
