/*
 * Collects request fields into six named JSON sections, then on commit wraps them in one JSON
 * object, encrypts it and attaches it as the xUtils body parameters rData and rKey, plus at most
 * one upload part. Callers fill sections with the add methods and set any upload first, then call
 * commit last, because commit reads the sections only at that moment.
 */
package com.pelnotra.icodestar.zandouji.network.connect;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.StringUtils;

import java.io.File;

import org.json.JSONArray;
import org.xutils.http.RequestParams;

public class ZanDouJiRequestParams extends RequestParams {

	/**
	 * The constructor seeds this with platform "1", the app version and the device id;
	 * addRequestParams with one of those keys replaces the seeded value, since put overwrites.
	 */
	private JSONObject requestJson = null;
	private JSONObject userJson = null;
	private JSONObject infoJson = null;
	private JSONObject searchJson = null;
	private JSONObject reviewJson = null;
	private JSONObject advJson = null;

	private String uploadKey = null;
	private Object uploadValue = null;

	public ZanDouJiRequestParams(Context context, String URL) {
		super(URL);
		requestJson = new JSONObject();
		requestJson.put("platform", "1");
		requestJson.put("version", AppUtils.getAppVersionName(context));
		requestJson.put("deviceId", AppUtils.getDeviceId(context));

		userJson = new JSONObject();
		infoJson = new JSONObject();
		searchJson = new JSONObject();
		reviewJson = new JSONObject();
		advJson = new JSONObject();
	}

	public void addRequestParams(String key, Object value) {
		// Blank keys and null values are dropped without error, so callers can pass optional
		// values unchecked.
		if (!StringUtils.isEmpty(key) && value != null) {
			requestJson.put(key, value);
		}
	}

	public void addUserParams(String key, Object value) {
		if (!StringUtils.isEmpty(key) && value != null) {
			userJson.put(key, value);
		}
	}

	public void addInfoParams(String key, Object value) {
		if (!StringUtils.isEmpty(key) && value != null) {
			infoJson.put(key, value);
		}
	}

	public void addSearchParams(String key, Object value) {
		if (!StringUtils.isEmpty(key) && value != null) {
			searchJson.put(key, value);
		}
	}

	public void addReviewParams(String key, Object value) {
		if (!StringUtils.isEmpty(key) && value != null) {
			reviewJson.put(key, value);
		}
	}
	
	public void addAdvParams(String key, Object value) {
		if (!StringUtils.isEmpty(key) && value != null) {
			advJson.put(key, value);
		}
	}

	/**
	 * Only one upload is held, so a second call replaces the first, and nothing is attached until
	 * commit.
	 */
	public void upload(String key, Object value) {
		uploadKey = key;
		uploadValue = value;
	}

	public void commit() {
		JSONObject json = new JSONObject();
		json.put("RequestParams", requestJson);
		json.put("Info", infoJson);
		json.put("User", userJson);
		json.put("Search", searchJson);
		json.put("Review", reviewJson);
		json.put("Adv", advJson);

		// The same generated key is passed to encryptData for the payload and to encryptKey for
		// rKey, so both body parameters from one commit belong together.
		String key = RequestConfig.createKey(8);
		addBodyParameter("rData", RequestConfig.encryptData(key, json.toJSONString()));
		addBodyParameter("rKey", RequestConfig.encryptKey(key));
		
		Log.i("commit: +rData", RequestConfig.encryptData(key, json.toJSONString()));
		Log.i("commit: +rKey", RequestConfig.encryptKey(key));
		
		
		// An upload is attached only when both key and value are set; a String is taken as a file
		// path, and any other type, such as a byte array, is sent as image/jpeg named by the
		// current milliseconds plus ".jpg".
		if (!StringUtils.isEmpty(uploadKey) && uploadValue != null) {

			if (uploadValue instanceof JSONArray) {
				addParameter(uploadKey, uploadValue);
			} else if (uploadValue instanceof String) {
				addBodyParameter(uploadKey, new File((String) uploadValue));
			} else if (uploadValue instanceof File) {
				addBodyParameter(uploadKey, (File) uploadValue);
			} else {
				addBodyParameter(uploadKey, uploadValue, "image/jpeg",
						System.currentTimeMillis() + ".jpg");
			}
		}
	}
}
