/*
 * Exercises the recommended-follows screen shown after sign-up: a new email account is registered
 * and logged in through User, the screen is opened with that user's id and session, and the grid
 * fills with recommendations from the backend. The tests toggle grid items, then press follow,
 * change or skip. They check the store's follow records, the calls sent since the test began, and
 * the next screen started.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.app;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.AttentionBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** Recommended follows after sign-up. */
@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

    private AccountScreens screens;

    @Before
    public void setUp() {
        screens = new AccountScreens();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** A new account, logged in, and the follow screen as its profile step opens it. */
    private AttentionActivity signUpAndOpen(String email) throws Exception {
        User user = new User(app());
        // registerByEmail must answer 0 before the login is attempted.
        assertEquals(0, user.registerByEmail(email, "abc123", "abc123"));
        user.login(email, "abc123");
        Intent intent = new Intent(app(), AttentionActivity.class);
        // The extras are the ones the profile step passes, the id and session the login just set.
        intent.putExtra("userId", BaseConstant.USER_ID);
        intent.putExtra("sessionId", BaseConstant.SESSION_ID);
        final AttentionActivity screen = screens.open(intent);
        // Waits until the grid holds at least one recommendation, so tests can read items straight
        // away.
        AccountScreens.until(() -> grid(screen).getCount() > 0);
        return screen;
    }

    private static GridView grid(AttentionActivity screen) {
        return (GridView) screen.findViewById(R.id.gv_attention_gridView);
    }

    @Test
    public void theCheckedRecommendationsAreFollowedAndTheMainScreenOpens() throws Exception {
        AttentionActivity screen = signUpAndOpen("follows@mail.example");
        GridView grid = grid(screen);
        assertTrue(Screens.texts(grid).contains("豆豆"));
        // The test treats every item as checked at first, so clicking item 0 unchecks it and
        // leaves it the one recommendation not followed.
        AttentionBean skipped = (AttentionBean) grid.getItemAtPosition(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        screen.findViewById(R.id.but_attention).performClick();

        Intent next = AccountScreens.next(5);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Store store = screens.server.store();
        synchronized (store) {
            // The unchecked first item must not be followed, while the loop below requires every
            // other item, from index 1 on, to be.
            assertFalse(store.follows(BaseConstant.USER_ID, skipped.getUserId()));
            for (int i = 1; i < grid.getCount(); i++) {
                int other = ((AttentionBean) grid.getItemAtPosition(i)).getUserId();
                assertTrue("follows " + other, store.follows(BaseConstant.USER_ID, other));
            }
        }
    }

    @Test
    public void changeAsksForTheNextOnesAndWithNobodyCheckedNothingIsFollowedAndSkipOpensMain() throws Exception {
        AttentionActivity screen = signUpAndOpen("nofollows@mail.example");
        GridView grid = grid(screen);
        // The recommendId of the last item shown is what the change request must carry to ask for
        // the next ones.
        int lastShown = ((AttentionBean) grid.getItemAtPosition(grid.getCount() - 1)).getRecommendId();
        screen.findViewById(R.id.tv_attention_change).performClick();
        AccountScreens.until(() -> screens.calls().size() > 3);
        // The change request is expected as the fourth call of this test (index 3), with its
        // recommendId inside the Info object.
        assertEquals(lastShown, JSON.parseObject(screens.calls().get(3).request).getJSONObject("Info").getIntValue("recommendId"));
        AccountScreens.until(() -> grid.getCount() > 0);
        // Clicking every item flips each one, leaving nobody checked before follow is pressed.
        for (int i = 0; i < grid.getCount(); i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        screen.findViewById(R.id.but_attention).performClick();
        assertEquals("关注失败，请重试", awaitToast("关注失败，请重试"));
        // With nobody checked the failure toast is shown, no setAttention request is sent and no
        // screen opens.
        assertFalse(screens.interfaces().contains("setAttention"));
        assertNull(AccountScreens.next(0.5));

        screen.findViewById(R.id.tv_attention_jump).performClick();
        Intent next = AccountScreens.next(2);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Skip opens the main screen and passes on the logged-in user's id.
        assertEquals(BaseConstant.USER_ID, next.getIntExtra("userId", 0));
    }
}
