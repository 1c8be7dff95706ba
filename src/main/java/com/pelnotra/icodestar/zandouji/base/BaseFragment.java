/*
 * Base fragment that gives subclasses an HTTP connector and a progress dialog, and acts as the
 * xUtils callback for requests that return a ZanDouJiDataBean. Both objects are built in onCreate
 * and the connector is cancelled in onDestroy, so they can only be used between those two calls.
 * Views are bound through xUtils injection, with a fallback in onViewCreated. Every callback
 * except onError and onCache is empty.
 */
package com.pelnotra.icodestar.zandouji.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiProgress;
import com.lorvito.fanaolibs.network.HttpConnect;

import org.xutils.common.Callback;
import org.xutils.x;

public class BaseFragment extends Fragment implements Callback.CacheCallback<ZanDouJiDataBean> {


    private static final String TAG = "BaseFragment";

    /**
     * fragment已经执行注解
     */
    protected boolean injected = false;
    /**
     * 网络链接框
     */
    public ZandoJiProgress proDialog = null;

    /**
     * 网络链接器
     */
    public HttpConnect mHttpConnect = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHttpConnect = new HttpConnect(getContext());
        proDialog = new ZandoJiProgress(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This relies on onCreate having set the connector. Cancelling here stops requests that
        // would otherwise report to a destroyed fragment.
        mHttpConnect.cancel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The flag is set before injecting, so onViewCreated can see the view was already bound
        // here and does not inject it a second time.
        injected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This branch runs only when a subclass overrides onCreateView without calling this one,
        // so its view still gets bound.
        if (!injected) {
            x.view().inject(this, this.getView());
        }
    }

    @Override
    public void onSuccess(ZanDouJiDataBean result) {


    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // The progress dialog is dismissed on any failure, so a dialog shown before a request does
        // not stay on screen.
        proDialog.dismiss();

        Log.i(TAG, "onError: ------------------------------------>");
        ex.printStackTrace();
        Log.i(TAG, "onError: <------------------------------------");
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public boolean onCache(ZanDouJiDataBean result) {
        // This answers false for every cached result. A subclass that wants to act on cache hits
        // must override it.
        return false;
    }
}
