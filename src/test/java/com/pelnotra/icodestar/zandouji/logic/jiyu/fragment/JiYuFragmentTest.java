/*
 * Checks the JiYu tab's list against the backend: posts are seeded into the store, the main
 * screen's second tab is tapped, and the adapter's ContentBean items are read back as words to
 * check order and paging. The tests then pull to refresh, load older posts, go offline to see the
 * cached list, open an author's page and try to publish while logged out. The server's call log is
 * used to prove which requests were sent, or that none were.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.JiYuScreens;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;

/** The JiYu tab's list ("getJyjyList"), refresh, load more and its cache. */
@RunWith(RobolectricTestRunner.class)
public class JiYuFragmentTest {

    private Backend server;

    @Before
    public void setUp() {
        server = BackendRule.start();
        BaseConstant.logout();
        JiYuScreens.bindServices();
    }

    /** Opens the main screen and taps its JiYu tab; answers the tab's view. */
    static View openJiYuTab() throws Exception {
        // Main gets two seconds to load; after the tab click the fragment is looked up by its tag
        // "jy" and its view returned.
        MainActivity main = (MainActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 2);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        Screens.settle(1);
        return main.getSupportFragmentManager().findFragmentByTag("jy").getView();
    }

    /** The words of the posts the list holds, top first. */
    static List<String> words(PullAndSlideListView list) {
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Non-post items in the adapter are skipped, so the index in the returned list is not
            // the adapter position.
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContentBean) {
                words.add(((ContentBean) item).getJyjy().getWord());
            }
        }
        return words;
    }

    /**
     * Posts are added in order with a 0-based suffix, so for count 3 the words are prefix0,
     * prefix1 and prefix2, and the last one added is the newest.
     */
    private void addPosts(String prefix, int count) {
        synchronized (server.store()) {
            for (int i = 0; i < count; i++) {
                server.store().addInfo(Store.WORD, 2, prefix + i);
            }
        }
    }

    @Test
    public void theTabShowsTheNewestPostsThenRefreshesAndLoadsOlderOnes() throws Exception {
        // Twelve posts give one full first page plus two left over for load more.
        addPosts("列表叽语", 12);

        View tab = openJiYuTab();
        PullAndSlideListView list = (PullAndSlideListView) tab.findViewById(R.id.JiYu_List);
        assertTrue(Screens.texts(tab).contains("调戏小鸡，和机器人聊聊天"));
        assertTrue(Screens.texts(tab).contains("列表叽语11"));
        List<String> shown = words(list);
        // The first page holds ten posts, newest first: 列表叽语11 at index 0 down to 列表叽语2 at index
        // 9, which leaves 列表叽语1 and 列表叽语0 for the next page.
        assertEquals(10, shown.size());
        assertEquals("列表叽语11", shown.get(0));
        assertEquals("列表叽语2", shown.get(9));

        addPosts("刚发的叽语", 1);
        list.pullRefresh();
        Screens.settle(1);
        // After the refresh the one new post sits on top, and the tip below counts exactly that
        // one.
        assertEquals("刚发的叽语0", words(list).get(0));
        TextView tip = (TextView) tab.findViewById(R.id.LatestList_Refresh_TextView);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("为你更新了1条新内容", tip.getText().toString());

        JiYuScreens.loadMore(list);
        Screens.settle(1);
        shown = words(list);
        assertTrue(shown.size() > 11);
        // The list now starts with 刚发的叽语0 followed by 列表叽语11 to 列表叽语2 (11 items), so index 11 is
        // the first older post, 列表叽语1.
        assertEquals("列表叽语1", shown.get(11));
        // Loading older posts is expected to send getJyjyList with updateWay 0.
        assertTrue(JiYuScreens.lastRequest(server, "getJyjyList").contains("\"updateWay\":0"));
    }

    @Test
    public void offlineTheTabShowsWhatItCachedAndRefreshingSaysThereIsNoNetwork() throws Exception {
        addPosts("缓存叽语", 1);
        // This first, online, opening of the tab fills the cache that the offline opening below
        // reads.
        openJiYuTab();

        JiYuScreens.offline();
        // The call count is taken after going offline, so an equal count after the refresh proves
        // nothing was sent.
        int calls = server.calls().size();
        View tab = openJiYuTab();
        PullAndSlideListView list = (PullAndSlideListView) tab.findViewById(R.id.JiYu_List);
        assertEquals("缓存叽语0", words(list).get(0));
        assertTrue(Screens.texts(tab).contains("缓存叽语0"));

        list.pullRefresh();
        Screens.settle(1);
        assertEquals("网络未连接，请检查网络设置", JiYuScreens.toast());
        assertEquals(calls, server.calls().size());
    }

    @Test
    public void aPostsAuthorOpensTheirPageShowingTheirName() throws Exception {
        addPosts("作者叽语", 1);
        View tab = openJiYuTab();
        View row = JiYuScreens.rowWith((PullAndSlideListView) tab.findViewById(R.id.JiYu_List), "作者叽语0");

        row.findViewById(R.id.JiYu_UserName_Text).performClick();
        Intent next = Screens.nextStarted(1);
        assertNotNull(next);
        assertEquals(UserHomeActivity.class.getName(), next.getComponent().getClassName());
        // Offline the page asks the server nothing, so it shows what the row handed over.
        JiYuScreens.offline();
        UserHomeActivity page = (UserHomeActivity) Screens.open(next, 1);
        // The nickname has to come from what the row handed over, because the page is opened
        // offline.
        assertEquals("小鸡", ((TextView) page.findViewById(R.id.My_Nickname_Text)).getText().toString());
    }

    @Test
    public void thePublishButtonAsksToLogInFirst() throws Exception {
        View tab = openJiYuTab();
        tab.findViewById(R.id.Style_Publish_But).performClick();
        assertEquals("请先登录", JiYuScreens.toast());
        // No screen may start within 0.3 seconds of the tap.
        assertEquals(null, Screens.nextStarted(0.3));
    }
}
