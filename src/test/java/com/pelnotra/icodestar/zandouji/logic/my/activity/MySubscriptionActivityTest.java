/*
 * Tests the subscriptions screen with a new user who subscribes to two of the backend store's
 * columns by posting the subscribe request directly. It checks the list order and that each row
 * opens the screen for its column kind. It also checks that an upSubscriberState broadcast makes
 * the open list reload after unsubscribing. subscribe sends the session set by register, so
 * register runs first.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity.ComicsDetailActivity;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity.SpecialColumnActivity;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import backend.Backend;
import backend.Store;

/** My subscriptions: "mySubscribeList", a row opens its column, a subscription change reloads. */
@RunWith(RobolectricTestRunner.class)
public class MySubscriptionActivityTest {

    private Application app;
    private Backend server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = BackendRule.start();
        BaseConstant.logout();
    }

    /** Registers and logs in a new user, as the sign-up screens do. */
    private void register() {
        // The nanoTime part keeps every address new, so registerByEmail returns 0.
        String mail = "sub" + System.nanoTime() + "@mail.example";
        User user = new User(app);
        assertEquals(0, user.registerByEmail(mail, "123456", "123456"));
        user.login(mail, "123456");
    }

    /** Subscribes (1) or unsubscribes (0), with the request ComicsDetailActivity sends. */
    private void subscribe(int findId, int actType) throws Throwable {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(app, "http://api.example/api/index.php");
        params.addRequestParams("interfaceName", "subscribe");
        params.addInfoParams("findId", findId);
        // typeId is sent as 1 for every column, the comic one included.
        params.addInfoParams("typeId", 1);
        params.addInfoParams("actType", actType);
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.commit();
        // postSync blocks, so the store has changed before the caller continues.
        x.http().postSync(params, String.class);
    }

    private static View row(ListView list, int index) {
        // index counts data rows only, so 0 is the first child after the header views. The row
        // must be attached for getChildAt to return it.
        return list.getChildAt(list.getHeaderViewsCount() + index);
    }

    private static String title(ListView list, int index) {
        return ((TextView) row(list, index).findViewById(R.id.tv_subscribeTitle)).getText().toString();
    }

    @Test
    public void theSubscribedColumnsAreListedOpenTheirScreensAndAChangeReloadsThem() throws Throwable {
        register();
        Store.Column comic = null;
        Store.Column hot = null;
        synchronized (server.store()) {
            // Columns are split by typeId: one with typeId 1 becomes hot, any other becomes comic.
            // If several share a kind, the last in iteration order wins. If a kind is missing, its
            // variable stays null and reading findId throws.
            for (Store.Column c : server.store().columns.values()) {
                if (c.typeId == 1) {
                    hot = c;
                } else {
                    comic = c;
                }
            }
        }
        subscribe(comic.findId, 1);
        subscribe(hot.findId, 1);

        MySubscriptionActivity screen = (MySubscriptionActivity) Screens.open(new Intent(app, MySubscriptionActivity.class), 3);
        assertEquals("我的订阅", ((TextView) screen.findViewById(R.id.TitleStyle_Back_But)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.MySubscription_List);
        // Both subscriptions are listed.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The hot column comes first even though the comic was subscribed first.
        assertEquals(hot.title, title(list, 0));
        assertEquals(comic.title, title(list, 1));

        // A typeId 1 row opens SpecialColumnActivity and the other opens ComicsDetailActivity,
        // each with the column's findId extra.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent column = Screens.nextStarted(1);
        assertEquals(SpecialColumnActivity.class.getName(), column.getComponent().getClassName());
        assertEquals(hot.findId, column.getIntExtra("findId", 0));
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
        Intent comics = Screens.nextStarted(1);
        assertEquals(ComicsDetailActivity.class.getName(), comics.getComponent().getClassName());
        assertEquals(comic.findId, comics.getIntExtra("findId", 0));

        // Unsubscribed on the comic's screen, which tells the list.
        subscribe(comic.findId, 0);
        // The open list reloads on this broadcast, action upSubscriberState with
        // upDataSubscriberList true. Settling lets the reload finish before the count is read.
        Intent changed = new Intent("upSubscriberState");
        changed.putExtra("upDataSubscriberList", true);
        app.sendBroadcast(changed);
        Screens.settle(2);
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(hot.title, title(list, 0));

        // Unsubscribing the last column and sending the same broadcast empties the list, so the
        // empty view and its tip show.
        subscribe(hot.findId, 0);
        app.sendBroadcast(changed);
        Screens.settle(2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.My_Subscription_EmptyView).getVisibility());
        assertEquals("你还没有订阅任何专栏", ((TextView) screen.findViewById(R.id.ListEmpty_Tips_Text)).getText().toString());
    }
}
