/*
 * Walks the forgotten-password screens: by email, starting from the login screen's link, and by
 * phone, with the SMS code read back from SMSSDK. Results are checked through toasts, the screen
 * started next, the store's reset mails and stored passwords, and the interface names sent since
 * the test began.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.awaitToast;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import cn.smssdk.SMSSDK;

/** Forgotten password, by email and by phone. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    private AccountScreens screens;

    @Before
    public void setUp() {
        screens = new AccountScreens();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /**
     * Types the address, presses send and gives the request two seconds to answer.
     */
    private static void sendMail(GetPasswordByEmailActivity screen, String email) {
        type(screen, R.id.eactv_getPwdByEmail, email);
        screen.findViewById(R.id.but_getPwdByEmailSend).performClick();
        Screens.settle(2);
    }

    private static void reset(GetPasswordByPhoneActivity screen, String phone, boolean rightCode) {
        type(screen, R.id.et_getPwdPhoneNum, phone);
        screen.findViewById(R.id.but_getPwdPhoneCode).performClick();
        // Waits until SMSSDK holds a code for this number, so the code typed below is always the
        // one just issued.
        AccountScreens.until(() -> SMSSDK.lastCodeFor(phone) != null);
        String code = SMSSDK.lastCodeFor(phone);
        // A wrong code is the real one with its first digit changed: a leading 1 becomes 2 and
        // anything else becomes 1, so 4821 gives 1821 and 1821 gives 2821, which never matches.
        type(screen, R.id.et_getPwdPhoneCode, rightCode ? code : String.valueOf(code.charAt(0) == '1' ? 2 : 1) + code.substring(1));
        type(screen, R.id.et_getPwdNewPwd, "xyz789");
        // Both password fields get the same value, so only the code or the number can make the
        // reset fail.
        type(screen, R.id.et_getPwdCheckPwd, "xyz789");
        screen.findViewById(R.id.but_getPwdResetPwd).performClick();
        Screens.settle(2);
    }

    @Test
    public void theLoginScreensForgetLinkMailsAResetToARegisteredEmail() throws Exception {
        LoginActivity login = screens.open(LoginActivity.class);
        login.findViewById(R.id.tv_login_forgetPwd).performClick();
        ForgetPasswordActivity forget = screens.openNext(ForgetPasswordActivity.class);
        forget.findViewById(R.id.rl_getPwdByEmail).performClick();
        GetPasswordByEmailActivity byEmail = screens.openNext(GetPasswordByEmailActivity.class);

        sendMail(byEmail, "nobody@mail.example");
        // An unregistered email gets a toast and no screen opens.
        assertEquals("该邮箱没有注册过，请重新输入", awaitToast("该邮箱没有注册过，请重新输入"));
        assertNull(AccountScreens.next(0.5));

        sendMail(byEmail, "jiyou@mail.example");
        // A registered email leads back to the login screen, and only that address appears in the
        // store's reset mails.
        screens.openNext(LoginActivity.class);
        Store store = screens.server.store();
        synchronized (store) {
            assertTrue(store.resetMails.contains("jiyou@mail.example"));
            assertFalse(store.resetMails.contains("nobody@mail.example"));
        }
    }

    @Test
    public void aPhoneWithItsSmsCodeGetsANewPasswordThatLogsIn() throws Exception {
        Store store = screens.server.store();
        synchronized (store) {
            // A phone account with password 123456; the reset must change it to xyz789.
            store.addUser(Store.PHONE, "13912340020", null, "123456", "");
        }
        ForgetPasswordActivity forget = screens.open(ForgetPasswordActivity.class);
        forget.findViewById(R.id.rl_getPwdByPhone).performClick();
        GetPasswordByPhoneActivity byPhone = screens.openNext(GetPasswordByPhoneActivity.class);

        reset(byPhone, "13912340020", true);

        assertEquals("密码重置成功，请重新登录", awaitToast("密码重置成功，请重新登录"));
        screens.openNext(LoginActivity.class);
        // Exactly two requests are sent, in this order: one for the code and one for the reset.
        assertEquals(java.util.Arrays.asList("sendPhoneCode", "phoneRestPwd"), screens.interfaces());
        synchronized (store) {
            assertEquals("xyz789", store.findAccount("13912340020").password);
        }
    }

    @Test
    public void aWrongCodeOrAnUnknownNumberResetsNothing() throws Exception {
        GetPasswordByPhoneActivity byPhone = screens.open(GetPasswordByPhoneActivity.class);
        // The code is the real one, but the number was never added to the store, so the server
        // answers that the user does not exist.
        reset(byPhone, "13912340021", true);
        assertEquals("用户不存在", awaitToast("用户不存在"));

        Store store = screens.server.store();
        synchronized (store) {
            store.addUser(Store.PHONE, "13912340022", null, "123456", "");
        }
        reset(byPhone, "13912340022", false);
        assertEquals("验证码错误", awaitToast("验证码错误"));
        // With a wrong code the reset request is never sent and the stored password stays 123456.
        assertFalse(screens.interfaces().contains("phoneRestPwd"));
        synchronized (store) {
            assertEquals("123456", store.findAccount("13912340022").password);
        }
        // Neither failure may open another screen.
        assertNull(AccountScreens.next(0.5));
    }

    @Test
    public void afterAWrongCodeANewCodeCanBeAskedFor() throws Exception {
        GetPasswordByPhoneActivity byPhone = screens.open(GetPasswordByPhoneActivity.class);
        reset(byPhone, "13912340023", false);
        assertEquals("验证码错误", awaitToast("验证码错误"));

        Button ask = (Button) byPhone.findViewById(R.id.but_getPwdPhoneCode);
        assertTrue(ask.isEnabled());
        // After a wrong code the ask button is enabled again and shows its normal label, not a
        // countdown.
        assertEquals(byPhone.getString(R.string.user_get_code), ask.getText().toString());
    }
}
