/*
 * A two-page screen of collected items. Page 0 is a MyCollectFragment with the word type, and page
 * 1 is a MyJYJYFragment. A title indicator above the pager shows the titles array. onCreate must
 * first find the views in initViews and create the adapter, because setupPager and setupListeners
 * use them. The pager, the adapter and the current index are static. This lets the static
 * refreshPager rebuild the pages of the most recently created instance, so refreshPager only works
 * after some onCreate has run. A voice playback view can be hidden and its playback stopped
 * through stopVoicePlay, and the activity releases that view's receiver when it is destroyed.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.dao.VoiceService;
import com.pelnotra.icodestar.zandouji.content.view.VoicePlayAnimView;
import com.pelnotra.icodestar.zandouji.discovery.view.MyJYJYFragment;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MyCollectActivity";
    /**
     * Static so that refreshPager can reach it without an instance. It is overwritten by each new
     * onCreate.
     */
    private static ViewPager viewPager;
    private ImageView backButton1;
    private ImageView backButton2;
    VoicePlayAnimView voicePlayView;
    private FragmentPagerAdapter pagerAdapter;
    VoiceService voiceService;
    /**
     * Static for the same reason as viewPager. setupPager and refreshPager both install this
     * adapter.
     */
    private static AppSectionsPagerAdapter adapter;
    String[] titles = {"叽友投稿", "叽言叽语"};
    SimpleViewPagerIndicator indicator;
    /**
     * The page that refreshPager reopens. It defaults to 0.
     */
    static int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_mycollect);
        voiceService = VoiceService.getInstance(this);
        // Must exist before setupPager, which hands it to the pager.
        adapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        initViews();
        setupPager();
        setupListeners();
        // Set after initViews, because voicePlayView is null until findViewById has filled it.
        voicePlayView.setOnClickListener(new ItemClickListener(this));
    }

    private void initViews() {
        indicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        Log.v(TAG, "# voicePlayAnimView.setOnClickListener() #");
        voicePlayView = (VoicePlayAnimView) findViewById(R.id.vocPlayAV);
        viewPager = (ViewPager) findViewById(R.id.myCollect);
        backButton1 = (ImageView) findViewById(R.id.iv_back1);
        backButton2 = (ImageView) findViewById(R.id.iv_back2);
        backButton1.setOnClickListener(this);
        backButton2.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Both back icons close the screen in the same way.
        switch (view.getId()) {
            case R.id.iv_back1:
                finish();
                break;
            case R.id.iv_back2:
                finish();
                break;
        }
    }

    private void setupPager() {
        indicator.setTitles(titles);
        for (int i = 0; i < titles.length; i++) {
        }
        pagerAdapter = new CollectPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Opens on the first page, the word collection.
        viewPager.setCurrentItem(0);
    }

    private void setupListeners() {
        // Attached after setupPager, so the pager already has its adapter when the indicator binds
        // to it below.
        viewPager.setOnPageChangeListener(new PageChangeHandler(this));
        indicator.setViewPager(viewPager);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver that the voice play view holds. The null check covers teardown
        // before initViews has assigned the view.
        if (voicePlayView != null) {
            voicePlayView.unregisterReceiver2();
        }
    }

    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Log.i(TAG, "$AppSectionsPagerAdapter#getItem i = " + i);
            Fragment fragment = null;
            Bundle args = new Bundle();
            switch (i) {
                case 0:
                    fragment = new MyCollectFragment();
                    args.putInt(MyCollectFragment.ARG_TYPE_KEY, MyCollectFragment.TYPE_WORD);
                    break;
                case 1:
                    fragment = new MyJYJYFragment();
                    // Passes the page type and a flag string to the second page through its
                    // arguments bundle.
                    args.putInt("type", 1);
                    args.putString("isNoDrawerActivity", "YES");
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
            // Produces "Section 1" or "Section 2". The indicator's text comes from the titles
            // array instead.
            return "Section " + (position + 1);
        }
    }

    public static void refreshPager() {
        // Setting the adapter again makes the pager remove and re-add its pages. It then jumps
        // back to currentIndex rather than to page 0.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
    }

    public void stopVoicePlay() {
        // Acts only while the play view is showing. It hides the view and stops the recognizer
        // only if it is still playing, so calling it twice does nothing the second time.
        if (voicePlayView.getVisibility() == View.VISIBLE) {
            voicePlayView.setVisibility(View.GONE);
            if (voiceService.getRecognizer().isPlaying()) {
                voiceService.getRecognizer().stop();
            }
        }
    }
}
