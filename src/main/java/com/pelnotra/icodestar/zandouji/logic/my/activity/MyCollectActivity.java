/*
 * Shows the user's collections in two swipeable pages, with a title indicator kept in step with
 * the pager. onCreate builds the pager adapter before initData attaches it. initUI reads the user
 * and session from BaseConstant before the pager asks for pages, because page 0 receives both as
 * arguments. initData gives the indicator its titles and opens page 0, and initEvent links
 * scrolling to the indicator.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyCollectJYJYFragment;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyCollectJYTGFragment;
import com.pelnotra.icodestar.zandouji.widget.customUI.SimpleViewPagerIndicator;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mycollect)
public class MyCollectActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_myCollectBack; //返回
    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_myCollectDescription;

    /**
     * Order matches the adapter: index 0 titles MyCollectJYTGFragment and index 1 titles
     * MyCollectJYJYFragment.
     */
    private String[] mTitles = {"叽友投稿", "叽言叽语"};
    @ViewInject(R.id.vp_myCollect)
    private ViewPager vp_myCollect;
    @ViewInject(R.id.svpi_myCollect_simpleViewpager)
    private SimpleViewPagerIndicator svpi_myCollect_simpleViewpager;

    private CollectSectionsPagerAdapter mSectionsPagerAdapter;

    private int userId;
    private String sessionId;
    /**
     * Rewritten on every scroll callback; being static, it is shared by all instances of this
     * activity.
     */
    private static int myPosition; //缓存viewpager位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        mSectionsPagerAdapter = new CollectSectionsPagerAdapter(getSupportFragmentManager());
        initUI();
        initData();
        initEvent();
    }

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

    private void initEvent() {
        vp_myCollect.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator follows position plus offset; position 0 with offset 0.5 puts it
                // halfway between the two tabs.
                svpi_myCollect_simpleViewpager.scroll(position, positionOffset);
                myPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the selected tab's title.
                svpi_myCollect_simpleViewpager.setTextColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        svpi_myCollect_simpleViewpager.setViewPager(vp_myCollect);
    }

    private void initData() {
        svpi_myCollect_simpleViewpager.setTitles(mTitles);
        vp_myCollect.setAdapter(mSectionsPagerAdapter);
        vp_myCollect.setCurrentItem(0);
    }

    private void initUI() {
        userId = BaseConstant.USER_ID;
        sessionId = BaseConstant.SESSION_ID;
        // The back button also shows the screen title, so the separate description view is hidden.
        but_myCollectBack.setText(getResources().getString(R.string.my_Collection));
        tv_myCollectDescription.setVisibility(View.GONE);
        but_myCollectBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TitleStyle_Back_But:
                finish();
                break;
        }
    }

    public class CollectSectionsPagerAdapter extends FragmentPagerAdapter {

        public CollectSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            // Only page 0 gets userId and sessionId; page 1 gets an empty argument bundle.
            Bundle data = new Bundle();
            switch (i) {
                case 0:
                    fragment = new MyCollectJYTGFragment();
                    data.putInt("userId", userId);
                    data.putString("sessionId", sessionId);
                    break;
                case 1:
                    fragment = new MyCollectJYJYFragment();
                    break;
            }
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two entries of mTitles.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The indicator takes its labels from mTitles through setTitles; this method returns
            // "Section 1" for position 0.
            return "Section " + (position + 1);
        }
    }

}
