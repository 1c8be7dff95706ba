/*
 * Checks the contribution screen MyContributeActivity. Each test signs up and names a fresh user,
 * publishes jokes with setDuan, and then opens the screen for that user's id. page() finds a
 * fragment's view by its class, and rows() counts list items without header and footer. The tests
 * cover the counters and the four tabs with one extra page, removal of a post after an EventBus
 * delete event, and the offline view surviving a connectivity broadcast. loadMore is shared with
 * MyCollectNewActivityTest.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.message.utils.EvenMessage;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyContributeAllFragment;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyContributeAppFragment;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyContributeTalkFragment;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyContributeVideoFragment;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xutils.x;

import java.lang.reflect.Field;

import backend.Backend;
import backend.Store;
import de.greenrobot.event.EventBus;

/** My contributions: "getInfoCount" and the four "myContList" pages. */
@RunWith(RobolectricTestRunner.class)
public class MyContributeActivityTest {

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
        String mail = "mine" + System.nanoTime() + "@mail.example";
        User user = new User(app);
        assertEquals(0, user.registerByEmail(mail, "123456", "123456"));
        user.login(mail, "123456");
        // Sets the nickname 投稿人; the assertion fails the test if the backend refuses it.
        assertTrue(user.setUserInfo(null, "投稿人", 1, ""));
    }

    /** Publishes a joke as the logged-in user, with the request PublishJokeActivity sends. */
    private void publish(String content) throws Throwable {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(app, "http://app-server.example/api/index.php");
        params.addRequestParams("interfaceName", "setDuan");
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.addInfoParams("content", content);
        params.commit();
        x.http().postSync(params, String.class);
    }

    private MyContributeActivity open() throws Exception {
        Intent intent = new Intent(app, MyContributeActivity.class);
        // The userId extra tells the screen whose contributions to count and list.
        intent.putExtra("userId", BaseConstant.USER_ID);
        return (MyContributeActivity) Screens.open(intent, 3);
    }

    private static View page(MyContributeActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Throwing AssertionError makes a missing page fail as a test failure that names the
        // fragment class.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The posts a list holds, less its header and footer. */
    private static int rows(View page, int list) {
        ListView view = (ListView) page.findViewById(list);
        return view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }

    /** Asks for the next page as the list does when it is pulled up at its end. */
    static void loadMore(View list) throws Exception {
        // Reads the list's private onRefreshListener by reflection and calls onLoading directly
        // instead of scrolling; the 2 settle leaves time for the response.
        Field listener = PullAndSlideListView.class.getDeclaredField("onRefreshListener");
        listener.setAccessible(true);
        ((PullAndSlideListView.OnRefreshListener) listener.get(list)).onLoading();
        Screens.settle(2);
    }

    @Test
    public void theCountsAndEachKindOfPostAreShownAndAPageMoreLoads() throws Throwable {
        register();
        // Eleven jokes are one more than a page of 10, so the first page shows 10 and loadMore
        // brings the eleventh.
        for (int i = 1; i <= 11; i++) {
            publish("我的第" + i + "个段子");
        }
        MyContributeActivity screen = open();
        assertEquals("已投稿11", text(screen.getWindow().getDecorView(), R.id.tv_myContribute_num));
        assertEquals("精选0", text(screen.getWindow().getDecorView(), R.id.tv_myContribute_selection_num));

        View all = page(screen, MyContributeAllFragment.class);
        assertEquals(10, rows(all, R.id.list_myContribute_all));
        // Newest first, so joke 11 is on the first page.
        assertTrue(Screens.texts(all).contains("我的第11个段子"));
        loadMore(all.findViewById(R.id.list_myContribute_all));
        assertEquals(11, rows(all, R.id.list_myContribute_all));

        // The talk page also fills its first page of 10 with these jokes.
        assertEquals(10, rows(page(screen, MyContributeTalkFragment.class), R.id.list_myContribute_talk));
        View video = page(screen, MyContributeVideoFragment.class);
        // No videos were posted, so the video page shows its no-data view.
        assertEquals(View.VISIBLE, video.findViewById(R.id.myContribute_noData).getVisibility());
        assertEquals("还没有投稿", text(video, R.id.tv_noData_desc));
        // Tapping the app radio button moves the pager to page index 3.
        screen.findViewById(R.id.rb_myContribute_app).performClick();
        assertEquals(3, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.vp_myContribute_one)).getCurrentItem());
        assertEquals("还没有投稿", text(page(screen, MyContributeAppFragment.class), R.id.tv_noData_desc));
    }

    @Test
    public void aPostDeletedOnTheShareSheetLeavesTheList() throws Throwable {
        register();
        publish("只有一个段子");
        int infoId;
        synchronized (server.store()) {
            // Only one post exists, so the loop leaves infoId set to its id.
            infoId = 0;
            for (Store.Info i : server.store().infos.values()) {
                if (i.userId == BaseConstant.USER_ID) {
                    infoId = i.infoId;
                }
            }
        }
        MyContributeActivity screen = open();
        View all = page(screen, MyContributeAllFragment.class);
        assertEquals(1, rows(all, R.id.list_myContribute_all));

        // SocialShareActivity deleted the post.
        EvenMessage deleted = new EvenMessage(14);
        deleted.setInfoId(infoId);
        EventBus.getDefault().post(deleted);
        Screens.settle(0.5);
        assertEquals(0, rows(all, R.id.list_myContribute_all));
        assertEquals("还没有投稿", text(all, R.id.tv_noData_desc));
        assertEquals(View.VISIBLE, all.findViewById(R.id.myContribute_noData).getVisibility());
    }

    @Test
    public void offlineTheCountsAreHiddenAndANetworkChangeKeepsTheNoNetworkPage() throws Throwable {
        register();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a disconnected Wi-Fi network before the screen opens, so the screen sees the
        // device as offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MyContributeActivity screen = open();
        assertEquals(View.GONE, screen.findViewById(R.id.rl_myContributeNum).getVisibility());
        View all = page(screen, MyContributeAllFragment.class);
        assertEquals(View.VISIBLE, all.findViewById(R.id.myContribute_noNet).getVisibility());
        // A connectivity broadcast while still offline must keep the no-network view and must not
        // switch to no-data.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.settle(0.5);
        assertEquals(View.VISIBLE, all.findViewById(R.id.myContribute_noNet).getVisibility());
        assertFalse(all.findViewById(R.id.myContribute_noData).getVisibility() == View.VISIBLE);
    }
}
