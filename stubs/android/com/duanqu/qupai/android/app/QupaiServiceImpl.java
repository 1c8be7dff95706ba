/*
 * Stand-in for the Qupai video recorder SDK, which no registry serves. The recorder (a camera
 * device and encoder) is not rebuilt: showRecordPage opens no page and records nothing, so no
 * result comes back to the calling screen.
 */
package com.duanqu.qupai.android.app;

import android.app.Activity;
import android.util.Log;

import com.duanqu.qupai.recorder.EditorCreateInfo;

/**
 * 录制服务
 */
public class QupaiServiceImpl {

    private static final String TAG = "QupaiServiceImpl";

    private QupaiServiceImpl() {
    }

    /** 打开录制页面，结果以 requestCode 返回给 activity（替身：没有录制页面） */
    public void showRecordPage(Activity activity, int requestCode) {
        Log.i(TAG, "no video recorder here; request " + requestCode + " from "
                + activity.getLocalClassName() + " gets no result");
    }

    public static class Builder {

        public Builder setEditorCreateInfo(EditorCreateInfo info) {
            return this;
        }

        public QupaiServiceImpl build() {
            return new QupaiServiceImpl();
        }
    }
}
