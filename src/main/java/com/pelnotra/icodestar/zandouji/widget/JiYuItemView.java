/*
 * Builds a vertical stack of an expression text view and a voice bubble button in code, without a
 * layout file. setJiYu and setJiYuVoiceGone switch between text with voice, voice only and text
 * only, and hold the voice URL. A tap passes that URL and this view's callback to the shared
 * VoiceUtils. The callback keeps the bubble's selected state in step with playback.
 */
package com.pelnotra.icodestar.zandouji.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.VoiceUtils;
import com.pelnotra.icodestar.zandouji.widget.expressionTextView.ExpressionTextView;
import com.lorvito.fanaolibs.utils.AppUtils;

import de.greenrobot.event.EventBus;

/**
 * 记语内容视图：上面是带表情的文字，下面是语音气泡按钮。
 * 文字由使用者通过 getJiYuMessageTextView() 填入；点按语音按钮播放语音，再点一次停止。
 * 开始播放时通过 EventBus 发送标签（默认 "listen_jiyu"，可由 setEventBusTag 指定）以显示收听浮层，
 * 播放结束时发送 "listen_jiyu_over"。
 */
public class JiYuItemView extends LinearLayout {

    private ExpressionTextView messageTextView = null;

    private Button voiceButton = null;

    /**
     * 当前语音的下载地址，没有语音时为 null
     */
    private String voiceUrl = null;

    /**
     * Starts as the listen tag, and setEventBusTag never lets it become empty.
     */
    private String eventBusTag = JiYuListenService.LISTEN_JIYU;

    public JiYuItemView(Context context) {
        // Delegates to the two-argument constructor so init runs exactly once for either
        // constructor.
        this(context, null);
    }

    public JiYuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The callers read the voice bubble widths and expression sizes from ImageOptionUtils
        // right after finding this view, so they are computed here if nobody did it before.
        ImageOptionUtils.initExpressionSize(context);

        setOrientation(VERTICAL);

        /******************文字******************/
        messageTextView = new ExpressionTextView(context);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(messageTextView, textParams);

        /******************语音******************/
        voiceButton = new Button(context);
        voiceButton.setBackgroundResource(R.mipmap.card_bubble_yellow);
        voiceButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        voiceButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // A Button gets both TextView minimum sizes and View minimum sizes from its style.
        // Clearing both pairs lets the bubble shrink to the 30 dp height and the width it is
        // given.
        voiceButton.setMinHeight(0);
        voiceButton.setMinimumHeight(0);
        voiceButton.setMinWidth(0);
        voiceButton.setMinimumWidth(0);
        int padding = AppUtils.dpTopx(context, 10);
        voiceButton.setPadding(padding, 0, padding, 0);
        voiceButton.setOnClickListener(onVoiceClick);
        // Starts at the short bubble width that init computed just above; setJiYuVoiceButtonWidth
        // can change it later.
        LayoutParams voiceParams = new LayoutParams(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_SHORT,
                AppUtils.dpTopx(context, 30));
        voiceParams.topMargin = AppUtils.dpTopx(context, 5);
        addView(voiceButton, voiceParams);
        // Stays hidden until setJiYu supplies a voice.
        voiceButton.setVisibility(GONE);
    }

    public ExpressionTextView getJiYuMessageTextView() {
        return messageTextView;
    }

    public Button getJiYuVoiceButton() {
        return voiceButton;
    }

    /**
     * 开始播放时发送的 EventBus 标签；为空时使用 "listen_jiyu"
     */
    public void setEventBusTag(String tag) {
        eventBusTag = TextUtils.isEmpty(tag) ? JiYuListenService.LISTEN_JIYU : tag;
    }

    /**
     * @param width 语音气泡的宽(单位:px)
     */
    public void setJiYuVoiceButtonWidth(int width) {
        // The cast holds because init added the button with LinearLayout.LayoutParams.
        LayoutParams params = (LayoutParams) voiceButton.getLayoutParams();
        params.width = width;
        voiceButton.setLayoutParams(params);
    }

    /**
     * 显示语音气泡
     *
     * @param text     已填入文字视图的内容；为 null 时只显示语音
     * @param duration 语音时长(单位:秒)
     * @param url      语音的下载地址
     */
    public void setJiYu(SpannableString text, int duration, String url) {
        // Passing null hides the text and leaves a voice-only item.
        messageTextView.setVisibility(text == null ? GONE : VISIBLE);
        LayoutParams params = (LayoutParams) voiceButton.getLayoutParams();
        // The gap above the bubble only makes sense below a text.
        params.topMargin = text == null ? 0 : AppUtils.dpTopx(getContext(), 5);
        voiceButton.setLayoutParams(params);
        // A 12-second voice shows as 12″.
        voiceButton.setText(duration + "″");
        // Resets the playing state, so a view given new content does not keep the selected look
        // from an earlier playback.
        voiceButton.setSelected(false);
        voiceButton.setVisibility(VISIBLE);
        voiceUrl = url;
    }

    /**
     * 没有语音：只显示文字
     */
    public void setJiYuVoiceGone() {
        messageTextView.setVisibility(VISIBLE);
        voiceButton.setVisibility(GONE);
        // Clearing the URL makes later taps return at once in the click handler.
        voiceUrl = null;
    }

    private OnClickListener onVoiceClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A null or empty URL means there is no voice, so the tap is ignored.
            if (TextUtils.isEmpty(voiceUrl)) {
                return;
            }
            // VoiceUtils keeps one callback; the view tapped last receives the playback events.
            // A second tap on the voice that is playing stops it and reports finish().
            VoiceUtils voiceUtils = VoiceUtils.getInstance(getContext());
            voiceUtils.setVoiceCallback(voiceCallback);
            voiceUtils.fromUrl(voiceUrl);
        }
    };

    /**
     * Only start, failure and finish change this view; progress, success and mode changes are
     * ignored.
     */
    private VoiceUtils.Callback voiceCallback = new VoiceUtils.Callback() {

        @Override
        public void start() {
            // Marks the bubble as playing and posts the configured tag, so a subscriber can show
            // the listening overlay.
            voiceButton.setSelected(true);
            EventBus.getDefault().post(eventBusTag);
        }

        @Override
        public void progress(int millisecond) {
        }

        @Override
        public void success(String result) {
        }

        @Override
        public void failure() {
            // A failed playback only clears the selected state. Unlike finish, it posts no over
            // event.
            voiceButton.setSelected(false);
        }

        @Override
        public void modeChanged(int speakerMode) {
        }

        @Override
        public void finish() {
            voiceButton.setSelected(false);
            // The over event always uses the fixed tag, whatever setEventBusTag chose for the
            // start event.
            EventBus.getDefault().post(JiYuListenService.LISTEN_JIYU_OVER);
        }
    };
}
