/*
 * Plain holder for the file addresses an upload returns, with no default for either field: each
 * reads null until set, so a reader checks it before use.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

import java.util.List;

/**
 * 上传接口返回的文件地址（data.System）：语音地址或图片地址列表。
 */
public class SystemResponse {

    private String audioPath;
    private List<String> imagePaths;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }
}
