/*
 * Plays a voice post from the JiYu tab and follows the playback through the voice button's
 * selected state and the listen overlay. Each test seeds a silent clip into the store's media,
 * finds its row by the seconds label, and taps the button. It then polls until playback starts,
 * and waits either for the clip to end on its own or for a second tap to stop it.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TabWidget;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.JiYuScreens;
import com.pelnotra.icodestar.zandouji.widget.JiYuItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

/** A voice JiYu plays (VoiceUtils, the Speex stand-in) under the listen overlay. */
@RunWith(RobolectricTestRunner.class)
public class JiYuListenServiceTest {

    private Backend server;

    @Before
    public void setUp() {
        server = BackendRule.start();
        BaseConstant.logout();
        JiYuScreens.bindServices();
    }

    /** A voice post of the given seconds of silence (8 kHz, 16-bit, as the recorder writes). */
    private Store.Info voicePost(String name, int seconds) {
        synchronized (server.store()) {
            Store.Info info = server.store().addInfo(Store.JIYU, 3, "");
            // The byte count follows the stated format: 8000 samples a second at 2 bytes each, so
            // 1 second is 16000 bytes and 20 seconds are 320000, all zero.
            info.url = server.store().media.put(name, new byte[seconds * 16000], "audio/x-speex");
            // audioLength is what the row shows as its label, and voiceButtonOf finds the row by
            // that label.
            info.audioLength = seconds;
            return info;
        }
    }

    private static Button voiceButtonOf(Store.Info info) throws Exception {
        MainActivity main = (MainActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 2);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        Screens.settle(1);
        // The label is the length followed by ″, so a 1-second post is found by "1″".
        View row = JiYuScreens.rowWith((PullAndSlideListView) main.findViewById(R.id.JiYu_List), info.audioLength + "″");
        return ((JiYuItemView) row.findViewById(R.id.JiyuContentItem_Voice)).getJiYuVoiceButton();
    }

    private static boolean overlayShown() throws Exception {
        return JiYuScreens.listenOverlayShown();
    }

    @Test
    public void aTappedVoicePlaysUnderTheListenOverlayUntilItEnds() throws Exception {
        Store.Info info = voicePost("listen_1.spx", 1);
        final Button voice = voiceButtonOf(info);
        // The button shows the same seconds label that the row was found by.
        assertEquals("1″", voice.getText().toString());

        voice.performClick();
        // Up to 5 seconds are allowed for playback to start, marked by the button becoming
        // selected.
        JiYuScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return voice.isSelected();
            }
        }, 5);
        assertTrue(voice.isSelected());
        assertTrue(overlayShown());

        // The 1-second clip is given up to 30 seconds to finish; once it has ended both the
        // selection and the overlay must be cleared.
        JiYuScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !voice.isSelected();
            }
        }, 30);
        assertFalse(voice.isSelected());
        assertFalse(overlayShown());
    }

    @Test
    public void aSecondTapStopsThePlayingVoice() throws Exception {
        // Twenty seconds keeps the clip playing long enough for the second tap to arrive while it
        // still plays.
        Store.Info info = voicePost("listen_2.spx", 20);
        final Button voice = voiceButtonOf(info);
        voice.performClick();
        JiYuScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return voice.isSelected();
            }
        }, 5);
        assertTrue(overlayShown());

        voice.performClick();
        Screens.settle(0.5);
        assertFalse(voice.isSelected());
        assertFalse(overlayShown());
        // Besides the button and overlay, the shared VoiceUtils player itself must have stopped.
        assertFalse(VoiceUtils.getInstance(RuntimeEnvironment.getApplication()).getPlay().isPlaying());
    }
}
