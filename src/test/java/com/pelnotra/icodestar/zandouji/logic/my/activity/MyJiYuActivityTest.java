/*
 * Tests MyJiYuActivity's paged list of the logged-in user's JiYu posts by publishing eleven posts
 * straight to the backend and then opening the screen. The first page holds ten rows. One
 * load-more adds the eleventh, and a further load-more adds none and shows a toast. The second
 * test checks the empty view. publish sends the session set by register, so register comes first
 * in each test.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

/** My JiYu: MyJiYuActivity "myJyjyList", registered though nothing opens it. */
@RunWith(RobolectricTestRunner.class)
public class MyJiYuActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BackendRule.start();
        BaseConstant.logout();
    }

    /** Registers and logs in a new user, as the sign-up screens do. */
    private void register() {
        // The nanoTime part keeps addresses from repeating, so registerByEmail returns 0.
        String mail = "jiyu" + System.nanoTime() + "@mail.example";
        User user = new User(app);
        assertEquals(0, user.registerByEmail(mail, "123456", "123456"));
        user.login(mail, "123456");
    }

    /** Publishes a text JiYu as the logged-in user, as PublishJiYuActivity does. */
    private void publish(String content) throws Throwable {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(app, "http://api.example/index.php");
        params.addRequestParams("interfaceName", "setJyjy");
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.addInfoParams("content", content);
        params.commit();
        // postSync blocks until the backend replies, so each post is stored before the next is
        // sent and before the screen loads.
        x.http().postSync(params, String.class);
    }

    private static int rows(ListView list) {
        // getCount includes header and footer views, which are subtracted to leave data rows only.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toastShow)).getText().toString();
    }

    @Test
    public void myJiYuShowPageAfterPageUntilNoneAreLeft() throws Throwable {
        register();
        // Eleven posts are one more than a first page holds, so exactly one row should arrive on
        // the next load.
        for (int i = 1; i <= 11; i++) {
            publish("我的第" + i + "条叽语");
        }
        MyJiYuActivity screen = (MyJiYuActivity) Screens.open(new Intent(app, MyJiYuActivity.class), 3);
        assertEquals("我的叽言叽语", ((TextView) screen.findViewById(R.id.TitleStyle_Back_But)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.MyJiYu_List);
        assertEquals(10, rows(list));
        // Post 11 is the last one published. With ten of eleven shown, its presence means the
        // first page starts from the newest post.
        assertTrue(Screens.texts(list).contains("我的第11条叽语"));

        // The load-more helper is shared with MyContributeActivityTest.
        MyContributeActivityTest.loadMore(list);
        assertEquals(11, rows(list));
        MyContributeActivityTest.loadMore(list);
        // A second load-more finds nothing: the count stays at 11 and a toast says there is no
        // more data.
        assertEquals(11, rows(list));
        assertEquals("没有更多数据了", toast());
    }

    @Test
    public void withNoJiYuTheEmptyViewShows() throws Throwable {
        register();
        // A user with no posts sees the empty view and its tip text.
        MyJiYuActivity screen = (MyJiYuActivity) Screens.open(new Intent(app, MyJiYuActivity.class), 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.My_JiYu_EmptyView).getVisibility());
        assertEquals("还没有投稿", ((TextView) screen.findViewById(R.id.ListEmpty_Tips_Text)).getText().toString());
    }
}
