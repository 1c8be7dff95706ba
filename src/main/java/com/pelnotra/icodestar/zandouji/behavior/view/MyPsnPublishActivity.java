/*
 * Shows four publish pages (all, jokes, videos, APP) in a ViewPager under a
 * MyPublishPagerIndicator, with posted and featured counts above them. onCreate builds the adapter
 * first, and its constructor fills the four fragment fields. It then finds the views, sets up the
 * pager and starts LoadPublishNumTask, and binds the page listener and indicator last.
 * refreshCurrentFragment reloads the counts and passes a ContentBean to the fragment at
 * currentIndex.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.behavior.PublishNumDao;
import com.pelnotra.icodestar.zandouji.behavior.bean.PublishNumBean;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;

public class MyPsnPublishActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton1;
	private ImageView backButton2;

	private MyPsnPublishActivity activity;

	/**
	 * Each instance of this activity holds its own pager and adapter.
	 */
	private ViewPager viewPager;
	private AppSectionsPagerAdapter pagerAdapter;
	MyPublishPagerIndicator indicator;
	PublishAllFragment allFragment;
	PublishJokeFragment jokeFragment;
	PublishVideoFragment videoFragment;
	PublishAppFragment appFragment;

	/**
	 * The three arrays are index-aligned with each other and with pager positions 0–3; each must
	 * keep four entries to match getCount.
	 */
	private String[] titles = { "全部", "段子", "视频", "APP" };
	private Integer[] normalIcons = { R.drawable.cast_btn_q_nor, R.drawable.cast_btn_d_nor, R.drawable.cast_btn_s_nor,
			R.drawable.cast_btn_a_nor };
	private Integer[] pressIcons = { R.drawable.cast_btn_q_press, R.drawable.cast_btn_d_press,
			R.drawable.cast_btn_s_press, R.drawable.cast_btn_a_press };

	private TextView excellentText;
	private TextView publishNumText;
	private RelativeLayout numLayout;

	/**
	 * Page index used by refreshCurrentFragment; it starts at 0 and is package-visible, and a
	 * value outside 0–3 refreshes no fragment.
	 */
	int currentIndex = 0;

	private String TAG = "MyPsnPublishActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_publish);

		activity = this;

		// Created before initViews because its constructor creates the fragments, so the fragment
		// fields are non-null from here on.
		pagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

		initViews();

		// Must follow initViews, which finds the indicator, viewPager and count TextViews that
		// this step and its task use.
		setupPager();

		setupListeners();
	}

	private void initViews() {
		indicator = (MyPublishPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
		viewPager = (ViewPager) findViewById(R.id.myCollect);

		backButton1 = (ImageView) findViewById(R.id.iv_back1);
		backButton2 = (ImageView) findViewById(R.id.iv_back2);
		excellentText = (TextView) findViewById(R.id.tv_mypublish_excellent);
		publishNumText = (TextView) findViewById(R.id.tv_mypublish_num);
		numLayout = (RelativeLayout) findViewById(R.id.rl_mypublish_num);

		backButton1.setOnClickListener(this);
		backButton2.setOnClickListener(this);

		if (App.skin == 1) {
			numLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		}
	}

	private void setupPager() {

		indicator.setData(titles, normalIcons, pressIcons);

		LoadPublishNumTask numTask = new LoadPublishNumTask();
		numTask.execute();

		// A limit of 3 with four pages keeps every page's fragment alive, so
		// refreshCurrentFragment can reach any of them.
		viewPager.setOffscreenPageLimit(3);

		viewPager.setAdapter(pagerAdapter);

		viewPager.setCurrentItem(0);
	}

	private void setupListeners() {
		// Runs after setupPager has called setAdapter, so the pager already has its adapter when
		// the indicator is bound.
		viewPager.setOnPageChangeListener(new PagerChangeListener(this));

		indicator.setViewPager(viewPager);
	}

	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The fragments are created once here, and getItem hands back these same instances.
		 * instantiateItem keeps the fields pointing at the pager's fragments, including restored ones.
		 */
		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			allFragment = new PublishAllFragment();
			jokeFragment = new PublishJokeFragment();
			videoFragment = new PublishVideoFragment();
			appFragment = new PublishAppFragment();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			Bundle args = new Bundle();
			switch (position) {
			case 0:
				fragment = allFragment;
				break;

			case 1:
				fragment = jokeFragment;
				break;

			case 2:
				fragment = videoFragment;
				break;

			case 3:
				fragment = appFragment;
				break;

			}
			// Each call gives the shared fragment a fresh empty Bundle; positions run 0–3,
			// matching getCount.
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super.instantiateItem first looks the fragment up by tag in the FragmentManager and
			// calls getItem only when none is found.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			switch (position) {
			case 0:
				allFragment = (PublishAllFragment) fragment;
				break;

			case 1:
				jokeFragment = (PublishJokeFragment) fragment;
				break;

			case 2:
				videoFragment = (PublishVideoFragment) fragment;
				break;

			case 3:
				appFragment = (PublishAppFragment) fragment;
				break;

			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The indicator does not use this; it takes its labels from titles via setData.
			return "Section " + (position + 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back1:
			finish();
			break;

		case R.id.iv_back2:
			finish();
			break;

		default:
			break;
		}
	}

	private class LoadPublishNumTask extends AsyncTask<Integer, Void, PublishNumBean> {

		@Override
		protected PublishNumBean doInBackground(Integer... params) {
			return loadPublishNum(params);
		}

		@Override
		protected void onPostExecute(PublishNumBean result) {
			showPublishNum(result);
		}

		protected PublishNumBean loadPublishNum(Integer... p) {
			return new PublishNumDao(activity).getPublishNum();
		}

		protected void showPublishNum(PublishNumBean result) {
			super.onPostExecute(result);
			// A null result leaves the count texts as they were.
			if (result != null) {
				publishNumText.setText("已投稿 " + result.getInfoCount());
				excellentText.setText("精选 " + result.getFineCount());
			}
		}
	}

	public void refreshCurrentFragment(ContentBean content) {

		// 更新投稿数量
		LoadPublishNumTask numTask = new LoadPublishNumTask();
		// The counts load in the background while the fragment below is updated at once.
		numTask.execute();

		switch (currentIndex) {
		case 0:
			allFragment.refreshContent(content);
			break;

		case 1:
			jokeFragment.refreshContent(content);
			break;

		case 2:
			videoFragment.refreshContent(content);
			break;

		case 3:
			appFragment.refreshContent(content);
			break;

		}

	}

}
