/*
 * Implements IDataAdapter by turning each ServerRequest into a parameter map (rData, rKey and a
 * fixed switch entry) and sending it. The plain get and post calls run synchronously through
 * TNetwork and parse the reply with DealwithJSON. Their state/translator overloads also copy the
 * reply's StateResponse fields into the caller's object and convert the result with
 * IDataTranslator. The cached overloads first return whatever FCache holds, translated, and then
 * enqueue an OkHttp call. That call's reply passes through Utils.getDataFromServer, is parsed, and
 * is delivered to the DataCallback. The upload methods follow the same callback path through
 * TNetwork.
 */
package com.pelnotra.icodestar.zandouji.logic.login.adapter;

import android.content.Context;
import android.util.Log;

import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.db.FCache;
import com.pelnotra.icodestar.zandouji.network.TNetwork;
import com.pelnotra.icodestar.zandouji.utils.common.DataCallback;
import com.pelnotra.icodestar.zandouji.utils.common.DealwithJSON;
import com.pelnotra.icodestar.zandouji.utils.common.ErrorVO;
import com.pelnotra.icodestar.zandouji.utils.cryption.Utils;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataAdapter;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.ServerStateDataTranslate;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state; each call creates its own TNetwork or OkHttpClient.
 */
public class DataAdapter implements IDataAdapter {
	private static final String TAG = "ZanDouJiSDK";

	/**
	 * 设置请求参数
	 * 
	 * @param params
	 *            请求参数，类型为ServerRequest
	 * @return 转换后的请求参数，类型为Map
	 */

	private Map<String, Object> setParam(ServerRequest params) {
		// Returns null when params is null, so the callers that loop over pm check params first.
		Map<String, Object> pm = null;
		if (params != null) {
			pm = new HashMap<String, Object>();
			pm.put("rData", params.getrData());
			pm.put("rKey", params.getrKey());
			pm.put("switch", "123");
		}

		return pm;
	}

	/**
	 * 
	 * @param src
	 *            服务器返回的数据
	 * @param dest
	 *            需要设置服务器返回的数据
	 */
	private void setState(StateResponse src, StateResponse dest) {
		// Copies only when both are non-null; a null src leaves dest unchanged.
		if (dest != null && src != null) {
			dest.setPingReson(src.getPingReson());
			dest.setPingTime(src.getPingTime());
			dest.setResultCode(src.getResultCode());
			dest.setResultDescr(src.getResultDescr());
			dest.setResultSe(src.getResultSe());
		}

	}

	/**
	 * get请求
	 */

	@Override
	public Object get(String url, ServerRequest params, Class<?> resultClass) {

		Map<String, Object> pm = this.setParam(params);
		TNetwork tn = new TNetwork();
		// The raw string from doGet is parsed directly into resultClass. Unlike the async
		// overloads, it does not go through Utils.getDataFromServer first.
		String str = tn.doGet(url, pm);
		Log.i(TAG, "### get()获取到的数据str=" + str);
		DealwithJSON dw = new DealwithJSON();
		Object obj = dw.fromJson(str, resultClass);
		Log.i(TAG, "### get()获取到的数据obj=" + obj);

		return obj;
	}

	/**
	 * 带状态复制和数据转换的get请求
	 * 
	 * @param url
	 *            URL
	 * @param params
	 *            请求参数
	 * @param resultClass
	 *            当返回值当做Json字符串，用这个类型解析并返回
	 * @param state
	 *            服务器返回的状态值
	 * @param dt
	 *            数据转换类
	 */

	@Override
	public <T> T get(String url, ServerRequest params, Class<?> resultClass,
			StateResponse state, IDataTranslator dt) {

		T t = null;
		// The reply is parsed once. Its state is extracted and copied into the caller's state
		// before translation, so state is filled even when dt is null and the returned value is
		// null.
		Object obj = get(url, params, resultClass);
		// 数据解析
		StateResponse sr = ServerStateDataTranslate.getState(obj);
		// 数据复制
		setState(sr, state);

		if (dt != null) {
			t = (T) dt.translate(obj);
		}

		return t;
	}

	/**
	 * okhttp的get有缓存的请求回调方法，先读取本地缓存，如果请求服务器就回调
	 * 
	 * @param url
	 *            URL
	 * @param params
	 *            请求参数
	 * @param resultClass
	 *            当返回值当做Json字符串，用这个类型解析并返回
	 * @param cacheClass
	 *            缓存类型
	 * @param userId
	 *            用户ID
	 * @param dt
	 *            数据转换类
	 * @param cb
	 *            异步回调
	 */
	@Override
	public <T> List<T> get(Context context, String url,
			final ServerRequest params, final Class<?> resultClass,
			Class<?> cacheClass, int userId, IDataTranslator dt,
			final DataCallback<List<T>> cb) {

		// 读取缓存
		FCache fcache = FCache.getInstance();
		// Cached entries for cacheClass and userId are translated one by one through dt into the
		// list returned to the caller.
		List<CacheBase> cache = (List<CacheBase>) fcache.get(context,
				cacheClass, userId);

		List<T> result = new ArrayList<T>();
		// 转换数据
		if (cache != null && !cache.isEmpty()) {

			int size = cache.size();
			for (int i = 0; i < size; i++) {

				T t = (T) dt.translate(cache.get(i));
				result.add(t);

			}

		}
		// 请求数据
		if (url == null) {
			// A null url means a cache-only read, and no request is sent.
			return result;
		}
		// 要在返回值中使用数据类型转换
		if (cb != null && cb.getDataTranslate() == null) {
			// The translator is installed on cb only if cb has none, so a translator the caller
			// already set takes precedence.
			cb.setDataTranslate(dt);
		}
		// 设置请求参数
		Map<String, Object> pm = this.setParam(params);
		StringBuilder sbr = new StringBuilder();
		// Builds the query string: each entry becomes key=URL-encoded value, joined with &, in
		// HashMap order, and the trailing & is removed. For example, an rData of "a b" is sent as
		// rData=a+b. With null params, the url is left unchanged.
		if (params != null) {
			Set<String> keys = pm.keySet();
			sbr.append("?");
			for (String key : keys) {
				sbr.append(key);
				sbr.append("=");
				sbr.append(URLEncoder.encode(pm.get(key).toString()));
				sbr.append("&");
			}
			// 删除最后一个"&"
			sbr.deleteCharAt(sbr.length() - 1);

		}
		url = url + sbr.toString();
		Request request = new Request.Builder().url(url).build();
		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);
		// enqueue returns at once. The method returns only the cached list, and the network result
		// arrives later through cb.
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				// A network failure is reported as an ErrorVO with code -1.
				if (cb != null) {
					ErrorVO error = new ErrorVO();
					error.setCode(-1);
					cb.onFailure(error);
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {

				Object obj = null;
				// This runs on an OkHttp worker thread, not the main thread. The body is decoded
				// by Utils.getDataFromServer, parsed into resultClass and passed to cb.setResult.
				String str = response.body().string();
				str = Utils.getDataFromServer(str);
				Log.i(TAG, "##### onResponse: === "
						+ response.request().urlString() + "get#onResponse str"
						+ str);

				if (cb != null) {
					DealwithJSON dw = new DealwithJSON();
					obj = dw.fromJson(str, resultClass);
					cb.setResult(obj);

				}
			}
		});
		return result;

	}

	/**
	 * post请求
	 * 
	 * @param url
	 *            URL
	 * @param params
	 *            请求参数
	 * @param resultClass
	 *            当返回值当做Json字符串，用这个类型解析并返回
	 */
	@Override
	public Object post(String url, ServerRequest params, Class<?> resultClass) {

		Map<String, Object> pm = this.setParam(params);
		TNetwork tn = new TNetwork();
		String str = tn.doPost(url, pm);

		if (null != str && str.length() > 30) {
			String code = str.substring(25, 29);
			if (code.equals("1002")) {
			}
		}

		DealwithJSON dw = new DealwithJSON();
		Object obj = dw.fromJson(str, resultClass);

		return obj;

	}

	@Override
	public <T> T post(String url, ServerRequest params, Class<?> resultClass,
			StateResponse state, IDataTranslator dt) {

		T t = null;
		// Follows the same steps as the state-copying get, but over a synchronous post.
		Object obj = post(url, params, resultClass);
		// 数据解析
		StateResponse sr = ServerStateDataTranslate.getState(obj);
		setState(sr, state);
		if (dt != null) {
			t = (T) dt.translate(obj);
		}

		return t;
	}

	/**
	 * post有缓存的请求回调方法，先读取本地缓存，如果请求服务器就回调
	 * 
	 * @param url
	 *            URL
	 * @param params
	 *            请求参数
	 * @param resultClass
	 *            当返回值当做Json字符串，用这个类型解析并返回
	 * @param cacheClass
	 *            缓存类型
	 * @param userId
	 *            用户ID
	 * @param dt
	 *            数据转换类
	 * @param cb
	 *            异步回调
	 */

	@Override
	public <T> List<T> post(Context context, String url,
			final ServerRequest params, final Class<?> resultClass,
			Class<?> cacheClass, int userId, IDataTranslator dt,
			final DataCallback<List<T>> cb) {

		FCache fcache = FCache.getInstance();
		List<CacheBase> cache = (List<CacheBase>) fcache.get(context,
				cacheClass, userId);
		List<T> result = new ArrayList<T>();
		Log.i(TAG, "#post cache = " + cache);
		// 转换数据
		if (cache != null && !cache.isEmpty()) {
			// The whole cached list is translated at once. A List result replaces result, any
			// other object becomes its single element, and with a null dt the list stays empty.
			if (dt != null) {
				Object ob = null;
				T t = null;
				// 判断是否是list
				ob = dt.translteFromCache(cache);
				if (ob instanceof List) {
					result = (List<T>) ob;
				} else {
					t = (T) ob;
					result.add(t);
				}

			}
		}
		if (url == null) {// 如果参数没有URL返回
			return result;
		}
		// 要在返回值中使用数据类型转换
		if (cb != null && cb.getDataTranslate() == null) {
			cb.setDataTranslate(dt);
		}

		Map<String, Object> pm = this.setParam(params);
		// Parameters go in a form-encoded body here instead of the query string.
		FormEncodingBuilder feb = new FormEncodingBuilder();
		if (params != null) {
			Set<String> keys = pm.keySet();
			for (String key : keys) {
				feb.add(key, pm.get(key).toString());
			}

		}
		RequestBody rb = feb.build();
		Request request = new Request.Builder().url(url).post(rb).build();
		OkHttpClient client = new OkHttpClient();

		Call call = client.newCall(request);

		call.enqueue(new Callback() {

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				if (cb != null) {
					ErrorVO error = new ErrorVO();
					error.setCode(-1);
					cb.onFailure(error);
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String str = response.body().string();
				str = Utils.getDataFromServer(str);
				Object obj = null;
				Log.i(TAG, "response===" + response.request().urlString());
				Log.i(TAG, " str = " + str);
				if (cb != null) {
					DealwithJSON dw = new DealwithJSON();
					obj = dw.fromJson(str, resultClass);
					cb.setResult(obj);

				}

			}

		});

		return result;
	}

	/**
	 * okhttp向服务器上传文件
	 */
	@Override
	public void upload(String url, ServerRequest params, Class<?> resultClass,
			String name, String filePath, final DataCallback cb) {
		Log.i(TAG, "### 路径 filePath =" + filePath);
		TNetwork network = new TNetwork();
		Map<String, Object> param = this.setParam(params);
		// Failures pass an ErrorVO whose code is left unset, unlike the -1 used by get and post.
		// cb must be non-null because both callbacks call it unchecked.
		Callback okCallback = new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				ErrorVO ov = new ErrorVO();
				cb.onFailure(ov);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String str = response.body().string();
				str = Utils.getDataFromServer(str);
				Object obj = null;
				DealwithJSON dw = new DealwithJSON();
				obj = dw.fromJson(str, resultClass);
				cb.setResult(obj);
			}
		};
		// TNetwork sends the file at filePath under the given field name and hands the reply to
		// okCallback.
		network.uploadFileEnqueue(url, param, name, filePath, okCallback);

	}

	@Override
	public void upload(String url, ServerRequest params, Class<?> resultClass,
			String name, byte[] context, final DataCallback cb) {
		TNetwork network = new TNetwork();
		Map<String, Object> param = this.setParam(params);
		Callback okCallback = new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				ErrorVO ov = new ErrorVO();
				cb.onFailure(ov);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String str = response.body().string();
				str = Utils.getDataFromServer(str);
				Object obj = null;
				DealwithJSON dw = new DealwithJSON();
				obj = dw.fromJson(str, resultClass);
				cb.setResult(obj);
			}
		};
		// Same flow as the file-path overload, but the content comes from the byte array.
		network.uploadFileEnqueue(url, param, name, context, okCallback);

	}

}
