/*
 * Opens WXEntryActivity and WBShareActivity with plain intents, as the share clients would send
 * them. It checks the log line each screen writes and that each screen finishes at once. ShadowLog
 * is cleared before each test, and lastLog reads the newest message for a tag.
 */
package com.pelnotra.icodestar.zandouji.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pelnotra.icodestar.zandouji.WBShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The WeChat and Weibo callback screens, opened by the share clients with their answer. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // If the tag logged nothing, get(-1) throws, which fails the test.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void weChatsAnswerAndRequestAreTakenAndTheScreenCloses() {
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        // An intent carrying errCode and errStr is handled as a response. Here -2 with a cancel
        // message is logged as its text and code.
        answer.putExtra("errCode", -2);
        answer.putExtra("errStr", "用户取消");
        Activity screen = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("###onResp: resp = 用户取消, code = -2", lastLog("WXEntryActivity"));
        assertTrue(screen.isFinishing());

        Intent request = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        // An intent without those extras is handled as a request and logged with nothing after the
        // prefix.
        screen = Robolectric.buildActivity(WXEntryActivity.class, request).setup().get();
        assertEquals("###onReq: ", lastLog("WXEntryActivity"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weibosShareAnswerIsTakenAndTheScreenCloses() {
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WBShareActivity.class);
        Activity screen = Robolectric.buildActivity(WBShareActivity.class, answer).setup().get();
        // An intent with no extras gives a null response and code 0 in the log.
        assertEquals("###onResponse: baseResponse = null, code = 0", lastLog("WBShareActivity"));
        assertTrue(screen.isFinishing());
    }
}
