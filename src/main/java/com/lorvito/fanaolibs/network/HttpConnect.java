/*
 * Sends xUtils requests and tracks each one in mRequests from the moment it is sent until
 * onFinished, so cancel() can stop every request still pending. ReplyCallback takes the raw reply
 * string, passes it through Utils.getDataFromServer and then ZanDouJiDataBean.parse, and hands the
 * result to the caller's callback. The Context given to the constructor is not stored.
 */
package com.lorvito.fanaolibs.network;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.utils.cryption.Utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络链接器：发送已 commit 的请求，把服务器的回复解成 ZanDouJiDataBean 交给回调；
 * cancel() 取消本链接器发出且未完成的请求
 */
public class HttpConnect {

	/**
	 * Read and changed only inside the synchronized methods, which lock this connector.
	 */
	private final List<Callback.Cancelable> mRequests = new ArrayList<Callback.Cancelable>();

	public HttpConnect(Context context) {
	}

	public Callback.Cancelable post(RequestParams params, Callback.CommonCallback<ZanDouJiDataBean> callback) {
		ReplyCallback reply = new ReplyCallback(callback);
		// The handle is stored on the reply so that onFinished can remove this same entry from the
		// tracked list.
		reply.request = keep(x.http().post(params, reply));
		return reply.request;
	}

	public Callback.Cancelable get(RequestParams params, Callback.CommonCallback<ZanDouJiDataBean> callback) {
		ReplyCallback reply = new ReplyCallback(callback);
		reply.request = keep(x.http().get(params, reply));
		return reply.request;
	}

	public synchronized void cancel() {
		// A copy is walked so that a cancel calling back into done() cannot change the list being
		// iterated.
		for (Callback.Cancelable request : new ArrayList<Callback.Cancelable>(mRequests)) {
			request.cancel();
		}
		mRequests.clear();
	}

	private synchronized Callback.Cancelable keep(Callback.Cancelable request) {
		mRequests.add(request);
		return request;
	}

	private synchronized void done(Callback.Cancelable request) {
		mRequests.remove(request);
	}

	/**
	 * 回复先解密（加密的回复），再解析
	 */
	private class ReplyCallback implements Callback.CommonCallback<String> {

		private final Callback.CommonCallback<ZanDouJiDataBean> callback;
		private Callback.Cancelable request;

		ReplyCallback(Callback.CommonCallback<ZanDouJiDataBean> callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(String result) {
			ZanDouJiDataBean bean;
			try {
				bean = ZanDouJiDataBean.parse(Utils.getDataFromServer(result));
			} catch (Exception e) {
				// A decrypt or parse failure reaches the caller as onError, and onSuccess is then
				// not called.
				callback.onError(e, false);
				return;
			}
			callback.onSuccess(bean);
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			callback.onError(ex, isOnCallback);
		}

		@Override
		public void onCancelled(CancelledException cex) {
			callback.onCancelled(cex);
		}

		@Override
		public void onFinished() {
			// The request is removed from tracking before the caller's onFinished runs.
			done(request);
			callback.onFinished();
		}
	}
}
