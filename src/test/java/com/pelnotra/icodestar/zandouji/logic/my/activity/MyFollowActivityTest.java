/*
 * Drives the follow and fans screens under Robolectric against a backend started for each test,
 * with users registered by email and logged in through the User bean so the screens act as that
 * user. Helpers read titles, toasts and list rows by nickname. The tests click through search,
 * follow, follow-back and unfollow, then check both the button text on screen and the follow
 * relation in the backend store. Every store read is synchronized on server.store().
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** Follows, fans and adding a follow: "attentionList", "recommendList", "searchUser", "setAttention". */
@RunWith(RobolectricTestRunner.class)
public class MyFollowActivityTest {

    private Application app;
    private Backend server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = BackendRule.start();
        // Logging out first keeps a session left by an earlier test from carrying over, so each
        // test starts logged out until register logs someone in.
        BaseConstant.logout();
    }

    /** Registers and logs in a new user with this nickname, as the sign-up screens do. */
    private Store.User register(String nick) {
        // The nanoTime part gives every call a new address, because registerByEmail must return 0
        // for the test to go on.
        String mail = "follow" + System.nanoTime() + "@mail.example";
        User user = new User(app);
        assertEquals(0, user.registerByEmail(mail, "123456", "123456"));
        user.login(mail, "123456");
        // The nickname set here is what row() and the nickname search later match on.
        assertTrue(user.setUserInfo(null, nick, 1, ""));
        synchronized (server.store()) {
            // findAccount gives the store record whose userId the screens are opened with.
            return server.store().findAccount(mail);
        }
    }

    /**
     * Logs a registered user back in with the address held in their EMAIL binding and the fixed
     * password register uses, switching the logged-in user within one test.
     */
    private void login(Store.User user) {
        String mail;
        synchronized (server.store()) {
            mail = user.bindings.get(Store.EMAIL).name;
        }
        new User(app).login(mail, "123456");
    }

    /**
     * The title reads as the user's own list when opened for the logged-in user and as someone
     * else's after logout, as the tests check.
     */
    private Activity open(Class<? extends Activity> screen, int userId) throws Exception {
        Intent intent = new Intent(app, screen);
        intent.putExtra("userId", userId);
        return Screens.open(intent, 2);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // ShadowToast.getLatestToast is null when no toast has been shown yet, so this throws in
        // that case instead of returning text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toastShow)).getText().toString();
    }

    /** The shown row of a list whose name is this nickname. */
    private static View row(ListView list, String nick) {
        // Only attached children are scanned, so a row must be laid out to be found. Header rows
        // without a tv_userName view fail the null check, and null is returned when nothing
        // matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_userName);
            if (name != null && nick.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String button(View row) {
        return ((TextView) row.findViewById(R.id.but_attention)).getText().toString();
    }

    @Test
    public void aUserFoundByNicknameIsFollowedAndTheOpenFollowListShowsThem() throws Exception {
        // The modulo keeps the searched nickname short but different between runs: a nanoTime
        // ending in 1234567 gives 搜34567.
        String nick = "搜" + System.nanoTime() % 100000;
        Store.User star = register(nick);
        Store.User me = register("关注者");

        Activity follows = open(MyFollowActivity.class, me.userId);
        assertEquals("我的关注", text(follows, R.id.TitleStyle_Back_But));
        // Before any follow, the logged-in user's list is empty and shows the no-data text.
        assertEquals("你还没有关注任何人", text(follows, R.id.tv_noData_desc));
        follows.findViewById(R.id.iv_addMyFollow).performClick();
        // The add button starts AddFollowActivity, which is taken from the started intents and
        // opened so its recommendations load.
        Activity add = Screens.open(Screens.nextStarted(1), 2);
        assertTrue(add instanceof AddFollowActivity);
        ListView found = (ListView) add.findViewById(R.id.lv_recommend_follow);
        // More children than header views means at least one recommended user row was drawn.
        assertTrue("recommendations are shown", found.getChildCount() > found.getHeaderViewsCount());

        add.findViewById(R.id.tv_search_follow).performClick();
        // An empty nickname field is refused with a toast.
        assertEquals("请输入要搜索的昵称", toast());
        ((EditText) add.findViewById(R.id.et_follow_nickName)).setText(nick);
        add.findViewById(R.id.tv_search_follow).performClick();
        Screens.settle(2);
        // The search runs twice with settling after each, and exactly one row must remain
        // afterwards, so a repeated search does not add a second copy of the match.
        add.findViewById(R.id.tv_search_follow).performClick();
        Screens.settle(2);
        // The count leaves out header and footer views. Only the new user can match, because the
        // nickname carries the nanoTime suffix.
        assertEquals(1, found.getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount());
        View starRow = row(found, nick);
        assertEquals("关注", button(starRow));
        // Following changes the same row's button in place and shows a success toast.
        starRow.findViewById(R.id.but_attention).performClick();
        Screens.settle(2);
        assertEquals("已关注", button(starRow));
        assertEquals("关注成功", toast());
        synchronized (server.store()) {
            // Checks that the request reached the backend with me as the follower and star as the
            // one followed.
            assertTrue(server.store().follows(me.userId, star.userId));
        }

        // The follow list still open below reloads on the broadcast.
        ListView list = (ListView) follows.findViewById(R.id.lv_myFollow_list);
        // This is the activity opened at the start with an empty list, so it must have reloaded
        // without being reopened.
        assertEquals(View.VISIBLE, list.getVisibility());
        View followed = row(list, nick);
        assertEquals("已关注", button(followed));
        // Clicking a followed user's row starts UserHomeActivity with that user's id as the userId
        // extra.
        list.performItemClick(followed, list.getPositionForView(followed), 0);
        Intent home = Screens.nextStarted(1);
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(star.userId, home.getIntExtra("userId", 0));
    }

    @Test
    public void aFanIsFollowedBackFromTheFansListUnfollowedOnTheirPageAndLoggedOutTheButtonAsksForALogin() throws Exception {
        Store.User fan = register("粉丝甲");
        Store.User star = register("明星乙");
        login(fan);
        // The fan follows the star from the star's home page, so the star has this fan before the
        // fans list is opened.
        Activity page = open(UserHomeActivity.class, star.userId);
        page.findViewById(R.id.My_Follow_But).performClick();
        Screens.settle(2);

        // After switching to the star, the fans list is the star's own, and the fan's row offers
        // to follow back.
        login(star);
        Activity fans = open(MyFansActivity.class, star.userId);
        assertEquals("我的粉丝", text(fans, R.id.TitleStyle_Back_But));
        View row = row((ListView) fans.findViewById(R.id.lv_myFans_list), "粉丝甲");
        assertEquals("关注", button(row));
        row.findViewById(R.id.but_attention).performClick();
        Screens.settle(2);
        assertEquals("已关注", button(row));
        synchronized (server.store()) {
            // The reverse relation now exists too: star follows fan.
            assertTrue(server.store().follows(star.userId, fan.userId));
        }

        // Unfollowed on the fan's page, opened from the row: the list below follows.
        ListView fansList = (ListView) fans.findViewById(R.id.lv_myFans_list);
        fansList.performItemClick(row, fansList.getPositionForView(row), 0);
        // The row opens the fan's home page. Pressing its follow button there unfollows, and the
        // fans list still open below must show 关注 again.
        Activity fanPage = Screens.open(Screens.nextStarted(1), 2);
        fanPage.findViewById(R.id.My_Follow_But).performClick();
        Screens.settle(2);
        // The row is looked up again because the list may have rebuilt its child views when it
        // reloaded.
        assertEquals("关注", button(row((ListView) fans.findViewById(R.id.lv_myFans_list), "粉丝甲")));

        BaseConstant.logout();
        Activity herFans = open(MyFansActivity.class, star.userId);
        assertEquals("TA的粉丝", text(herFans, R.id.TitleStyle_Back_But));
        View back = row((ListView) herFans.findViewById(R.id.lv_myFans_list), "粉丝甲");
        // When logged out, the follow button on someone else's fans list only shows a login prompt
        // toast.
        back.findViewById(R.id.but_attention).performClick();
        assertEquals("请先登录喔！", toast());
        Activity herFollows = open(MyFollowActivity.class, fan.userId);
        assertEquals("TA的关注", text(herFollows, R.id.TitleStyle_Back_But));
        // Viewed logged out, the fan's follow list hides the add button but still lists the star.
        assertEquals(View.GONE, herFollows.findViewById(R.id.iv_addMyFollow).getVisibility());
        assertNotNull(row((ListView) herFollows.findViewById(R.id.lv_myFollow_list), "明星乙"));
        // register logs in the new user, whose fans list is opened before the logout. With no
        // fans, the empty view shows with its own text.
        Activity none = open(MyFansActivity.class, register("无人").userId);
        BaseConstant.logout();
        assertEquals(View.VISIBLE, none.findViewById(R.id.myFans_noData).getVisibility());
        assertEquals("你还没有粉丝", text(none, R.id.tv_noData_desc));
    }
}
