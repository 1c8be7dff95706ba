/*
 * Keeps one process-wide set of execution targets for the task classes: a Handler on a dedicated
 * HandlerThread whose posts run one at a time, a Handler bound to the Looper of the thread that
 * created the instance, and a pool of five worker threads. The static block creates the instance
 * when the class loads, so that thread must already have a Looper.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.asynctask;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskHelper {
    public static final String TAG = "AsyncTaskHelper";

    /**********************************************
     * static
     **********************************************/
    private static volatile AsyncTaskHelper instance = null;

    static {
        AsyncTaskHelper.getInstance();
    }

    /**********************************************
     * non-static
     **********************************************/
    private HandlerThread handlerThread;
    private Handler handler;
    private Handler mainHandler;
    private ExecutorService fixedThreadPool;

    /**********************************************
     * Default Constructor
     **********************************************/
    private AsyncTaskHelper() {
        initHandler();
        initThreadPool();
        initData();
    }

    /**********************************************
     * init
     **********************************************/
    private void initHandler() {
        handlerThread = new HandlerThread(TAG);
        // getLooper waits for a started thread to prepare its Looper, so start must come first.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // The no-argument Handler binds to the calling thread's Looper and throws if that thread
        // has none.
        mainHandler = new Handler();
    }

    private void initThreadPool() {
        // At most five pool tasks run at once; further submissions wait in the pool's queue.
        fixedThreadPool = Executors.newFixedThreadPool(5);
    }

    private void initData() {
    }

    /**********************************************
     * Public
     **********************************************/
    public static AsyncTaskHelper getInstance() {
        if (instance == null) {
            synchronized (AsyncTaskHelper.class) {
                // The check is repeated under the lock so racing callers build only one instance,
                // and the volatile field publishes it fully built.
                if (instance == null) {
                    instance = new AsyncTaskHelper();
                }
            }
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public ExecutorService getThreadPool() {
        return fixedThreadPool;
    }
}
