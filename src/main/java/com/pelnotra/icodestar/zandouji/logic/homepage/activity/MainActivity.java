/*
 * Hosts four tab fragments in one container under a TabWidget whose indicator views are built from
 * TAGS and TITLES. These two arrays share indexes with newTab and TAB_MY. onCreate reuses
 * fragments the FragmentManager kept under each tag or adds new ones, hides all of them, and then
 * lets select show the start tab. select is the one place that swaps visibility and records the
 * shown index in current. Tapping the shown tab again posts a refresh event for tabs 0 and 1.
 * Video playback is released on every tab change and on pause, and the back key goes to the video
 * player first.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.fragment.DiscoverFragment;
import com.pelnotra.icodestar.zandouji.logic.homepage.fragment.HomePageFragment;
import com.pelnotra.icodestar.zandouji.logic.jiyu.fragment.JiYuFragment;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyFragment;
import com.pelnotra.icodestar.zandouji.utils.DownloadAdService;

import org.xutils.view.annotation.ContentView;

import de.greenrobot.event.EventBus;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * 主界面：首页、记语、发现、我的四个 tab。四个 Fragment 一次加入，切换时显示/隐藏，
 * 保留各自的界面；再点当前 tab 刷新首页或记语。
 */
@ContentView(R.layout.activity_main_tab)
public class MainActivity extends BaseActivity {

    /**
     * 日夜间模式切换后回到“我的”
     */
    public static final String EXTRA_STAY_MY_TAB = "stayMyFragmentTab";

    /**
     * Fragment tags used to find the fragments again after the activity is recreated; index i here
     * must match TITLES[i] and newTab(i).
     */
    private static final String[] TAGS = {"index", "jy", "xx", "my"};
    private static final String[] TITLES = {"首页", "记语", "发现", "我的"};
    private static final int TAB_MY = 3;

    private TabWidget tabWidget;
    /**
     * Filled in onCreate with one fragment per tag, either restored or new.
     */
    private Fragment[] tabs = new Fragment[TAGS.length];
    /**
     * -1 means no tab has been shown yet, so the first select call never returns early; for
     * example select(0) with current at -1 shows tab 0 and sets current to 0.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < TAGS.length; i++) {
            // A final copy, so each listener keeps its own tab index instead of the loop variable.
            final int index = i;
            View indicator = inflater.inflate(R.layout.view_main_tab_indicator, tabWidget, false);
            ((TextView) indicator.findViewById(R.id.tab_textview)).setText(TITLES[i]);
            tabWidget.addView(indicator);
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabTapped(index);
                }
            });
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            // After recreation the FragmentManager already holds the tagged fragments; adding new
            // ones unconditionally would stack duplicates in the container.
            tabs[i] = fm.findFragmentByTag(TAGS[i]);
            if (tabs[i] == null) {
                tabs[i] = newTab(i);
                ft.add(R.id.main_fragment_container, tabs[i], TAGS[i]);
            }
            // Every tab starts hidden, including restored ones that may have been visible before;
            // select then shows exactly one.
            ft.hide(tabs[i]);
        }
        ft.commit();
        // Starts on "我的" (index 3) when the intent asks for it, otherwise on 首页 (index 0).
        select(getIntent().getBooleanExtra(EXTRA_STAY_MY_TAB, false) ? TAB_MY : 0);

        // 服务器下发的 tab 图标
        DownloadAdService adService = new DownloadAdService();
        adService.onCreate(getApplicationContext());
        adService.initLoader(this, tabWidget);
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new HomePageFragment();
            case 1:
                return new JiYuFragment();
            case 2:
                return new DiscoverFragment();
            default:
                return new MyFragment();
        }
    }

    /**
     * A tap on another tab switches to it; a repeat tap on tab 0 or 1 posts that tab's refresh
     * event; a repeat tap on tab 2 or 3 does nothing.
     */
    private void onTabTapped(int index) {
        if (index != current) {
            select(index);
        } else if (index == 0) {
            EventBus.getDefault().post(HomePageFragment.REFRESH_HOME);
        } else if (index == 1) {
            EventBus.getDefault().post(JiYuFragment.REFRESH_JIYU);
        }
    }

    private void select(int index) {
        // Runs even when index equals current, so the widget's highlight always follows the
        // requested tab.
        tabWidget.setCurrentTab(index);
        if (index == current) {
            return;
        }
        // Stops any video playing in the tab being left.
        JCVideoPlayer.releaseAllVideos();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                ft.show(tabs[i]);
            } else {
                ft.hide(tabs[i]);
            }
        }
        // select also runs from onNewIntent, which can arrive after state has been saved; plain
        // commit would throw there, while this variant accepts losing the change if the activity
        // is later restored.
        ft.commitAllowingStateLoss();
        current = index;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent, so later reads see its extras.
        setIntent(intent);
        // Only the request to show "我的" is acted on; any other new intent leaves the current tab
        // as it is.
        if (intent.getBooleanExtra(EXTRA_STAY_MY_TAB, false)) {
            select(TAB_MY);
        }
    }

    @Override
    public void onBackPressed() {
        // When the video player takes the back key, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback never continues while the activity is in the background.
        JCVideoPlayer.releaseAllVideos();
    }
}
