/*
 * Robolectric tests of a net-star column screen, opened with the intent a hall row builds for the
 * column titled 搞笑日常. The column's findId is looked up in the Store. The tests check the header
 * text, the post rows and the getCartoonList request. They follow subscribing and unsubscribing
 * into the Store and into the "upSubscriberState" broadcasts, open the episodes dialog while the
 * server cannot answer, and press praise and collect on a post's card. post() finds a post in the
 * Store by the start of its text; card() finds the matching row among the list's laid-out
 * children.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.bean.ComicBookBean;
import com.pelnotra.icodestar.zandouji.logic.discover.DiscoverTests;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.HomeDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** A net-star column: its header, its posts, subscribing, its episodes and the cards' buttons. */
@RunWith(RobolectricTestRunner.class)
public class SpecialColumnActivityTest {

    private DiscoverTests t;

    @Before
    public void setUp() {
        t = new DiscoverTests();
    }

    /** The intent a row of the net-star hall builds for the seed column. */
    private Intent columnIntent() {
        // Stays 0 if no column has the title; if several do, the last one iterated wins.
        int findId = 0;
        Store store = t.server().store();
        synchronized (store) {
            for (Store.Column c : store.columns.values()) {
                if ("搞笑日常".equals(c.title)) {
                    findId = c.findId;
                }
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialColumnActivity.class);
        intent.putExtra("findId", findId);
        intent.putExtra("avatar", "");
        intent.putExtra("nickName", "搞笑日常");
        return intent;
    }

    private Store.Info post(String start) {
        Store store = t.server().store();
        // Read under the store lock; returns the first matching post in the map's iteration order
        // and fails the test if none matches.
        synchronized (store) {
            for (Store.Info i : store.infos.values()) {
                if (i.content.startsWith(start)) {
                    return i;
                }
            }
        }
        throw new AssertionError(start);
    }

    /** The card of the post that starts with this text, laid out in the column's list. */
    private static View card(Activity column, String start) {
        ListView list = (ListView) column.findViewById(R.id.lv_specialColumnList);
        // Only rows currently laid out are searched, so a post scrolled off screen fails with the
        // shown texts in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(start)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(start + " not shown: " + Screens.texts(list));
    }

    @Test
    public void aUserSubscribesFromTheColumnAndOtherScreensHearOfIt() throws Exception {
        int userId = DiscoverTests.login("jiyou@mail.example");
        final List<Intent> heard = new ArrayList<Intent>();
        // Registered on the application before the column opens, so every broadcast with this
        // action is captured in order.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("upSubscriberState"));
        Activity column = Screens.open(columnIntent(), 3);
        String header = Screens.texts(column.getWindow().getDecorView());
        assertTrue(header, header.contains("搞笑日常") && header.contains("3神作")
                && header.contains("每天更新的搞笑视频、图片和段子。"));
        ListView posts = (ListView) column.findViewById(R.id.lv_specialColumnList);
        // Two adapter rows are not posts, so 3 posts means 5 rows.
        assertEquals(3, posts.getAdapter().getCount() - 2);
        // The column's findId goes out as getCartoonList's Info.columntypeId.
        assertEquals(columnIntent().getIntExtra("findId", 0),
                t.lastRequest("getCartoonList").getJSONObject("Info").getIntValue("columntypeId"));

        Button subscribe = (Button) column.findViewById(R.id.but_specialColumn);
        // Subscribing writes a subscription to the Store. It turns both the list's button and the
        // title's button to 已订阅 and sends one broadcast that carries the new state.
        subscribe.performClick();
        Screens.settle(2);
        Store store = t.server().store();
        synchronized (store) {
            assertNotNull(store.findSubscription(userId, columnIntent().getIntExtra("findId", 0)));
        }
        assertEquals("已订阅", subscribe.getText().toString());
        assertEquals("已订阅", ((Button) column.findViewById(R.id.but_specialColumnTitle)).getText().toString());
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).getBooleanExtra("upDataSubscriberList", false));
        assertEquals(1, ((ComicBookBean) heard.get(0).getParcelableExtra("comicBookBeanState")).getIssubscribe());

        // When already subscribed, the tap first asks in a dialog; only tv_sure removes the
        // subscription and sends a second broadcast with issubscribe 0.
        subscribe.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Screens.settle(2);
        synchronized (store) {
            assertEquals(null, store.findSubscription(userId, columnIntent().getIntExtra("findId", 0)));
        }
        assertEquals("订阅", subscribe.getText().toString());
        assertEquals(0, ((ComicBookBean) heard.get(1).getParcelableExtra("comicBookBeanState")).getIssubscribe());
    }

    @Test
    public void withNoLoginSubscribingAsksToLogIn() throws Exception {
        // Without a login the tap only toasts login_first and sends no subscribe request.
        Activity column = Screens.open(columnIntent(), 3);
        column.findViewById(R.id.but_specialColumn).performClick();
        Screens.settle(1);
        assertEquals(column.getString(R.string.login_first), DiscoverTests.lastToast());
        assertTrue(t.requests("subscribe").isEmpty());
    }

    @Test
    public void theEpisodesOpenTheirPostsEvenWhenFirstOpenedBeforeTheyArrived() throws Exception {
        // The server answers nothing while its data is locked: the episodes are opened before they arrive.
        Intent intent = columnIntent();
        Activity column;
        // Holding the store lock keeps the server from answering, so the episodes button is tapped
        // before the episode list has arrived.
        synchronized (t.server().store()) {
            column = Robolectric.buildActivity(SpecialColumnActivity.class, intent).setup().get();
            column.findViewById(R.id.ll_selectionList).performClick();
        }
        Screens.settle(2);
        // The dialog from the early tap is dismissed, and the second tap must show the episodes
        // that arrived after the lock was released.
        ShadowDialog.getLatestDialog().dismiss();
        Screens.settle(0.5);
        column.findViewById(R.id.ll_selectionList).performClick();
        Screens.settle(1);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_selectionList);
        // Spaces are removed, so only the three episode numbers, one per line, are compared.
        assertEquals("1\n2\n3\n", Screens.texts(grid).replace(" ", ""));

        // The second cell, episode 2, opens the details of the post that starts with 今天的天空.
        grid.getChildAt(1).performClick();
        Intent next = Screens.nextStarted(1);
        assertEquals(HomeDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(post("今天的天空").infoId, next.getIntExtra("infoId", 0));
    }

    @Test
    public void theCardsPraiseOnceAndCollectAndUncollect() throws Exception {
        int userId = DiscoverTests.login("13800000001");
        Activity column = Screens.open(columnIntent(), 3);
        View card = card(column, "听说笑一笑");
        Button praise = (Button) card.findViewById(R.id.ItemType_Praise_But);
        // Read from the Store before any tap, so the change is measured against the server's own
        // count.
        int before = post("听说笑一笑").praise;

        praise.performClick();
        Screens.settle(2);
        assertEquals(before + 1, post("听说笑一笑").praise);
        assertEquals(String.valueOf(before + 1), praise.getText().toString());
        // A second praise is refused with a toast and leaves the count at before + 1.
        praise.performClick();
        Screens.settle(1);
        assertEquals("你已赞过喔~", DiscoverTests.lastToast());
        assertEquals(before + 1, post("听说笑一笑").praise);

        Button collect = (Button) card.findViewById(R.id.ItemType_Collection_Text);
        // Collecting and uncollecting each change the Store and flip the button text between 已收藏
        // and 收藏.
        collect.performClick();
        Screens.settle(2);
        Store store = t.server().store();
        synchronized (store) {
            assertTrue(store.collected(userId, post("听说笑一笑").infoId));
        }
        assertEquals("已收藏", collect.getText().toString());
        collect.performClick();
        Screens.settle(2);
        synchronized (store) {
            assertFalse(store.collected(userId, post("听说笑一笑").infoId));
        }
        assertEquals("收藏", collect.getText().toString());
    }
}
