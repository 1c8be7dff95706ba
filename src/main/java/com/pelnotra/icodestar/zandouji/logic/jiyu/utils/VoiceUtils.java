/*
 * Records Speex voice files into the app cache and plays them back, downloading remote clips once
 * into the same cache. A single shared instance owns one Record and one Play. These inner classes
 * share the outer recorderInstance and splayer fields, so playback can see that a recording is
 * running and refuses to start. Both report to a Callback and poll every 100 ms on a Handler to
 * send elapsed time. setVoiceCallback must be called before fromUrl or fromPath, or playback
 * either fails on a null callback or only logs an error.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pelnotra.chequn.spxaction.SpeexPlayer;
import com.pelnotra.chequn.spxaction.SpeexRecorder;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 录音工具类
 */

public class VoiceUtils {
    private static final String TAG = "VoiceUtils";
    /**
     * Static and set by the constructor. The external cache directory is used when it exists, the
     * internal cache directory otherwise. Every file path in this class is built under its
     * "/voice" subfolder.
     */
    private static String CACHE_DIR_PATH = null;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile VoiceUtils instance = null;
    private Record record = null;
    private Play play = null;

    private VoiceUtils(Context context) {

        if (context.getExternalCacheDir() != null) {
            CACHE_DIR_PATH = context.getExternalCacheDir().getAbsolutePath();
        }
        if (TextUtils.isEmpty(CACHE_DIR_PATH)) {
            CACHE_DIR_PATH = context.getCacheDir().getAbsolutePath();
        }

        // 验证文件夹是否存在
        File file = new File(CACHE_DIR_PATH + "/voice");
        if (!file.exists()) {
            file.mkdirs();
        }

        record = new Record();
        play = new Play();
    }

    /**
     * Only the first caller's context decides the cache directory. Later calls return the same
     * instance and ignore their context. Each inner class creates its Handler during construction,
     * so the first call must come from a thread that has a Looper.
     */
    public static VoiceUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (VoiceUtils.class) {
                if (instance == null) {
                    instance = new VoiceUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * Shared between Record and Play: Play checks recorderInstance before starting, and both
     * fromUrl and Play use splayer to know whether audio is playing.
     */
    private SpeexRecorder recorderInstance = null;
    private SpeexPlayer splayer = null;

    // 设置下载的播放地址
    private String playingTag = null;
    private Callback voiceCallback = null;

    /**
     * 1：开始
     * 2：进度：millisecond
     * 3：成功
     * 4：失败
     * 5：结束
     * 6：播放模式切换
     */
    public interface Callback {
        void start();

        void progress(int millisecond);

        void success(String result);

        void failure();

        void modeChanged(int speakerMode);

        void finish();
    }

    public void setVoiceCallback(Callback voiceCallback) {
        this.voiceCallback = voiceCallback;
    }

    /**
     * 播放录音文件
     *
     * @param voiceUrl 服务器资源的下载路径
     */
    public void fromUrl(String voiceUrl) {

        // An empty URL reports failure straight away. voiceCallback must already be set here,
        // because this branch calls it without a null check.
        if (TextUtils.isEmpty(voiceUrl)) {
            voiceCallback.failure();
        } else {
            // The same URL while its audio is playing stops playback, cancels the progress timer
            // so no success is reported, and ends with finish. The same URL while not playing
            // falls through and plays it again.
            if (voiceUrl.equals(playingTag)) {
                playingTag = null;
                if (play.isPlaying()) {
                    play.stop();
                    play.handler.removeCallbacks(play.timerRunnable);
                    voiceCallback.finish();
                    return;
                }
            }
            playingTag = voiceUrl;
            // After a download, onSuccess plays the saved file. onError reports failure and then
            // finish. Cancellation only logs.
            fromUrl(voiceUrl, new org.xutils.common.Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    fromPath(file.getAbsolutePath());
                    Log.i(TAG, "##### onSuccess: ");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    Log.i(TAG, "##### onError: ");
                    voiceCallback.failure();
                    voiceCallback.finish();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    Log.i(TAG, "##### onCancelled: ");
                }

                @Override
                public void onFinished() {
                    Log.i(TAG, "##### onFinished: ");

                }
            });
        }
    }


    /**
     * The cache file name is the MD5 of the URL, or the current time when that returns null. For
     * example, a second request for the same URL finds <cache>/voice/<md5>.spx and plays it at
     * once, and httpCallback is not called in that case.
     */
    public void fromUrl(String voiceUrl, org.xutils.common.Callback.CommonCallback<File> httpCallback) {

        String fileName = MD5Util.string2MD5(voiceUrl);
        if (fileName == null) {
            fileName = System.currentTimeMillis() + "";
        }
        File savePath = new File(CACHE_DIR_PATH + "/voice/" + fileName + ".spx");

        if (savePath.exists()) {
            fromPath(savePath.getAbsolutePath());
        } else {
            RequestParams requestParams = new RequestParams(voiceUrl);
            requestParams.setSaveFilePath(savePath.getAbsolutePath());
            // The xUtils GET saves the response body to savePath and then passes that file to
            // httpCallback.onSuccess.
            x.http().get(requestParams, httpCallback);
        }
    }

    /**
     * 播放
     *
     * @param savePath 文件路径
     */
    public void fromPath(String savePath) {
        // Any clip already playing is stopped first, so only one player sounds at a time.
        if (play.isPlaying()) {
            play.stop();
        }
        if (voiceCallback != null) {

            play.start(savePath, voiceCallback);

        } else {
            Log.e("TEST", "必须先设置 setVoiceCallback(VoiceUtils.Callback voiceCallback)");
        }
    }

    /**
     * In this class, a call to splayer.startPlay(null) stops playback and a non-null argument
     * starts it. costMillisecond counts elapsed time in 100 ms steps for the progress callback.
     */
    public class Play {
        private String voicePath = null;
        private Callback voiceCb = null;
        /**
         * Passed to each new SpeexPlayer as its stream type.
         */
        private int currentStreamType = 3;
        private int costMillisecond = 0;

        public boolean isPlaying() {

            if (splayer != null) {
                return splayer.isPlaying();
            }
            return false;
        }

        public void setCallback(Callback cb) {

            voiceCb = cb;

        }

        /**
         * voiceCb.start() fires before the recording check. While a recording runs, the caller
         * therefore receives start but no playback, progress or finish.
         */
        public void start(String path, Callback cb) {

            voiceCb = cb;

            voicePath = path;
            costMillisecond = 0;

            if (voiceCb != null) {
                voiceCb.start();
            }

            if (recorderInstance != null) {
                if (recorderInstance.isRecording()) {
                    return;
                }
            }

            // The previous player is stopped and dropped, then the calling thread pauses 500 ms
            // before a new one is created. On the first play splayer is still null, so the call
            // throws and the empty catch skips straight to creating the player.
            try {
                splayer.startPlay(null);
                splayer = null;

                try {
                    Thread.sleep(500);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {

            }
            splayer = new SpeexPlayer(voicePath, currentStreamType);
            splayer.startPlay("");

            // Removing before posting keeps only one timer loop running when start is called
            // again.
            handler.removeCallbacks(timerRunnable);
            handler.post(timerRunnable);
        }

        /**
         * The timer is not cancelled here. Its next tick sees the player has stopped and reports
         * success and finish, unless the caller removes the callbacks as fromUrl does.
         */
        public void stop() {
            if (splayer != null && splayer.isPlaying()) {
                splayer.startPlay(null);
            }
        }


        private Handler handler = new Handler();

        /**
         * Progress is reported before each increment, so the callback receives 0, 100, 200 ms and
         * so on. Once the player stops, the counter resets and success(voicePath) then finish are
         * sent.
         */
        private Runnable timerRunnable = new Runnable() {
            public void run() {

                if (voiceCb != null) {
                    voiceCb.progress(costMillisecond);
                }

                costMillisecond += 100;

                if (splayer.isPlaying()) {


                    handler.postDelayed(timerRunnable, 100);
                } else {
                    costMillisecond = 0;

                    if (voiceCb != null) {
                        voiceCb.success(voicePath);
                        voiceCb.finish();
                    }

                    handler.removeCallbacks(timerRunnable);
                }
            }
        };
    }

    /**
     * Each recording is written to the single file <cache>/voice/record.spx. Starting a new
     * recording deletes the previous one, so the caller must use the file before recording again.
     */
    public class Record {
        private boolean sdcardFlag = true;
        private String fileName = null;
        private Callback voiceCb = null;
        private Thread recordThread;

        private int costMillisecond = 0;

        public void start(Callback cb) {
            voiceCb = cb;
            costMillisecond = 0;

            sdcardCheck();

            if (voiceCb != null) {
                voiceCb.start();
            }

            try {
                if (sdcardFlag) {
                    fileName = CACHE_DIR_PATH + "/voice/record.spx";

                    // 删除历史文件
                    File f = new File(fileName);
                    if (f.exists()) {
                        f.delete();
                    }
                }
                recorderInstance = null;
                try {
                    // If the recorder cannot be created, the callback receives failure and finish
                    // and no thread or timer is started.
                    recorderInstance = new SpeexRecorder(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (voiceCb != null) {
                        voiceCb.failure();
                        voiceCb.finish();
                    }
                    return;
                }
                // The recorder runs on its own thread. The recording flag is set after the thread
                // starts, and the timer then polls that flag.
                recordThread = new Thread(recorderInstance);

                recordThread.start();

                recorderInstance.setRecording(true);

                handler.post(timerRunnable);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * start must have run first, because recorderInstance is used without a null check. After
         * clearing the flag, the calling thread waits 500 ms and then reports success with the
         * recording's path.
         */
        public void stop() {
            recorderInstance.setRecording(false);
            try {
                Thread.sleep(500);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (voiceCb != null) {
                voiceCb.success(fileName);
                voiceCb.finish();
            }

        }

        public boolean isRunning() {
            if (recorderInstance != null) {
                return recorderInstance.isRecording();
            }
            return false;
        }

        private void sdcardCheck() {
            try {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
                    sdcardFlag = true;
                }
            } catch (Exception e) {
                Log.e("error", "创建目录失败");
            }
        }

        private Handler handler = new Handler();

        /**
         * Unlike Play's timer, this loop only reports progress and stops quietly when recording
         * ends. The success callback comes from stop().
         */
        private Runnable timerRunnable = new Runnable() {
            public void run() {

                if (voiceCb != null) {
                    voiceCb.progress(costMillisecond);
                }

                costMillisecond += 100;

                if (recorderInstance.isRecording()) {

                    handler.postDelayed(timerRunnable, 100);
                } else {
                    costMillisecond = 0;
                    handler.removeCallbacks(timerRunnable);
                }
            }
        };
    }

    public Record getRecord() {
        return record;
    }

    public Play getPlay() {
        return play;
    }
}
