/*
 * Runs the QR-code screen end to end. A new user with a nickname opens their code screen, saves
 * the code image, shares it and then scans it. The bitmap drawn in the screen's image view is
 * turned into an NV21 preview frame and passed straight to ScanActivity's preview callback, which
 * must decode it and start UserHomeActivity for the same user. A second test shows that the screen
 * hides the code when the shadow connectivity reports no active network.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miridor.libs.share.ShareBundle;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.SocialShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** My QR code: made, saved and shared; ScanActivity reads it and opens the user's page. */
@RunWith(RobolectricTestRunner.class)
public class MyTwoDimensionCodeActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BackendRule.start();
        BaseConstant.logout();
    }

    /** Registers and logs in a new user with this nickname, as the sign-up screens do. */
    private void register(String nick) {
        // The nanoTime part keeps every address new, so registerByEmail returns 0.
        String mail = "code" + System.nanoTime() + "@mail.example";
        User user = new User(app);
        assertEquals(0, user.registerByEmail(mail, "123456", "123456"));
        user.login(mail, "123456");
        assertTrue(user.setUserInfo(null, nick, 1, ""));
    }

    /**
     * Opens the screen for the logged-in user's own id, so register must have run.
     */
    private MyTwoDimensionCodeActivity open() throws Exception {
        Intent intent = new Intent(app, MyTwoDimensionCodeActivity.class);
        intent.putExtra("userId", BaseConstant.USER_ID);
        return (MyTwoDimensionCodeActivity) Screens.open(intent, 2);
    }

    /** A camera preview frame (NV21) of a bitmap: its luminance, then neutral colour. */
    private static byte[] frame(Bitmap bitmap) {
        // The frame has w*h luminance bytes followed by w*h/2 chroma bytes. A 100 by 100 bitmap
        // gives 15000 bytes: 10000 for luminance and 5000 for chroma.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        byte[] data = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y);
                // Luminance is weighted 299, 587 and 114 per thousand. White gives (255*299 +
                // 255*587 + 255*114) / 1000 = 255, stored by the byte cast as -1. Black gives 0.
                data[y * w + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
        }
        for (int i = w * h; i < data.length; i++) {
            // 128 is the midpoint of the chroma range, so every pixel carries no colour and only
            // the luminance pattern is left to decode.
            data[i] = (byte) 128;
        }
        return data;
    }

    @Test
    public void myCodeIsSavedSharedAndScannedToMyPage() throws Exception {
        register("码主");
        MyTwoDimensionCodeActivity screen = open();
        assertEquals("码主", ((TextView) screen.findViewById(R.id.tv_twoCode_nickName)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_twoCode)).getDrawable()).getBitmap();

        // Saving shows a toast and broadcasts a media scanner request whose data uri is the saved
        // file, which must not be empty.
        screen.findViewById(R.id.iv_twoCode_save).performClick();
        assertEquals("二维码已保存到相册",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toastShow)).getText().toString());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is read, so the save must be the most recent one sent.
        Intent scanFile = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFile.getAction());
        assertTrue(new File(scanFile.getData().getPath()).length() > 0);

        // Sharing starts SocialShareActivity with a ShareBundle. Its text includes the nickname
        // and its image uri points to a non-empty file.
        screen.findViewById(R.id.iv_twoCode_share).performClick();
        Screens.settle(1);
        Intent share = Screens.nextStarted(1);
        assertEquals(SocialShareActivity.class.getName(), share.getComponent().getClassName());
        ShareBundle bundle = share.getParcelableExtra("share_bundle");
        assertEquals("我是码主，扫一扫二维码，关注我吧", bundle.getText());
        assertTrue(new File(bundle.getImgUri()).length() > 0);

        screen.findViewById(R.id.iv_twoCode_scan).performClick();
        Intent scanIntent = Screens.nextStarted(1);
        // The scan button starts ScanActivity, which is opened from the started intent.
        ScanActivity scan = (ScanActivity) Screens.open(scanIntent, 1);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to the bitmap's width and height so it matches the frame built
        // from it.
        parameters.setPreviewSize(code.getWidth(), code.getHeight());
        camera.setParameters(parameters);
        scan.onPreviewFrame(frame(code), camera);
        // A successful decode starts the user's own home page with their id and finishes the
        // scanner.
        Intent page = Screens.nextStarted(1);
        assertNotNull("the scan opened a screen", page);
        assertEquals(UserHomeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BaseConstant.USER_ID, page.getIntExtra("userId", 0));
        assertTrue(scan.isFinishing());
        camera.release();
    }

    @Test
    public void offlineNoCodeIsMade() throws Exception {
        register("离线");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline before the screen opens.
        // The screen then shows its no-network view and hides the code layout.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyTwoDimensionCodeActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_noNet).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_myTwoDimens).getVisibility());
    }
}
