/*
 * A fragment listing the user's collected items, as chosen by the integer type argument. The type
 * defaults to TYPE_VOICE when it is missing. In onCreateView the type picks a data provider from
 * ContentDaoManager: 0 gives provider 5 with the PublishCacheEntiry class, 1 gives provider 4, and
 * 2 gives provider 0. onCreateView also inflates the layout, applies skin colours and night
 * images, and hands everything to the list view. With no network it shows a no-network view and
 * turns off loading, and onResume turns loading back on once the network returns. A collect-view
 * broadcast receiver is registered on the activity in onCreateView and removed in onDestroy; each
 * broadcast updates the list and can switch the screen to the empty-state view.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDaoManager;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDataProvider;
import com.pelnotra.icodestar.zandouji.content.view.MyCollectContentListView;
import com.pelnotra.icodestar.zandouji.discovery.cache.PublishCacheEntiry;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

/**
 * 我的收藏Fragment
 *
 */
public class MyCollectFragment extends Fragment {
    private static final String TAG = "MyCollectFragment";
    public static final String ARG_TYPE_KEY = "type";
    public static final int TYPE_VOICE = 0;
    public static final int TYPE_WORD = 1;
    public static final int TYPE_OTHER = 2;
    /**
     * Starts as TYPE_VOICE and is replaced only by the argument read in onCreate.
     */
    private int type = 0;
    private View rootView;
    MyCollectContentListView listView;
    private String title;
    CollectReceiver collectReceiver;
    View noNetworkView;
    View noMessageView;
    FrameLayout jyjyContainer;
    private ImageView noNetworkImg;
    private ImageView blankPageImg;
    private TextView blankText;
    private ContentDaoManager dataManager;
    /**
     * Stays null for type values other than 0, 1 and 2.
     */
    ContentDataProvider cacheList = null;
    /**
     * Only the voice type sets an entity class. The other types pass null to loadListByClass.
     */
    Class entityClass = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // A bundle without the key also gives TYPE_VOICE.
            type = arg.getInt(ARG_TYPE_KEY, TYPE_VOICE);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.my_collect_publish_fragment,
                container, false);
        // App.colorsMap must hold a "color9" string that Color.parseColor accepts.
        rootView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
        noNetworkImg = (ImageView) rootView.findViewById(R.id.page_no_network_img);
        blankPageImg = (ImageView) rootView.findViewById(R.id.iv_blank_page);
        noNetworkView = rootView.findViewById(R.id.jyjy_no_network);
        jyjyContainer = (FrameLayout) rootView.findViewById(R.id.jyjy_fl);
        ViewUtils.inject(this, rootView);
        listView = (MyCollectContentListView) rootView.findViewById(R.id.discovery_publish_lv);
        listView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
        // A skin value of 1 switches both prompt images to night versions. setBackground is an API
        // 16 call, which is covered by the SuppressLint on this method.
        if (App.skin == 1) {
            noNetworkImg.setBackground(getResources().getDrawable(R.drawable.prompt_bg_data_night));
            blankPageImg.setBackground(getResources().getDrawable(R.drawable.prompt_bg_1_night));
        }
        // Pull-to-refresh is always off for this list, while loading more and auto-loading start
        // on.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        noMessageView = rootView.findViewById(R.id.include_no_message);
        blankText = (TextView) rootView.findViewById(R.id.tv_blank_page);
        blankText.setText(getResources().getString(R.string.no_collect));
        Log.i(TAG, "#onCreateView type = " + type);
        dataManager = ContentDaoManager.getInstance(getActivity());
        if (type == TYPE_VOICE) {
            cacheList = dataManager.getProvider(5);
            entityClass = PublishCacheEntiry.class;
        } else if (type == TYPE_WORD) {
            cacheList = dataManager.getProvider(4);
        } else if (type == TYPE_OTHER) {
            cacheList = dataManager.getProvider(0);
        }
        // Offline, the no-network view is shown inside jyjyContainer and all three loading modes
        // are turned off. onResume turns load-more back on only once the network is back.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            listView.setNoDataViews(noNetworkView, jyjyContainer);
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
            listView.setAutoLoadEnable(false);
        }

        // noMessageView is passed in as the view for an empty result. The final true is passed
        // through unchanged.
        listView.loadListByClass(cacheList, getActivity(), noMessageView, null, entityClass, true);
        listView.setXListViewListener(new ListRefreshListener(this));
        // Listens for the collect-view broadcast; it is unregistered in onDestroy, and a view
        // built again replaces the one registered before.
        if (collectReceiver != null) {
            getActivity().unregisterReceiver(collectReceiver);
        }
        collectReceiver = new CollectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.icodestar.zandouji.collectview");
        getActivity().registerReceiver(collectReceiver, filter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. It relies on that registration having
        // happened at least once.
        getActivity().unregisterReceiver(collectReceiver);
    }


    class CollectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "#CollectReceiver1  接收到广播");
            // Uses -1 when the broadcast carries no "collectbeanId" extra.
            int collectbeanId = intent.getIntExtra("collectbeanId", -1);
            listView.setAdapterMode(collectbeanId);
            int count = listView.getAdapter().getCount();
            Log.i(TAG, "count = " + count);
            // An adapter count of exactly 2 is treated as empty here: the list is hidden and
            // noMessageView is shown. Any other count leaves the views as they are.
            if (count == 2) {
                listView.setVisibility(View.GONE);
                noMessageView.setVisibility(View.VISIBLE);
            }
        }
    }

    class BackgroundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "接收到广播");
            // Reapplies the current "color9" skin colour to the root view.
            rootView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only load-more and auto-load are restored when the network is available. Pull-to-refresh
        // stays off.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(true);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 获取堆栈最上面的Activity的类名,如 "MainActivity"
     *
     */
    private String getTopActivityName() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one running task, the top one, and reads its top activity.
        List<ActivityManager.RunningTaskInfo> runningTaskInos = manager.getRunningTasks(1);
        ComponentName componentName = runningTaskInos.get(0).topActivity;
        String activityName = componentName.getClassName();
        // Keeps the text after the last dot. For example, "com.a.MainActivity" gives start 5 and
        // returns "MainActivity". A name without a dot gives start -1, so the whole name is
        // returned.
        int start = activityName.lastIndexOf(".");
        int end = activityName.length();
        activityName = activityName.substring(start + 1, end);
        return activityName;
    }

}
