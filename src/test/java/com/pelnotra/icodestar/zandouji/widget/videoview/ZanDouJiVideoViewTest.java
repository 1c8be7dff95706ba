/*
 * Adds a local-video post, registers its clip with ShadowMediaPlayer, opens the main feed and
 * drives the row's ZanDouJiVideoView start button. On mobile data, the start shows a warning
 * dialog. Cancel leaves the player idle; continue plays, and the next press pauses without a new
 * dialog. Offline, the start only toasts Warning_No_Network. Play or pause is read from the
 * resource the start icon's drawable was loaded from.
 */
package com.pelnotra.icodestar.zandouji.widget.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Store;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/** The inline player of a video row and its warning on mobile data. */
@RunWith(RobolectricTestRunner.class)
public class ZanDouJiVideoViewTest {

    private HomeTests home;

    @Before
    public void setUp() {
        home = new HomeTests();
        // WIFI_TIP_DIALOG_SHOWED is a static flag, so it is reset before each test so that every
        // test starts with the warning not yet shown.
        JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = false;
    }

    @After
    public void tearDown() {
        // Releases every player, so no playback carries into the next test.
        JCVideoPlayer.releaseAllVideos();
    }

    /** The inline player of a new local-video post, as the feed row shows it. */
    private ZanDouJiVideoView player() throws Exception {
        Store store = home.server().store();
        Store.Info video;
        synchronized (store) {
            video = store.addInfo(Store.LOCAL_VIDEO, store.findAccount("13800000001").userId, "自己拍的视频");
            // Four bytes suffice because the shadow player takes the clip's length from the info
            // registered below, not from the file's content.
            video.url = store.media.put("clip_" + video.infoId + ".mp4", new byte[]{0, 0, 0, 24}, "video/mp4");
            video.imgPath.add(store.media.image("clip_" + video.infoId + ".png", 320, 180, 0x222222));
        }
        // Without this registration the shadow player has no media for the address.
        // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return (ZanDouJiVideoView) HomeTests.rowView(HomeTests.feed(HomeTests.openMain()), video.infoId)
                .findViewById(R.id.ItemType_LocalVideo);
    }

    private static int startIcon(ZanDouJiVideoView player) {
        ImageView start = (ImageView) player.findViewById(R.id.start);
        // getCreatedFromResId gives the drawable's source resource, which tells the play icon from
        // the pause icon.
        return shadowOf(start.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void onMobileDataTheStartAsksFirstAndPlaysOnlyAfterContinue() throws Exception {
        HomeTests.mobile();
        ZanDouJiVideoView player = player();
        View start = player.findViewById(R.id.start);

        start.performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.tv_cancelPlay_video).performClick();
        Screens.settle(1);
        assertEquals(fm.jiecao.jcvideoplayer_lib.R.drawable.jc_click_play_selector, startIcon(player));

        start.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Cancelling left no remembered choice: the second start opens a new dialog rather than
        // playing.
        assertNotSame(warning, again);
        again.findViewById(R.id.tv_continuePlay_video).performClick();
        Screens.settle(1);
        assertEquals(fm.jiecao.jcvideoplayer_lib.R.drawable.jc_click_pause_selector, startIcon(player));

        start.performClick();   // pauses without asking again
        // The latest dialog is still the same one, so pausing showed no new warning.
        assertSame(again, ShadowDialog.getLatestDialog());
        assertEquals(fm.jiecao.jcvideoplayer_lib.R.drawable.jc_click_play_selector, startIcon(player));
    }

    @Test
    public void offlineTheStartOnlySaysThereIsNoNetwork() throws Exception {
        ZanDouJiVideoView player = player();
        // The network goes offline only after the feed has loaded the row, so only the start press
        // meets it.
        HomeTests.offline();
        player.findViewById(R.id.start).performClick();
        Screens.settle(1);
        assertEquals(player.getContext().getString(R.string.Warning_No_Network), HomeTests.lastToast());
        // No dialog was shown at all in this test.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(fm.jiecao.jcvideoplayer_lib.R.drawable.jc_click_play_selector, startIcon(player));
    }
}
