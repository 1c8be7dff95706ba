/*
 * Tests that DisclaimerActivity shows its title, loads the bundled disclaimer asset into its
 * WebView and finishes when its back button is clicked. The asset behind the loaded URL is also
 * opened, to prove the page exists and holds the heading.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The bundled disclaimer page (the older version's screen, started by Android through the manifest). */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerActivityTest {

    @Test
    public void showsTheBundledPageAndGoesBack() throws Exception {
        AccountScreens screens = new AccountScreens();
        DisclaimerActivity screen = screens.open(new Intent(app(), DisclaimerActivity.class));

        assertEquals("免责声明", AccountScreens.text(screen, R.id.tv_title_name));
        String url = shadowOf((WebView) screen.findViewById(R.id.disclaimer_web)).getLastLoadedUrl();
        assertEquals("file:///android_asset/Disclaimer/disclaimer.html", url);
        try (InputStream page = app().getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>免责声明</h3>"));
        }

        // The title bar's back icon finishes the screen.
        screen.findViewById(R.id.iv_title_back).performClick();
        assertTrue(screen.isFinishing());
        screens.closeAll();
    }
}
