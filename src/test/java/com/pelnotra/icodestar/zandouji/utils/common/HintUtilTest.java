/*
 * Checks HintUtil.hintLanguage against every public static int constant of ServerResponseState,
 * found by reflection, so a newly added code is covered without editing the test. Two codes that
 * name no constant set the general fallback text. Each constant must map to a text different from
 * that fallback and from every other constant's text. Two texts are pinned exactly.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/** The texts the screens show for the server's result codes. */
@RunWith(RobolectricTestRunner.class)
public class HintUtilTest {

    @Test
    public void everyResultCodeHasATextOfItsOwnAndUnknownCodesTheGeneralOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String general = HintUtil.hintLanguage(-12345, context);
        assertFalse(general.isEmpty());
        // Both unknown codes, one negative and one large, must give the same text, which shows the
        // fallback does not depend on the code's value.
        assertEquals(general, HintUtil.hintLanguage(424242, context));

        // Maps each text to the constant that first produced it. put returns the earlier owner, so
        // a non-null return means two codes share one text.
        Map<String, String> codeOfText = new HashMap<String, String>();
        for (Field field : ServerResponseState.class.getFields()) {
            // getFields returns only public fields, and getInt(null) needs a static int field, so
            // any other field is skipped.
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                continue;
            }
            int code = field.getInt(null);
            String text = HintUtil.hintLanguage(code, context);
            assertNotEquals(field.getName() + " has the general text", general, text);
            String before = codeOfText.put(text, field.getName());
            assertTrue(field.getName() + " shares its text with " + before, before == null);
        }
        assertEquals("您还未登录，请先登录", HintUtil.hintLanguage(ServerResponseState.ACCOUNT_UNLOGIN, context));
        assertEquals("密码错误，请检查", HintUtil.hintLanguage(ServerResponseState.PASSWORD_ERROR, context));
    }
}
