/*
 * Tests email sign-up against the test server. commit types the address and the same password into
 * both password fields, clicks commit and lets two seconds pass. A new address goes through
 * sign-up and an automatic login to profile editing. A taken address shows the server's message,
 * and a malformed one is refused before any request.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.text;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** Sign-up by email. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityByEmailTest {

    private AccountScreens screens;

    @Before
    public void setUp() {
        screens = new AccountScreens();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    private static void commit(RegisterActivityByEmail reg, String email, String password) {
        type(reg, R.id.eactv_registerByEmail, email);
        type(reg, R.id.et_registerNewPwdEmail, password);
        type(reg, R.id.et_registerCheckPwdEmail, password);
        reg.findViewById(R.id.but_registerByEmailCommit).performClick();
        Screens.settle(2);
    }

    @Test
    public void aNewEmailSignsUpFromThePhoneScreenAndGoesOnToProfileEditing() throws Exception {
        RegisterActivityByPhone byPhone = screens.open(RegisterActivityByPhone.class);
        byPhone.findViewById(R.id.tv_registerByEmail).performClick();
        // The email screen is reached through the phone sign-up screen's link.
        RegisterActivityByEmail reg = screens.openNext(RegisterActivityByEmail.class);

        commit(reg, "signup@mail.example", "abc123");

        UserEditActivity edit = screens.openNext(UserEditActivity.class);
        assertEquals(BaseConstant.SESSION_ID, edit.getIntent().getStringExtra("sessionId"));
        // Sign-up is followed by a login: exactly these two requests, in this order.
        assertEquals(java.util.Arrays.asList("reg", "login"), screens.interfaces());
        Store store = screens.server.store();
        synchronized (store) {
            Store.User user = store.findAccount("signup@mail.example");
            assertEquals(Store.EMAIL, user.acType);
            // The server's new user is the one the app is now logged in as.
            assertEquals(user.userId, BaseConstant.USER_ID);
        }
    }

    @Test
    public void aTakenEmailShowsTheServersWordAndAnInvalidOneIsNotSent() throws Exception {
        RegisterActivityByEmail reg = screens.open(RegisterActivityByEmail.class);
        commit(reg, "doudou@mail.example", "abc123");
        AccountScreens.until(() -> text(reg, R.id.tv_registerHintEmail).length() > 0);
        assertEquals("该邮箱已被注册", text(reg, R.id.tv_registerHintEmail));
        // Only the sign-up request was sent; no login follows a refused address.
        assertEquals(java.util.Arrays.asList("reg"), screens.interfaces());

        commit(reg, "not-an-email", "abc123");
        // The malformed address adds no request, so the count stays at 1.
        assertEquals(1, screens.interfaces().size());
        assertFalse(BaseConstant.isLogined());
        assertTrue(AccountScreens.next(0.5) == null);
    }
}
