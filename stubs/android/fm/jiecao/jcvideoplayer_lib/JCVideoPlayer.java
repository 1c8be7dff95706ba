/*
 * Stand-in for the JieCao video player library (fm.jiecao.jcvideoplayer_lib), which no registry
 * serves in the version whose API the app calls. A FrameLayout that inflates the library's layout
 * (ids from the source file fm/jiecao/jcvideoplayer_lib/R.java) and plays the URL given to setUp
 * through android.media.MediaPlayer on a SurfaceView in surface_container. The start button starts
 * the video, then toggles pause and play; the seek bar shows and sets the position; the fullscreen
 * button shows the video in a copy of the player laid over the whole screen, which back (or
 * backPress) leaves. One video plays at a time; off Wi-Fi a first start asks once per process.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * 视频播放控件
 */
public class JCVideoPlayer extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "JCVideoPlayer";

    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PLAYING = 2;
    protected static final int STATE_PAUSE = 3;
    protected static final int STATE_COMPLETE = 4;
    protected static final int STATE_ERROR = 5;

    private static final int PROGRESS_INTERVAL = 500;

    /** 非 Wi-Fi 网络下的播放提示是否已经显示过（整个进程只提示一次） */
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;

    /** 正在使用播放器的控件（全屏时是全屏的那个） */
    private static JCVideoPlayer current;
    /** 打开着的全屏控件 */
    private static JCVideoPlayer fullscreenPlayer;
    private static MediaPlayer mediaPlayer;

    /** 是否是全屏的播放控件 */
    public boolean mIfCurrentIsFullscreen = false;

    private String url = "";
    protected Object[] objects = new Object[0];
    protected int state = STATE_NORMAL;

    private ImageView startButton;
    private ViewGroup surfaceContainer;
    private SeekBar progressBar;
    private TextView currentTimeTextView;
    private TextView totalTimeTextView;
    private ImageView fullscreenButton;
    private SurfaceView surfaceView;
    /** 全屏控件所属的原控件 */
    private JCVideoPlayer inlinePlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JCVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** 控件的布局 */
    protected int getLayoutId() {
        return R.layout.jc_layout_base;
    }

    private void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        startButton = (ImageView) findViewById(R.id.start);
        surfaceContainer = (ViewGroup) findViewById(R.id.surface_container);
        View progress = findViewById(R.id.progress);
        if (progress instanceof SeekBar) {
            progressBar = (SeekBar) progress;
        }
        currentTimeTextView = (TextView) findViewById(R.id.current);
        totalTimeTextView = (TextView) findViewById(R.id.total);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        if (startButton != null) {
            startButton.setOnClickListener(this);
        }
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(this);
        }
        if (progressBar != null) {
            progressBar.setMax(100);
            progressBar.setOnSeekBarChangeListener(seekListener);
        }
    }

    /**
     * 设置视频地址
     *
     * @param url     视频地址（网络地址或本地文件）
     * @param objects objects[0] 为标题
     * @return 地址与已设置的相同时不做改变，返回 false
     */
    public boolean setUp(String url, Object... objects) {
        if (url == null) {
            url = "";
        }
        if (!TextUtils.isEmpty(this.url) && this.url.equals(url)) {
            return false;
        }
        if (current == this) {
            stopPlayback();
        }
        this.url = url;
        this.objects = objects != null ? objects : new Object[0];
        state = STATE_NORMAL;
        onStateChanged();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start) {
            clickStart();
        } else if (id == R.id.fullscreen) {
            if (mIfCurrentIsFullscreen) {
                backFullscreen();
            } else {
                startFullscreen();
            }
        } else if (id == R.id.back) {
            backFullscreen();
        }
    }

    /** 退出全屏，回到原来的控件继续播放 */
    public void backFullscreen() {
        if (!mIfCurrentIsFullscreen || inlinePlayer == null) {
            return;
        }
        leaveFullscreen(true);
    }

    /** 停止正在播放的视频，关闭全屏 */
    public static void releaseAllVideos() {
        stopPlayback();
        JCVideoPlayer fullscreen = fullscreenPlayer;
        if (fullscreen != null) {
            fullscreen.leaveFullscreen(false);
            fullscreen.inlinePlayer.reset();
        }
    }

    /**
     * 返回键：全屏时退出全屏
     *
     * @return 是否处理了返回键
     */
    public static boolean backPress() {
        if (fullscreenPlayer != null) {
            fullscreenPlayer.backFullscreen();
            return true;
        }
        return false;
    }

    /** 状态改变后更新界面 */
    protected void onStateChanged() {
        if (startButton != null) {
            startButton.setVisibility(state == STATE_PREPARING ? View.INVISIBLE : View.VISIBLE);
            if (state == STATE_PLAYING) {
                startButton.setImageResource(R.drawable.jc_click_pause_selector);
            } else if (state == STATE_ERROR) {
                startButton.setImageResource(R.drawable.jc_click_error_selector);
            } else {
                startButton.setImageResource(R.drawable.jc_click_play_selector);
            }
        }
        if (fullscreenButton != null) {
            fullscreenButton.setImageResource(mIfCurrentIsFullscreen ? R.drawable.jc_shrink : R.drawable.jc_enlarge);
        }
        if (state == STATE_NORMAL) {
            showProgress(0, 0);
        }
    }

    /** 播放进度（毫秒） */
    protected void showProgress(int position, int duration) {
        int percent = duration > 0 ? (int) (100L * position / duration) : 0;
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
        if (currentTimeTextView != null) {
            currentTimeTextView.setText(formatTime(position));
        }
        if (totalTimeTextView != null) {
            totalTimeTextView.setText(formatTime(duration));
        }
    }

    private void clickStart() {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (state) {
            case STATE_PLAYING:
                if (current == this && mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                setState(STATE_PAUSE);
                break;
            case STATE_PAUSE:
                if (current == this && mediaPlayer != null) {
                    mediaPlayer.start();
                    setState(STATE_PLAYING);
                    handler.post(progressTask);
                } else {
                    startVideo();
                }
                break;
            case STATE_PREPARING:
                break;
            default:
                if (!isLocal(url) && !isWifi() && !WIFI_TIP_DIALOG_SHOWED) {
                    showWifiDialog();
                } else {
                    startVideo();
                }
                break;
        }
    }

    private void showWifiDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(getResources().getString(R.string.tips_not_wifi))
                .setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                WIFI_TIP_DIALOG_SHOWED = true;
                                startVideo();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    private void startVideo() {
        stopPlayback();
        current = this;
        setState(STATE_PREPARING);
        MediaPlayer newPlayer = new MediaPlayer();
        mediaPlayer = newPlayer;
        newPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer || current == null) {
                    return;
                }
                mp.start();
                current.setState(STATE_PLAYING);
                current.handler.post(current.progressTask);
            }
        });
        newPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer || current == null) {
                    return;
                }
                JCVideoPlayer player = current;
                releaseMediaPlayer();
                player.removeSurface();
                player.setState(STATE_COMPLETE);
            }
        });
        newPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "play error " + what + "/" + extra + ": " + url);
                if (mp == mediaPlayer && current != null) {
                    JCVideoPlayer player = current;
                    releaseMediaPlayer();
                    player.removeSurface();
                    player.setState(STATE_ERROR);
                }
                return true;
            }
        });
        newPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mp == mediaPlayer && current != null) {
                    current.fitSurface(width, height);
                }
            }
        });
        try {
            newPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            newPlayer.setDataSource(getContext(), Uri.parse(url));
            newPlayer.setScreenOnWhilePlaying(true);
            addSurface();
            newPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + url, e);
            releaseMediaPlayer();
            removeSurface();
            setState(STATE_ERROR);
        }
    }

    private void startFullscreen() {
        Activity activity = findActivity(getContext());
        if (activity == null || fullscreenPlayer != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        JCVideoPlayer fullscreen;
        try {
            fullscreen = getClass().getConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            Log.w(TAG, "cannot make the fullscreen player", e);
            return;
        }
        fullscreen.mIfCurrentIsFullscreen = true;
        fullscreen.inlinePlayer = this;
        fullscreen.setBackgroundColor(Color.BLACK);
        // Touches stop at the fullscreen player and do not reach the screen below
        fullscreen.setClickable(true);
        fullscreen.setUp(url, objects);
        content.addView(fullscreen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenPlayer = fullscreen;
        if (current == this) {
            moveTo(fullscreen);
        }
    }

    /**
     * 关闭全屏控件
     *
     * @param handBack 正在播放时交回原控件继续播放
     */
    private void leaveFullscreen(boolean handBack) {
        if (handBack && current == this) {
            moveTo(inlinePlayer);
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (fullscreenPlayer == this) {
            fullscreenPlayer = null;
        }
    }

    /** 把播放交给另一个控件 */
    private void moveTo(JCVideoPlayer target) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
        handler.removeCallbacks(progressTask);
        removeSurface();
        target.state = state;
        current = target;
        state = STATE_NORMAL;
        onStateChanged();
        if (mediaPlayer != null) {
            target.addSurface();
            if (target.state == STATE_PLAYING) {
                target.handler.post(target.progressTask);
            }
        }
        target.onStateChanged();
    }

    private void reset() {
        handler.removeCallbacks(progressTask);
        removeSurface();
        state = STATE_NORMAL;
        onStateChanged();
    }

    private void setState(int state) {
        this.state = state;
        onStateChanged();
    }

    /** 停止播放，正在播放的控件回到初始状态 */
    private static void stopPlayback() {
        JCVideoPlayer player = current;
        releaseMediaPlayer();
        current = null;
        if (player != null) {
            player.reset();
        }
    }

    private static void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }

    private void addSurface() {
        if (surfaceContainer == null) {
            return;
        }
        removeSurface();
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (current == JCVideoPlayer.this && mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (current == JCVideoPlayer.this && mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        surfaceContainer.addView(surfaceView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (mediaPlayer != null && mediaPlayer.getVideoWidth() > 0) {
            fitSurface(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    private void removeSurface() {
        if (surfaceView != null && surfaceContainer != null) {
            surfaceContainer.removeView(surfaceView);
        }
        surfaceView = null;
    }

    /** 按视频的宽高比在容器中居中显示 */
    private void fitSurface(int videoWidth, int videoHeight) {
        if (surfaceView == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width = surfaceContainer.getWidth();
        int height = surfaceContainer.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = (int) (videoWidth * scale);
        lp.height = (int) (videoHeight * scale);
        surfaceView.setLayoutParams(lp);
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (current != JCVideoPlayer.this || mediaPlayer == null || state != STATE_PLAYING) {
                return;
            }
            showProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (current == JCVideoPlayer.this && mediaPlayer != null
                    && (state == STATE_PLAYING || state == STATE_PAUSE)) {
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    mediaPlayer.seekTo((int) ((long) duration * seekBar.getProgress() / 100));
                }
            }
        }
    };

    private boolean isWifi() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (SecurityException e) {
            return true;
        }
    }

    private static boolean isLocal(String url) {
        return url.startsWith("/") || url.startsWith("file:") || url.startsWith("content:");
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static String formatTime(int millis) {
        if (millis <= 0) {
            return "00:00";
        }
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
