/*
 * Follows the 秀圈 link as an H5WebViewActivity with its extras, then the ring button into the 秀圈
 * web page, then the page's javascript call that opens a work in H5ReviewActivity. Before that,
 * the test server's store gets a creation for the logged-in user, and the work page fetched at the
 * end must contain its picture. A second test checks that the button is hidden without the
 * displays extra and that, offline, the ring page loads no URL.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.discover.DiscoverTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Store;

/** The 秀圈 pages: the H5 page the discover page opens, the 秀圈 and a work shown from it. */
@RunWith(RobolectricTestRunner.class)
public class H5ShowRingActivityTest {

    /**
     * Both H5 activities are expected to load this page, and the test fetches it to find the
     * works' links.
     */
    private static final String RING = "http://h5.example/index.php?m=Showpic&a=showpic_android";

    private DiscoverTests t;

    @Before
    public void setUp() {
        t = new DiscoverTests();
    }

    @Test
    public void theDiscoverPagesRingLinkLeadsToTheRingAndItsWorks() throws Exception {
        int userId = DiscoverTests.login("13800000001");
        Store store = t.server().store();
        synchronized (store) {
            store.addCreation(userId, "http://h5.example/files/picture_1.png");
        }
        // The discover page's 秀圈 link, as DiscoverFragment hands it on.
        Intent h5 = new Intent(RuntimeEnvironment.getApplication(), H5WebViewActivity.class);
        h5.putExtra("urlStr", RING);
        h5.putExtra("title", "秀圈");
        // The value "1" is what shows the ring button; the second test leaves this extra out and
        // the button is GONE.
        h5.putExtra("displays", "1");
        Activity page = Screens.open(h5, 1);
        assertEquals(RING, shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());
        assertEquals("秀圈", ((Button) page.findViewById(R.id.TitleStyle_Back_But)).getText().toString());
        Button ringButton = (Button) page.findViewById(R.id.but_showRing);
        assertEquals(View.VISIBLE, ringButton.getVisibility());
        ringButton.performClick();

        Activity ring = Screens.open(Screens.nextStarted(1), 1);
        WebView web = (WebView) ring.findViewById(R.id.wv_showRing);
        assertEquals(RING, shadowOf(web).getLastLoadedUrl());
        // The page start is reported to the web view's client by hand, as a real page load would
        // report it.
        shadowOf(web).getWebViewClient().onPageStarted(web, RING, null);
        // The links are read from the ring page as the server serves it. The first link is passed
        // to the page's javascript interface named android, as the page itself would call it.
        List<String[]> works = DiscoverTests.links(DiscoverTests.fetch(RING));
        assertTrue(works.size() > 0);
        DiscoverTests.call(shadowOf(web).getJavascriptInterface("android"), works.get(0));
        Intent work = Screens.nextStarted(1);
        assertEquals(H5ReviewActivity.class.getName(), work.getComponent().getClassName());
        String url = work.getStringExtra("urlStr");
        // The work's URL has the logged-in user's id appended, so the work page can show that
        // user's creation.
        assertTrue(url, url.endsWith("&userId=" + userId));
        assertEquals("小鸡的作品", work.getStringExtra("title"));

        Activity shown = Screens.open(work, 1);
        assertEquals(url, shadowOf((WebView) shown.findViewById(R.id.wv_web)).getLastLoadedUrl());
        // Fetching that URL returns the picture added at the start of the test.
        assertTrue(DiscoverTests.fetch(url).contains("picture_1.png"));
    }

    @Test
    public void withoutDisplaysThePageHasNoRingButtonAndOfflineTheRingLoadsNothing() throws Exception {
        Intent h5 = new Intent(RuntimeEnvironment.getApplication(), H5WebViewActivity.class);
        h5.putExtra("urlStr", RING);
        h5.putExtra("title", "秀圈");
        Activity page = Screens.open(h5, 1);
        assertEquals(View.GONE, page.findViewById(R.id.but_showRing).getVisibility());

        // With the network off, the ring activity opened next leaves its web view with no URL
        // loaded.
        DiscoverTests.offline();
        Activity ring = Screens.open(new Intent(RuntimeEnvironment.getApplication(), H5ShowRingActivity.class), 1);
        assertNull(shadowOf((WebView) ring.findViewById(R.id.wv_showRing)).getLastLoadedUrl());
    }
}
