/*
 * Robolectric tests of the hot-review screen. Each test opens it with the same "params" extra.
 * Comments are added straight into the server's Store under its lock, and the list's rows are read
 * back from the adapter. The tests then check the row order, the getHotReviewList parameters that
 * DiscoverTests recorded, and the toasts. posts() reduces the rows to four-character prefixes
 * joined by '|', so order can be checked with startsWith.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.discover.DiscoverTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** Hot reviews: the posts with the latest comments, refreshing and loading more. */
@RunWith(RobolectricTestRunner.class)
public class HotReviewActivityTest {

    /**
     * Gives access to the server's Store and to the recorded requests; a new one is made before
     * every test.
     */
    private DiscoverTests t;

    @Before
    public void setUp() {
        // Built before any screen opens, so the requests a test checks come after this point.
        t = new DiscoverTests();
    }

    private static Activity openHotReviews() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotReviewActivity.class);
        // Same title extra the discover page's link sends; DiscoverFragmentTest expects
        // "HotReviewActivity 热评".
        intent.putExtra("params", "热评");
        return Screens.open(intent, 3);
    }

    /** Someone comments on the post that starts with this text. */
    private void comment(String postStart, String text) {
        Store store = t.server().store();
        // The lock keeps the server from answering while the review is being added, so the next
        // request sees the finished change.
        synchronized (store) {
            // Every post whose text starts with the prefix gets one review; if none match, nothing
            // changes and no error is raised.
            for (Store.Info i : store.infos.values()) {
                if (i.content.startsWith(postStart)) {
                    store.addReview(i, 3, 0, text, null, 0);
                }
            }
        }
    }

    /** The posts the list holds, top first, by the start of their text. */
    private static String posts(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HomeListBean) {
                // Takes exactly four characters, for example "猫咪第一次见到黄瓜" gives "猫咪第一|"; content
                // shorter than four characters would throw. Rows that are not HomeListBean are
                // skipped.
                sb.append(((HomeListBean) item).getInfo().getContent(), 0, 4).append('|');
            }
        }
        return sb.toString();
    }

    @Test
    public void theListShowsCommentedPostsAndAPullBringsNewlyCommentedOnesToTheTop() throws Exception {
        // Added before the screen opens, so the first load already has this post on top.
        comment("周末计划", "周末就该这样");
        Activity hot = openHotReviews();
        PullAndSlideListView list = (PullAndSlideListView) hot.findViewById(R.id.Discover_HotReview_List);
        assertTrue(Screens.texts(list).contains("周末就该这样"));
        assertTrue(posts(list), posts(list).contains("老师问："));
        assertTrue(posts(list), posts(list).startsWith("周末计划|"));

        comment("猫咪第一次见到黄瓜", "黄瓜吓坏了");
        // A pull asks for newer comments, which the request marks with updateWay 1.
        list.pullRefresh();
        Screens.settle(2);
        JSONObject refresh = t.lastRequest("getHotReviewList");
        assertEquals(1, refresh.getJSONObject("RequestParams").getIntValue("updateWay"));
        // The newly commented post goes above the one that was on top before.
        assertTrue(posts(list), posts(list).startsWith("猫咪第一|周末计划|"));
        assertTrue(Screens.texts(list).contains("黄瓜吓坏了"));

        // Nothing newer: the list says so and stays as it is.
        list.pullRefresh();
        Screens.settle(2);
        assertEquals("暂无新数据！", DiscoverTests.lastToast());
        assertTrue(posts(list), posts(list).startsWith("猫咪第一|周末计划|"));
    }

    @Test
    public void loadingMoreAsksForCommentsOlderThanTheLastRowsAndSaysWhenThereAreNoMore() throws Exception {
        Activity hot = openHotReviews();
        PullAndSlideListView list = (PullAndSlideListView) hot.findViewById(R.id.Discover_HotReview_List);
        // Counts every adapter row, including rows that are not posts; it is compared again after
        // loading more.
        int rows = list.getAdapter().getCount();
        HomeListBean last = null;
        // The loop keeps the last post row, which is the bottom post, whose id becomes the cursor
        // for the next page.
        for (int i = 0; i < rows; i++) {
            if (list.getAdapter().getItem(i) instanceof HomeListBean) {
                last = (HomeListBean) list.getAdapter().getItem(i);
            }
        }
        DiscoverTests.loadMore(list);
        Screens.settle(2);
        JSONObject more = t.lastRequest("getHotReviewList");
        // Loading more uses updateWay 0, page 2 and the bottom post's numeric id under
        // Info.infoId.
        assertEquals(0, more.getJSONObject("RequestParams").getIntValue("updateWay"));
        assertEquals(2, more.getJSONObject("RequestParams").getIntValue("page"));
        assertEquals(last.getInfo().getNumId(), more.getJSONObject("Info").getIntValue("infoId"));
        assertEquals(hot.getString(R.string.all_fans_data), DiscoverTests.lastToast());
        // With no further data the toast says so and the row count stays the same.
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void offlineTheListSaysThereIsNoNetwork() throws Exception {
        // Taken offline before opening, so the empty view shows network_no and no getHotReviewList
        // request is made.
        DiscoverTests.offline();
        Activity hot = openHotReviews();
        assertTrue(Screens.texts(hot.findViewById(R.id.Discover_HotReview_EmptyView))
                .contains(hot.getString(R.string.network_no)));
        assertTrue(t.requests("getHotReviewList").isEmpty());
    }
}
