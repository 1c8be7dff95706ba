/*
 * Tests OthertPassWordActivity, which changes a logged-in account's password. Each test adds an
 * email account with password "abc123" to the server's store, logs in through User and opens the
 * screen. It then fills the old, new and confirm fields. The commit button is enabled only while
 * the new password and its confirmation match. The server checks the old password, and the store's
 * password field shows whether the change took effect.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.app;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.awaitToast;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.text;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** Changing the password (the older version's screen, started by Android through the manifest). */
@RunWith(RobolectricTestRunner.class)
public class OthertPassWordActivityTest {

    private AccountScreens screens;

    @Before
    public void setUp() {
        screens = new AccountScreens();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    private OthertPassWordActivity loggedInScreen(String email) throws Exception {
        Store store = screens.server.store();
        synchronized (store) {
            store.addUser(Store.EMAIL, email, null, "abc123", "");
        }
        // Asserting success here makes a failed login show up at this step rather than later.
        assertEquals(0, new User(app()).login(email, "abc123").getResult());
        return screens.open(new Intent(app(), OthertPassWordActivity.class));
    }

    /**
     * Fields are filled in the order old, new, confirm, so the button's state reflects all three.
     */
    private static void fill(OthertPassWordActivity screen, String old, String fresh, String confirm) {
        type(screen, R.id.editTextoldpass, old);
        type(screen, R.id.editTextoneNewpass, fresh);
        type(screen, R.id.editTextoneTwopass, confirm);
    }

    private String password(String email) {
        Store store = screens.server.store();
        synchronized (store) {
            // Reads the account's current password from the store under its lock.
            return store.findAccount(email).password;
        }
    }

    @Test
    public void theNewPasswordIsSavedAndLogsIn() throws Exception {
        OthertPassWordActivity screen = loggedInScreen("newpwd@mail.example");
        fill(screen, "abc123", "xyz789", "xyz789");
        assertTrue(screen.findViewById(R.id.button_press).isEnabled());
        screen.findViewById(R.id.button_press).performClick();

        assertEquals("密码修改成功", awaitToast("密码修改成功"));
        assertTrue(screen.isFinishing());
        assertEquals("xyz789", password("newpwd@mail.example"));
        assertEquals(0, new User(app()).login("newpwd@mail.example", "xyz789").getResult());
        // The old password now fails with PASSWORD_ERROR instead of 0.
        assertEquals(ServerResponseState.PASSWORD_ERROR, new User(app()).login("newpwd@mail.example", "abc123").getResult());
    }

    @Test
    public void aMismatchKeepsTheButtonOffAndAWrongOldPasswordShowsTheHint() throws Exception {
        OthertPassWordActivity screen = loggedInScreen("oldpwd@mail.example");
        // The old password is wrong and the confirmation differs by one character; the hint shows
        // the mismatch text and the button stays off.
        fill(screen, "zzz999", "xyz789", "xyz788");
        assertEquals("两次密码不正确", text(screen, R.id.repassword_ts));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.repassword_ts).getVisibility());
        assertFalse(screen.findViewById(R.id.button_press).isEnabled());

        // Correcting the confirmation enables the button even though the old password is still
        // wrong, because only the server checks the old password.
        type(screen, R.id.editTextoneTwopass, "xyz789");
        assertTrue(screen.findViewById(R.id.button_press).isEnabled());
        screen.findViewById(R.id.button_press).performClick();

        // The same hint view then shows the server's wrong-password message, the screen stays open
        // and the stored password is unchanged.
        assertTrue(AccountScreens.until(() -> "密码错误，请检查".equals(text(screen, R.id.repassword_ts))));
        assertFalse(screen.isFinishing());
        assertEquals("abc123", password("oldpwd@mail.example"));
    }

    @Test
    public void aNewPasswordChangedAfterItsConfirmationCannotBeSent() throws Exception {
        OthertPassWordActivity screen = loggedInScreen("changed@mail.example");
        fill(screen, "abc123", "xyz789", "xyz789");
        assertTrue(screen.findViewById(R.id.button_press).isEnabled());

        // Changing the new password after it matched makes it differ from the confirmation, so the
        // button turns off.
        type(screen, R.id.editTextoneNewpass, "xyz780");
        assertFalse(screen.findViewById(R.id.button_press).isEnabled());
    }
}
