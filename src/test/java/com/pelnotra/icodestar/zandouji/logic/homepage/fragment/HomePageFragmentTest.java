/*
 * Drives the main screen as a logged-in reader and counts the server calls that each tap on the
 * first tab causes. While the newest page shows, a tap refreshes it with a getContributeList
 * request whose updateWay is 1. Once the follow title is chosen, the same tap sends attentionNews
 * instead. The call counts come from the HomeTests instance that setUp builds.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TabWidget;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A second tap on the home tab refreshes the page it shows. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    private HomeTests home;

    @Before
    public void setUp() {
        home = new HomeTests();
    }

    @Test
    public void tappingTheHomeTabAgainRefreshesTheNewestOrTheFollowPage() throws Exception {
        HomeTests.login("doudou@mail.example");
        MainActivity main = HomeTests.openMain();
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);

        tabs.getChildTabViewAt(0).performClick();
        Screens.settle(3);
        // Two calls are expected: the load made when the main screen opened, and the refresh this
        // tap caused.
        assertEquals(2, home.calls("getContributeList").size());
        assertEquals(1, home.lastRequest("getContributeList").getJSONObject("RequestParams").getIntValue("updateWay"));

        main.findViewById(R.id.TitleStyle_Follow_Title).performClick();
        Screens.settle(3);
        assertEquals(1, home.calls("attentionNews").size());
        tabs.getChildTabViewAt(0).performClick();
        Screens.settle(3);
        assertEquals(2, home.calls("attentionNews").size());
        assertEquals(1, home.lastRequest("attentionNews").getJSONObject("RequestParams").getIntValue("updateWay"));
        // The count stays at 2, so the second tap refreshed only the follow page and did not
        // reload the newest page as well.
        assertEquals(2, home.calls("getContributeList").size());
    }
}
