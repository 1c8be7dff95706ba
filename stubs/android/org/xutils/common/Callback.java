/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * the callbacks of x.http() and the handle to cancel a request.
 */
package org.xutils.common;

/**
 * Callbacks run on the main thread: onSuccess, onError or onCancelled, then onFinished.
 */
public interface Callback {

    /**
     * Result of a request. The result type (String or java.io.File) is read from the
     * implementing class's type argument.
     */
    interface CommonCallback<ResultType> extends Callback {

        void onSuccess(ResultType result);

        /**
         * @param isOnCallback true when the error was thrown by onSuccess itself
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /**
     * A callback that may take a cached result. x.http() keeps no cache, so onCache is not called.
     */
    interface CacheCallback<ResultType> extends CommonCallback<ResultType> {

        boolean onCache(ResultType result);
    }

    /**
     * A callback that also follows the request: queued, started, and bytes received.
     */
    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {

        void onWaiting();

        void onStarted();

        /**
         * @param total   expected length in bytes, -1 when unknown
         * @param current bytes saved so far, a resumed part included
         */
        void onLoading(long total, long current, boolean isDownloading);
    }

    /**
     * Handle of a running request.
     */
    interface Cancelable {

        /** Stops the request; its callback then gets onCancelled and onFinished only. */
        void cancel();

        boolean isCancelled();
    }

    /**
     * Given to onCancelled.
     */
    class CancelledException extends RuntimeException {

        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
