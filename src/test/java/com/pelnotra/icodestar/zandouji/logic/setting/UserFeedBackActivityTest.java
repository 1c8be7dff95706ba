/*
 * Tests the feedback screen opened from settings. The send button must ignore empty text. A sent
 * reply must empty the input, add exactly one row and still be there when a new feedback screen
 * opens. The rows helper lays out the reply list so that its row views exist to be read.
 */
package com.pelnotra.icodestar.zandouji.logic.setting;

import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.text;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feedback conversation. */
@RunWith(RobolectricTestRunner.class)
public class UserFeedBackActivityTest {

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
     * ListView creates row views only during layout, so the list is measured and laid out at 480
     * by 4000 before Screens.texts gathers the text of its rows.
     */
    private static String rows(UserFeedBackActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lv_fb_reply);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return Screens.texts(list);
    }

    @Test
    public void aSentReplyJoinsTheConversationAndStaysThereAndAnEmptyOneIsNotSent() throws Exception {
        SettingActivity settings = screens.open(SettingActivity.class);
        settings.findViewById(R.id.rl_settingFeedback).performClick();
        UserFeedBackActivity feedback = screens.openNext(UserFeedBackActivity.class);
        ListView list = (ListView) feedback.findViewById(R.id.lv_fb_reply);
        // The count before sending, which may already include rows from earlier replies.
        int before = list.getAdapter().getCount();

        // With the input empty, a send adds no row.
        feedback.findViewById(R.id.tv_send_btn).performClick();
        Screens.settle(1);
        assertEquals(before, list.getAdapter().getCount());

        type(feedback, R.id.et_send_content, "希望加个夜间模式");
        feedback.findViewById(R.id.tv_send_btn).performClick();
        Screens.settle(1);
        // A sent reply empties the input and adds one row prefixed with "我：".
        assertEquals("", text(feedback, R.id.et_send_content));
        assertEquals(before + 1, list.getAdapter().getCount());
        assertTrue(rows(feedback).contains("我：希望加个夜间模式"));

        // A fresh instance of the screen still lists the reply, so it is kept beyond the screen
        // that sent it.
        UserFeedBackActivity reopened = screens.open(UserFeedBackActivity.class);
        assertTrue(rows(reopened).contains("我：希望加个夜间模式"));
    }
}
