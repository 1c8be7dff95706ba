/*
 * Runs a two-page publish screen: a LazyViewPager whose adapter makes the word fragment for page 0
 * and the voice fragment for page 1, under a custom title bar whose two tabs mark the current
 * page. onCreate inflates the layout, binds the annotated fields, applies theme colors and the
 * night back icon, and then wires the title bar, pager and back button to listener objects. Pager
 * and title bar both start on page 0. onResume and onPause report the session to Umeng analytics.
 */
package com.pelnotra.icodestar.zandouji.publish.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.view.LazyViewPager;
import com.pelnotra.icodestar.zandouji.utils.OnSelectItemListener;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 发布页面，包含文字和语音两个标签页
 */
public class PublishJYJYActivity extends BaseActivity {

    /**
     * Tag for the getItem log line in the adapter.
     */
    private static final String LOG_TAG = "PublishJYJYActivity";

	/**
	 * This field and the annotated ones below stay null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.publish_jyjy_vp)
	LazyViewPager viewPager;
    @ViewInject(R.id.actionbar_back_iv)
    private ImageView backImage;
    @ViewInject(R.id.publish_jyjy_word_tv)
    private TextView wordTextView;
    @ViewInject(R.id.publish_jyjy_voice_tv)
    private TextView voiceTextView;
	@ViewInject(R.id.publish_jyjy_btn)
	private ImageView sendButton;
	@ViewInject(R.id.publish_jyjy_LL)
	private LinearLayout publishLayout;
	/**
	 * Holds the title view through its OnSelectItemListener interface so onCreate can highlight
	 * the first tab.
	 */
	OnSelectItemListener titleBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_jyjy);
		// Must come after setContentView, because injection looks the ids up in the inflated
		// layout; the colour and click setup below would hit null fields otherwise.
		ViewUtils.inject(this);
		// Color.parseColor throws IllegalArgumentException if the theme value for "color1" is not
		// a colour string.
		publishLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
        // Only skin 1 swaps in the night back icon; every other value keeps the icon from the
        // layout.
        if(App.skin==1){
            backImage.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
        }
        backImage.setOnClickListener(new BackClickListener(PublishJYJYActivity.this));
        // The cast requires the view with this id to be a PublishJYJYTitleBarView, or a
        // ClassCastException is thrown.
        PublishJYJYTitleBarView titleView = (PublishJYJYTitleBarView) findViewById(R.id.publish_jyjy_title);
		titleView.setOnSelectItemListener(new TitleSelectListener(PublishJYJYActivity.this));
		titleBar = titleView;
		AppSectionsPagerAdapter sectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(null);
		viewPager.setAdapter(sectionsPagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener(PublishJYJYActivity.this));
		// Page 0 and tab 0 are both set here so the pager and the tab highlight agree on the first
		// page.
		viewPager.setCurrentItem(0);
		if (null != titleBar) {
			titleBar.selectTab(0);
		}

	}

	// 为Section提供页面
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
            Log.i(LOG_TAG, "$AppSectionsPagerAdapter#getItem i = " + i);
			Fragment fragment = null;
			switch (i) {
			case 0:
				fragment = new PublishJYJYWordFragment();
				break;
			case 1:
				fragment = new PublishJYJYVoiceFragment();
				break;
			default:
				break;
			}
			ColorDrawable d = new ColorDrawable();
			d.setBounds(0, 0, 360, 9);
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "Section " + (position + 1);
		}
	}



    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause below so analytics sees matching start and end calls.
        com.umeng.analytics.MobclickAgent.onResume(PublishJYJYActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(PublishJYJYActivity.this);
    }
}
