/*
 * Opens the 穿越 screen from the main screen's title share button and checks its lookBack requests
 * and list. The first request carries infoId 0. Loading more sends the last shown post's id with
 * page 2, and the screen appends what olderThan computes from the Store. The
 * TitleStyle_Unknown_But button then sends exactly one more lookBack with infoId 0 and refills the
 * list.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** 穿越, opened from the home tab's title bar. */
@RunWith(RobolectricTestRunner.class)
public class ThroughActivityTest {

    private HomeTests home;

    @Before
    public void setUp() {
        home = new HomeTests();
    }

    /** Contributions older than the given post, newest first. */
    private List<Integer> olderThan(int infoId) {
        Store store = home.server().store();
        List<Integer> ids = new ArrayList<Integer>();
        synchronized (store) {
            // Each match is inserted at the front, so the result reverses the iteration order of
            // store.infos; for example, ids met as 3, 5, 8 come out as 8, 5, 3.
            for (Store.Info i : store.infos.values()) {
                // Only these four post types count as contributions; ads and other types are
                // skipped.
                boolean contribution = i.typeId == Store.JOKE || i.typeId == Store.WEB_VIDEO
                        || i.typeId == Store.APP || i.typeId == Store.LOCAL_VIDEO;
                if (contribution && i.infoId < infoId) {
                    ids.add(0, i.infoId);
                }
            }
        }
        // At most 10 ids, the size of one appended page; fewer come back when fewer older posts
        // exist.
        return ids.subList(0, Math.min(10, ids.size()));
    }

    @Test
    public void theTitleButtonOpensOlderPostsThatLoadOnAndTheDiceDealsAgain() throws Exception {
        HomeTests.openMain().findViewById(R.id.TitleStyle_Share_But).performClick();
        Intent next = Screens.nextStarted(1);
        assertEquals(ThroughActivity.class.getName(), next.getComponent().getClassName());
        Activity through = Screens.open(next, 3);

        JSONObject request = home.lastRequest("lookBack");
        // The first load, before any post is known, sends infoId 0.
        assertEquals(0, request.getJSONObject("Info").getIntValue("infoId"));
        PullAndSlideListView list = (PullAndSlideListView) through.findViewById(R.id.Through_List);
        List<Integer> first = HomeTests.infoIds(list);
        assertTrue(!first.isEmpty());

        // The last shown post's id is what the next page must continue from.
        int last = first.get(first.size() - 1);
        HomeTests.loadMore(list, 3);
        request = home.lastRequest("lookBack");
        assertEquals(last, request.getJSONObject("Info").getIntValue("infoId"));
        assertEquals(2, request.getJSONObject("RequestParams").getIntValue("page"));
        List<Integer> expected = new ArrayList<Integer>(first);
        expected.addAll(olderThan(last));
        assertEquals(expected, HomeTests.infoIds(list));

        // Counting lookBack calls before the click lets the test see exactly one new request from
        // the button.
        int calls = home.calls("lookBack").size();
        through.findViewById(R.id.TitleStyle_Unknown_But).performClick();
        Screens.settle(3);
        assertEquals(calls + 1, home.calls("lookBack").size());
        assertEquals(0, home.lastRequest("lookBack").getJSONObject("Info").getIntValue("infoId"));
        assertTrue(!HomeTests.infoIds(list).isEmpty());
    }
}
