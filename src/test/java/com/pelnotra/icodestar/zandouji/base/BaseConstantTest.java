/*
 * Checks two parts of BaseConstant's static global state under Robolectric: that logout resets
 * every login field, and that the day/night switch flips IS_NIGHT and is restored when the
 * application's onCreate runs again. The second test depends on setUp having left the app in day
 * mode.
 */
package com.pelnotra.icodestar.zandouji.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The global state's logout and day/night switch. */
@RunWith(RobolectricTestRunner.class)
public class BaseConstantTest {

    /**
     * The fields are static, so each test first resets them to logged out and day mode, whatever
     * an earlier test left.
     */
    @Before
    public void setUp() {
        BaseConstant.logout();
        BaseConstant.IS_NIGHT = false;
    }

    @Test
    public void logoutClearsTheUserTheSessionAndTheCounts() {
        BaseConstant.USER_ID = 7;
        BaseConstant.SESSION_ID = "session";
        BaseConstant.MES_COUNT = 3;
        BaseConstant.mesCount = 3;
        // With these values set the app counts as logged in, so the false after logout can come
        // only from logout.
        assertTrue(BaseConstant.isLogined());

        BaseConstant.logout();

        assertFalse(BaseConstant.isLogined());
        assertEquals(0, BaseConstant.USER_ID);
        assertNull(BaseConstant.SESSION_ID);
        assertEquals(0, BaseConstant.MES_COUNT);
        assertEquals(0, BaseConstant.mesCount);
    }

    @Test
    public void theDayNightSwitchTogglesAndTheNextStartKeepsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

        // Starting from day mode, the switch answers the new mode, here night (true).
        assertTrue(BaseConstant.getInstance().switchDayNightMode(activity));
        assertTrue(BaseConstant.IS_NIGHT);

        // The next start of the app reads the saved mode.
        BaseConstant.IS_NIGHT = false;
        // Running onCreate again replays an app start; IS_NIGHT was set to false first, so only
        // the saved mode can make it true.
        app.onCreate();
        assertTrue(BaseConstant.IS_NIGHT);

        // A second switch goes back to day and answers false; IS_NIGHT is then forced true, so the
        // restart has to read day from the saved mode.
        assertFalse(BaseConstant.getInstance().switchDayNightMode(activity));
        BaseConstant.IS_NIGHT = true;
        app.onCreate();
        assertFalse(BaseConstant.IS_NIGHT);
    }
}
