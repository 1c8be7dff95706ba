/*
 * Tests the settings screen's binding flows against the server's store. Each test logs a user in
 * through User and opens SettingActivity. It waits for the buildUserInfo call, then clicks into
 * BindPhoneActivity or BindEmailActivity and types into their fields. Outcomes are checked three
 * ways: the toast, the interface names the server recorded, and the Binding the store holds for
 * BaseConstant.USER_ID under an account type. A fresh AccountScreens is built before each test and
 * closes every screen it opened afterwards, so no screen carries over between tests.
 */
package com.pelnotra.icodestar.zandouji.logic.setting;

import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.app;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.awaitToast;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import backend.Store;
import cn.smssdk.SMSSDK;

/** Binding an email or a phone from the settings. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {

    /**
     * Built anew for each test; its server field gives the store that the helpers below read and
     * change.
     */
    private AccountScreens screens;

    @Before
    public void setUp() {
        screens = new AccountScreens();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** Settings of the logged-in account with its binding rows loaded. */
    private SettingActivity settings() throws Exception {
        SettingActivity settings = screens.open(SettingActivity.class);
        // Waiting for the recorded buildUserInfo call and then settling once more means its reply
        // has been applied before any row is clicked.
        AccountScreens.until(() -> screens.interfaces().contains("buildUserInfo"));
        Screens.settle(1);
        return settings;
    }

    private void emailAccountLoggedIn(String email) {
        Store store = screens.server.store();
        // The server also works on this store, so it is changed only while holding the store's
        // lock.
        synchronized (store) {
            // Registers an email account with the password "abc123"; the login below depends on
            // it, because logging in goes through the server.
            store.addUser(Store.EMAIL, email, null, "abc123", "");
        }
        new User(app()).login(email, "abc123");
    }

    private BindPhoneActivity bindPhone(String phone, String password) throws Exception {
        settings().findViewById(R.id.rl_settingPhoNumber).performClick();
        BindPhoneActivity bind = screens.openNext(BindPhoneActivity.class);
        // For an email account the confirm-password field stays hidden, because the form asks only
        // for the password the account already has.
        assertEquals("the email's password only", View.GONE, bind.findViewById(R.id.et_bindPhoneCheckPwd).getVisibility());
        type(bind, R.id.et_bindPhoneNum, phone);
        bind.findViewById(R.id.but_bindPhoneCode).performClick();
        // The code is sent after the click rather than during it, so reading lastCodeFor before
        // this wait would give null.
        AccountScreens.until(() -> SMSSDK.lastCodeFor(phone) != null);
        type(bind, R.id.et_bindPhoneCode, SMSSDK.lastCodeFor(phone));
        type(bind, R.id.et_bindPhonePwd, password);
        // Returns right after the commit click; each caller waits for its own toast or check.
        bind.findViewById(R.id.but_bindPhoneCommit).performClick();
        return bind;
    }

    private BindEmailActivity bindEmailAsQq(String uid, String thirdName) throws Exception {
        HashMap<String, String> qq = new HashMap<String, String>();
        qq.put("uid", uid);
        qq.put("thirdName", thirdName);
        // A QQ login gives an account with no email binding, which is why the bind-email screen in
        // the tests shows its confirm-password field.
        new User(app()).thirdLogin(qq, Store.QQ);
        settings().findViewById(R.id.rl_settingEmail).performClick();
        return screens.openNext(BindEmailActivity.class);
    }

    private Store.Binding binding(int acType) {
        Store store = screens.server.store();
        synchronized (store) {
            // Bindings are keyed by account type under the current user's id; the result is null
            // when that type has no binding.
            return store.users.get(BaseConstant.USER_ID).bindings.get(acType);
        }
    }

    @Test
    public void anEmailAccountBindsAPhoneWithItsPasswordAndLogsInWithIt() throws Exception {
        emailAccountLoggedIn("bindphone@mail.example");
        BindPhoneActivity bind = bindPhone("13912340030", "abc123");

        assertEquals("绑定成功", awaitToast("绑定成功"));
        assertTrue(bind.isFinishing());
        // The last two recorded calls must be the code request followed by buildUser, the call
        // that stores the binding.
        assertEquals(java.util.Arrays.asList("sendPhoneCode", "buildUser"),
                screens.interfaces().subList(screens.interfaces().size() - 2, screens.interfaces().size()));
        assertEquals("13912340030", binding(Store.PHONE).name);
        // A result of 0 is the same success code the other tests expect from a login; here it
        // shows that the phone now logs in with the email's password.
        assertEquals(0, new User(app()).login("13912340030", "abc123").getResult());
    }

    @Test
    public void anEmailAccountTypingTheCodeLastCanBindThePhone() throws Exception {
        emailAccountLoggedIn("codelast@mail.example");
        settings().findViewById(R.id.rl_settingPhoNumber).performClick();
        BindPhoneActivity bind = screens.openNext(BindPhoneActivity.class);
        type(bind, R.id.et_bindPhoneNum, "13912340032");
        bind.findViewById(R.id.but_bindPhoneCode).performClick();
        AccountScreens.until(() -> SMSSDK.lastCodeFor("13912340032") != null);
        // The password is typed before the code, so the commit button must enable when the code is
        // the last field filled.
        type(bind, R.id.et_bindPhonePwd, "abc123");
        type(bind, R.id.et_bindPhoneCode, SMSSDK.lastCodeFor("13912340032"));
        assertTrue("绑定手机 enabled", bind.findViewById(R.id.but_bindPhoneCommit).isEnabled());

        bind.findViewById(R.id.but_bindPhoneCommit).performClick();
        assertEquals("绑定成功", awaitToast("绑定成功"));
        assertEquals("13912340032", binding(Store.PHONE).name);
    }

    @Test
    public void aWrongPasswordBindsNoPhone() throws Exception {
        emailAccountLoggedIn("wrongpwd@mail.example");
        // "zzz999" differs from the account's "abc123", so the server refuses the bind.
        BindPhoneActivity bind = bindPhone("13912340031", "zzz999");

        assertEquals("密码错误，请检查", awaitToast("密码错误，请检查"));
        // The screen stays open for another try, and the store gains no phone binding.
        assertFalse(bind.isFinishing());
        assertNull(binding(Store.PHONE));
    }

    @Test
    public void aQqAccountBindsAnEmailWithANewPasswordAndAnInvalidEmailIsNotSent() throws Exception {
        BindEmailActivity bind = bindEmailAsQq("qq_bindemail", "QQ用户绑定");
        assertEquals(View.VISIBLE, bind.findViewById(R.id.et_bindEmailCheckPwd).getVisibility());

        // "qq-user" has no domain part, so the commit sends nothing; after settling, buildUser is
        // still absent from the calls.
        type(bind, R.id.eactv_bindEmail, "qq-user");
        type(bind, R.id.et_bindEmailPwd, "qwe123");
        type(bind, R.id.et_bindEmailCheckPwd, "qwe123");
        bind.findViewById(R.id.but_bindEmailCommit).performClick();
        Screens.settle(1);
        assertFalse(screens.interfaces().contains("buildUser"));

        // Only the email is corrected; both password fields keep "qwe123" from before.
        type(bind, R.id.eactv_bindEmail, "qquser@mail.example");
        bind.findViewById(R.id.but_bindEmailCommit).performClick();
        assertEquals("绑定成功", awaitToast("绑定成功"));
        assertEquals("qquser@mail.example", binding(Store.EMAIL).name);
        assertEquals(0, new User(app()).login("qquser@mail.example", "qwe123").getResult());
    }

    @Test
    public void aPasswordChangedAfterItsConfirmationCannotBeSent() throws Exception {
        BindEmailActivity bind = bindEmailAsQq("qq_changedpwd", "QQ用户改密码");

        type(bind, R.id.eactv_bindEmail, "changed@mail.example");
        type(bind, R.id.et_bindEmailPwd, "qwe123");
        type(bind, R.id.et_bindEmailCheckPwd, "qwe123");
        assertTrue(bind.findViewById(R.id.but_bindEmailCommit).isEnabled());
        // Editing the password after the confirmation matched makes the two differ again, so the
        // button turns off.
        type(bind, R.id.et_bindEmailPwd, "qwe1234");
        assertFalse("the confirmation no longer matches", bind.findViewById(R.id.but_bindEmailCommit).isEnabled());
    }
}
