package com.pelnotra.icodestar.zandouji.widget.expressionTextView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.style.ImageSpan;

/**
 * 动态表情的 ImageSpan：按 w×h 画出 AnimationDrawable 的当前帧。
 * ExpressionHandler 每 50ms 调用 tick()，当前帧的时长到了再调用 nextFrame() 换帧；
 * 动态表情被停止时只画第一帧。
 */
public class ExpressionImageSpan extends ImageSpan {

    private ExpressionHandler handler;
    private AnimationDrawable animationDrawable;
    private int width;
    private int height;
    private int currentFrame = 0;
    /**
     * 当前帧开始显示的时间(uptimeMillis)
     */
    private long frameStartTime;

    /**
     * @param handler  管理动画的 ExpressionHandler
     * @param drawable 表情动画
     * @param width    表情的宽(单位:px)
     * @param height   表情的高(单位:px)
     */
    public ExpressionImageSpan(ExpressionHandler handler, AnimationDrawable drawable, int width, int height) {
        super(drawable, ALIGN_BOTTOM);
        this.handler = handler;
        this.animationDrawable = drawable;
        this.width = width;
        this.height = height;
        drawable.setBounds(0, 0, width, height);
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            drawable.getFrame(i).setBounds(0, 0, width, height);
        }
        frameStartTime = SystemClock.uptimeMillis();
    }

    /**
     * @return 当前帧的显示时长已到时返回 true
     */
    public boolean tick() {
        // A single frame never changes.
        if (animationDrawable.getNumberOfFrames() < 2) {
            return false;
        }
        return SystemClock.uptimeMillis() - frameStartTime >= animationDrawable.getDuration(currentFrame);
    }

    /**
     * 换到下一帧，最后一帧之后回到第一帧
     */
    public void nextFrame() {
        int count = animationDrawable.getNumberOfFrames();
        if (count > 0) {
            currentFrame = (currentFrame + 1) % count;
        }
        frameStartTime = SystemClock.uptimeMillis();
    }

    @Override
    public Drawable getDrawable() {
        if (animationDrawable.getNumberOfFrames() == 0) {
            return animationDrawable;
        }
        int frame = handler.isStopDynamicExpression() ? 0 : currentFrame;
        return animationDrawable.getFrame(frame);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The span stands on the bottom of the line: it rises height pixels above the descent.
        if (fm != null) {
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            fm.ascent = fontMetrics.descent - height;
            fm.descent = fontMetrics.descent;
            fm.top = Math.min(fm.ascent, fontMetrics.top);
            fm.bottom = fontMetrics.bottom;
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        // The current frame is fetched on every draw, so the redraws of ExpressionTextView
        // show the frame that nextFrame() selected.
        Drawable drawable = getDrawable();
        canvas.save();
        canvas.translate(x, bottom - height);
        drawable.draw(canvas);
        canvas.restore();
    }
}
