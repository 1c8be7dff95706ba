/*
 * Runs a task through staged steps on three threads: prevDoInBackground on the helper's single
 * background thread, doInBackground on the pool, and the onPreExecute, onSuccess, onFailed and
 * onAnother callbacks on the main handler. Each step writes a rising stage code into status, and
 * come() and another() compare those codes by range. Result and failure callbacks run only while a
 * Context is attached. leave() detaches it, and come() reattaches it and replays a result, a
 * failure or a finished another() wait that arrived in the meantime.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.asynctask;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnotra.icodestar.zandouji.base.BaseApplication;
import com.galvomex.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseAsyncTask<Result> {
    public static final String TAG = "BaseAsyncTask";
    public static final boolean DEBUG = false;
    /**********************************************
     * static
     **********************************************/
    /* ERROR */
    public static final int ERRNO_NO_NETWORK = -1;  // 无网络
    public static final int ERRNO_TIMEOUT = -2;     // 请求超时
    public static final int ERRNO_UNKNOWN = -4;     // 未知错误
    /* STATUS */
    public static final int STATUS_PENDING = 0;
    /**
     * Stage codes rise as a run proceeds, so checks use ranges: for example, a status of at least
     * 4 but below 5 means a result is stored but onSuccess has not started.
     */
    public static final int STATUS_PREVDOINBACKGROUND_IN = 1;
    public static final int STATUS_PREVDOINBACKGROUND_OUT = 2;
    public static final int STATUS_DOINBACKGROUND_IN = 3;
    public static final int STATUS_DOINBACKGROUND_OUT = 4;
    public static final int STATUS_ONSUCCESS_IN = 5;
    public static final int STATUS_ONSUCCESS_OUT = 6;
    public static final int STATUS_ONFAILED_IN = 7;
    public static final int STATUS_ONFAILED_OUT = 8;
    public static final int STATUS_NEXTDOINBACKGROUND_IN = 9;
    public static final int STATUS_NEXTDOINBACKGROUND_OUT = 10;

    private static int taskId = 0;

    /**********************************************
     * non-static
     **********************************************/
    protected Context context;
    /**
     * Atomic because it is written from the background thread, the pool and the main thread.
     */
    protected AtomicInteger status = new AtomicInteger(STATUS_PENDING);
    protected int errNO = 0;
    protected Bundle args;
    /**
     * isAnotherCall is set by another() and isAnotherFinish when its polling ends; come() calls
     * onAnother only when both are true.
     */
    protected boolean isAnotherCall = false;
    protected boolean isAnotherFinish = false;

    protected Future future;
    protected List<Object> params;
    protected Result requestResult;

    public BaseAsyncTask() {
        taskId++;
        reset();
    }

    public BaseAsyncTask(Context context) {
        this();
        this.context = context;
    }

    /**********************************************
     * public
     **********************************************/
    public void reset() {
        status.set(STATUS_PENDING);
        errNO = 0;
        args = null;
        isAnotherCall = false;
        isAnotherFinish = false;
        requestResult = null;
    }

    @Deprecated
    public void wrapParams(Object... _params) {
        params = new ArrayList<Object>();
        for (Object object : _params) {
            params.add(object);
        }
    }

    public int getStatus() {
        return status.get();
    }

    public int getErrNO() {
        return errNO;
    }

    public Context getContext() {
        // Falls back to the application context, so the network check in execute still works while
        // detached; the callback gates test the context field itself.
        return (context != null ? context : (BaseApplication.getInstance().getApplicationContext()));
    }

    public void onPreExecute(Result result) {
    }

    /**
     * @return false to run nextDoInBackground when args were given by next()
     */
    public boolean onSuccess(Result result) {
        return false;
    }

    public void onAnother() {
    }

    /**
     * execute() resets args to null, so for nextDoInBackground to see the Bundle, call this after
     * execute and before onSuccess returns.
     */
    public void next(Bundle bundle) {
        this.args = bundle;
    }

    public void nextDoInBackground(Result result, Bundle args) {
    }

    public abstract Result doInBackground(Object... params);

    public Result prevDoInBackground(Object... params) {
        return null;
    }

    public void onFailed(final int errNo) {
    }

    public void execute(Object... params) {
        // With more than nine arguments the call returns without running or reporting anything;
        // otherwise state from an earlier run is cleared.
        if (params.length > 9)
            return;
        else
            reset();

        AsyncTaskHelper.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                status.set(STATUS_PREVDOINBACKGROUND_IN);
                // onPreExecute is posted, not awaited, so it may run after doInBackground has
                // already started on the pool.
                final Result result = prevDoInBackground(params);

                AsyncTaskHelper.getInstance().getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        onPreExecute(result);
                    }
                });
                status.set(STATUS_PREVDOINBACKGROUND_OUT);

                // Only the no-network case reports failure here; it posts processRequestFailed
                // with -1, which records errNO even when no context is attached.
                boolean isNet = NetUtil.checkNet(getContext());

                if (isNet) {
                    future = AsyncTaskHelper.getInstance().getThreadPool().submit(new Runnable() {

                        @Override
                        public void run() {
                            processDoInBackground(params);
                        }
                    });
                }
                else {
                    AsyncTaskHelper.getInstance().getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            processRequestFailed(ERRNO_NO_NETWORK);
                        }
                    });
                }
            }
        });
    }

    /**
     * Interrupts a running pool task and resets status to pending, so processRequestResult and
     * come() skip delivery while status stays there.
     */
    public void cancelDoInBackground() {
        if (future != null) {
            future.cancel(true);
        }
        reset();
    }

    public void come(Context context) {
        /* Process requestResult or errNO */
        this.context = context;
        if (errNO == 0) {
            // Delivers a result that arrived while detached: status 4 with a null context made
            // processRequestResult skip it, and now 4 is at least 4 and below 5.
            if (STATUS_DOINBACKGROUND_OUT <= status.get() && status.get() < STATUS_ONSUCCESS_IN) {
                processRequestResult();
            }
        }
        else {
            // Replays a failure that onFailed has not yet handled: after the no-network post,
            // status is 2, which is below 7 and not pending, so onFailed runs now.
            if (status.get() < STATUS_ONFAILED_IN && status.get() != STATUS_PENDING) {
                processRequestFailed(errNO);
            }
        }

        /* Process requestResult or errNO from another task */
        if (isAnotherCall && isAnotherFinish) {
            processOnAnother();
        }
    }

    public void come(Fragment fragment) {
        // A null fragment is ignored; a fragment with no activity attaches a null context.
        if (fragment != null)
            come(fragment.getActivity());
    }

    public void leave(Context context) {
        this.context = null;
    }

    public void leave(Fragment fragment) {
        if (fragment != null)
            leave(fragment.getActivity());
    }

    public void another(final BaseAsyncTask... baseAsyncTasks) {
        final int size = baseAsyncTasks.length;
        if (size > 0) {
            isAnotherCall = true;
        }
        else {
            return;
        }

        /* 每隔100毫秒，检测一次 baseAsyncTasks[] 是否完成 */
        AsyncTaskHelper.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                boolean isContinue = false;
                for (BaseAsyncTask baseAsyncTask : baseAsyncTasks) {
                    // A task with an error stops the scan and ends the wait without checking later
                    // tasks. With tasks at statuses 4 and 3, polling continues; if the first has
                    // errNO -1 and the second status 3, the wait finishes at once.
                    if (baseAsyncTask.getErrNO() != 0) {
                        break;
                    }
                    else {
                        if (baseAsyncTask.getStatus() < STATUS_DOINBACKGROUND_OUT) {
                            isContinue = true;
                            break;
                        }
                    }
                }
                if (isContinue) {
                    AsyncTaskHelper.getInstance().getHandler().postDelayed(this, 100);
                }
                else {
                    // Set before the post, so come() can still run onAnother if the context is
                    // gone when the post runs.
                    isAnotherFinish = true;
                    AsyncTaskHelper.getInstance().getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            processOnAnother();
                        }
                    });
                    AsyncTaskHelper.getInstance().getHandler().removeCallbacks(this);
                }
            }
        });
    }

    /**********************************************
     * protected
     **********************************************/
    protected void processOnAnother() {
        // Without a context both flags stay set, which leaves onAnother for come().
        if (context != null) {
            onAnother();
            isAnotherCall = false;
            isAnotherFinish = false;
        }
    }

    protected void processDoInBackground(Object... params) {
        status.set(STATUS_DOINBACKGROUND_IN);

        requestResult = doInBackground(params);

        status.set(STATUS_DOINBACKGROUND_OUT);

        AsyncTaskHelper.getInstance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                processRequestResult();
            }
        });
    }

    public boolean processRequestResult() {
        boolean isSuccess = false;
        // Delivers once per run: the first pass moves status to 5, so a later call from come() or
        // the posted runnable fails the status check.
        if (errNO == 0 && status.get() == STATUS_DOINBACKGROUND_OUT && context != null) {
            status.set(STATUS_ONSUCCESS_IN);
            isSuccess = onSuccess(requestResult);
            status.set(STATUS_ONSUCCESS_OUT);
            // A false return, together with args from next(), sends the stored result and args to
            // nextDoInBackground on the background thread.
            if (!isSuccess && args != null) {
                AsyncTaskHelper.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        status.set(STATUS_NEXTDOINBACKGROUND_IN);
                        nextDoInBackground(requestResult, args);
                        status.set(STATUS_NEXTDOINBACKGROUND_OUT);
                    }
                });
            }
        }
        // False both when onSuccess returns false and when a guard skipped delivery.
        return isSuccess;
    }

    public void processRequestFailed(int errNo) {
        // errNO is stored before the context check so that come() can replay onFailed later.
        errNO = errNo;
        if (context != null) {
            status.set(STATUS_ONFAILED_IN);
            onFailed(errNo);
            status.set(STATUS_ONFAILED_OUT);
        }
    }
}
