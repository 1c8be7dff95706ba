/*
 * Service that downloads an APK named by the intent's url and shows its progress in a
 * notification. Each start request goes from onStart to onHandleIntent. That method skips urls
 * already in DownloadQueue, builds a fresh notification, derives a save path in the app's external
 * downloads directory and hands an AppDownload callback to DownloadManager. AppDownload adds the
 * url to the queue when the download starts and updates the progress bar while it loads. It
 * removes the url again on success, error or cancel; on success its notification opens the package
 * installer for the saved file.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.pelnotra.icodestar.zandouji.R;
import com.lorvito.fanaolibs.network.download.DownloadInfo;
import com.lorvito.fanaolibs.network.download.DownloadManager;
import com.lorvito.fanaolibs.network.download.DownloadQueue;
import com.lorvito.fanaolibs.network.download.DownloadViewHolder;

import java.io.File;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;

/**
 * 描述：下载应用，并在通知栏显示下载进度
 */
public class DownloadAppService extends Service {
    private static final String TAG = "DownloadAppService";
    private NotificationManager nfm = null;
    private NotificationCompat.Builder notif = null;

    /**
     * Starts at a random value from 0 to 99 and is incremented for each accepted download, so
     * downloads started by one service instance get distinct notification ids.
     */
    private int notifID = 0;
    private String appName = null;
    private String appUrl = null;

    private AppDownload appDownload = null;

    public DownloadAppService(String name) {
    }

    public DownloadAppService() {
        this("DownloadAppService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        DownloadQueue.getInstance();  //todo  初始化下载队列
        nfm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notif = new NotificationCompat.Builder(this);
        notifID = new Random().nextInt(100);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A service restarted by the system after its process was killed gets no intent.
        if (intent != null) {
            onHandleIntent(intent);
        }
        super.onStart(intent, startId);
    }

    protected void onHandleIntent(Intent intent) {
        appName = intent.getStringExtra("appName");
        appUrl = intent.getStringExtra("appUrl");

        // A url enters the queue only in onStarted, so this check catches downloads that have
        // started and not yet ended.
        if (DownloadQueue.getInstance().contains(appUrl)) {
            Log.i(TAG, "##### onHandleIntent:  =======  下载列表中已经有此APP了");
        } else {
            // Each download has its own notification; AppDownload keeps these and the app's name
            // and url, so a later download does not change them.
            notif = new NotificationCompat.Builder(this);
            notifID++;
            // The large icon comes from the optional img extra, a Bitmap parcelable; without that
            // extra the launcher icon is used.
            if (intent.getExtras().containsKey("img")) {
                Bitmap appIcon = intent.getParcelableExtra("img");
                notif.setLargeIcon(appIcon);
            } else {
                notif.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            }

            notif.setSmallIcon(R.mipmap.ic_launcher);
            notif.setOngoing(true);
            notif.setContentTitle("正在下载".concat(appName));
            notif.setTicker("正在下载".concat(appName));

            try {
                File downloadFile = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // getExternalFilesDir can return null when external storage is unavailable; the
                // resulting NullPointerException lands in the catch below and the download is not
                // started.
                if (!downloadFile.exists()) {
                    downloadFile.mkdirs(); //建立多级目录。
                }

                // The file name is the url's last path segment: a url ending in /files/app.apk
                // gives target app.apk and label app. A url with no separator keeps the whole
                // string, because lastIndexOf returns -1.
                String target = appUrl.substring(appUrl.lastIndexOf(File.separator)+1);
                String label = target.replace(".apk", "");
                String savePath = new File(downloadFile, target).toString();

                // No view or existing DownloadInfo is passed; this holder only drives the
                // notification.
                appDownload = new AppDownload(null, null);

                DownloadManager.getInstance().startDownload(appUrl, label, savePath, true, false, appDownload);
                Log.i(TAG, "##### onHandleIntent:  =================正常下载");

                Log.i(TAG, "##### onHandleIntent:  ===================切割之后的名称 == " + target);
            } catch (Exception e) {
                Log.i(TAG, "##### onHandleIntent:  找不到保存下载文件的目录");
                e.printStackTrace();
            }
        }
    }

    /**
     * 描述：下载过程中的操作
     */
    private class AppDownload extends DownloadViewHolder {
        private final String appName = DownloadAppService.this.appName;
        private final String appUrl = DownloadAppService.this.appUrl;
        private final NotificationCompat.Builder notif = DownloadAppService.this.notif;
        private final int notifID = DownloadAppService.this.notifID;

        public AppDownload(View view, DownloadInfo downloadInfo) {
            super(view, downloadInfo);
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            // Marks the url as in progress, so repeated start requests for it are ignored until
            // one of the ending callbacks removes it.
            DownloadQueue.getInstance().addUrl(appUrl);

            //任务开始时，显示进度条
            notif.setProgress(100, 0, false);
            nfm.notify(notifID, notif.build());
        }

        @Override
        public void onLoading(long total, long current) {
            // Percent of bytes received: 500 of 2000 gives 25.
            float pro = (float) current / (float) total * 100;
            notif.setProgress(100, (int) pro, false);
            nfm.notify(notifID, notif.build());
            Log.i(TAG, "##### onLoading: 下载进度显示 总的大小：" + total + "当前的大小：" + current);
        }

        @Override
        public void onSuccess(File result) {
            DownloadQueue.getInstance().removeUrl(appUrl);
            Uri uri = Uri.fromFile(result);

            Intent in = new Intent(Intent.ACTION_VIEW);
            in.setDataAndType(uri, "application/vnd.android.package-archive");
            PendingIntent pi = PendingIntent.getActivity(
                    DownloadAppService.this, 0, in, 0
            );

            // Auto-cancel makes the notification disappear once the user taps it.
            notif.setAutoCancel(true);
            notif.setContentIntent(pi);
            notif.setContentTitle("下载完成");
            notif.setTicker(appName.concat("下载完成"));

            //下载完成后，点击通知打开安装界面
            nfm.notify(notifID, notif.build());
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.i(TAG, "##### onError: ------------------------------------>");
            ex.printStackTrace();
            Log.i(TAG, "##### onError:     <------------------------------------");

            // The url is removed first, so the same app can be requested again after a failure.
            DownloadQueue.getInstance().removeUrl(appUrl);
            try {
                notif.setContentTitle("下载失败");
                notif.setTicker(appName.concat("下载失败"));
                notif.setAutoCancel(true);
                nfm.notify(notifID, notif.build());
                // Deletes this download's record through DownloadManager; only its DbException is
                // caught here.
                DownloadManager.getInstance().removeDownload(getDownloadInfo());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // Unlike onError, a cancelled download's record is not removed from DownloadManager.
            DownloadQueue.getInstance().removeUrl(appUrl);
            notif.setContentTitle("下载中断");
            notif.setTicker(appName.concat("下载中断"));
            notif.setAutoCancel(true);
            nfm.notify(notifID, notif.build());
        }
    }
}
