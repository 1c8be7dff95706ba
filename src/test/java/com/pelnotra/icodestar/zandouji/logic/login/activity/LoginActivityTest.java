/*
 * Drives the login screen under Robolectric against the test server and checks where each login
 * leads. Each test gets a fresh AccountScreens in setUp and closes its screens in tearDown, while
 * loginWith opens the screen, types both fields, clicks login and lets two seconds pass. Results
 * are read in three places: the next started intent, the server's Store (read while holding its
 * monitor) and the static session state in BaseConstant. Password login covers a wrong then a
 * right password, an account with no nickname, and requests that must not be sent; QQ login covers
 * a first and a later login of one account.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.app;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.text;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.toast;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** Password login and third-party login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AccountScreens screens;

    @Before
    public void setUp() {
        screens = new AccountScreens();
    }

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, so the screens a test opened do not stay open into
        // the next one.
        screens.closeAll();
    }

    private LoginActivity loginWith(String account, String password) throws Exception {
        LoginActivity login = screens.open(LoginActivity.class);
        type(login, R.id.eactv_login_account, account);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.but_login).performClick();
        // Two seconds let the login request and its reply run before the caller checks the
        // outcome; callers that expect a later screen still wait for it themselves.
        Screens.settle(2);
        return login;
    }

    @Test
    public void theMyTabOpensLoginWhereAWrongPasswordShowsTheServersWordAndTheRightOneOpensMain() throws Exception {
        Intent myTab = new Intent(app(), MainActivity.class).putExtra("stayMyFragmentTab", true);
        MainActivity main = screens.open(myTab);
        // The not-logged-in area of the My tab is what opens the login screen here.
        main.findViewById(R.id.ll_my_user_unLogin).performClick();
        LoginActivity login = screens.openNext(LoginActivity.class);

        type(login, R.id.eactv_login_account, "doudou@mail.example");
        type(login, R.id.et_login_password, "654321");
        login.findViewById(R.id.but_login).performClick();
        // The hint is filled only once the server replies, so the test polls for non-empty text
        // instead of sleeping a fixed time.
        AccountScreens.until(() -> text(login, R.id.tv_login_hint).length() > 0);
        assertEquals("密码错误，请检查", text(login, R.id.tv_login_hint));
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login_hint).getVisibility());
        assertFalse(BaseConstant.isLogined());
        // A wrong password must start no screen: nothing starts within half a second and the
        // session stays empty.
        assertNull(AccountScreens.next(0.5));

        type(login, R.id.et_login_password, "123456");
        login.findViewById(R.id.but_login).performClick();
        // Waits up to five seconds for the screen the right password starts.
        Intent next = AccountScreens.next(5);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Store store = screens.server.store();
        // The Store is read while holding its monitor, so the user's ids are seen in one
        // consistent state.
        synchronized (store) {
            Store.User doudou = store.findAccount("doudou@mail.example");
            // The user id reaches the main screen as an extra, and the server's session id becomes
            // the app-wide one.
            assertEquals(doudou.userId, next.getIntExtra("userId", 0));
            assertEquals(doudou.sessionId, BaseConstant.SESSION_ID);
        }
        assertTrue(login.isFinishing());
        // The account is kept for the next start and the next login screen.
        assertEquals("doudou@mail.example", new User(app()).getAccount(0).getAccount());
    }

    @Test
    public void anAccountWithNoNicknameIsSentToProfileEditing() throws Exception {
        // registerByEmail answers 0 when the account is created; the new account has no nickname
        // yet.
        assertEquals(0, new User(app()).registerByEmail("nonick@mail.example", "abc123", "abc123"));

        loginWith("nonick@mail.example", "abc123");

        Intent next = AccountScreens.next(5);
        assertEquals(UserEditActivity.class.getName(), next.getComponent().getClassName());
        // The ids passed to profile editing are the ones the login stored in BaseConstant.
        assertEquals(BaseConstant.USER_ID, next.getIntExtra("userId", 0));
        assertEquals(BaseConstant.SESSION_ID, next.getStringExtra("sessionId"));
        assertEquals("请先设置昵称", toast());
    }

    @Test
    public void nothingIsSentWithAnEmptyPasswordOrWhenOffline() throws Exception {
        loginWith("doudou@mail.example", "");
        // An empty password is stopped on the device: no login request reaches the server.
        assertFalse(screens.interfaces().contains("login"));

        // Being offline must also stop the request before it is sent, with a toast instead.
        AccountScreens.offline();
        loginWith("doudou@mail.example", "123456");
        assertEquals("网络未连接", toast());
        assertFalse(screens.interfaces().contains("login"));
        assertFalse(BaseConstant.isLogined());
    }

    @Test
    public void aFirstQqLoginOpensProfileEditingWithTheQqNameAndALaterOneWithAnAvatarOpensMain() throws Exception {
        LoginActivity login = screens.open(LoginActivity.class);
        // A first QQ login creates the account on the server and goes to profile editing.
        login.findViewById(R.id.rl_login_qq).performClick();

        UserEditActivity edit = screens.openNext(UserEditActivity.class);
        assertTrue(screens.interfaces().contains("thirdLogin"));
        Store store = screens.server.store();
        String qqName;
        synchronized (store) {
            // The new account is found by the id the login stored; its type is QQ and its QQ
            // binding holds a generated name.
            Store.User user = store.users.get(BaseConstant.USER_ID);
            assertEquals(Store.QQ, user.acType);
            qqName = user.bindings.get(Store.QQ).name;
            assertTrue(qqName.startsWith("QQ用户"));
        }
        assertEquals(qqName, text(edit, R.id.et_userNickname));
        // The next start logs in with the platform again.
        assertEquals(String.valueOf(Store.QQ),
                app().getSharedPreferences("thirdLoginInfos", Context.MODE_PRIVATE).getString("acType", ""));

        int userId = BaseConstant.USER_ID;
        // Giving the account an avatar and nickname, then logging out, sets up the later login;
        // setUserInfo must report success.
        assertTrue(new User(app()).setUserInfo("http://media.example/files/avatar_1.png", qqName, 1, ""));
        BaseConstant.logout();
        login = screens.open(LoginActivity.class);
        login.findViewById(R.id.rl_login_qq).performClick();
        Intent next = AccountScreens.next(5);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The second QQ login reaches the same account instead of creating another.
        assertEquals(userId, BaseConstant.USER_ID);
    }
}
