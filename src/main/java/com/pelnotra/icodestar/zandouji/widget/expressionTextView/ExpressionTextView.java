/*
 * TextView that shows expression spans and keeps them animating. inflateExpression stops the
 * shared ExpressionHandler, caches the string and sizes, and lets ExpressionUtils attach the
 * spans. It then posts a runnable that repeats every 16 ms and invalidates the view while the
 * expression count is above zero. After 720 runs that runnable rebuilds the spans from the cache.
 * Attaching to a window rebuilds from the cache, and detaching stops both loops.
 */
package com.pelnotra.icodestar.zandouji.widget.expressionTextView;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 支持动态表情的TextView
 */

public class ExpressionTextView extends TextView {

    public static final String TAG = "ExpressionTextView";

    private SpannableString cacheSpannableString;//显示用的字符串
    private int cacheStart;//传入的开始
    private int cacheWidth;//传入的宽
    private int cacheHeight;//传入的高
    private PostInvalidateTextViewRunnable postInvalidateTextViewRunnable;
    private int maxDynamicExpressionCount;
    private Context context;
    private ExpressionHandler handler;

    public ExpressionTextView(Context context) {
        this(context, null);
    }

    public ExpressionTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.handler = new ExpressionHandler();
        cacheSpannableString = null;
        cacheStart = 0;
        cacheWidth = 0;
        cacheHeight = 0;
        maxDynamicExpressionCount = -1;
        postInvalidateTextViewRunnable = new PostInvalidateTextViewRunnable(this);
    }

    /**
     * 装载动态表情
     *
     * @param spannableString 需要装载表情的string
     * @param start           开始的位置(一般传0)
     * @param width           表情的宽(单位:px)
     * @param height          表情的高(单位:px)
     */
    public void inflateExpression(SpannableString spannableString, int start, int width, int height) {
        // Both loops are stopped before inflating, which clears the old span list and pending
        // frames, so only the spans about to be created are animated. The spans are set on the
        // given string, and this method does not call setText.
        removeCallbacks(postInvalidateTextViewRunnable);
        handler.stopDynamicExpression();
        this.cacheSpannableString = spannableString;
        this.cacheStart = start;
        this.cacheWidth = width;
        this.cacheHeight = height;
        int count = ExpressionUtils.getInstance().inflateExpression(context, handler, spannableString, start, width, height, maxDynamicExpressionCount);
        // ExpressionUtils chooses between start and stop. With maxDynamicExpressionCount at -1 it
        // always starts, so the invalidate runnable is posted.
        if (handler.isStopDynamicExpression()) {
            postInvalidate();
        } else {
            postInvalidateTextViewRunnable.setExpressionCount(count);
            post(postInvalidateTextViewRunnable);
        }

    }

    /**
     * Rebuilds the spans from the cached string and sizes. It does nothing until inflateExpression
     * has run with a positive width and height, for example on an attach that comes before any
     * inflate.
     */
    void restartInflateExpression() {
        if (cacheWidth > 0 && cacheHeight > 0 && handler != null) {
            removeCallbacks(postInvalidateTextViewRunnable);
            handler.stopDynamicExpression();
            int count = ExpressionUtils.getInstance().inflateExpression(context, handler, cacheSpannableString, cacheStart, cacheWidth, cacheHeight, maxDynamicExpressionCount);
            setText(cacheSpannableString);
            if (handler.isStopDynamicExpression()) {
                postInvalidate();
            } else {
                postInvalidateTextViewRunnable.setExpressionCount(count);
                post(postInvalidateTextViewRunnable);
            }
        }
    }

    /**
     * 表情最大动态表情数量(传入值被忽略，始终不限制)
     *
     * @param maxDynamicExpressionCount 动态表情的最大数量
     */
    public void setMaxDynamicExpressionCount(int maxDynamicExpressionCount) {
        this.maxDynamicExpressionCount = -1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartInflateExpression();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the handler also clears its span list, so after a reattach
        // restartInflateExpression must recreate the spans before frames advance again.
        handler.stopDynamicExpression();
        removeCallbacks(postInvalidateTextViewRunnable);
    }

    static class PostInvalidateTextViewRunnable implements Runnable {

        /**
         * The view is held weakly so the posted runnable does not keep it reachable. Once the view
         * has been collected, run() stops reposting itself.
         */
        private WeakReference<ExpressionTextView> textView;
        private int expressionCount;
        private int runCount;

        public PostInvalidateTextViewRunnable(ExpressionTextView expressionTextView) {
            this.textView = new WeakReference<>(expressionTextView);
            this.runCount = 0;
        }

        public void setExpressionCount(int expressionCount) {
            this.expressionCount = expressionCount;
        }

        @Override
        public void run() {
            runCount = runCount + 1;
            ExpressionTextView expressionTextView = textView.get();
            if (expressionTextView != null) {
                // 720 runs at 16 ms apart is about 11.5 seconds, after which the spans are rebuilt
                // from the cache. removeCallbacks then drops the copy posted by the restart, so
                // the single postDelayed below leaves exactly one pending run.
                if (runCount >= 720) {
                    runCount = 0;
                    expressionTextView.restartInflateExpression();
                    expressionTextView.removeCallbacks(this);
                }
                if (expressionCount > 0) {
                    expressionTextView.postInvalidate();
                }
                expressionTextView.postDelayed(this, 16);
            }
        }
    }
}
