/*
 * Tests the user home page against the backend, which records each request it handles. A visitor's
 * view shows the author's profile, counts and posts, follows the author and opens a chat. A
 * logged-out visitor is asked to log in and uses the filter popup, whose choice is read back from
 * the recorded myContList request. One's own page hides the follow bar.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.message.activity.ChatActivity;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.util.List;

import backend.Backend;
import backend.Store;

/** A user page: "userInfo", "getInfoCount", follow, private message, the posts with the filter popup. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeActivityTest {

    private Application app;
    private Backend server;
    /**
     * Marks where this test's recorded calls begin. If the log held 40 calls at setUp, lastRequest
     * only looks at index 40 and later, so it never returns an earlier test's request.
     */
    private int callsBefore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = BackendRule.start();
        callsBefore = server.calls().size();
        BaseConstant.logout();
    }

    /** Registers and logs in a new user with this nickname, as the sign-up screens do. */
    private Store.User register(String nick) {
        // The nanoTime part keeps every address new, so registerByEmail returns 0.
        String mail = "home" + System.nanoTime() + "@mail.example";
        User user = new User(app);
        assertEquals(0, user.registerByEmail(mail, "123456", "123456"));
        user.login(mail, "123456");
        // The last argument is the signature text: for 作者 it is 我是作者, which the page shows below.
        assertTrue(user.setUserInfo(null, nick, 2, "我是" + nick));
        synchronized (server.store()) {
            return server.store().findAccount(mail);
        }
    }

    /** Publishes a joke as the logged-in user, with the request PublishJokeActivity sends. */
    private void publish(String content) throws Throwable {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(app, "http://app-server.example/api/index.php");
        params.addRequestParams("interfaceName", "setDuan");
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.addInfoParams("content", content);
        params.commit();
        // The post is sent directly as the current user and counts toward that user's totals.
        // postSync blocks until it is stored.
        x.http().postSync(params, String.class);
    }

    private UserHomeActivity openHome(int userId) throws Exception {
        Intent intent = new Intent(app, UserHomeActivity.class);
        intent.putExtra("userId", userId);
        return (UserHomeActivity) Screens.open(intent, 3);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toastShow)).getText().toString();
    }

    /** The last request of this interface since the test began, as plain JSON. */
    private String lastRequest(String name) {
        List<Backend.Call> calls = server.calls();
        // Walks backwards so the newest matching call wins. It stops at callsBefore and returns
        // null when no call matched.
        for (int i = calls.size() - 1; i >= callsBefore; i--) {
            if (name.equals(calls.get(i).interfaceName)) {
                return calls.get(i).request;
            }
        }
        return null;
    }

    @Test
    public void anotherUsersPageShowsTheirProfileAndPostsAndFollowsThemAndOpensTheChat() throws Throwable {
        Store.User author = register("作者");
        publish("作者的第一个段子");
        // Registering the reader leaves the reader logged in, so the author's page is viewed by
        // another user after the author has posted once.
        Store.User reader = register("读者");

        View page = openHome(author.userId).getWindow().getDecorView();
        assertEquals("Ta的主页", text(page, R.id.TitleStyle_Back_But));
        assertEquals("作者", text(page, R.id.My_Nickname_Text));
        assertEquals("我是作者", text(page, R.id.tv_userSignContent));
        // These counts come from the backend: no fans yet and one post.
        assertEquals("粉丝0", text(page, R.id.My_Fans_Text));
        assertEquals("全部投稿1", text(page, R.id.tv_myHome_allCollectNum));
        assertEquals("关注", text(page, R.id.My_Follow_But));
        assertTrue(Screens.texts(page.findViewById(R.id.homeContribute_list)).contains("作者的第一个段子"));

        // Following updates both the button and the fan count on the open page.
        page.findViewById(R.id.My_Follow_But).performClick();
        Screens.settle(2);
        assertEquals("已关注", text(page, R.id.My_Follow_But));
        assertEquals("关注成功", toast());
        assertEquals("粉丝1", text(page, R.id.My_Fans_Text));
        synchronized (server.store()) {
            // The store confirms one fan and the reader-to-author relation.
            assertEquals(1, server.store().fansCount(author.userId));
            assertTrue(server.store().follows(reader.userId, author.userId));
        }

        // The button with id My_Fans_But starts the chat, passing the author's easemobName and
        // nickname.
        page.findViewById(R.id.My_Fans_But).performClick();
        Intent chat = Screens.nextStarted(1);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(author.easemobName, chat.getStringExtra("emuserId"));
        assertEquals("作者", chat.getStringExtra("nickName"));
    }

    @Test
    public void theFilterPopupAsksForOneKindOfPostAndLoggedOutTheFollowButtonAsksForALogin() throws Throwable {
        Store.User author = register("筛选");
        publish("筛选的段子");
        // The post is made while logged in, then the session is dropped so the page is seen logged
        // out.
        BaseConstant.logout();

        UserHomeActivity home = openHome(author.userId);
        View page = home.getWindow().getDecorView();
        // Logged out, following only shows a login prompt and the button keeps its 关注 text.
        page.findViewById(R.id.My_Follow_But).performClick();
        assertEquals("请先登录", toast());
        assertEquals("关注", text(page, R.id.My_Follow_But));

        page.findViewById(R.id.ib_userHome_showPop).performClick();
        // This is the popup the shadow application recorded last. Choosing its video option closes
        // it and reloads the posts.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.rb_pop_video).performClick();
        Screens.settle(2);
        assertFalse(popup.isShowing());
        // The recorded myContList request is parsed as JSON. The video choice is sent as
        // Info.typeId 2 together with RequestParams.contType 1.
        com.alibaba.fastjson.JSONObject video = JSON.parseObject(lastRequest("myContList"));
        assertEquals(2, video.getJSONObject("Info").getIntValue("typeId"));
        assertEquals(1, video.getJSONObject("RequestParams").getIntValue("contType"));
        // The author's only post was made through setDuan, so the video filter finds nothing and
        // the empty view shows.
        assertEquals(View.VISIBLE, page.findViewById(R.id.homeContribute_noData).getVisibility());
        assertEquals("还没有发布任何内容", text(page, R.id.tv_noData_desc));
    }

    @Test
    public void onesOwnPageHasNoFollowBar() throws Throwable {
        Store.User me = register("自己");
        Intent intent = new Intent(app, UserHomeActivity.class);
        intent.putExtra("userId", me.userId);
        // With this extra set to 100 and the logged-in user's own id, the page takes the 个人主页
        // title and hides the follow-and-fans bar and the post-count line.
        intent.putExtra("my_to_userhome", 100);
        View page = Screens.open(intent, 3).getWindow().getDecorView();
        assertEquals("个人主页", text(page, R.id.TitleStyle_Back_But));
        assertEquals(View.GONE, page.findViewById(R.id.ll_myHome_followAndFans).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_myHome_allCollectLine).getVisibility());
        // The user has not posted, so the empty-list text shows.
        assertEquals("还没有投稿", text(page, R.id.tv_noData_desc));
    }
}
