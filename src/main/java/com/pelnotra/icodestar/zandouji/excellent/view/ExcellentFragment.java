package com.pelnotra.icodestar.zandouji.excellent.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.AppState;
import com.pelnotra.icodestar.zandouji.event.MesCountEvent;
import com.pelnotra.icodestar.zandouji.task.AsyncExecutor;
import com.pelnotra.icodestar.zandouji.task.DelayedTaskRunner;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDaoManager;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDataProvider2;
import com.pelnotra.icodestar.zandouji.content.view.NoScrollViewPager;
import com.pelnotra.icodestar.zandouji.utils.ContentCache;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.DrawerActivity;
import com.pelnotra.icodestar.zandouji.view.LoadingDialog;
import com.common.base.text.util.StringUtils;
import com.facebook.common.logging.FLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ExcellentFragment extends Fragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String TAG = "ExcellentFragment";
	int loadWidthL;
	float eventX = 0;
	float moveX = 0;
	int margin = 0;
	boolean loadingflag = false;
	private Activity activity;
	private ContentDataProvider2 mDataProvider = null;
	SkinChangeReceiver skinRrceiver;
	private boolean isSelect = false;
	boolean refreshFlag = false;
	DrawerActivity drawerActivity;
	String isFirstIn = "isFirstInExcellent";
	private AnimationDrawable animaGuide;
	private AnimationDrawable animaGuideAndrefreshtext;
	NoScrollViewPager mViewPager;
	ImageButton mHomeBtn;
	TextView mLoadingLeftTV;
	TextView mLoadingRightTV;
	private TextView tv_login_bg;
	TextView tv_login_bg_new;
	TopicSubscriptLayout topicSubLayout;
	FrameLayout guidebackandrefresh;
	ImageView guide;
	boolean marginFlag = false;
	private RelativeLayout excellent_loading_view1,  excellent_loading_left_view,excellent_loading_right_view;
	private TextView excellent_loading_reflesh1;
    private RelativeLayout actionbar_nav_iv_new;
	View excellent_no_network;
	RelativeLayout excellentRL;
	private View   actionbar_nav_iv_rl;
	private View view;
	private ContentBean mbean = null;
	private LinearLayout ll_excellent1; 
	List<ContentBean> mcontentBeans = new ArrayList<ContentBean>();
	ContentBean bean;
	private TextView actionbar_user_mesCount_new;
	AppSectionsPagerAdapter mAppSectionsPagerAdapter;

	ExcellentHandler mHandler = null;
	private ImageView iv_title_btn_new;
	private ImageView guidebackandrefreshtext;
	private ImageView guide_cross;
	private ImageView actionbar_nav_imageView_new; 
	String topicPublishTime = "";
	int oldPos = 0;
	int topicPage = 1;
	String pageSource = "0";
	String mPagePrev = "1";
	int currentIndex = 0;
	private final int REQUEST_CODE = 10010;
	boolean isSaveTopicTime = false;
	String newestTopicTime = "";
	boolean topicback = false;

	public static ExcellentFragment newInstance(String param1, String param2) {
		ExcellentFragment fragment = new ExcellentFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public ExcellentFragment() {
	}

	public interface UriCallback {
		public void onUriSelected(Uri uri);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,Bundle savedInstanceState) {
		// A cached view is returned as is, so everything below, including registering the skin
		// receiver and EventBus, runs only on the first call for this fragment instance.
		if (this.view != null) {
			 return view;
		}
		FLog.setMinimumLoggingLevel(FLog.WARN);
		drawerActivity = (DrawerActivity) getActivity();
		activity = drawerActivity;
		initView(inflater, container);
		guidebackandrefreshtext.setBackgroundResource(R.anim.guidebackandrefresh_anim);
		guide.setBackgroundResource(R.anim.guide_anim);
		animaGuide = (AnimationDrawable) guide.getBackground();
		animaGuideAndrefreshtext = (AnimationDrawable) guidebackandrefreshtext.getBackground();
		animaGuide.start();
		animaGuideAndrefreshtext.start();
		guide_cross.setOnClickListener(new GuideCloseClickListener(this));
		setButtonTypeOnClickListener();
		if (mHomeBtn.getVisibility() != View.GONE) {
			mHomeBtn.setVisibility(View.GONE);
		}
		if (guidebackandrefresh.getVisibility() != View.GONE) {
			guidebackandrefresh.setVisibility(View.GONE);
		}
		if (drawerActivity.getIsFirstIn(isFirstIn)) {
			if (guide.getVisibility() != View.VISIBLE) {
				guide.setVisibility(View.VISIBLE);
			}
		}
		mHomeBtn.setOnClickListener(new HomeClickListener(this));
		excellent_no_network.setOnClickListener(new NoNetworkClickListener(this));
		mViewPager = (NoScrollViewPager) view.findViewById(R.id.excellent_pager);
		mViewPager.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		mViewPager.setOffscreenPageLimit(0);
		setViewPagerEvent();
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getFragmentManager(), null);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		if (mcontentBeans.size() == 0) {
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				if(mcontentBeans==null || mcontentBeans.isEmpty()){
					excellent_no_network.setVisibility(View.VISIBLE);
					excellentRL.setVisibility(View.GONE);
					excellentRL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
				}else{
					excellent_no_network.setVisibility(View.GONE);
					excellentRL.setVisibility(View.VISIBLE);
					excellentRL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
				}
			}
		}
		// The adapter keeps this same list object rather than a copy, so clearing it through the
		// adapter also empties mcontentBeans and the shared ContentCache list.
		mAppSectionsPagerAdapter.setContentBeans(mcontentBeans);
		mViewPager.invalidate();
		if (mcontentBeans.size() == 0) {
			if (NetworkUtils.isNetworkAvailable(activity)) {
				excellent_no_network.setVisibility(View.GONE);
				excellentRL.setVisibility(View.VISIBLE);
				excellentRL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
				
			} else {
				excellent_no_network.setVisibility(View.VISIBLE);
				excellentRL.setVisibility(View.GONE);
				excellentRL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
				
			}
		}
		// A pending topic time switches the page source to "2", so the first load starts from that
		// topic.
		if (!StringUtils.isEmpty(topicPublishTime))
			pageSource = "2";
		isSaveTopicTime = true;
		autoRefresh();
		// Offline, mData points at the cached beans so setAutoRefresh can read the current page's
		// topic name from it.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			mData = mcontentBeans;
		}
		actionbar_nav_iv_new.setOnClickListener(new ActionbarNavClickListener(this));
		setUnMesCount(actionbar_user_mesCount_new);
		skinRrceiver = new SkinChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelnotra.icodestar.zandouji.skin");
		getActivity().registerReceiver(skinRrceiver, intentFilter);
		// currentPageTopicTime exists only from here on; isLoad, getTopicInCacheIndex and
		// cacheCurrentPageTopicList must not run before the view is created.
		currentPageTopicTime = new LinkedList<String>();
		EventBus.getDefault().register(this);
		return view;
	}
	
	public void setViewPagerEvent(){
		mViewPager.setOnPageChangeListener(new PageChangeListener(this));
		mViewPager.setOnTouchListener(new ViewPagerTouchListener(this));
	}
	
	/**
	 * Loading runs only with a network. Paging is locked and a right padding of minus 100dp shifts
	 * ll_excellent1 to show the loading view. The handler's done messages reset the padding to 0
	 * and unlock paging.
	 */
	public void autoRefresh() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			mViewPager.setNoScroll(true);
			int margin = DensityUtils.dp2px(getActivity(), 100);
			ll_excellent1.setPadding(0, 0, -margin, 0);
			excellent_loading_view1.setVisibility(View.VISIBLE);
			// Index 1 of getCompoundDrawables is the top drawable, in the order left, top, right,
			// bottom.
			Drawable drawable = excellent_loading_reflesh1.getCompoundDrawables()[1];
			if (drawable != null) {
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).start();
				}
			}
			// The load itself starts one second later through DelayedAutoRefreshTask, while the
			// loading animation is already running.
			DelayedTaskRunner.getInstance().postDelayed(new DelayedAutoRefreshTask(this), 1000);
		}

	}

	public void initView(LayoutInflater inflater, ViewGroup container) {
		view = (View) inflater.inflate(R.layout.fragment_excellent, container, false);

		excellent_loading_left_view = (RelativeLayout) view.findViewById(R.id.excellent_loading_left_view);
		excellent_loading_left_view.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		
		excellent_loading_right_view = (RelativeLayout) view.findViewById(R.id.excellent_loading_right_view);
		excellent_loading_right_view.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		
		ll_excellent1 = (LinearLayout) view.findViewById(R.id.ll_excellent1);

		excellent_loading_view1 = (RelativeLayout) view.findViewById(R.id.excellent_loading_view1);
		excellent_loading_view1.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		excellent_loading_reflesh1 = (TextView) view.findViewById(R.id.excellent_loading_reflesh1);
		excellent_loading_reflesh1.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		
		excellent_no_network = view.findViewById(R.id.excellent_no_network);
		excellentRL = (RelativeLayout)view.findViewById(R.id.excellentRL);
		actionbar_nav_iv_rl = (RelativeLayout)view.findViewById(R.id.include_title);
		actionbar_nav_imageView_new = (ImageView) view.findViewById(R.id.actionbar_nav_imageView_new);
		mLoadingLeftTV = (TextView) view.findViewById(R.id.excellent_loading_reflesh);
		mLoadingLeftTV.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		
		mLoadingRightTV = (TextView) view.findViewById(R.id.excellent_loading__right_reflesh);
		mLoadingRightTV.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		
		mHomeBtn = (ImageButton) view.findViewById(R.id.excellent_home_ib);
		iv_title_btn_new = (ImageView) view.findViewById(R.id.iv_title_btn_new);
		if(App.skin==0){
			iv_title_btn_new.setBackgroundResource(R.drawable.nav_btn_type_nor);
			actionbar_nav_iv_rl.setBackgroundColor(getResources().getColor(R.color.color1));
		}else{
			excellentRL.setBackgroundColor(getResources().getColor(R.color.activity_setting_item_textColor));
			iv_title_btn_new.setBackgroundResource(R.drawable.nav_btn_type_nor_night);
			actionbar_nav_iv_rl.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
		}
		// tv_login_bg is looked up in the host activity's layout, not in this fragment's view, so
		// the activity must contain it.
		tv_login_bg = (TextView) getActivity().findViewById(R.id.tv_login_bg);
		tv_login_bg.setVisibility(View.GONE);
		guidebackandrefresh = (FrameLayout) view.findViewById(R.id.guidebackandrefresh);
		guide_cross = (ImageView) guidebackandrefresh.findViewById(R.id.guide_cross);
		guidebackandrefreshtext = (ImageView) guidebackandrefresh.findViewById(R.id.guidebackandrefreshtext);
		guide = (ImageView) view.findViewById(R.id.guide);
		topicSubLayout = (TopicSubscriptLayout) view.findViewById(R.id.topic_sub_layout);
		
		actionbar_nav_iv_new = (RelativeLayout)view.findViewById(R.id.actionbar_nav_iv_new);
		actionbar_user_mesCount_new = (TextView)view.findViewById(R.id.actionbar_user_mesCount_new);
		tv_login_bg_new = (TextView)view.findViewById(R.id.tv_login_bg_new);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mHandler = new ExcellentHandler(this);
		// The handler and provider exist before the view, and initData points mcontentBeans at the
		// shared ContentCache list.
		mDataProvider = ContentDaoManager.getInstance(getActivity()).getProvider(7);
		initData();
	}
	public void setButtonTypeOnClickListener(){
		iv_title_btn_new.setOnClickListener(new TitleClickListener(this));
	}
	
	public class AppSectionsPagerAdapter extends FragmentStatePagerAdapter {
		private List<ContentBean> contentBeans = new ArrayList<ContentBean>();

		public AppSectionsPagerAdapter(FragmentManager fm, List<ContentBean> contentBeans) {
			super(fm);
			this.contentBeans = contentBeans;
		}

		public void setContentBeans(List<ContentBean> contentBeans) {
			this.contentBeans = contentBeans;
			this.notifyDataSetChanged();
		}

		public void clearContentBeans() {
			if (this.contentBeans != null)
				this.contentBeans.clear();
		}

		public List<ContentBean> getContentBeans() {
			return this.contentBeans;
		}

		/**
		 * Returns the id of the last bean, or 0 when the list is null or empty or that bean is
		 * null.
		 */
		public int getLastId() {
			int lastId = 0;
			if (contentBeans != null && !contentBeans.isEmpty()) {
				ContentBean bean = contentBeans.get(contentBeans.size() - 1);
				lastId = bean != null ? bean.getId() : 0;
			}
			return lastId;
		}

		/**
		 * Same rule for the bean before the last. With three beans this is index 1, and with fewer
		 * than two it is 0.
		 */
		public int getSecondLastId() {
			int lastId = 0;
			if (contentBeans != null && contentBeans.size() > 1) {
				ContentBean bean = contentBeans.get(contentBeans.size() - 2);
				lastId = bean != null ? bean.getId() : 0;
			}
			return lastId;
		}

		/**
		 * Position 0 also records its bean and sets the title text. Type 2 maps to video, 1 to
		 * joke, 3 to app and 99 to advertising. Any other type gets no fragment.
		 */
		@Override
		public Fragment getItem(int i) {
			Log.i(TAG,"$AppSectionsPagerAdapter#getItem i = " + i);
			mbean = contentBeans.get(i);
			if(i==0){
				bean = mbean;
				tv_login_bg_new.setText(mbean.getTopicName());
			}
			Fragment fragment = null;
			WeakReference<Fragment> weakfragment = null;
			Log.i(TAG, "$AppSectionsPagerAdapter#getItem i = " + i + " and type = " + mbean.getType());
			switch (mbean.getType()) {
			case 2:
				fragment = new VideoFrament();
				weakfragment = new WeakReference<Fragment>(fragment);
				// The local variable still holds a strong reference, so get() returns the fragment
				// just created.
				fragment = weakfragment.get();
				break;
			case 1:
				fragment = new JokeFragment();
				weakfragment = new WeakReference<Fragment>(fragment);
				fragment = weakfragment.get();
				break;
			case 3:
				fragment = new AppFragment();
				weakfragment = new WeakReference<Fragment>(fragment);
				fragment = weakfragment.get();
				break;
			case 99:
				fragment = new AdvertisingFragment();
				weakfragment = new WeakReference<Fragment>(fragment);
				fragment = weakfragment.get();
				break;
			}
			if (fragment != null) {
				Bundle arg = new Bundle();
				arg.putParcelable("data", mbean);
				fragment.setArguments(arg);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return contentBeans != null ? contentBeans.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "Section " + (position + 1);
		}

		/**
		 * POSITION_NONE makes every page be rebuilt on each notifyDataSetChanged, so a new bean
		 * list replaces all visible pages.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * 缓存
	 */
	final void saveCache() {
		if (mViewPager != null) {
			List<ContentBean> beans = ((AppSectionsPagerAdapter) mViewPager.getAdapter()).getContentBeans();
			if (mDataProvider != null) {
				mDataProvider.save(getActivity(), beans);
				ContentCache.put(beans);
				mcontentBeans = null;
			}
		}
	}

	/**
	 * This resets paging to the first page, source "0", with no topic time, and then reloads.
	 */
	public void setAutoRefresh() {
		setButtonTypeOnClickListener();
		isSaveTopicTime = true;
		mViewPager.setNoScroll(false);
		topicPublishTime = "";
		pageSource = "0";
		topicPage = 1;
		autoRefresh();
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			// Offline, the title comes from mData at the current pager position before the pager
			// jumps back to page 0.
			ContentBean cb = mData.get(mViewPager.getCurrentItem());
			tv_login_bg_new.setText(cb.getTopicName());
			mViewPager.setCurrentPage(0, false);
			topicSubLayout.reset();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is swallowed, so destroying the fragment never throws
		// from here.
		try{
			if (skinRrceiver != null) {
				getActivity().unregisterReceiver(skinRrceiver);
			}
			EventBus.getDefault().unregister(this);
		}catch (Exception e) {
		}
	}

	List<ContentBean> mData = new ArrayList<ContentBean>();

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initData() {
		mcontentBeans = ContentCache.contentBeans;
	}
	
	class RefreshTopicsTask extends AsyncTask<String, Void, List<ContentBean>> {
		protected void onPreExecute() {
			super.onPreExecute();
			Message msg = new Message();
			msg.what = ExcellentHandler.MSG_LOADING_START;
			mHandler.sendMessage(msg);
		}

		/**
		 * The parameters arrive in the order point, type, sort, key. The loaded data comes back
		 * through the callback, and the returned mData is not the freshly loaded list.
		 */
		protected List<ContentBean> doInBackground(String... params) {
			String type = params[1];
			String sort = params[2];
			String key = params[3];
			String point = params[0];
			mDataProvider.loadTopics(point, type, sort, key, new RefreshTopicsCallback(this,key));
			return mData;
		}

		protected void onPostExecute(List<ContentBean> result) {

			super.onPostExecute(result);
			// The UI is touched only while the fragment is attached, because getView and getString
			// need a live fragment.
			if (isAdded()) {
				// This restores the pager's bounds to the full view width after the loading drag.
				mViewPager.setLeft(0);
				mViewPager.setRight(getView().getWidth());
				mLoadingLeftTV.setText(getString(R.string.loading_daze));
				Drawable drawable = mLoadingLeftTV.getCompoundDrawables()[1];
				if (drawable != null) {
					if (drawable instanceof AnimationDrawable) {
						((AnimationDrawable) drawable).stop();
					}
				}
				mLoadingRightTV.setText(getString(R.string.loading_daze));

				Drawable drawable1 = mLoadingRightTV.getCompoundDrawables()[1];
				if (drawable1 != null) {
					if (drawable1 instanceof AnimationDrawable) {
						((AnimationDrawable) drawable1).stop();
					}
				}
				mViewPager.setNoScroll(false);
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {

					ToastUtils.getInstance().show(getActivity(), null,
							getResources().getString(R.string.network_no));
				}
			}
		}
	}

	class LoadTopicsTask extends AsyncTask<String, Void, List<ContentBean>> {
		protected void onPreExecute() {
			super.onPreExecute();
			Message msg = new Message();
			msg.what = ExcellentHandler.MSG_LOADING_START;
			mHandler.sendMessage(msg);
		}
		protected List<ContentBean> doInBackground(String... params) {
			String type = params[1];
			String sort = params[2];
			String key = params[3];
			String point = params[0];
			mDataProvider.loadTopics(point, type, sort, key, new LoadTopicsCallback(this,key));
			return mData;
		}
		protected void onPostExecute(List<ContentBean> result) {
			super.onPostExecute(result);
			if (isAdded()) {
				mViewPager.setLeft(0);
				mViewPager.setRight(getView().getWidth());
				mLoadingLeftTV.setText(getString(R.string.loading_daze));
				Drawable drawable = mLoadingLeftTV.getCompoundDrawables()[1];
				if (drawable != null) {
					if (drawable instanceof AnimationDrawable) {
						((AnimationDrawable) drawable).stop();
					}
				}
				mLoadingRightTV.setText(getString(R.string.loading_daze));
				Drawable drawable1 = mLoadingRightTV.getCompoundDrawables()[1];
				if (drawable1 != null) {
					if (drawable1 instanceof AnimationDrawable) {
						((AnimationDrawable) drawable1).stop();
					}
				}
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					ToastUtils.getInstance().show(getActivity(), null,
							getResources().getString(R.string.network_no));
				}
				mViewPager.setLeft(0);
				mViewPager.setRight(getView().getWidth());
				// Unlike a refresh, a page load also clears the loading flag and drag margin so
				// the next edge drag can start a load.
				loadingflag = false;
				margin = 0;
				mViewPager.setNoScroll(false);
			}
		}
	}

	class ExcellentHandler extends Handler {
		LoadingDialog loadingDialog = null;
		public static final int MSG_LOAD_DONE = 1000;
		public static final int MSG_LOADING_START = 1001;
		public static final int MSG_REFRESH_DONE = 1003;
		public static final int MSG_SCROLL_UNLOCK = 1004;
		protected static final int MSG_ERROR_TOAST = 1002;
		WeakReference<ExcellentFragment> fragmentRef;
		/**
		 * The handler holds the fragment only weakly.
		 */
		ExcellentHandler(ExcellentFragment fragment) {
			fragmentRef = new WeakReference<ExcellentFragment>(fragment);
		}
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			final ExcellentFragment fragment = fragmentRef.get();
			switch (msg.what) {
			case MSG_LOAD_DONE:
				marginFlag = true;
				topicback=false;
				if (fragment.excellent_loading_view1.getVisibility() == View.VISIBLE) {
					Drawable drawable = fragment.excellent_loading_reflesh1.getCompoundDrawables()[1];
					if (drawable != null) {
						if (drawable instanceof AnimationDrawable) {
							((AnimationDrawable) drawable).stop();
						}
					}
					fragment.excellent_loading_view1.setVisibility(View.GONE);
					fragment.ll_excellent1.measure(0, 0);
					fragment.ll_excellent1.setPadding(0, 0, 0, 0);
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Log.i(TAG, "sendMessage");
				Bundle bundle = msg.getData();
				if (bundle != null) {
					List<ContentBean> datas = bundle.getParcelableArrayList("data");
					// mPagePrev "1" means the earlier page was loaded. The adapter is set again
					// and the pager lands on currentIndex - 1. Otherwise the data was appended and
					// the pager moves one page forward.
					if (fragment.mPagePrev.equals("1")) {

						fragment.mViewPager.setAdapter(mAppSectionsPagerAdapter);
						
						fragment.mViewPager.setCurrentItem(currentIndex - 1);

						ContentBean cb = datas.get(fragment.mViewPager.getCurrentItem());
						fragment.tv_login_bg_new.setText(cb.getTopicName());
						fragment.topicSubLayout.moveToLastPage();
					} else {
						fragment.mAppSectionsPagerAdapter.setContentBeans(datas);
						fragment.mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
					}
					
					// Paging stays locked for another 1.5 seconds after a load, and
					// MSG_SCROLL_UNLOCK then unlocks it.
					fragment.mHandler.sendEmptyMessageDelayed(MSG_SCROLL_UNLOCK, 1500);
				}
				break;
			case MSG_REFRESH_DONE:
				fragment.mViewPager.setNoScroll(false);
				if (fragment.excellent_loading_view1.getVisibility() == View.VISIBLE) {
					Drawable drawable = fragment.excellent_loading_reflesh1.getCompoundDrawables()[1];
					if (drawable != null) {
						if (drawable instanceof AnimationDrawable) {
							((AnimationDrawable) drawable).stop();
							refreshFlag = false;
						}
					}
					fragment.excellent_loading_view1.setVisibility(View.GONE);
					fragment.ll_excellent1.measure(0, 0);
					fragment.ll_excellent1.setPadding(0, 0, 0, 0);
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Log.i(TAG, "sendMessage");
				Bundle bddata = msg.getData();
				String topicPublishTime = null;
				if (bddata != null) {
					// After a refresh the pager goes back to page 0, and the first bean's publish
					// time decides the home button.
					fragment.mViewPager.setCurrentItem(0);
					List<ContentBean> datas = bddata.getParcelableArrayList("data");
					topicPublishTime = datas.get(0).getTopicPublishTime();
					((AppSectionsPagerAdapter) fragment.mViewPager
							.getAdapter()).setContentBeans(datas);
					fragment.mViewPager.invalidate();
				}
				if (fragment.topicSubLayout != null) {
					fragment.topicSubLayout.reset();
				}
				// The home button is hidden only when the first topic is the newest known one.
				if (topicPublishTime.equals(newestTopicTime)) {
					fragment.mHomeBtn.setVisibility(View.GONE);
				} else {
					fragment.mHomeBtn.setVisibility(View.VISIBLE);
				}
				// The cache-share callback fires only when msaveCacheFlag has been set.
				if(mcallback!=null && msaveCacheFlag){
					mcallback.onComplete();
				}
				break;
			case MSG_LOADING_START:
				Log.i(TAG, "sendMessage");
				fragment.mViewPager.setNoScroll(true);
				// The loading dialog shows only when isSelect is set, and the flag is cleared at
				// once, so one selection shows one dialog.
				if (isSelect) {
					loadingDialog = new LoadingDialog(activity,R.style.mdialog);
					loadingDialog.show();
					isSelect = false;
				}
				break;
			case MSG_ERROR_TOAST:
				// The toast is skipped when loading the earlier page; there only the paging lock
				// is released.
				if (!mPagePrev.equals("1")) {
					ToastUtils.getInstance().show(activity, null,
							"数据君已被你调戏光了");
				}
				fragment.mViewPager.setNoScroll(false);
				fragment.mViewPager.invalidate();
				break;
			case MSG_SCROLL_UNLOCK:
				fragment.mViewPager.setNoScroll(false);
				break;
			}
		}
	}

	class SkinChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("ExcellentFragment", "接收到广播");
			// Both skin icons are bounded to a 25dp square.
			int iconSize= DensityUtils.dp2px(context,25f); 
			mViewPager.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
			excellent_loading_left_view.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
			excellent_loading_right_view.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
			mLoadingLeftTV.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
			mLoadingRightTV.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
			excellent_loading_view1.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
			if(App.skin==1){
				actionbar_nav_iv_rl.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
				excellentRL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
				iv_title_btn_new.setBackgroundResource(R.drawable.nav_btn_type_nor_night);
				Drawable drawable=getResources().getDrawable(R.drawable.nav_btn_side_selector_night);
				drawable.setBounds(0, 0, iconSize, iconSize);
				actionbar_nav_imageView_new.setImageDrawable(drawable);
			}else{
				actionbar_nav_iv_rl.setBackgroundColor(getResources().getColor(R.color.color1));
				excellentRL.setBackgroundColor(getResources().getColor(R.color.color9));
				iv_title_btn_new.setBackgroundResource(R.drawable.nav_btn_type_nor);
				Drawable drawable=getResources().getDrawable(R.drawable.nav_btn_side_selector);
				drawable.setBounds(0, 0, iconSize, iconSize);
				actionbar_nav_imageView_new.setImageDrawable(drawable);
			}
		}
	}

	List<String> currentPageTopicTime;

	private CacheShareListener mcallback = new CacheShareListener();
	boolean msaveCacheFlag = false;
	
	class CacheShareListener implements com.miridor.libs.share.listener.ShareListener{
		@Override
		public void onResult(HashMap<String, String> map) {
		}
		@Override
		public void onComplete() {
			AsyncExecutor.getInstance().execute(new ShareRunnable(this));
		}
		@Override
		public void onError() {
		}
		@Override
		public void onCancel() {
		}
		@Override
		public void onStart() {
		}
		
	}
	/**
	 * 缓存当前业内的主题时间
	 * @param beans : 当前页面中的所有主题bean
	 */
	final void cacheCurrentPageTopicList(List<ContentBean> beans){
		List<String> tempList = new ArrayList<String>();
		for(int i = 0;i<beans.size();i++){
			tempList.add(beans.get(i).getTopicPublishTime());
		}
		// Earlier-page times are put in front so the list keeps the pager's order. For example,
		// [t3, t4] with an earlier page [t1, t2] becomes [t1, t2, t3, t4].
		if(mPagePrev.equals("1")){
			currentPageTopicTime.addAll(0,tempList);
		}else{
			currentPageTopicTime.addAll(tempList);
		}
	}
	/**
	 * 逛砸跳转时，判断该主题时间是否已加载到当前缓存中
	 */
	public boolean isLoad(String time){
		boolean needLoad = false;
		for(int i = 0;i<currentPageTopicTime.size();i++){
			if(currentPageTopicTime.get(i).equals(time)){
				needLoad = true;
				break;
			}
		}
		return needLoad;
	}
	
	
	/**
	 * Returns the first index matching case-insensitively, or 0 when there is no match. That
	 * cannot be told apart from a match at index 0, so check isLoad first.
	 */
	public int getTopicInCacheIndex(String time){
		int result = 0;
		for(int i = 0;i<currentPageTopicTime.size();i++){
			if(currentPageTopicTime.get(i).equalsIgnoreCase(time)){
				result = i;
				break;
			}
		}
		return result;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_CODE with result 10011 is handled, and data must then carry "topictime".
		if(requestCode == REQUEST_CODE && resultCode ==10011){
			marginFlag =  true;
			String topicPublishtime = data.getStringExtra("topictime");
			boolean isLoadData = isLoad(topicPublishtime);
			// A topic that is already loaded is jumped to after 100ms. Otherwise the next topic
			// page is loaded with source "2", starting from that time.
			if(isLoadData){
				DelayedTaskRunner.getInstance().postDelayed(new TopicJumpTask(this,topicPublishtime), 100);
			}else{
				topicback=true;
				topicPage++;
				pageSource="2";
				topicPublishTime = topicPublishtime;
				autoRefresh();
			}
		}
	}
	
	PopupWindow mPw = null;
	 public void setUnMesCount( final TextView count) {
       // Counts of 99 or more show "99+". For example, 150 shows "99+" and 98 shows "98"; zero or
       // a negative count hides the badge.
       if(App.mesCount > 0){
    	   count.setText(String.valueOf(App.mesCount));
    	   count.setVisibility(View.VISIBLE);
    	   if(App.mesCount>=99){
    		   count.setText("99+");
    	   }
       }else if(App.mesCount<=0){
    	   count.setVisibility(View.GONE);
       }
       
	 }
  
     public void cleanMesCount(final View warnView){
		// The count is reset every time, but the read broadcast goes out only when the badge was
		// visible.
		AppState.mesCount=0;
		if(warnView.getVisibility()==View.VISIBLE){
			warnView.setVisibility(View.GONE);
			Intent i=new Intent();
			i.setAction("com.pelnotra.icodestar.zandouji.mescount");
			i.putExtra("readType", true);
			getActivity().sendBroadcast(i);
		}
     }
     
     /**
      * EventBus calls this on the main thread because of the onEventMainThread name. It uses the
      * same badge rule as setUnMesCount.
      */
     public void onEventMainThread(MesCountEvent event){
    	 int count=event.getCount();
    	 if(count>0){
    		 if(actionbar_user_mesCount_new.getVisibility()==View.GONE){
    			 actionbar_user_mesCount_new.setVisibility(View.VISIBLE);
    		 }
    		 if(count>=99){
    			 actionbar_user_mesCount_new.setText("99+");
    		 }else{
    			 actionbar_user_mesCount_new.setText(String.valueOf(count));
    		 }
    	 }else{
    		 actionbar_user_mesCount_new.setVisibility(View.GONE);
    	 }
     }

	class MesCountReceiver  extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			 // The broadcast must carry extras. readType true hides the badge whatever the count
			 // is.
			 int count=intent.getExtras().getInt("mescount");
			 boolean readType=intent.getExtras().getBoolean("readType");
			 if(readType){
				 actionbar_user_mesCount_new.setVisibility(View.GONE); 
			 }else{
				 if(count>0){
	        		 if(actionbar_user_mesCount_new.getVisibility()==View.GONE){
	        			 actionbar_user_mesCount_new.setVisibility(View.VISIBLE);
	        		 }
	        		 if(count>=99){
	        			 actionbar_user_mesCount_new.setText("99+");
	        		 }else{
	        			 actionbar_user_mesCount_new.setText(String.valueOf(count));
	        		 }
	        	 }else{
	        		 actionbar_user_mesCount_new.setVisibility(View.GONE);
	        	 }
			 }
		}
		
	}
}
