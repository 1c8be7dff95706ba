/*
 * Tests the comics channel screen against the server. The channel asks getColumnList for typeId 2
 * and lists the comic 豆鸡漫画 with a subscribe button. A logged-in user's subscribe, and confirmed
 * unsubscribe, change both the button's text and the server's Store; without login the click only
 * shows a toast and sends nothing. Clicks on the banner and on the row open ComicsDetailActivity
 * for that comic's findId. Loading past the end sends that findId and gets the no-data toast. The
 * DiscoverTests made in setUp logs out and records the server's call count, so requests() sees
 * only the current test's calls.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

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

/** The comics channel: its ad, its comics, subscribing to one and opening one. */
@RunWith(RobolectricTestRunner.class)
public class ComicsActivityTest {

    private DiscoverTests t;

    @Before
    public void setUp() {
        t = new DiscoverTests();
    }

    /** Opens the channel as the discover page's link does. */
    private static Activity openChannel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicsActivity.class);
        // The "params" extra becomes the text of the title button, which the first test checks.
        intent.putExtra("params", "漫画频道");
        return Screens.open(intent, 3);
    }

    /**
     * Finds the comic's findId in the Store by its title instead of fixing a number; it fails when
     * the server has no such column.
     */
    private int comicFindId() {
        Store store = t.server().store();
        synchronized (store) {
            for (Store.Column c : store.columns.values()) {
                if ("豆鸡漫画".equals(c.title)) {
                    return c.findId;
                }
            }
        }
        throw new AssertionError("no comic");
    }

    /**
     * Searches only the rows the list currently has as child views, matching on any text in the
     * row.
     */
    private static View row(Activity channel, String title) {
        ListView list = (ListView) channel.findViewById(R.id.Book_List);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not listed: " + Screens.texts(list));
    }

    @Test
    public void theChannelListsTheComicsAndAUserSubscribesToOne() throws Exception {
        int userId = DiscoverTests.login("jiyou@mail.example");
        Activity channel = openChannel();
        assertEquals("漫画频道", ((Button) channel.findViewById(R.id.TitleStyle_Back_But)).getText().toString());
        // The channel's request asked the server for typeId 2.
        assertEquals(2, t.lastRequest("getColumnList").getJSONObject("Info").getIntValue("typeId"));
        View row = row(channel, "豆鸡漫画");
        assertTrue(Screens.texts(row).contains("3神作"));
        Button subscribe = (Button) row.findViewById(R.id.Comic_Subscribe_Button);
        assertEquals("订阅", subscribe.getText().toString());

        // Subscribing is checked on the server, after settling so the HTTP call can finish, and
        // then in the button's text.
        subscribe.performClick();
        Screens.settle(2);
        Store store = t.server().store();
        synchronized (store) {
            assertNotNull(store.findSubscription(userId, comicFindId()));
        }
        assertEquals("已订阅", subscribe.getText().toString());

        subscribe.performClick();
        // Unsubscribing asks for confirmation first, so the test clicks the sure button in the
        // latest dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Screens.settle(2);
        synchronized (store) {
            assertEquals(null, store.findSubscription(userId, comicFindId()));
        }
        assertEquals("订阅", subscribe.getText().toString());
    }

    @Test
    public void withNoLoginSubscribingAsksToLogIn() throws Exception {
        Activity channel = openChannel();
        row(channel, "豆鸡漫画").findViewById(R.id.Comic_Subscribe_Button).performClick();
        Screens.settle(1);
        assertEquals(channel.getString(R.string.login_first), DiscoverTests.lastToast());
        // The refusal happens in the app: no subscribe call reached the server.
        assertTrue(t.requests("subscribe").isEmpty());
    }

    @Test
    public void theAdAndTheRowsOpenTheComicAndLoadingPastTheLastSaysThereIsNoMore() throws Exception {
        Activity channel = openChannel();
        PullAndSlideListView list = (PullAndSlideListView) channel.findViewById(R.id.Book_List);
        ViewPager banner = (ViewPager) list.findViewById(R.id.AD_Image);
        assertNotNull("no ad banner", banner);
        // Clicks the banner page that is currently shown.
        banner.getChildAt(banner.getCurrentItem()).performClick();
        Intent next = Screens.nextStarted(1);
        assertEquals(ComicsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(comicFindId(), next.getIntExtra("findId", 0));
        assertEquals(3, next.getIntExtra("type", 0));
        Screens.settle(1);
        // The banner click also sends exactly one advCount call.
        assertTrue(t.requests("advCount").size() == 1);

        row(channel, "豆鸡漫画").performClick();
        next = Screens.nextStarted(1);
        assertEquals(ComicsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(comicFindId(), next.getIntExtra("findId", 0));
        assertEquals("豆鸡漫画", next.getStringExtra("nickName"));

        // Calls the listener's onLoading through reflection, as the list does when scrolled to its
        // end.
        DiscoverTests.loadMore(list);
        Screens.settle(2);
        // The next-page request carries the listed comic's findId as its paging key; the server
        // has nothing after it, so the no-data toast follows.
        assertEquals(comicFindId(), t.lastRequest("getColumnList").getJSONObject("Info").getIntValue("findId"));
        assertEquals(channel.getString(R.string.Warning_No_Data), DiscoverTests.lastToast());
    }
}
