/*
 * Low-level HTTP client contract that returns response bodies as Strings for GET and POST, with
 * optional parameter maps and headers set through addHeader. download reports success as a
 * boolean, and uploads are enqueued with an OkHttp Callback.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk;

import com.squareup.okhttp.Callback;

import java.util.Map;

public interface INetwork {
    void addHeader(String key, String value);
    String get(String url);
    String get(String url, Map<String, Object> params);
    String post(String url);
    String post(String url, Map<String, Object> params);
    boolean download(String url, Map<String, Object> params, String targetFilePath);
    boolean download(String url, Map<String, Object> params);
    boolean uploadFileEnqueue(String url, Map<String, Object> params, String formName, String fileName, Callback callback);
    public boolean uploadFileEnqueue(String url, Map<String, Object> params, String formName, byte[] file, Callback callback);
}
