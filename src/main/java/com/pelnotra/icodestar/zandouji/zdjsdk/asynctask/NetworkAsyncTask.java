/*
 * Wraps an abstract postInBackground call with a ten-tick timeout and exception handling,
 * reporting -2 on timeout and -4 on any thrown error.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.asynctask;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class NetworkAsyncTask<Result> extends BaseAsyncTask<Result> {
    private static final int MAX_TIMEOUT = 10;
    private AtomicInteger costSeconds = new AtomicInteger(0);
    /**
     * Bound to the Looper of the thread that constructs the task; timer ticks and the timeout
     * failure run there.
     */
    private Handler handler = new Handler();
    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            costSeconds.getAndIncrement();
            // After ten one-second ticks, about ten seconds, the task is cancelled and reset, then
            // failed with the timeout code.
            if (costSeconds.get() >= MAX_TIMEOUT) {
                cancelDoInBackground();
                processRequestFailed(ERRNO_TIMEOUT);
                handler.removeCallbacks(timerRunnable);
            }
            else {
                handler.postDelayed(timerRunnable, 1000);
            }
        }
    };

    public NetworkAsyncTask() {
        super();
    }

    public NetworkAsyncTask(Context context) {
        super(context);
    }

    public abstract Result postInBackground(Object... params);

    @Override
    public Result doInBackground(Object... params) {
        costSeconds.set(0);
        handler.postDelayed(timerRunnable, 1000);

        try {
            return postInBackground(params);
        }
        catch (Throwable e) {
            e.printStackTrace();
            // This is posted before processDoInBackground posts the result to the same handler, so
            // errNO is already -4 when processRequestResult checks it and onSuccess is skipped.
            AsyncTaskHelper.getInstance().getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    processRequestFailed(ERRNO_UNKNOWN);
                }
            });
            return null;
        }finally {
            // Stops the timer on every exit, including a thrown error.
            handler.removeCallbacks(timerRunnable);
        }
    }

    @Override
    public void onFailed(int errNo) {
    }
}
