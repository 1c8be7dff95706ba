/*
 * Checks the collected-games screen against the backend. A new user collects an ad-type info by
 * posting the same setCollection request a feed row sends. The screen must then list the game by
 * its ad title, open AdvActivity with the ad url, and uncollect it. A second test covers a user
 * with no collections. The direct request reads BaseConstant.USER_ID and SESSION_ID, so register
 * has to run before it.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import backend.Backend;
import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/** My games: "myContList" of collected games, the collect button, AdvActivity for a row. */
@RunWith(RobolectricTestRunner.class)
public class MyGameActivityTest {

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
        // The nanoTime part makes each address new, so registerByEmail can return 0.
        String mail = "game" + System.nanoTime() + "@mail.example";
        User user = new User(app);
        assertEquals(0, user.registerByEmail(mail, "123456", "123456"));
        user.login(mail, "123456");
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toastShow)).getText().toString();
    }

    @Test
    public void aCollectedGameIsListedOpensItsPageAndIsUncollectedLoggedIn() throws Throwable {
        register();
        Store.Info game = null;
        Store.Ad ad;
        synchronized (server.store()) {
            // The loop keeps the last info whose typeId is Store.AD in the map's iteration order.
            // If the store held none, game would stay null and game.advId would throw.
            for (Store.Info i : server.store().infos.values()) {
                if (i.typeId == Store.AD) {
                    game = i;
                }
            }
            // The ad record supplies the title and url the screens are expected to show.
            ad = server.store().ads.get(game.advId);
        }
        // Collected from the feed, with the request a feed row sends.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(app, "http://api.example/api/index.php");
        params.addRequestParams("interfaceName", "setCollection");
        params.addInfoParams("infoId", game.infoId);
        // With isCollect 0, this request leaves the game collected, as the 已收藏 button checked
        // below shows.
        params.addInfoParams("isCollect", 0);
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.commit();
        // postSync blocks until the backend answers, so the collection exists before the screen
        // opens.
        x.http().postSync(params, String.class);

        MyGameActivity screen = (MyGameActivity) Screens.open(new Intent(app, MyGameActivity.class), 3);
        assertEquals("我的游戏", ((TextView) screen.findViewById(R.id.TitleStyle_Back_But)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.lv_myGame_list);
        // The first data row sits just after the header views.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals(ad.title, ((TextView) row.findViewById(R.id.tv_gameName)).getText().toString());
        TextView collect = (TextView) row.findViewById(R.id.but_gameCollection);
        assertEquals("已收藏", collect.getText().toString());

        // Clicking the row starts AdvActivity with the ad url as its url extra. Opening it shows
        // the ad title and loads that url in its WebView.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent page = Screens.nextStarted(1);
        assertEquals(AdvActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ad.url, page.getStringExtra("url"));
        AdvActivity adv = (AdvActivity) Screens.open(page, 1);
        assertEquals(ad.title, ((TextView) adv.findViewById(R.id.tv_titleStyleDescription)).getText().toString());
        assertEquals(ad.url, shadowOf((WebView) adv.findViewById(R.id.wv_showRing)).getLastLoadedUrl());

        // The collect button on the row still shown toggles back: the text changes, a toast
        // confirms, and the store no longer holds the collection for the current user.
        collect.performClick();
        Screens.settle(2);
        assertEquals("收藏", collect.getText().toString());
        assertEquals("已取消收藏", toast());
        synchronized (server.store()) {
            assertFalse(server.store().collected(BaseConstant.USER_ID, game.infoId));
        }
        BaseConstant.logout();
        // After logout, the same button only shows the login prompt toast.
        collect.performClick();
        assertEquals("请先登录喔！", toast());
    }

    @Test
    public void withNoGameTheScreenSaysSo() throws Throwable {
        register();
        // A new user has collected nothing, so the empty view shows and the list is not visible.
        MyGameActivity screen = (MyGameActivity) Screens.open(new Intent(app, MyGameActivity.class), 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.myGame_noData).getVisibility());
        assertEquals("还没有收藏游戏", ((TextView) screen.findViewById(R.id.tv_noData_desc)).getText().toString());
        assertTrue(screen.findViewById(R.id.lv_myGame_list).getVisibility() != View.VISIBLE);
    }
}
