/*
 * Stand-in for the Qupai video recorder SDK, which no registry serves. Reads a recording's result
 * from the intent a recorder page returns: extras "path" (video file), "duration" (milliseconds)
 * and "thumbnail" (image files). No recorder page exists here to return one.
 */
package com.duanqu.qupai.editor;

import android.content.Intent;

/**
 * 录制结果
 */
public class EditorResult {

    private final String path;
    private final long duration;
    private final String[] thumbnail;

    public EditorResult(Intent data) {
        path = data != null ? data.getStringExtra("path") : null;
        duration = data != null ? data.getLongExtra("duration", 0) : 0;
        thumbnail = data != null ? data.getStringArrayExtra("thumbnail") : null;
    }

    /** 视频文件路径 */
    public String getPath() {
        return path;
    }

    /** 时长（毫秒） */
    public long getDuration() {
        return duration;
    }

    /** 缩略图文件路径 */
    public String[] getThumbnail() {
        return thumbnail;
    }
}
