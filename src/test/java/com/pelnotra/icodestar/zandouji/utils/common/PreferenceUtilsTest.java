/*
 * Saves three user settings through a PreferenceUtils singleton built on an Activity, then drops
 * the singleton by reflection and reads them back through one built on the application context.
 * The test passes only if the values live in persistent storage rather than in fields of the
 * cached instance, and only if that storage does not depend on which context built the instance.
 * The same holds for clearing a value with an empty string.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** What login saves for the chat screens (avatar, nickname, chat id) outlives the screen and the process. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    /** As after a restart of the app: the singleton is made anew. */
    private static void newProcess() throws Exception {
        // Clearing the static mPreferenceUtils field makes the next getInstance build a new
        // object. The field is looked up by name as a string, so renaming it breaks this helper
        // only at run time.
        Field instance = PreferenceUtils.class.getDeclaredField("mPreferenceUtils");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void whatIsSavedThroughOneScreenIsReadThroughAnotherAndAfterARestart() throws Exception {
        newProcess();
        // A real started Activity, not the application, builds the first instance, so the saved
        // values must not be tied to that screen, which is finished below.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceUtils.getInstance(screen).setSettingUserPic("http://app.example/files/avatar_1.png");
        PreferenceUtils.getInstance(screen).setSettingUserNickName("豆豆");
        PreferenceUtils.getInstance(screen).setSettingUserQianming("zdj1");
        screen.finish();

        newProcess();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("http://app.example/files/avatar_1.png", PreferenceUtils.getInstance(app).getSettingUserPic());
        assertEquals("豆豆", PreferenceUtils.getInstance(app).getSettingUserNickName());
        assertEquals("zdj1", PreferenceUtils.getInstance(app).getSettingUserQianming());

        // Logout clears them the same way.
        PreferenceUtils.getInstance(app).setSettingUserNickName("");
        // Dropping the singleton again shows the empty nickname reached storage, not just the
        // in-memory instance.
        newProcess();
        assertEquals("", PreferenceUtils.getInstance(app).getSettingUserNickName());
    }
}
