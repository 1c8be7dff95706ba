/*
 * Skips prevDoInBackground, the network check, the argument limit and reset: execute posts
 * doInBackground straight to the helper's single background thread, so these tasks run one at a
 * time.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.asynctask;

import android.content.Context;

public abstract class IOAsyncTask<Result> extends BaseAsyncTask<Result> {
    public IOAsyncTask() {
        super();
    }

    public IOAsyncTask(Context context) {
        super(context);
    }

    @Override
    public void execute(final Object... params) {
        AsyncTaskHelper.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                processDoInBackground(params);
            }
        });
    }
}
