/*
 * Tests phone sign-up, its SMS code and the agreement screen against the test server. askCode
 * types a number, asks for a code and polls SMSSDK until a code for that number exists. fill then
 * types the code and one password twice, commits and lets two seconds pass. A successful sign-up
 * sends sendPhoneCode, reg and login, in that order, and the failure cases check which of these
 * never goes out.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.awaitToast;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.text;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.toast;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
import cn.smssdk.SMSSDK;

/** Sign-up by phone, with the agreement screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityByPhoneTest {

    private AccountScreens screens;

    @Before
    public void setUp() {
        screens = new AccountScreens();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** Types the number and asks for its code; answers the code the SMS brought. */
    static String askCode(RegisterActivityByPhone reg, String phone) {
        type(reg, R.id.et_registerPhoneNum, phone);
        reg.findViewById(R.id.but_registerPhoneCode).performClick();
        // The code arrives asynchronously, so the test polls for it instead of sleeping.
        AccountScreens.until(() -> SMSSDK.lastCodeFor(phone) != null);
        return SMSSDK.lastCodeFor(phone);
    }

    static void fill(RegisterActivityByPhone reg, String code, String password) {
        type(reg, R.id.et_registerPhoneCode, code);
        type(reg, R.id.et_registerNewPwdPhone, password);
        type(reg, R.id.et_registerCheckPwdPhone, password);
        reg.findViewById(R.id.but_registerByPhoneCommit).performClick();
        Screens.settle(2);
    }

    @Test
    public void aNewNumberSignsUpWithItsSmsCodeAndGoesOnToProfileEditing() throws Exception {
        LoginActivity login = screens.open(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivityByPhone reg = screens.openNext(RegisterActivityByPhone.class);

        String code = askCode(reg, "13912340001");
        assertNotNull("the SMS stand-in sent no code", code);
        // Asking for a code also confirms with a toast.
        assertEquals("验证码已发送，请注意查收", awaitToast("验证码已发送，请注意查收"));
        fill(reg, code, "abc123");

        UserEditActivity edit = screens.openNext(UserEditActivity.class);
        assertEquals(BaseConstant.USER_ID, edit.getIntent().getIntExtra("userId", 0));
        assertEquals("首次登录，请完善个人资料", toast());
        // All three requests follow the commit, in this order.
        assertEquals(java.util.Arrays.asList("sendPhoneCode", "reg", "login"), screens.interfaces());
        Store store = screens.server.store();
        synchronized (store) {
            Store.User user = store.findAccount("13912340001");
            assertEquals(Store.PHONE, user.acType);
            // The server keeps the password exactly as typed.
            assertEquals("abc123", user.password);
            assertEquals(user.userId, BaseConstant.USER_ID);
        }
    }

    @Test
    public void theAgreementLinkShowsTheAgreement() throws Exception {
        RegisterActivityByPhone reg = screens.open(RegisterActivityByPhone.class);
        reg.findViewById(R.id.tv_userProtocol).performClick();
        RegistProtocolActivity protocol = screens.openNext(RegistProtocolActivity.class);
        assertTrue(text(protocol, R.id.tv_userProtocolContent).startsWith("赞逗及用户注册协议"));
    }

    @Test
    public void aBadNumberAWrongCodeAndATakenNumberSignNobodyUp() throws Exception {
        RegisterActivityByPhone reg = screens.open(RegisterActivityByPhone.class);
        // A number the screen rejects shows a toast and keeps the code button disabled, so no code
        // can be asked for.
        type(reg, R.id.et_registerPhoneNum, "12345678901");
        assertEquals("请输入正确的手机号码!", toast());
        assertFalse(reg.findViewById(R.id.but_registerPhoneCode).isEnabled());

        String code = askCode(reg, "13912340002");
        // Any code other than the sent one is wrong: if the sent code is 0000 the test types 1111,
        // otherwise 0000.
        fill(reg, code.equals("0000") ? "1111" : "0000", "abc123");
        assertEquals("验证码错误", awaitToast("验证码错误"));
        // A wrong code is caught before any request reaches the server.
        assertFalse(screens.interfaces().contains("sendPhoneCode"));

        // This number already has an account on the server, so sign-up must be refused.
        code = askCode(reg, "13800000001");
        fill(reg, code, "abc123");
        assertEquals("该邮箱已被注册", awaitToast("该邮箱已被注册"));
        // No sign-up request is sent and no screen starts.
        assertFalse(screens.interfaces().contains("reg"));
        assertEquals(null, AccountScreens.next(0.5));
    }

    @Test
    public void twoDifferentPasswordsKeepTheCommitButtonOff() throws Exception {
        RegisterActivityByPhone reg = screens.open(RegisterActivityByPhone.class);
        type(reg, R.id.et_registerPhoneNum, "13912340003");
        type(reg, R.id.et_registerPhoneCode, "1234");
        type(reg, R.id.et_registerNewPwdPhone, "abc123");
        type(reg, R.id.et_registerCheckPwdPhone, "abc124");
        // Mismatched passwords leave commit disabled and show the password hint, even with a
        // number and code typed.
        assertFalse(reg.findViewById(R.id.but_registerByPhoneCommit).isEnabled());
        assertEquals(reg.getString(R.string.hint_passwords_dif), text(reg, R.id.tv_register_hint));
    }
}
