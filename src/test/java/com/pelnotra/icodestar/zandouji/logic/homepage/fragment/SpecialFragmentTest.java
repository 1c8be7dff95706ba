/*
 * Opens the topics title on the main screen and checks that the topic rows match the store's
 * topics: the first name matches, and there are at most ten rows. A tap on the second topic starts
 * SpecialActivity. The test then checks its topicInfoList request, its posts and its title. Going
 * back from that screen leaves a result intent.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.SpecialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** The topics page of the home tab and a topic's posts. */
@RunWith(RobolectricTestRunner.class)
public class SpecialFragmentTest {

    private HomeTests home;

    @Before
    public void setUp() {
        home = new HomeTests();
    }

    @Test
    public void theTopicsPageListsTopicsAndATapShowsThatTopicsPosts() throws Exception {
        MainActivity main = HomeTests.openMain();
        main.findViewById(R.id.TitleStyle_Special_Title).performClick();
        Screens.settle(1);
        SpecialFragment page = HomeTests.homePage(main, SpecialFragment.class);
        ListView list = (ListView) page.getView().findViewById(R.id.Special_Data_list);

        List<Store.Topic> topics = home.topics();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The adapter can hold items that are not topics, so only InfoBean items are collected
            // as shown topic names.
            if (item instanceof InfoBean) {
                shown.add(((InfoBean) item).getTopicName());
            }
        }
        assertEquals(topics.get(0).topicName, shown.get(0));
        assertEquals(Math.min(10, topics.size()), shown.size());

        Store.Topic second = topics.get(1);
        // Header views come before the adapter's first row, so this position points at the second
        // topic, matching topics.get(1).
        int position = list.getHeaderViewsCount() + 1;
        // The row view passed in is built from the adapter, so the click carries the same position
        // that the list's click listener will look up.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent next = Screens.nextStarted(1);
        assertEquals(SpecialActivity.class.getName(), next.getComponent().getClassName());
        // Screens.open runs the started intent as an activity and gives it three seconds to load
        // its posts.
        Activity topic = Screens.open(next, 3);

        JSONObject request = home.lastRequest("topicInfoList");
        // The request identifies the topic by its publish time, with pageSource 2.
        assertEquals(2, request.getJSONObject("RequestParams").getIntValue("pageSource"));
        assertEquals(second.topicPublishTime, request.getJSONObject("Info").getString("topicPublishTime"));
        ListView posts = (ListView) topic.findViewById(R.id.Special_List);
        assertEquals(home.postsOf(second), HomeTests.infoIds(posts));
        assertEquals(second.topicName, ((TextView) topic.findViewById(R.id.tv_special_title)).getText().toString());

        topic.onBackPressed();
        // Pressing back sets a result intent on the topic screen.
        assertNotNull(org.robolectric.Shadows.shadowOf(topic).getResultIntent());
    }
}
