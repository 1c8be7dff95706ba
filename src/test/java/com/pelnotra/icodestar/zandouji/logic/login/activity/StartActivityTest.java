/*
 * Tests the splash screen, its ad and the main screen's tabs against a test server shared across
 * tests. setUp starts the server, records how many calls it has already seen, logs out and empties
 * the saved-account cache, because the server, the static login state and the database helper all
 * outlive a test. interfacesCalled then reports only calls made since setUp. startToMain builds
 * the splash, waits for it to start the main screen and opens that screen, and shownTab finds the
 * visible fragment among the four tab tags.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TabWidget;

import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.AccountCacheBean;
import com.pelnotra.icodestar.zandouji.dao.AccountCacheEntityDao;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.fragment.HomePageFragment;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Start, the splash ad and tab icons, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private Backend server;
    /**
     * Size of the server's call list at setUp; entries before this index belong to earlier tests.
     */
    private int callsBefore;

    @Before
    public void setUp() {
        server = BackendRule.start();
        callsBefore = server.calls().size();
        // Clears the static login state an earlier test may have left.
        BaseConstant.logout();
        // The app's database helper is a singleton that outlives a test: start with no account.
        new AccountCacheEntityDao(RuntimeEnvironment.getApplication()).deleteCache(null, null);
    }

    /** The interfaces this test's requests named (the server lives across tests). */
    private List<String> interfacesCalled() {
        List<String> names = new ArrayList<String>();
        List<Backend.Call> calls = server.calls();
        // For example, with 3 calls before setUp and 5 now, only entries 3 and 4 are reported.
        for (Backend.Call call : calls.subList(callsBefore, calls.size())) {
            names.add(call.interfaceName);
        }
        return names;
    }

    private MainActivity startToMain() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits up to 15 seconds for the splash to start its next screen.
        Intent next = Screens.nextStarted(15);
        assertNotNull("the splash opened no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return (MainActivity) Screens.open(next, 3);
    }

    /**
     * Returns the fragment among the four tab tags that is not hidden, asserting that every tag
     * exists and that no two are shown at once; returns null if all are hidden.
     */
    private static Fragment shownTab(FragmentActivity activity) {
        Fragment shown = null;
        for (String tag : new String[]{"index", "jy", "xx", "my"}) {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            assertNotNull("tab " + tag, f);
            if (!f.isHidden()) {
                assertEquals("one tab shown at a time", null, shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void withNoSavedAccountTheSplashOpensTheMainScreenOnItsHomeTab() throws Exception {
        MainActivity main = startToMain();

        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // The tab labels are compared after removing spaces, one label per line.
        assertEquals("首页\n记语\n发现\n我的\n", Screens.texts(tabs).replace(" ", ""));
        assertTrue(shownTab(main) instanceof HomePageFragment);
        assertFalse(interfacesCalled().contains("login"));
        assertFalse(BaseConstant.isLogined());

        // Index 3 is the last of the four tabs, the one holding MyFragment.
        tabs.getChildTabViewAt(3).performClick();
        Screens.settle(1);
        assertTrue(shownTab(main) instanceof MyFragment);
    }

    @Test
    public void aSavedAccountLogsInBeforeTheMainScreenOpens() throws Exception {
        AccountCacheBean saved = new AccountCacheBean();
        saved.setAccount("doudou@mail.example");
        saved.setPassword("123456");
        // A saved account in the cache makes the splash log in before it opens the main screen.
        new AccountCacheEntityDao(RuntimeEnvironment.getApplication()).addCache(saved);

        startToMain();

        assertTrue(interfacesCalled().contains("login"));
        assertTrue(BaseConstant.isLogined());
        assertNotNull(BaseConstant.SESSION_ID);
    }

    @Test
    public void theBootReplyGivesTheNextSplashItsAdAndTheMainScreenItsTabIcons() throws Exception {
        startToMain();
        assertTrue(interfacesCalled().contains("boot"));
        // The ad and the 16 icons download on background threads, once per boot reply (the main
        // screen asks again while the icons are missing): wait until every icon has stayed in place.
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Uses the external cache directory and falls back to the internal one when there is none.
        java.io.File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        int steady = 0;
        // Polls every 0.1 seconds for at most 100 rounds and stops once 16 finished icon files
        // (none still ending in .tmp) are counted in 10 rounds in a row; any other count resets
        // the streak to 0.
        for (int i = 0; i < 100 && steady < 10; i++) {
            Screens.settle(0.1);
            steady = cache.list((dir, name) -> name.startsWith("tabIcon") && !name.endsWith(".tmp")).length == 16 ? steady + 1 : 0;
        }
        // The second start shows the ad the first one downloaded, with its skip button.
        Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        Screens.settle(1);
        Button skip = (Button) splash.findViewById(R.id.bt_start_continue);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Only the end of the label is compared; whatever precedes it is not checked.
        assertTrue(skip.getText().toString().endsWith("S跳过"));
        skip.performClick();
        Intent next = Screens.nextStarted(2);
        MainActivity main = (MainActivity) Screens.open(next, 2);

        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        for (int i = 0; i < 4; i++) {
            // Each tab's image view has a state list as its background.
            Drawable icon = tabs.getChildTabViewAt(i).findViewById(R.id.tab_imageview).getBackground();
            assertTrue(icon instanceof StateListDrawable);
            assertTrue("icon " + i + " comes from the server",
                    ((StateListDrawable) icon).getStateDrawable(0) instanceof BitmapDrawable);
        }
    }

    @Test
    public void theDayNightSwitchReopensTheMainScreenOnMy() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The extra opens the main screen on the My tab instead of the home tab.
        intent.putExtra("stayMyFragmentTab", true);
        MainActivity main = (MainActivity) Screens.open(intent, 2);
        assertTrue(shownTab(main) instanceof MyFragment);
    }
}
