/*
 * Drives the comic detail screen through Robolectric against the test server's store. It opens the
 * detail either as the comics channel's ad does or from a channel row, then checks the header, the
 * chapter list dialog, the chapter cards and subscribing. A fresh DiscoverTests is made before
 * each test and gives the server whose store the helpers read. Every read of the store is done
 * inside synchronized on the store itself. Some clicks are also made inside that lock on purpose,
 * so that they happen before the server has answered; Screens.settle then lets the pending answers
 * arrive before the checks that follow.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.bean.ComicSectionBean;
import com.pelnotra.icodestar.zandouji.logic.discover.DiscoverTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Store;

/** A comic's details: header, chapters as cards, subscribing and the chapter list. */
@RunWith(RobolectricTestRunner.class)
public class ComicsDetailActivityTest {

    /**
     * Recreated for each test by setUp; its server() gives the store that the expected ids are
     * read from, and it also holds the log of requests the app sent.
     */
    private DiscoverTests t;

    @Before
    public void setUp() {
        t = new DiscoverTests();
    }

    /**
     * Finds the seed comic by its title among the store's columns and returns its findId. It fails
     * the test with an AssertionError when no column has that title.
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
     * Returns the infoId of the seed comic's chapter with this numberId; for example, chapter(3)
     * is the store entry whose findcolumnId is the comic's findId and whose numberId is 3.
     * comicFindId is called again inside the loop and takes the store's lock a second time, which
     * Java allows because the thread already holds that monitor.
     */
    private int chapter(int numberId) {
        Store store = t.server().store();
        synchronized (store) {
            for (Store.Info i : store.infos.values()) {
                if (i.findcolumnId == comicFindId() && i.numberId == numberId) {
                    return i.infoId;
                }
            }
        }
        throw new AssertionError("chapter " + numberId);
    }

    @Test
    public void fromTheAdTheDetailsShowTheComicAndItsChaptersOpenTheReader() throws Exception {
        // The channel's ad names only the comic. While the server has not answered, the header
        // shows no title, and the chapter list opened then stays empty.
        Intent ad = new Intent(RuntimeEnvironment.getApplication(), ComicsDetailActivity.class);
        ad.putExtra("findId", comicFindId());
        ad.putExtra("type", 3);
        Activity detail;
        // The activity is built, checked and clicked while the store is locked, which is how the
        // test gets the state before the server's answer that the comment above describes.
        synchronized (t.server().store()) {
            detail = Robolectric.buildActivity(ComicsDetailActivity.class, ad).setup().get();
            assertEquals("", ((TextView) detail.findViewById(R.id.tv_specialColumnTitle)).getText().toString());
            detail.findViewById(R.id.ll_selectionList).performClick();
        }
        // Lets the answer in; after it, the header names the comic and its chapter count.
        Screens.settle(3);
        String header = Screens.texts(detail.findViewById(R.id.discover_info));
        assertTrue(header, header.contains("豆鸡漫画") && header.contains("3神作"));
        ListView chapters = (ListView) detail.findViewById(R.id.lv_specialColumnList);
        // The adapter counts two items beyond the seed comic's three chapters, so the three
        // chapters give a count of five.
        assertEquals(3, chapters.getAdapter().getCount() - 2);

        // Reopened after the answer, the list holds the chapters.
        ShadowDialog.getLatestDialog().dismiss();
        Screens.settle(0.5);
        detail.findViewById(R.id.ll_selectionListTitle).performClick();
        Screens.settle(1);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_selectionList);
        // Spaces are dropped so that only the numbers 1 to 3, one per cell, are compared.
        assertEquals("1\n2\n3\n", Screens.texts(grid).replace(" ", ""));
        // Cell 2, counted from zero, is chapter 3. The reader gets its infoId, the comic's findId
        // and all three sections as its chapter list.
        grid.getChildAt(2).performClick();
        Intent next = Screens.nextStarted(1);
        assertEquals(ComicsReadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chapter(3), next.getIntExtra(ComicsReadActivity.INFOID, 0));
        assertEquals(comicFindId(), next.getIntExtra(ComicsReadActivity.FINDID, 0));
        List<ComicSectionBean> list = next.getParcelableArrayListExtra(ComicsReadActivity.XUANJILIST);
        assertEquals(3, list.size());

        // A chapter card's picture opens the reader on that chapter.
        View card = chapters.getChildAt(1);
        assertTrue(Screens.texts(card).contains("第3话"));
        card.findViewById(R.id.ItemType_Image).performClick();
        next = Screens.nextStarted(1);
        assertEquals(ComicsReadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chapter(3), next.getIntExtra(ComicsReadActivity.INFOID, 0));
        assertEquals(comicFindId(), next.getIntExtra(ComicsReadActivity.FINDID, 0));
    }

    @Test
    public void subscribingHereUpdatesTheChannelBehind() throws Exception {
        // Logs in with a phone number so that the subscribe request is sent instead of the login
        // prompt; the returned id is what the store's subscription is looked up by.
        int userId = DiscoverTests.login("13800000001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ComicsActivity.class);
        open.putExtra("params", "漫画频道");
        Activity channel = Screens.open(open, 3);
        ListView rows = (ListView) channel.findViewById(R.id.Book_List);
        Button channelButton = null;
        // Clicking the comic's row opens the detail. The row's subscribe button is kept to check
        // that the channel, still behind the detail, follows the change.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screens.texts(rows.getChildAt(i)).contains("豆鸡漫画")) {
                rows.getChildAt(i).performClick();
                channelButton = (Button) rows.getChildAt(i).findViewById(R.id.Comic_Subscribe_Button);
            }
        }
        Activity detail = Screens.open(Screens.nextStarted(1), 3);
        Button subscribe = (Button) detail.findViewById(R.id.but_specialColumnTitle);

        // The title bar's button subscribes; the checks below then require the store, the detail's
        // second button and the channel's button to agree.
        subscribe.performClick();
        Screens.settle(2);
        Store store = t.server().store();
        synchronized (store) {
            assertNotNull(store.findSubscription(userId, comicFindId()));
        }
        assertEquals("已订阅", ((Button) detail.findViewById(R.id.but_specialColumn)).getText().toString());
        assertEquals("已订阅", channelButton.getText().toString());

        // A second tap on a subscribed comic asks for confirmation; tv_sure confirms, and the
        // channel's button falls back to 订阅.
        subscribe.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Screens.settle(2);
        synchronized (store) {
            assertEquals(null, store.findSubscription(userId, comicFindId()));
        }
        assertEquals("订阅", channelButton.getText().toString());
    }

    @Test
    public void twoTapsBeforeTheAnswerLeaveTheComicSubscribed() throws Exception {
        int userId = DiscoverTests.login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicsDetailActivity.class);
        intent.putExtra("findId", comicFindId());
        intent.putExtra("nickName", "豆鸡漫画");
        Activity detail = Screens.open(intent, 3);
        Store store = t.server().store();
        // Both taps are made while the store is locked, so the second lands before the first is
        // answered; the end state must still be subscribed.
        synchronized (store) {
            detail.findViewById(R.id.but_specialColumn).performClick();
            detail.findViewById(R.id.but_specialColumn).performClick();
        }
        Screens.settle(2);
        synchronized (store) {
            assertNotNull(store.findSubscription(userId, comicFindId()));
            // The subscription that was just found is passed to store.subscribe with false, under
            // the same lock; the check after it reads only the button, which keeps 已订阅.
            store.subscribe(userId, comicFindId(), false);
        }
        assertEquals("已订阅", ((Button) detail.findViewById(R.id.but_specialColumn)).getText().toString());
    }

    @Test
    public void withNoLoginSubscribingAsksToLogIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicsDetailActivity.class);
        intent.putExtra("findId", comicFindId());
        intent.putExtra("nickName", "豆鸡漫画");
        Activity detail = Screens.open(intent, 3);
        // With no login, the tap shows the login_first toast and no subscribe request reaches the
        // server.
        detail.findViewById(R.id.but_specialColumn).performClick();
        Screens.settle(1);
        assertEquals(detail.getString(R.string.login_first), DiscoverTests.lastToast());
        assertTrue(t.requests("subscribe").isEmpty());
    }
}
