/*
 * Tests the "my" tab of MainActivity under Robolectric, against the backend that BackendRule
 * starts and whose recorded calls the tests inspect. setUp logs out, clears the UI-mode switch
 * time and deletes the cached "userInfo_data", so each test starts logged out with no cached
 * profile. The helpers open MainActivity on the my tab, register users, tap entries and report
 * which screen started next. The tests cover four things: a logged-in profile with its follow and
 * fan counts, where each entry leads, the login prompts shown while logged out, the cached profile
 * shown offline, and the day/night switch with its guard against a repeated tap.
 */
package com.pelnotra.icodestar.zandouji.logic.my.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.login.activity.LoginActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyCollectNewActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyContributeActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyFansActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyFollowActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyGameActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MySubscriptionActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyTwoDimensionCodeActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import backend.Backend;

/** The my tab: profile from "userInfo" and its cache, the entries, the day/night switch. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    private Application app;
    private Backend server;
    private int callsBefore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = BackendRule.start();
        // Marks where this test's calls begin in the server log, so called() ignores requests sent
        // before this point.
        callsBefore = server.calls().size();
        BaseConstant.logout();
        // Zeroing the last switch time keeps the first night-mode tap of a test from counting as a
        // repeat of an earlier one.
        BaseConstant.LAST_UI_MODE_SWITCH_TIME = 0;
        // Without this, a profile cached by an earlier test could show in the offline case.
        ZanDouJiSDK.getInstance().deleteCache(app, "userInfo_data");
    }

    private MainActivity openMyTab() throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        // This extra makes MainActivity show the my tab, and the day/night test expects the same
        // extra on the intent that reopens the main screen.
        intent.putExtra("stayMyFragmentTab", true);
        return (MainActivity) Screens.open(intent, 3);
    }

    private static View myTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("my").getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Registers and logs in a new user with this nickname and signature, and answers the account. */
    private String register(String nick, String signature) {
        // System.nanoTime keeps each address unique, so registering again never runs into an
        // account that already exists.
        String mail = "my" + System.nanoTime() + "@mail.example";
        User user = new User(app);
        // The register helper expects 0 as the success result, and registering also leaves the new
        // user logged in.
        assertEquals(0, user.registerByEmail(mail, "123456", "123456"));
        user.login(mail, "123456");
        assertTrue(user.setUserInfo(null, nick, 1, signature));
        return mail;
    }

    /** Taps an entry and answers the screen it opened, or null. */
    private static String tap(View root, int id) {
        root.findViewById(id).performClick();
        Intent next = Screens.nextStarted(0.5);
        // A null result means nothing started within the wait, which is the expected outcome for
        // entries that only show a toast.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Whether the app sent this interface since the test began. */
    private boolean called(String name) {
        // Only the slice from callsBefore up to the current end of the log is searched.
        for (Backend.Call call : server.calls().subList(callsBefore, server.calls().size())) {
            if (name.equals(call.interfaceName)) {
                return true;
            }
        }
        return false;
    }

    private static String toast() {
        // The toast uses a custom layout, so its text is read from that layout's tv_toastShow
        // view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toastShow)).getText().toString();
    }

    @Test
    public void aLoggedInUserSeesTheProfileAndEveryEntryOpensItsScreen() throws Throwable {
        String me = register("我自己", "每天一个段子");
        // The id of the first user is kept before the second registration replaces
        // BaseConstant.USER_ID.
        int myId = BaseConstant.USER_ID;
        register("我的粉丝", "");
        // Now logged in as the second user, the test sends setAttention with actType 1 toward
        // myId, so the first user gains one fan.
        ZanDouJiRequestParams follow = new ZanDouJiRequestParams(app, "http://api.example/index.php");
        follow.addRequestParams("interfaceName", "setAttention");
        follow.addRequestParams("actType", 1);
        follow.addUserParams("userId", BaseConstant.USER_ID);
        follow.addUserParams("sessionId", BaseConstant.SESSION_ID);
        follow.addUserParams("otherUserId", myId);
        follow.commit();
        // The request is sent synchronously, so the follow is stored before the tab asks for the
        // profile.
        x.http().postSync(follow, String.class);
        // Logs back in as the first user, because the second registration had switched the session
        // to the fan.
        new User(app).login(me, "123456");
        View my = myTab(openMyTab());

        assertTrue(called("userInfo"));
        assertEquals(View.VISIBLE, my.findViewById(R.id.my_user_loginState).getVisibility());
        assertEquals("我自己", text(my, R.id.My_Nickname_Text));
        // The first user follows nobody and has one fan, so the expected labels are the follow
        // count 0 and the fan count 1.
        assertEquals("关注0", text(my, R.id.My_Follow_Text));
        assertEquals("粉丝1", text(my, R.id.My_Fans_Text));
        assertEquals("每天一个段子", text(my, R.id.tv_userSignContent));

        assertEquals(MyContributeActivity.class.getName(), tap(my, R.id.My_Deliver_But));
        assertEquals(MySubscriptionActivity.class.getName(), tap(my, R.id.My_Subsrciption_But));
        assertEquals(MyCollectNewActivity.class.getName(), tap(my, R.id.My_Collection_But));
        assertEquals(MyGameActivity.class.getName(), tap(my, R.id.My_Game_But));
        assertEquals(MyTwoDimensionCodeActivity.class.getName(), tap(my, R.id.My_TwoDimensionCode_But));
        assertEquals(MyFollowActivity.class.getName(), tap(my, R.id.My_Follow_Text));
        assertEquals(MyFansActivity.class.getName(), tap(my, R.id.My_Fans_Text));
        // Tapping the portrait must pass the user's own id and nickname to UserHomeActivity.
        my.findViewById(R.id.My_UserPortrait_Image).performClick();
        Intent home = Screens.nextStarted(0.5);
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(BaseConstant.USER_ID, home.getIntExtra("userId", 0));
        assertEquals("我自己", home.getStringExtra("mNickName"));
    }

    @Test
    public void loggedOutTheEntriesAskForALoginAndOfflineTheCachedProfileShows() throws Exception {
        View my = myTab(openMyTab());
        assertEquals(View.VISIBLE, my.findViewById(R.id.my_user_unLoginState).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.my_user_loginState).getVisibility());
        // While logged out, these three entries start nothing and show the login prompt instead.
        for (int entry : new int[]{R.id.My_Deliver_But, R.id.My_Collection_But, R.id.My_TwoDimensionCode_But}) {
            assertNull(tap(my, entry));
            assertEquals("请先登录", toast());
        }
        assertEquals(LoginActivity.class.getName(), tap(my, R.id.ll_my_user_unLogin));
        // This check comes after every tap above, so none of those taps may have fetched a
        // profile.
        assertFalse("logged out, no profile is asked for", called("userInfo"));

        // A profile read while online is kept and shown again without a network.
        register("离线的我", "");
        openMyTab();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to null makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        int calls = server.calls().size();
        View offline = myTab(openMyTab());
        // The call count stays the same, which shows the offline open sent no request and read the
        // cache.
        assertEquals(calls, server.calls().size());
        assertEquals("离线的我", text(offline, R.id.My_Nickname_Text));
        // The user was registered with an empty signature, so the tab shows its placeholder text.
        assertEquals("这个人很懒，什么都没有留下", text(offline, R.id.tv_userSignContent));
    }

    @Test
    public void theDayNightSwitchReopensTheMainScreenOnMyOnceInThreeSeconds() throws Exception {
        // IS_NIGHT is static and may be either value at the start, so the test checks the flip
        // relative to its starting value.
        boolean wasNight = BaseConstant.IS_NIGHT;
        MainActivity main = openMyTab();
        View my = myTab(main);

        my.findViewById(R.id.My_NightMode2_But).performClick();
        assertTrue(main.isFinishing());
        assertEquals(!wasNight, BaseConstant.IS_NIGHT);
        // Reading the preference with wasNight as the default means a value that was never saved
        // would fail this check.
        assertEquals(!wasNight, app.getSharedPreferences(BaseConstant.PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(BaseConstant.PREF_IS_NIGHT, wasNight));
        // The switch finishes the current screen and starts a fresh MainActivity that keeps the my
        // tab selected.
        Intent next = Screens.nextStarted(0.5);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("stayMyFragmentTab", false));
        MainActivity reopened = (MainActivity) Screens.open(next, 2);
        assertFalse(reopened.getSupportFragmentManager().findFragmentByTag("my").isHidden());

        // A second tap within three seconds is ignored.
        myTab(reopened).findViewById(R.id.My_NightMode2_But).performClick();
        // The second tap comes within the guard window, so the screen stays open and the mode does
        // not change.
        assertFalse(reopened.isFinishing());
        assertEquals(!wasNight, BaseConstant.IS_NIGHT);
        // Flips the mode once more by calling BaseConstant directly instead of the guarded button.
        BaseConstant.getInstance().switchDayNightMode(reopened);
    }
}
