/*
 * Drives frame updates for animated expression spans on the looper of the thread that created the
 * handler. Once started, one runnable reposts itself every 50 ms and calls nextFrame() on each
 * span in the current list whose tick() returns true. Stopping removes every pending post and
 * empties that list, so setExpressionImageSpanList must be called again before a restart has
 * anything to advance.
 */
package com.pelnotra.icodestar.zandouji.widget.expressionTextView;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要负责管理“任务的开始或结束”、“动画Drawable的一帧更新”操作
 */
public class ExpressionHandler extends Handler {

    private boolean stopDynamicExpression = false;//是否停止动态表情(默认不停止)
    private List<ExpressionImageSpan> expressionImageSpanList;

    public ExpressionHandler() {
        expressionImageSpanList = new ArrayList<>();
    }

    public void setExpressionImageSpanList(List<ExpressionImageSpan> expressionImageSpanList) {
        this.expressionImageSpanList = expressionImageSpanList;
    }

    public void startDynamicExpression() {
        stopDynamicExpression = false;
        // Pending posts are removed first so that repeated start calls still leave a single update
        // loop running.
        removeCallbacks(updateDrawableRunnable);
        removeCallbacksAndMessages(null);
        postDelayed(updateDrawableRunnable, 50);
    }

    public void stopDynamicExpression() {
        stopDynamicExpression = true;
        removeCallbacks(updateDrawableRunnable);
        removeCallbacksAndMessages(null);
        expressionImageSpanList.clear();
    }

    private Runnable updateDrawableRunnable = new Runnable() {
        @Override
        public void run() {
            for (ExpressionImageSpan expressionImageSpan : expressionImageSpanList) {
                if (expressionImageSpan.tick()) {
                    expressionImageSpan.nextFrame();
                }
            }
            postDelayed(updateDrawableRunnable, 50);
        }
    };

    public boolean isStopDynamicExpression() {
        return this.stopDynamicExpression;
    }
}
