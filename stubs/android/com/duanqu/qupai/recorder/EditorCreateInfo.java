/*
 * Stand-in for the Qupai video recorder SDK, which no registry serves. The recorder (a camera
 * device and encoder) is not rebuilt: the recording settings are accepted and not used.
 */
package com.duanqu.qupai.recorder;

import android.content.Intent;

import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

/**
 * 录制页面参数
 */
public class EditorCreateInfo {

    public void setSessionCreateInfo(VideoSessionCreateInfo info) {
    }

    public void setNextIntent(Intent intent) {
    }

    public void setOutputThumbnailSize(int width, int height) {
    }

    public void setOutputVideoPath(String path) {
    }

    public void setOutputThumbnailPath(String path) {
    }
}
