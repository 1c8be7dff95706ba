/*
 * Opens the topic screen on a topic while offline, then checks the retry and pull-to-refresh
 * paths. Offline, no topicInfoList request is sent, and the empty view shows the no-network text
 * with its refresh layout visible. Back on wifi, a click on the empty view loads that topic's
 * posts. A pull then asks for the previous page and lists the other topic's posts above them.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** A topic's posts (SpecialActivity): retry after a failed start, pull to the newer topic. */
@RunWith(RobolectricTestRunner.class)
public class SpecialActivityTest {

    private HomeTests home;

    @Before
    public void setUp() {
        home = new HomeTests();
    }

    @Test
    public void offlineItOffersARetryAndAPullAddsTheNewerTopicOnTop() throws Exception {
        List<Store.Topic> topics = home.topics();
        // The screen opens on the topic at index 1; the pull must add the posts of the topic at
        // index 0 above it.
        Store.Topic older = topics.get(1);
        Store.Topic newer = topics.get(0);
        // The screen learns its topic only from an InfoBean extra holding the topic name and
        // publish time, plus the page extra 1.
        InfoBean info = new InfoBean();
        info.setTopicName(older.topicName);
        info.setTopicPublishTime(older.topicPublishTime);
        Intent intent = new Intent(HomeTests.app(), SpecialActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("page", 1);

        // The network goes off before the screen opens, so the very first load is the one that
        // finds no network.
        HomeTests.offline();
        Activity screen = Screens.open(intent, 1);
        assertTrue(home.calls("topicInfoList").isEmpty());
        View retry = screen.findViewById(R.id.ListEmpty_Refresh_Layout);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(screen.getString(R.string.Warning_No_Network),
                ((TextView) screen.findViewById(R.id.ListEmpty_Tips_Text)).getText().toString());

        HomeTests.wifi();
        // The retry is a click on the empty view, not a pull.
        screen.findViewById(R.id.Special_EmptyView).performClick();
        Screens.settle(3);
        PullAndSlideListView list = (PullAndSlideListView) screen.findViewById(R.id.Special_List);
        assertEquals(home.postsOf(older), HomeTests.infoIds(list));

        list.pullRefresh();
        Screens.settle(3);
        JSONObject request = home.lastRequest("topicInfoList").getJSONObject("RequestParams");
        // The pull must send pagePrev 1 and pageSource 0 in RequestParams.
        assertEquals(1, request.getIntValue("pagePrev"));
        assertEquals(0, request.getIntValue("pageSource"));
        // Expected order: every post of the index 0 topic, then every post of the index 1 topic.
        List<Integer> both = new ArrayList<Integer>(home.postsOf(newer));
        both.addAll(home.postsOf(older));
        assertEquals(both, HomeTests.infoIds(list));
    }
}
