/*
 * A collection screen with a custom action bar title and a two-page pager. Page 0 is a
 * PublishFragment and page 1 is a JYJYFragment, and both receive type 1. When an action bar
 * exists, onCreate inflates the custom title bar. It colours the word tab as selected and the
 * voice tab as unselected, and attaches title bar and icon click listeners. The pager, which
 * xUtils fills through @ViewInject, then gets its adapter and a page change listener, and both the
 * pager and the title bar are moved to item 0 so they start in step. Analytics are told about each
 * resume and pause.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.discovery.view.JYJYFragment;
import com.pelnotra.icodestar.zandouji.discovery.view.PublishFragment;
import com.pelnotra.icodestar.zandouji.publish.view.PublishJYJYTitleBarView;
import com.pelnotra.icodestar.zandouji.utils.OnSelectItemListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 收藏主页面
 *
 */
public class MyCollectActivity1 extends FragmentActivity {
    TextView wordTv;
    TextView voiceTv;
    TextView wordOtherTv;
    TextView voiceOtherTv;
    private static final String TAG = "PublishJYJYActivity";

    /**
     * Null until ViewUtils.inject runs in onCreate. Any use before that point fails.
     */
    @ViewInject(R.id.myCollect)
    ViewPager viewPager;
    /**
     * Keeps the title bar view only as a selection listener. It stays null when there is no action
     * bar, so the pager then runs without a title bar to sync.
     */
    OnSelectItemListener titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollect);
        // getActionBar can return null, for example with a theme that has no action bar. In that
        // case the whole custom title setup is skipped.
        ActionBar ab = getActionBar();
        if (ab != null) {
            // Within the mask (custom, home and title), only the custom view stays on, which turns
            // off the logo and app name. Other display flags are left unchanged.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
                            | ActionBar.DISPLAY_SHOW_TITLE);// 禁用显示logo和APP名称
            ab.setDisplayHomeAsUpEnabled(false);
            LayoutInflater inflater = getLayoutInflater();
            //自定义标题栏
            View customTitleBar = inflater.inflate(
                    R.layout.mycollect_custom_titlebar, null);
            wordTv = (TextView) customTitleBar.findViewById(R.id.publish_jyjy_word_tv);
            voiceTv = (TextView) customTitleBar.findViewById(R.id.publish_jyjy_voice_tv);
            wordOtherTv = (TextView) customTitleBar.findViewById(R.id.publish_jyjy_word_tv_other);
            voiceOtherTv = (TextView) customTitleBar.findViewById(R.id.publish_jyjy_voice_tv_other);
            // The field is declared further down the class. Declaration order does not matter for
            // instance fields in Java.
            publicIcon = (ImageView) customTitleBar.findViewById(R.id.public_jyjy_iv);
            publicIcon.setOnClickListener(new TitleBarClickListener(this));
            // 初始化状态
            wordTv.setTextColor(Color.BLACK);
            wordOtherTv.setVisibility(View.VISIBLE);
            voiceTv.setTextColor(Color.GRAY);
            voiceOtherTv.setVisibility(View.GONE);
            ab.setCustomView(customTitleBar, new ActionBar.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            PublishJYJYTitleBarView titlebarView = (PublishJYJYTitleBarView)customTitleBar.findViewById(R.id.mycollect_title_view);
            // Selections in the title bar are routed to SelectItemListener, which holds this
            // activity.
            titlebarView.setOnSelectItemListener(new SelectItemListener(this));
            titleBar = titlebarView;
        }

        // Must run before any use of viewPager, because this call fills the @ViewInject field.
        ViewUtils.inject(this);
        AppSectionsPagerAdapter adapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(null);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPagerChangeListener(this));
        // The pager and the title bar are both set to item 0 here, so they start on the same page.
        viewPager.setCurrentItem(0);
        if (titleBar != null) {
            titleBar.onSelectItem(0);
        }

    }

    //标题栏button
    private ImageView publicIcon;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After finishing on home, the event still goes to super, and super's result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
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

    /**
     * 页面适配器
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Log.i(TAG, "$AppSectionsPagerAdapter#getItem i = " + i);
            Fragment fragment = null;
            Bundle args = new Bundle();
            // getCount is 2, so only 0 and 1 arrive here. Both pages receive type 1 in their
            // arguments.
            switch (i) {
                case 0:
                    fragment = new PublishFragment();
                    args.putInt("type", 1);
                    break;
                case 1:
                    fragment = new JYJYFragment();
                    args.putInt("type", 1);
                    break;
            }
            fragment.setArguments(args);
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
}
