/*
 * Tests DownloadAdService.downloadAPP together with DownloadAppService. The first call for an app
 * that is not yet saved returns false and asks for the service. The test starts that service by
 * hand and settles, then checks the saved bytes, the final notification's title and that the URL
 * has left DownloadQueue. A later call for the same URL finds the file and opens the package
 * installer. Further cases cover two downloads in one service, one of which fails, a restart with
 * no intent, and a missing file.
 */
package com.pelnotra.icodestar.zandouji.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.lorvito.fanaolibs.network.download.DownloadQueue;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.Media;

/** DownloadAppService downloads an app file from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAppServiceTest {

    private Application app;
    private Activity screen;
    private Backend server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = BackendRule.start();
        // The screens that offer an app (feed rows, ads) call downloadAPP with themselves.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the service DownloadAdService asked for, as Android would, and waits for the download. */
    private void runStartedService() {
        // Takes the service intent that downloadAPP queued on the application, checks that it
        // targets DownloadAppService, and runs that service once with start id 1 before settling.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadAppService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadAppService.class, started).create().startCommand(0, 1);
        Screens.settle(2);
    }

    private String lastNotificationTitle() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The title of the most recently posted notification.
        return all.get(all.size() - 1).extras.getString(Notification.EXTRA_TITLE);
    }

    /** An app file the backend serves, as an app row's download address names it. */
    private Media.StoredFile servedApk() {
        // Keeps the last .apk among the store's media files, and returns null if there is none.
        Media.StoredFile apk = null;
        synchronized (server.store()) {
            for (Media.StoredFile file : server.store().media.all().values()) {
                if (file.name.endsWith(".apk")) {
                    apk = file;
                }
            }
        }
        return apk;
    }

    @Test
    public void anAppIsDownloadedOnceAndThenOfferedForInstalling() throws Exception {
        Media.StoredFile served = servedApk();
        String url = Media.BASE + served.name;
        byte[] bytes = served.bytes;
        String name = "豆鸡跳跳";
        // The file is saved in the app's external downloads directory under the URL's last path
        // segment; it is deleted first so that the first call finds nothing.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), url.substring(url.lastIndexOf('/') + 1));
        apk.delete();

        // False means the file was not there yet and a download was requested.
        assertFalse(DownloadAdService.downloadAPP(screen, name, url));
        runStartedService();
        assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
        assertEquals("下载完成", lastNotificationTitle());
        // A finished download is removed from DownloadQueue.
        assertFalse(DownloadQueue.getInstance().contains(url));

        // The next tap finds the file and opens the installer.
        assertTrue(DownloadAdService.downloadAPP(screen, name, url));
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is pointed at the saved file.
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void twoDownloadsAtOnceEachEndInTheirOwnNotification() {
        String url = Media.BASE + servedApk().name;
        String missing = "http://media.example/files/missing" + System.nanoTime() + ".apk";
        // Deletes any earlier copy, so the served app has to be downloaded again.
        new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), servedApk().name).delete();
        assertFalse(DownloadAdService.downloadAPP(screen, "豆鸡跳跳", url));
        assertFalse(DownloadAdService.downloadAPP(screen, "不存在", missing));

        // The second app is asked for while the first one is still downloading.
        Robolectric.buildService(DownloadAppService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1).withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // Both start commands go to the same service instance with start ids 1 and 2, and settling
        // lets both downloads finish.
        Screens.settle(2);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification shown : shadowOf(nm).getAllNotifications()) {
            titles.add(shown.extras.getString(Notification.EXTRA_TITLE));
        }
        // Sorted, because the two downloads may finish in either order; each must end in its own
        // notification.
        Collections.sort(titles);
        assertEquals(Arrays.asList("下载失败", "下载完成"), titles);
        assertFalse(DownloadQueue.getInstance().contains(url));
        assertFalse(DownloadQueue.getInstance().contains(missing));
    }

    @Test
    public void aRestartWithoutAnIntentStartsNoDownload() {
        // The system restarts the killed service with no intent.
        DownloadAppService service = Robolectric.buildService(DownloadAppService.class).create().get();
        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With a null intent the service posts no notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void aMissingFileEndsInAFailedNotification() {
        // nanoTime makes the URL unique, so no earlier file or queue entry can match it.
        String url = "http://media.example/files/missing" + System.nanoTime() + ".apk";
        assertFalse(DownloadAdService.downloadAPP(screen, "不存在", url));
        runStartedService();
        assertEquals("下载失败", lastNotificationTitle());
        assertFalse(DownloadQueue.getInstance().contains(url));
    }
}
