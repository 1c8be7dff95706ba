/*
 * Records a voice clip and plays it back, drawing a circular arc that grows clockwise from the top
 * while either one runs. A GifView in the centre toggles recording on and off. A play button
 * stacked on it appears once recording stops, and both children share one click listener. The
 * recorder and player come from the VoiceUtils singleton, and each reports ticks through its own
 * callback. Every tick advances the shared progress angle by a fixed step and tells the optional
 * OnVoiceRecordListener the elapsed time. The recorded file's path is kept for getVoiceFile until
 * resetTimer or deleteRecord clears it together with the arc.
 */
package com.pelnotra.icodestar.zandouji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.VoiceUtils;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.widget.GifView;

/**
 * 语音记忆自定义View
 *
 */
public class JiYuSpxRecordView extends RelativeLayout {

    private Context mContext;

    private Paint paint = null, timePaint = null;
    private RectF outer = null;
    /**
     * Shared by recording and playback. It runs from 0 toward PROGRES_MAX and is set back to 0 by
     * resetTimer and playerVoice.
     */
    private float progress = 0.0F;//当前进度的角度
    private float PROGRES_MAX = 360.0F;//180*2 长度
    /**
     * Longest recording in seconds, set by setMaxTime.
     */
    private float maxDuration = 1.0F;
    /**
     * Degrees added to progress on each callback tick; derived in setMaxTime.
     */
    private float step = 0.0F;

    private Button playBut = null;
    private GifView mGifView = null;
    private boolean isPlayButClick = false;

    private VoiceUtils.Record voiceRecord = null;
    private VoiceUtils.Play voicePlay = null;

    /**
     * Elapsed time last reported to the listener. It is zeroed by resetTimer and by a failed
     * recording, and overwritten during playback.
     */
    private int voiceTime = 0;
    /**
     * Null until a recording succeeds and again after a reset; holds an empty string after a
     * failed recording.
     */
    private String voicePath = null;

    private OnVoiceRecordListener onVoiceRecordListener = null;

    public JiYuSpxRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context, attrs);
    }

    public JiYuSpxRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JiYuSpxRecordView(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {

        // Each color falls back to a color resource.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JiYuRecord);
        int backgroundColor = context.getResources().getColor(R.color.color203);
        int progressColor = context.getResources().getColor(R.color.color202);
        int timeBackGroundColor = ta.getColor(R.styleable.JiYuRecord_recordTrackColor, backgroundColor);
        int timeProgressColor = ta.getColor(R.styleable.JiYuRecord_recordProgressColor, progressColor);
        ta.recycle();

        // Draws the full background circle; timePaint below draws the progress arc over it. Both
        // use a 10 dp stroke.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(AppUtils.dpTopx(context, 10));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(timeBackGroundColor);

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setStrokeWidth(AppUtils.dpTopx(context, 10));
        timePaint.setStyle(Paint.Style.STROKE);
        timePaint.setColor(timeProgressColor);

        mGifView = new GifView(context);
        mGifView.setMovieResource(R.mipmap.rel_ji_rec);
        mGifView.setLayoutParams(createLayoutParams());
        // Starts paused on the record image; the click handler reads a paused gif as "not
        // recording".
        mGifView.setPaused(true);
        mGifView.setId(R.id.PublishJiYu_GifView);
        mGifView.setOnClickListener(onClickListener);
        addView(mGifView);

        playBut = new Button(context);
        playBut.setBackgroundResource(R.drawable.but_play);
        playBut.setLayoutParams(createLayoutParams());
        // Hidden until a recording stops, so nothing can be played before one exists.
        playBut.setVisibility(View.GONE);
        playBut.setId(R.id.PublishJiYu_Player);
        playBut.setOnClickListener(onClickListener);
        addView(playBut);

        // Defaults to a one-minute limit.
        setMaxTime(1);
        voiceTime = 0;
        voicePath = null;
        // In the layout editor the recorder and player are not fetched and stay null.
        if (!isInEditMode()) {
            voiceRecord = VoiceUtils.getInstance(context).getRecord();
            voicePlay = VoiceUtils.getInstance(context).getPlay();
        }
        // ViewGroups skip onDraw by default; without this call the arcs would never be drawn.
        setWillNotDraw(false);
    }

    private void initOuterSize() {
        // The 10 dp stroke is centred on the path, so a 5 dp inset keeps its outer edge inside the
        // view. The bottom edge also uses the width, so the circle is sized from the width alone.
        int inset = AppUtils.dpTopx(getContext(), 5);
        outer = new RectF(inset, inset, getWidth() - inset, getWidth() - inset);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Playback and recording are stopped whenever the view leaves the window.
        releasePlayer();
        if (voiceRecord != null && voiceRecord.isRunning()) {
            voiceRecord.stop();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arc bounds depend on getWidth, so they are rebuilt whenever the size changes.
        initOuterSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An angle of -90 is twelve o'clock and sweeps run clockwise. The full track is drawn
        // first, then the progress sweep on top of it.
        canvas.drawArc(outer, -90, 360, false, paint);
        canvas.drawArc(outer, -90, progress, false, timePaint);
    }

    private LayoutParams createLayoutParams() {
        int margins = AppUtils.dpTopx(getContext(), 20);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both children sit centred on top of each other.
        params.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.setMargins(margins, margins, margins, margins);
        return params;
    }

    /**
     * 根据时间长度计算录制最长时间
     *
     * @param minute 分钟
     */
    public void setMaxTime(int minute) {
        maxDuration = minute * 60;// 将分钟变成秒数
        // step is the angle for 100 ms of a maxDuration-second span. For one minute, 360 / 60 /
        // 1000 * 100 = 0.6 degrees, so 600 ticks reach 360.
        step = PROGRES_MAX / maxDuration / 1000 * 100;
    }

    /**
     * 把时间重置
     */
    public void resetTimer() {
        progress = 0.0F;
        voiceTime = 0;
        voicePath = null;
        mGifView.setMovieResource(R.mipmap.rel_ji_rec);
        mGifView.setPaused(true);
        mGifView.setEnabled(true);
        playBut.setVisibility(View.GONE);
        invalidate();
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        // Clears any previous clip, path and arc before a new recording begins.
        resetTimer();
        isPlayButClick = false;
        mGifView.setMovieResource(R.mipmap.rel_ji_rec);
        mGifView.setPaused(false);

        // A recording still running on the shared recorder is stopped before a new one starts.
        if (voiceRecord.isRunning()) {
            voiceRecord.stop();
        }
        voiceRecord.start(recordCallback);

        if (onVoiceRecordListener != null) {
            onVoiceRecordListener.startRecord();
        }
    }

    /**
     * 是否正在录音
     *
     * @return
     */
    public boolean isRecording() {
        return voiceRecord.isRunning();
    }

    /**
     * 判断是否正在播放语音
     *
     * @return
     */
    public boolean isPlaying() {
        return voicePlay.isPlaying();
    }

    public void stopRecord() {
        // The gif switches to the listen image and is disabled, so gif taps are ignored until
        // playerVoice or resetTimer enables it again.
        mGifView.setMovieResource(R.mipmap.rel_ji_listen);
        mGifView.setPaused(true);
        voiceRecord.stop();
        mGifView.setEnabled(false);
        playBut.setVisibility(View.VISIBLE);

        if (onVoiceRecordListener != null) {
            onVoiceRecordListener.stopRecord(voiceTime);
        }
    }

    /**
     * 录音回调
     */
    private VoiceUtils.Callback recordCallback = new VoiceUtils.Callback() {

        @Override
        public void start() {

        }

        @Override
        public void progress(int second) {
            // Each tick adds step whatever the second argument holds. Once the arc reaches
            // PROGRES_MAX, the next tick stops recording.
            if (progress < PROGRES_MAX) {//当前的时间小于最大时间
                progress += step;
                invalidate();

                if (onVoiceRecordListener != null) {
                    // progress / step recovers the tick count, and * 100 / 1000 turns it into
                    // time, in seconds if ticks are 100 ms apart. For example, with step 0.6 and
                    // progress 30, f = 50 * 100 / 1000 = 5.
                    float f = progress / step * 100 / 1000;
                    voiceTime = (int) f;
                    onVoiceRecordListener.recording((int) f);//记录当前进行了多长时间
                }
            } else {
                stopRecord();
            }
        }

        @Override
        public void modeChanged(int modeChanged) {

        }

        @Override
        public void success(String voiceFile) {
            voicePath = voiceFile;
        }

        @Override
        public void failure() {
            // A failed recording leaves an empty path rather than null.
            voiceTime = 0;
            voicePath = "";
        }

        @Override
        public void finish() {

        }

    };

    /**
     * 删除录制的文件
     *
     * @return
     */
    public boolean deleteRecord() {
        // The callback is cleared before stopping, unlike in playerVoice and stopPlayerVoice.
        if (voicePlay.isPlaying()) {
            voicePlay.setCallback(null);
            voicePlay.stop();
        }
        resetTimer();
        // Always returns true. Only the view state and the stored path are cleared; no file is
        // removed here.
        return true;
    }

    /**
     * 开始播放语音
     */
    public void playerVoice() {
        if (voicePlay.isPlaying()) {
            voicePlay.stop();
        }
        // Re-enables the gif so that tapping it during playback stops playback through the click
        // handler.
        mGifView.setMovieResource(R.mipmap.rel_ji_listen);
        mGifView.setPaused(false);
        mGifView.setEnabled(true);
        playBut.setVisibility(View.GONE);
        // The arc restarts from zero and grows by the same step per tick as during recording.
        progress = 0;
        invalidate();

        // Plays whatever voicePath holds, which is null or empty if no recording has succeeded.
        voicePlay.start(voicePath, listenCallback);
    }

    /**
     * 停止播放语音
     */
    public void stopPlayerVoice() {
        if (voicePlay.isPlaying()) {
            voicePlay.stop();
        }
        mGifView.setMovieResource(R.mipmap.rel_ji_listen);
        mGifView.setPaused(true);
        // Returns to the stopped-recording state: gif disabled and play button shown.
        mGifView.setEnabled(false);
        playBut.setVisibility(View.VISIBLE);
    }

    private VoiceUtils.Callback listenCallback = new VoiceUtils.Callback() {

        @Override
        public void start() {
            if (onVoiceRecordListener != null)
                onVoiceRecordListener.startPlay();
        }

        @Override
        public void progress(int second) {
            // Playback reuses the recording tick logic. It replays the arc, reports elapsed time
            // through recording() and overwrites voiceTime.
            if (progress < PROGRES_MAX) {
                progress += step;
                invalidate();

                if (onVoiceRecordListener != null){
                    float f = progress / step * 100 / 1000;
                    voiceTime = (int) f;
                    onVoiceRecordListener.recording((int) f);
                }
            } else {
                stopPlayerVoice();
            }
        }

        @Override
        public void modeChanged(int modeChanged) {

        }

        @Override
        public void success(String voiceFile) {

        }

        @Override
        public void failure() {

        }

        @Override
        public void finish() {
            // When playback ends, the play button comes back and voiceTime holds the elapsed
            // playback time.
            mGifView.setMovieResource(R.mipmap.rel_ji_listen);
            mGifView.setPaused(true);
            playBut.setVisibility(View.VISIBLE);
            invalidate();

            if (onVoiceRecordListener != null)
                onVoiceRecordListener.stopPlay(voiceTime);
        }

    };

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The ids set in init tell the two children apart.
            switch (v.getId()) {
                case R.id.PublishJiYu_Player:
                    playerVoice();
                    break;
                case R.id.PublishJiYu_GifView:
                    // Checks run in this order: playback first, then a paused gif means idle so a
                    // tap starts recording, and a running gif means recording so a tap stops it.
                    if (isPlaying()) {
                        stopPlayerVoice();
                    } else {
                        if (mGifView.isPaused()) {
                            startRecord();
                        } else {
                            stopRecord();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 释放语音播放
     */
    public void releasePlayer() {
        // The null check covers the layout editor, where voicePlay is never fetched.
        if (voicePlay != null && voicePlay.isPlaying()) {
            voicePlay.stop();
        }
    }

    public String getVoiceFile() {
        return voicePath;
    }

    public void setOnVoiceRecordListener(OnVoiceRecordListener onVoiceRecordListener) {
        this.onVoiceRecordListener = onVoiceRecordListener;
    }

    /**
     * 语音录制/播放监听类
     *
     */
    public interface OnVoiceRecordListener {

        /**
         * 点击录音按钮
         */
        void startRecord();

        /**
         * 语音录制完成
         *
         * @param voiceTime 语音时长
         */
        void stopRecord(int voiceTime);

        /**
         * 录音的进度
         * @param progress
         */
        void recording(int progress);

        /**
         * 点击播放按钮
         */
        void startPlay();

        /**
         * 录音播放结束
         *
         * @param voiceTime
         */
        void stopPlay(int voiceTime);

    }
}
