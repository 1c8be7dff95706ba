/*
 * Puts HTTP access behind get, post and upload, each taking a URL and a ServerRequest. get and
 * post each come in three forms: an untyped result mapped to resultClass; a generic single result
 * that also takes a StateResponse and an IDataTranslator; and a list form that adds a Context, an
 * element class, an int source and a DataCallback. Upload sends a file, given either by file name
 * or as raw bytes, under a form field name, and reports through a callback.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.utils.common.DataCallback;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;

import java.util.List;

public interface IDataAdapter {
    Object get(String url, ServerRequest params, Class<?> resultClass);
    public <T> T get(String baseUrl, ServerRequest serverRequest, Class<?> resultClass, StateResponse stateResponse, IDataTranslator dt);
    public <T> List<T> get(Context context, String url, ServerRequest params, Class<?> resultClass, Class<?> resultListClass, int source, IDataTranslator dt, DataCallback<List<T>> dataCallback);

    Object post(String url, ServerRequest params, Class<?> resultClass);
    public <T> T post(String baseUrl, ServerRequest serverRequest, Class<?> resultClass, StateResponse stateResponse, IDataTranslator dt);
    public <T> List<T> post(Context context, String url, ServerRequest params, Class<?> resultClass, Class<?> resultListClass, int source, IDataTranslator dt, DataCallback<List<T>> dataCallback);

    public void upload(String url, ServerRequest params, Class<?> resultClass, String formName, String fileName, final DataCallback callback);
    public void upload(String url, ServerRequest params, Class<?> resultClass, String formName, byte[] file, final DataCallback callback);
}
