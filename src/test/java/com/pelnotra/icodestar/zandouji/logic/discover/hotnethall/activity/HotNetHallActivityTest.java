/*
 * Exercises the net-star hall list against the test server: the columns it requests, subscribing
 * and cancelling from a row's button, opening a column, paging past the end, and the offline view.
 * The helpers find a column's row by its title among the list's visible children. They check
 * subscriptions in the store under its lock, joining each subscription to its column's title.
 * Login state decides whether the subscribe button sends a request or only shows a toast, and
 * DiscoverTests' request log shows which requests were sent.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.discover.DiscoverTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** The net-star hall: its columns, subscribing to one, and opening one. */
@RunWith(RobolectricTestRunner.class)
public class HotNetHallActivityTest {

    private DiscoverTests t;

    @Before
    public void setUp() {
        t = new DiscoverTests();
    }

    /** Opens the hall as the discover page's link does. */
    private static Activity openHall() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotNetHallActivity.class);
        intent.putExtra("params", "网红大厅");
        return Screens.open(intent, 3);
    }

    /** The position in the list (after its header) of the column with this title. */
    private static int position(PullAndSlideListView list, String title) {
        // Only children on screen are searched. The child index plus getFirstVisiblePosition gives
        // the adapter position; for example, child 2 with first visible position 1 gives 3.
        // Callers subtract the first visible position again to get the child view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(title)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    private boolean subscribed(int userId, String title) {
        Store store = t.server().store();
        synchronized (store) {
            // A subscription holds only userId and findId, so its column's title is looked up
            // through store.columns.
            for (Store.Subscription s : store.subscriptions) {
                if (s.userId == userId && title.equals(store.columns.get(s.findId).title)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void aUserSubscribesToAColumnAndCancelsItAfterConfirming() throws Exception {
        int userId = DiscoverTests.login("13800000001");
        Activity hall = openHall();
        PullAndSlideListView list = (PullAndSlideListView) hall.findViewById(R.id.Discover_HotNet_List);
        assertEquals("网红大厅", ((TextView) hall.findViewById(R.id.TitleStyle_Back_But)).getText().toString());
        // Opening the hall asks for the column list with typeId 1.
        assertEquals(1, t.lastRequest("getColumnList").getJSONObject("Info").getIntValue("typeId"));
        View row = list.getChildAt(position(list, "搞笑日常") - list.getFirstVisiblePosition());
        Button subscribe = (Button) row.findViewById(R.id.but_subscribeNor);
        assertEquals("订阅", subscribe.getText().toString());

        // Subscribing needs no confirmation: one tap stores the subscription, flips the button
        // text and shows subscribe_success.
        subscribe.performClick();
        Screens.settle(2);
        assertTrue(subscribed(userId, "搞笑日常"));
        assertEquals("已订阅", subscribe.getText().toString());
        assertEquals(hall.getString(R.string.subscribe_success), DiscoverTests.lastToast());

        // Cancelling asks first; "取消" keeps the subscription, "确定" ends it.
        subscribe.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("确定要取消订阅吗？"));
        ask.findViewById(R.id.tv_cancel).performClick();
        Screens.settle(1);
        // Cancelling the dialog closes it and leaves the store unchanged.
        assertFalse(ask.isShowing());
        assertTrue(subscribed(userId, "搞笑日常"));
        subscribe.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Screens.settle(2);
        assertFalse(subscribed(userId, "搞笑日常"));
        assertEquals("订阅", subscribe.getText().toString());
        assertEquals(hall.getString(R.string.cancel_subscribe_success), DiscoverTests.lastToast());
    }

    @Test
    public void withNoLoginTheSubscribeButtonOnlyAsksToLogIn() throws Exception {
        Activity hall = openHall();
        PullAndSlideListView list = (PullAndSlideListView) hall.findViewById(R.id.Discover_HotNet_List);
        View row = list.getChildAt(position(list, "搞笑日常") - list.getFirstVisiblePosition());
        // Without a login the button shows login_first and sends no subscribe request.
        row.findViewById(R.id.but_subscribeNor).performClick();
        Screens.settle(1);
        assertEquals(hall.getString(R.string.login_first), DiscoverTests.lastToast());
        assertTrue(t.requests("subscribe").isEmpty());
    }

    @Test
    public void aRowOpensItsColumnAndLoadingPastTheLastColumnSaysThereIsNoMore() throws Exception {
        Activity hall = openHall();
        PullAndSlideListView list = (PullAndSlideListView) hall.findViewById(R.id.Discover_HotNet_List);
        int at = position(list, "搞笑日常");
        // The position is passed both as the position and as the id. The started intent carries
        // the column's title and its findId, which must be positive.
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, at);
        Intent next = Screens.nextStarted(1);
        assertNotNull(next);
        assertEquals(SpecialColumnActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("搞笑日常", next.getStringExtra("nickName"));
        int findId = next.getIntExtra("findId", 0);
        assertTrue(findId > 0);

        // The load-more request carries the same findId as 搞笑日常, the row just opened, and the
        // answer ends with the all_fans_data toast.
        DiscoverTests.loadMore(list);
        Screens.settle(2);
        assertEquals(findId, t.lastRequest("getColumnList").getJSONObject("Info").getIntValue("findId"));
        assertEquals(hall.getString(R.string.all_fans_data), DiscoverTests.lastToast());
    }

    @Test
    public void offlineTheHallSaysThereIsNoNetwork() throws Exception {
        // Offline, the hall shows network_no in its empty view and sends no getColumnList request
        // at all.
        DiscoverTests.offline();
        Activity hall = openHall();
        assertTrue(Screens.texts(hall.findViewById(R.id.Discover_HotNet_EmptyView))
                .contains(hall.getString(R.string.network_no)));
        assertTrue(t.requests("getColumnList").isEmpty());
    }
}
