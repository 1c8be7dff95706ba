/*
 * Checks how a web video row's play button leads to VideoActivity and what that screen loads into
 * its WebView. Each test gets a fresh web video post whose v_html is an iframe. On mobile data the
 * click raises a dialog, and nothing starts until its continue button is pressed; on wifi no
 * dialog appears and VideoActivity starts at once. The screen loads the VideoData extra unchanged
 * when it is an iframe, and writes a new page around the video id when it is a YKU.Player script.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** A web video row plays its video full screen, after a warning on mobile data. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private HomeTests home;
    private Store.Info video;

    @Before
    public void setUp() {
        home = new HomeTests();
        Store store = home.server().store();
        synchronized (store) {
            video = store.addInfo(Store.WEB_VIDEO, store.findAccount("jiyou@mail.example").userId, "网上的视频");
            // This v_html is what must travel as the VideoData extra and reach the WebView
            // unchanged.
            video.v_html = "<iframe src=\"http://media.example/files/video_1.html\"></iframe>";
        }
    }

    /**
     * Opens the main screen anew on each call and finds the play button on the video's feed row.
     */
    private View playButton() throws Exception {
        return HomeTests.rowView(HomeTests.feed(HomeTests.openMain()), video.infoId).findViewById(R.id.ItemType_PlayerBut);
    }

    @Test
    public void onMobileDataThePlayButtonWarnsThenPlaysTheVideoFullScreen() throws Exception {
        HomeTests.mobile();
        playButton().performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        // While the warning is up, no screen starts within 0.5.
        assertNull(Screens.nextStarted(0.5));
        warning.findViewById(R.id.tv_continuePlay_video).performClick();
        Intent intent = Screens.nextStarted(1);
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.v_html, intent.getStringExtra("VideoData"));

        Activity player = Screens.open(intent, 1);
        // The WebView is taken as the first child of android.R.id.content, so the screen must put
        // it there directly.
        WebView page = (WebView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(video.v_html, shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void onWifiThePlayButtonPlaysAtOnce() throws Exception {
        HomeTests.wifi();
        playButton().performClick();
        // On wifi there is no dialog at all before the player starts.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(VideoActivity.class.getName(), Screens.nextStarted(1).getComponent().getClassName());
    }

    @Test
    public void aYoukuEmbedIsRebuiltAroundItsVideoId() throws Exception {
        Intent intent = new Intent(HomeTests.app(), VideoActivity.class);
        // The vid is given in single quotes here; the loaded page must hold it as vid: "XMTk3NDI0"
        // in double quotes, so the screen writes a new page rather than loading the input as it
        // came.
        intent.putExtra("VideoData", "<div id='youkuplayer'></div><script>player = new YKU.Player('youkuplayer',"
                + "{vid: 'XMTk3NDI0', embsig: '1_2_3'});</script>");
        Activity player = Screens.open(intent, 1);
        WebView page = (WebView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("vid: \"XMTk3NDI0\""));
    }
}
