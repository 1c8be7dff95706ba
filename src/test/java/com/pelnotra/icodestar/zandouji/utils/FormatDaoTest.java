/*
 * Checks FormatDao's two input validators against fixed lists of accepted and rejected strings.
 * Each string is passed as the assertion message, so a failure names the input that broke it.
 */
package com.pelnotra.icodestar.zandouji.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The account and password checks of the login, register and bind screens. */
public class FormatDaoTest {

    @Test
    public void passwordsAreSixToTwelveLettersOrDigits() {
        for (String ok : new String[]{"123456", "abc123", "ABCdef123456"}) {
            assertTrue(ok, FormatDao.formatPwd(ok));
        }
        // The rejected passwords cover null and empty input, five characters (one short of six),
        // thirteen characters (one over twelve), and otherwise valid text mixed with a space, an
        // underscore or non-ASCII letters.
        for (String bad : new String[]{null, "", "12345", "abcdef1234567", "abc 123", "abc_123", "密码123456"}) {
            assertFalse(bad, FormatDao.formatPwd(bad));
        }
    }

    @Test
    public void emailAccountsNeedANameADomainAndASuffix() {
        for (String ok : new String[]{"doudou@mail.example", "abc@163.com", "a.b-c_1@qq.com", "tom@mail.sina.cn"}) {
            assertTrue(ok, FormatDao.isEmail(ok));
        }
        // Rejected addresses lack the '@', the name, the domain or the suffix, or have a doubled
        // '@', a space, or a one-letter suffix.
        for (String bad : new String[]{null, "", "13800000001", "abc", "abc@", "@163.com", "abc@163", "abc@@163.com",
                "abc 1@163.com", "abc@163.c"}) {
            assertFalse(bad, FormatDao.isEmail(bad));
        }
    }
}
