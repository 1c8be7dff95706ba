/*
 * Robolectric tests of the discover tab. They open the main screen, tap its third tab, and take
 * the WebView of the fragment tagged "xx". Robolectric loads no page, so pageStarted hands the
 * page's URL to the WebViewClient by hand. The links fetched from the page are then called on the
 * "android" JavaScript interface, and the screens they start are checked. The bridge is expected
 * to act only after the discover page has started, and to refuse links with missing arguments.
 * Offline, the WebView's cache mode changes so the page is taken from the cache.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TabWidget;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.discover.DiscoverTests;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.RobotWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The discover tab: its web page and the JavaScript bridge that opens the discover screens. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    /**
     * The page the tab loads, and the URL that must be reported as started for the bridge to act.
     */
    private static final String PAGE = "http://web.example/index.php?m=Find&a=findIndex_android";

    @Before
    public void setUp() {
        new DiscoverTests();
    }

    /** Taps 发现 on the main screen and answers its WebView. */
    private static WebView openDiscoverTab() throws Exception {
        MainActivity main = (MainActivity) Screens.open(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 2);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        Screens.settle(1);
        DiscoverFragment discover = (DiscoverFragment) main.getSupportFragmentManager().findFragmentByTag("xx");
        return (WebView) discover.getView().findViewById(R.id.wv_discoverContent);
    }

    /** What the WebView tells its client when it starts showing a page (Robolectric loads none). */
    private static void pageStarted(WebView web, String url) {
        // Calls the client's onPageStarted directly, with no favicon, as the WebView would when a
        // page begins.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
    }

    @Test
    public void theLinksOfTheDiscoverPageOpenTheirScreens() throws Exception {
        WebView web = openDiscoverTab();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Online the page uses the default cache mode; offline it is LOAD_CACHE_ELSE_NETWORK.
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // Reported before any call, so the bridge treats the calls as coming from the discover
        // page.
        pageStarted(web, PAGE);

        StringBuilder opened = new StringBuilder();
        Intent robot = null;
        for (String[] link : DiscoverTests.links(DiscoverTests.fetch(PAGE))) {
            DiscoverTests.call(bridge, link);
            Intent next = Screens.nextStarted(1);
            assertNotNull(link[1], next);
            // Each started screen is written as its simple class name and its "params" or else
            // "title" extra, for example "HotReviewActivity 热评".
            opened.append(next.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ')
                    .append(next.hasExtra("params") ? next.getStringExtra("params") : next.getStringExtra("title"))
                    .append('\n');
            // The robot chat intent is kept so its own screen can be opened after the loop.
            if (next.getComponent().getClassName().equals(RobotWebActivity.class.getName())) {
                robot = next;
            }
        }
        // The lines follow the order of the links on the page, and each link starts exactly one
        // screen.
        assertEquals("HotPeopleHallActivity 热门人物\nHotReviewActivity 热评\nComicsActivity 漫画频道\n"
                + "HotNetHallActivity 网红大厅\nRobotWebActivity 机器人聊天\nPictureActivity 图说动漫\n"
                + "H5WebViewActivity 秀圈\n", opened.toString());

        // The robot chat is a web page of its own.
        Activity chat = Screens.open(robot, 1);
        WebView page = (WebView) chat.findViewById(R.id.wv_web);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(robot.getStringExtra("url"), url);
        assertTrue(DiscoverTests.fetch(url).contains("机器人"));
        assertEquals("机器人聊天", ((Button) chat.findViewById(R.id.TitleStyle_Back_But)).getText().toString());
    }

    @Test
    public void theBridgeIgnoresOtherSitesAndRefusesLinksWithoutArguments() throws Exception {
        WebView web = openDiscoverTab();
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        List<String[]> links = DiscoverTests.links(DiscoverTests.fetch(PAGE));

        // A page of another site that the WebView went on to cannot open the app's screens.
        pageStarted(web, "http://other.example/page.html");
        DiscoverTests.call(bridge, links.get(0));
        assertNull(Screens.nextStarted(0.5));

        pageStarted(web, PAGE);
        // A link with a null second element is refused with 参数错误, and one with a null third
        // element with 无效的连接地址; neither starts a screen.
        DiscoverTests.call(bridge, new String[]{"function3", null, "function3"});
        assertEquals("参数错误", DiscoverTests.lastToast());
        DiscoverTests.call(bridge, new String[]{"function2", links.get(0)[1], null});
        assertEquals("无效的连接地址", DiscoverTests.lastToast());
        assertNull(Screens.nextStarted(0.5));
    }

    @Test
    public void offlineThePageComesFromTheCache() throws Exception {
        // Offline before the tab opens, so the WebView is set to prefer its cache.
        DiscoverTests.offline();
        WebView web = openDiscoverTab();
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
    }
}
