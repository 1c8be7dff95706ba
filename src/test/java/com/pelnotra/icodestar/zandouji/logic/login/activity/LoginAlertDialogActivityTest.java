/*
 * Checks the alert that a push message opens when the logged-in account logs in on another device.
 * loggedInElsewhere creates the account on the server, logs in on this device, opens a second
 * server session for it and broadcasts a push whose JSON carries the given type. Type 51 opens the
 * alert and type 1 opens none. The alert's two buttons are then checked: exit logs this device out
 * and forgets the saved account, and logging in again reopens the login screen with the account
 * filled in.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.app;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import cn.jpush.android.api.JPushInterface;

/** The logged-in-elsewhere alert, from the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class LoginAlertDialogActivityTest {

    private AccountScreens screens;

    @Before
    public void setUp() {
        screens = new AccountScreens();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** Logs in on this device, then the account logs in elsewhere and the push of that type arrives. */
    private void loggedInElsewhere(String email, String pushType) {
        Store store = screens.server.store();
        synchronized (store) {
            // The account is created on the server first so the device's login can succeed.
            store.addUser(Store.EMAIL, email, null, "abc123", "别处");
        }
        new User(app()).login(email, "abc123");
        synchronized (store) {
            // A second session opened after the device's login plays the login on another device.
            store.openSession(store.findAccount(email));
        }
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // Addresses the broadcast to the app's own package.
        push.setPackage(app().getPackageName());
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"msg\":{\"type\":\"" + pushType + "\",\"mesCount\":\"0\"}}");
        app().sendBroadcast(push);
        // One second lets the receiver handle the broadcast before the caller looks for a started
        // screen.
        Screens.settle(1);
    }

    @Test
    public void thePushOpensTheAlertWhoseExitLogsThisDeviceOut() throws Exception {
        loggedInElsewhere("elsewhere@mail.example", "51");
        LoginAlertDialogActivity alert = screens.openNext(LoginAlertDialogActivity.class);
        assertTrue(text(alert, R.id.tv_alert_message).contains("另一台设备"));
        // Back is sent straight to onKeyDown; the alert must stay open, leaving only its buttons
        // as a way out.
        alert.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("back does not close the alert", alert.isFinishing());

        alert.findViewById(R.id.but_exit).performClick();
        // The test polls until a logout request has reached the server before it checks the
        // finished state.
        AccountScreens.until(() -> screens.interfaces().contains("logout"));

        assertTrue(alert.isFinishing());
        assertFalse(BaseConstant.isLogined());
        assertNull("the account is no longer saved", new User(app()).getAccount(0));
    }

    @Test
    public void logInAgainOpensTheLoginScreenWithTheAccountAndLogsInAnew() throws Exception {
        loggedInElsewhere("again@mail.example", "51");
        LoginAlertDialogActivity alert = screens.openNext(LoginAlertDialogActivity.class);
        alert.findViewById(R.id.but_restart_login).performClick();
        LoginActivity login = screens.openNext(LoginActivity.class);
        // The login screen comes prefilled: clicking login without typing anything succeeds below.
        assertEquals("again@mail.example", text(login, R.id.eactv_login_account));

        login.findViewById(R.id.but_login).performClick();
        Intent next = AccountScreens.next(5);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Store store = screens.server.store();
        synchronized (store) {
            // The device now holds the account's latest server session.
            assertEquals(store.findAccount("again@mail.example").sessionId, BaseConstant.SESSION_ID);
        }
    }

    @Test
    public void aPushOfAnotherTypeOpensNoAlert() throws Exception {
        loggedInElsewhere("othertype@mail.example", "1");
        // A push of type 1 starts no screen within a second and leaves this device logged in.
        assertNull(AccountScreens.next(1));
        assertTrue(BaseConstant.isLogined());
    }
}
