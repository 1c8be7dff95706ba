/*
 * Tests SettingActivity's rows and switches against the server's store and the app's shared
 * preferences. A logged-in test adds an email account to the store and logs in through User.
 * Settings are then opened, either directly or from the My tab of MainActivity, and once loaded
 * the binding rows come from the buildUserInfo reply. The tests cover QQ binding and unbinding,
 * the wifi and auto-share switches, clearing the cache, the links to other screens and the market,
 * and logout in online, offline and replaced-session cases. The AccountScreens is rebuilt for each
 * test and closes every screen it opened afterwards.
 */
package com.pelnotra.icodestar.zandouji.logic.setting;

import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.app;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.awaitToast;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ToggleButton;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens;
import com.pelnotra.icodestar.zandouji.logic.login.activity.RegistProtocolActivity;
import com.pelnotra.icodestar.zandouji.utils.GetUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;

/** Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private AccountScreens screens;

    @Before
    public void setUp() {
        screens = new AccountScreens();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** A logged-in account with a nickname. */
    private void logIn(String email) {
        // The server works on the same store, so the account is added under its lock.
        Store store = screens.server.store();
        synchronized (store) {
            store.addUser(Store.EMAIL, email, null, "abc123", "");
        }
        new User(app()).login(email, "abc123");
    }

    /** Settings as the My tab opens them, with the binding rows loaded. */
    private SettingActivity openFromMyTab() throws Exception {
        // The stayMyFragmentTab extra makes MainActivity show its My tab, where the settings
        // button lives.
        MainActivity main = screens.open(new Intent(app(), MainActivity.class).putExtra("stayMyFragmentTab", true));
        main.findViewById(R.id.My_Setting_But).performClick();
        SettingActivity settings = screens.openNext(SettingActivity.class);
        // The rows are filled from the buildUserInfo reply, so the test waits for that call and
        // settles once more before reading them.
        AccountScreens.until(() -> screens.interfaces().contains("buildUserInfo"));
        com.pelnotra.icodestar.zandouji.Screens.settle(1);
        return settings;
    }

    private Store.Binding binding(int acType) {
        Store store = screens.server.store();
        synchronized (store) {
            // Null when the current user has no binding of that type.
            return store.users.get(BaseConstant.USER_ID).bindings.get(acType);
        }
    }

    @Test
    public void aQqAccountIsBoundAndUnboundFromTheBindingRows() throws Exception {
        logIn("binder@mail.example");
        SettingActivity settings = openFromMyTab();
        // The email row shows the logged-in address, and the email-account label is visible.
        assertEquals("binder@mail.example", text(settings, R.id.tv_settingBundleEmail));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_setting_email_account).getVisibility());

        // With no QQ binding, one click on the QQ row binds an account; the same click repeated
        // later unbinds it.
        settings.findViewById(R.id.rl_settingQQNumber).performClick();
        assertEquals("绑定成功", awaitToast("绑定成功"));
        // The toggle is polled because it can change after the toast has already appeared.
        AccountScreens.until(() -> ((ToggleButton) settings.findViewById(R.id.tb_settingQQ)).isChecked());
        Store.Binding qq = binding(Store.QQ);
        assertNotNull(qq);
        // The row shows the name the store recorded for the new binding.
        assertEquals(qq.name, text(settings, R.id.tv_settingBundleQQ));

        settings.findViewById(R.id.rl_settingQQNumber).performClick();
        assertEquals("解除绑定成功", awaitToast("解除绑定成功"));
        assertNull(binding(Store.QQ));
        assertFalse(((ToggleButton) settings.findViewById(R.id.tb_settingQQ)).isChecked());
        // After unbinding, the name text is emptied rather than hidden.
        assertEquals("", text(settings, R.id.tv_settingBundleQQ));
    }

    @Test
    public void theSwitchesAreKeptAndClearCacheEmptiesTheCache() throws Exception {
        SettingActivity settings = screens.open(SettingActivity.class);
        // The switches are kept in the "sp_name" preferences, under is_wifi_model and
        // is_share_model.
        SharedPreferences sp = app().getSharedPreferences("sp_name", Context.MODE_PRIVATE);

        // Both switches start on: each click flips both the preference and
        // BaseConstant.IS_WIFI_MODEL, so one click turns wifi mode off and a second click turns it
        // back on.
        settings.findViewById(R.id.rl_setting_wifi).performClick();
        assertFalse(sp.getBoolean("is_wifi_model", true));
        assertFalse(BaseConstant.IS_WIFI_MODEL);
        settings.findViewById(R.id.rl_setting_wifi).performClick();
        assertTrue(sp.getBoolean("is_wifi_model", false));
        assertTrue(BaseConstant.IS_WIFI_MODEL);
        // A single click turns auto share off, which shows it started on.
        settings.findViewById(R.id.rl_setting_autoShare).performClick();
        assertFalse(sp.getBoolean("is_share_model", true));

        // A 2048-byte file in the app's cache directory gives the clean-cache row something to
        // delete.
        File cached = new File(app().getCacheDir(), "cached.bin");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        settings.findViewById(R.id.rl_settingCleanCache).performClick();
        assertEquals("缓存已清除", awaitToast("缓存已清除"));
        assertFalse(cached.exists());
    }

    @Test
    public void theEntriesOpenAgreementAboutFeedbackAndTheMarketWhenThereIsOne() throws Exception {
        SettingActivity settings = screens.open(SettingActivity.class);
        settings.findViewById(R.id.rl_settingUserAgreement).performClick();
        RegistProtocolActivity agreement = screens.openNext(RegistProtocolActivity.class);
        assertTrue(text(agreement, R.id.tv_userProtocolContent).startsWith("赞逗及用户协议"));
        settings.findViewById(R.id.rl_settingAbortUs).performClick();
        screens.openNext(AbortUsActivity.class);
        settings.findViewById(R.id.rl_settingFeedback).performClick();
        screens.openNext(UserFeedBackActivity.class);

        settings.findViewById(R.id.rl_settingPraise).performClick();
        // With nothing installed that can handle the market intent, the praise row starts no
        // screen within half a unit of waiting.
        assertNull("no market installed", AccountScreens.next(0.5));
        // Registers a resolver for the exact intent GetUri builds, so the second praise click
        // finds a market to open.
        Intent market = GetUri.getIntent(app());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "market.example";
        info.activityInfo.name = "market.example.Details";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, info);
        settings.findViewById(R.id.rl_settingPraise).performClick();
        Intent opened = com.pelnotra.icodestar.zandouji.Screens.nextStarted(1);
        // The market page points at this app's own package.
        assertEquals("market://details?id=" + app().getPackageName(), opened.getDataString());
    }

    @Test
    public void logoutTellsTheServerAndReopensSettingsLoggedOut() throws Exception {
        logIn("leaving@mail.example");
        SettingActivity settings = openFromMyTab();
        // Online logout calls logout on the server, ends this screen and opens a new
        // SettingActivity in the logged-out state.
        settings.findViewById(R.id.tv_settingLogout).performClick();

        SettingActivity reopened = screens.openNext(SettingActivity.class);
        assertTrue(screens.interfaces().contains("logout"));
        assertFalse(BaseConstant.isLogined());
        // No stored account remains at index 0.
        assertNull(new User(app()).getAccount(0));
        assertTrue(settings.isFinishing());
        assertEquals(View.GONE, reopened.findViewById(R.id.tv_settingLogout).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.ll_settingBundle).getVisibility());
        Store store = screens.server.store();
        synchronized (store) {
            // The server has cleared the account's session.
            assertNull(store.findAccount("leaving@mail.example").sessionId);
        }
    }

    @Test
    public void loggedOutSettingsHideBindingAndLogoutAndOfflineLogoutOpensMain() throws Exception {
        // Logged out, settings hide the binding block and logout and never ask for buildUserInfo.
        SettingActivity settings = screens.open(SettingActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.ll_settingBundle).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_settingLogout).getVisibility());
        assertFalse(screens.interfaces().contains("buildUserInfo"));

        logIn("offline@mail.example");
        // While offline, logout still ends the local login and opens MainActivity, but the server
        // gets no logout call.
        AccountScreens.offline();
        settings = screens.open(SettingActivity.class);
        settings.findViewById(R.id.tv_settingLogout).performClick();
        Intent next = AccountScreens.next(2);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(BaseConstant.isLogined());
        assertFalse(screens.interfaces().contains("logout"));
    }

    @Test
    public void anAccountLoggedInElsewhereIsLoggedOutWhenSettingsLoad() throws Exception {
        logIn("replaced@mail.example");
        Store store = screens.server.store();
        synchronized (store) {
            // Opens another session for the same account, as a login on another device would, so
            // the app's own session no longer matches the server's.
            store.openSession(store.findAccount("replaced@mail.example"));
        }
        SettingActivity settings = screens.open(SettingActivity.class);
        // Loading settings makes the app call logout by itself; after that it counts as logged out
        // and hides the logout row.
        AccountScreens.until(() -> screens.interfaces().contains("logout"));
        assertFalse(BaseConstant.isLogined());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_settingLogout).getVisibility());
    }
}
