/*
 * Drives bean.User's registration and login against the server that BackendRule starts, and
 * compares what the app ends up with to the account in the server's Store. It also checks that the
 * server's error codes reach the caller unchanged. setUp logs out and deletes the account cache,
 * so nothing from an earlier test counts as logged in.
 */
package com.pelnotra.icodestar.zandouji.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.dao.AccountCacheEntityDao;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;

/** bean.User through logic/login/adapter/DataAdapter (OkHttp) to the backend. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private Backend server;
    private User user;

    @Before
    public void setUp() {
        server = BackendRule.start();
        BaseConstant.logout();
        new AccountCacheEntityDao(RuntimeEnvironment.getApplication()).deleteCache(null, null);
        user = new User(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aNewEmailAccountRegistersAndThenLogsIn() {
        // nanoTime makes a new address on each run, so registration cannot meet EMAIL_EXIST from
        // an earlier test against the same server, which lives until the JVM ends.
        String email = "t" + System.nanoTime() + "@mail.example";

        assertEquals(0, user.registerByEmail(email, "abc123", "abc123"));
        Store.User stored;
        Store store = server.store();
        // The test holds the Store's monitor while it reads the Store.
        synchronized (store) {
            stored = store.findAccount(email);
        }
        assertNotNull("the server holds the new account", stored);

        LoginUserBean login = user.login(email, "abc123");

        assertEquals(0, login.getResult());
        // The id the server assigned has to appear in both places: the returned bean and the
        // global USER_ID.
        assertEquals(stored.userId, login.getId());
        assertEquals(stored.userId, BaseConstant.USER_ID);
        assertTrue(BaseConstant.isLogined());
        synchronized (store) {
            assertEquals(stored.sessionId, BaseConstant.SESSION_ID);
        }
    }

    @Test
    public void theServersErrorCodesReachTheCaller() {
        // Registration: the two passwords differ, the account exists.
        assertEquals(ServerResponseState.PASSWORD_NOT_MATCH, user.registerByEmail("t" + System.nanoTime() + "@mail.example", "abc123", "abc124"));
        assertEquals(ServerResponseState.EMAIL_EXIST, user.registerByEmail("doudou@mail.example", "abc123", "abc123"));

        // Login: a wrong password and an unknown account log nobody in.
        LoginUserBean wrong = user.login("doudou@mail.example", "654321");
        assertEquals(ServerResponseState.PASSWORD_ERROR, wrong.getResult());
        // A refused login carries id 0 in the bean.
        assertEquals(0, wrong.getId());
        assertEquals(ServerResponseState.USER_NOT_EXIST, user.login("nobody" + System.nanoTime() + "@mail.example", "123456").getResult());
        // Neither failed login changed the global state, so the app is still logged out from
        // setUp.
        assertFalse(BaseConstant.isLogined());

        // Not logged in: a request that needs a session is refused.
        assertEquals(ServerResponseState.ACCOUNT_UNLOGIN, user.getBundleInfo().getResult());
    }
}
