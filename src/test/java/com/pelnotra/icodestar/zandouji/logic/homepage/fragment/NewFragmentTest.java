/*
 * Checks the home tab's newest feed against what the server's Store holds. The first page shows a
 * banner row and then up to ten posts. A pull brings a newly added joke to the top and shows a tip
 * with the count. Load-more asks for page 2 after the last shown id. Offline, the screen restores
 * the "new_cache" cache, and with no cache it shows an empty view whose tap retries. feedIds
 * builds the expected order straight from the store, so each assertion compares the screen with
 * the server's data.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiEmptyView;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** The newest feed of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class NewFragmentTest {

    private HomeTests home;

    @Before
    public void setUp() {
        home = new HomeTests();
        // Dropping the cache before each test makes a test's first open ask the server, and lets
        // the offline test decide what the cache holds.
        ZanDouJiSDK.getInstance().deleteCache(HomeTests.app(), "new_cache");
    }

    /** The feed posts the server holds for a logged-out reader, newest first. */
    private List<Integer> feedIds() {
        Store store = home.server().store();
        List<Integer> ids = new ArrayList<Integer>();
        // The store is read and written under its own lock, as every test here does, so iterating
        // infos does not overlap with the server changing it.
        synchronized (store) {
            for (Store.Info i : store.infos.values()) {
                // Only these five types count as feed posts; a store post of any other type is
                // skipped.
                if (i.typeId == Store.JOKE || i.typeId == Store.WEB_VIDEO || i.typeId == Store.APP
                        || i.typeId == Store.LOCAL_VIDEO || i.typeId == Store.AD) {
                    // Inserting at index 0 reverses the iteration order. If infos yields ids 1, 2,
                    // 3 in that order, the result is [3, 2, 1], newest first.
                    ids.add(0, i.infoId);
                }
            }
        }
        return ids;
    }

    private Store.Info addJoke(String content) {
        Store store = home.server().store();
        synchronized (store) {
            // Each added joke is filed under user 1.
            return store.addInfo(Store.JOKE, 1, content);
        }
    }

    private static PullAndSlideListView list(NewFragment fragment) {
        return (PullAndSlideListView) fragment.getView().findViewById(R.id.LatestList_List);
    }

    @Test
    public void theHomeTabShowsTheBannerAndTheNewestPostsAndAPullBringsNewOnes() throws Exception {
        MainActivity main = HomeTests.openMain();
        NewFragment feed = HomeTests.homePage(main, NewFragment.class);
        PullAndSlideListView list = list(feed);

        List<HomeListBean> rows = HomeTests.rows(list);
        // Row 0 is the banner, so the posts start at row 1, and rows.get(1) below is the first
        // post.
        assertNotNull("the banner of getReserved comes first", rows.get(0).getAdvList());
        List<Integer> expected = feedIds();
        // Math.min keeps subList in range when the store holds fewer than ten feed posts.
        assertEquals(expected.subList(0, Math.min(10, expected.size())), HomeTests.infoIds(list));
        assertTrue(Screens.texts(list).contains(rows.get(1).getInfo().getContent()));

        Store.Info fresh = addJoke("刚发的新段子");
        final TextView tip = (TextView) feed.getView().findViewById(R.id.LatestList_Refresh_TextView);
        list.pullRefresh();
        // until polls for up to 1.5 seconds for the tip to appear.
        assertTrue("the tip tells of the new post", HomeTests.until(() -> tip.getVisibility() == View.VISIBLE, 1.5));
        // The tip text is homepage_new_content formatted with 1, matching the single joke added.
        assertEquals(main.getString(R.string.homepage_new_content, 1), tip.getText().toString());
        JSONObject request = home.lastRequest("getContributeList");
        assertEquals(1, request.getJSONObject("RequestParams").getIntValue("updateWay"));
        assertEquals(fresh.infoId, (int) HomeTests.infoIds(list).get(0));
        assertNotNull("the banner stays on top", HomeTests.rows(list).get(0).getAdvList());
        Screens.settle(3);
        // After three more seconds the tip has hidden itself.
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue("the pull ends", !list.isRefreshing());
    }

    @Test
    public void loadMoreAsksForThePostsAfterTheLastRowAndAppendsThem() throws Exception {
        // Twelve extra jokes make sure there are more than ten posts, so a second page exists to
        // load.
        for (int i = 0; i < 12; i++) {
            addJoke("段子 " + i);
        }
        MainActivity main = HomeTests.openMain();
        PullAndSlideListView list = list(HomeTests.homePage(main, NewFragment.class));
        List<Integer> firstPage = HomeTests.infoIds(list);
        assertEquals(10, firstPage.size());

        HomeTests.loadMore(list, 3);
        JSONObject request = home.lastRequest("getContributeList");
        assertEquals(2, request.getJSONObject("RequestParams").getIntValue("page"));
        // The cursor sent in Info.infoId is the id of the tenth row shown, which is the last row
        // of page one.
        assertEquals((int) firstPage.get(9), request.getJSONObject("Info").getIntValue("infoId"));
        List<Integer> expected = feedIds();
        // After two pages the list holds the first twenty feed ids in order.
        assertEquals(expected.subList(0, Math.min(20, expected.size())), HomeTests.infoIds(list));
    }

    @Test
    public void offlineTheFeedShowsWhatTheLastLoadCachedAndWithNoCacheOffersARetry() throws Exception {
        // The cache is written off the main thread after each load; a pull once the banner is in
        // writes it from a list that no other reply changes meanwhile.
        list(HomeTests.homePage(HomeTests.openMain(), NewFragment.class)).pullRefresh();
        Screens.settle(3);
        // The expected ids are taken before going offline, from the same store that filled the
        // cache.
        List<Integer> shown = feedIds().subList(0, Math.min(10, feedIds().size()));

        HomeTests.offline();
        // The call count is taken before opening the screen offline; the equal count after it
        // proves no request was made.
        int calls = home.calls("getContributeList").size();
        MainActivity offline = HomeTests.openMain();
        PullAndSlideListView list = list(HomeTests.homePage(offline, NewFragment.class));
        assertEquals(calls, home.calls("getContributeList").size());
        assertEquals(shown, HomeTests.infoIds(list));
        // The restored cache includes the banner row as well as the posts.
        assertNotNull(HomeTests.rows(list).get(0).getAdvList());

        // Without a cache and without a network, nothing can fill the list, so the empty view must
        // show.
        ZanDouJiSDK.getInstance().deleteCache(HomeTests.app(), "new_cache");
        MainActivity empty = HomeTests.openMain();
        NewFragment feed = HomeTests.homePage(empty, NewFragment.class);
        ZandoJiEmptyView emptyView = (ZandoJiEmptyView) feed.getView().findViewById(R.id.LatestList_EmptyView);
        assertTrue(HomeTests.infoIds(list(feed)).isEmpty());
        assertEquals(View.VISIBLE, emptyView.getVisibility());

        HomeTests.wifi();
        // With wifi back, a tap on the empty view loads the feed again.
        emptyView.performClick();
        Screens.settle(3);
        assertEquals(shown, HomeTests.infoIds(list(feed)));
    }
}
