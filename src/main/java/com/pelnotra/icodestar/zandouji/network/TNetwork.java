package com.pelnotra.icodestar.zandouji.network;

import com.pelnotra.icodestar.zandouji.zdjsdk.INetwork;
import com.squareup.okhttp.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 *  description: 网络请求类TNetwork
 */
public class TNetwork {
	private static final String TAG = "TNetwork";
	private INetwork network;

	public TNetwork() {
		this.network = new OkHttp();
	}

	/**
	 * post 请求
	 * @param url       地址
	 * @param content   请求内容 可以为null
	 * @return
     */
	public String doPost(String url, Map<String, Object> content) {
		String       response = null;
		Map<String, Object> map      = content;
		if (content == null) {
			map   = new HashMap<String, Object>();
		}
		try {
			response = this.network.post(url, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * get 请求，实际以 post 方式发送
	 * @param url
	 * @param content
	 * @return
     */
	public String doGet(String url, Map<String, Object> content) {
		String       response = null;
		Map<String, Object> map      = content;
		if (content == null) {
			map               = new HashMap<String, Object>();
		}
		try {
			response = this.network.post(url, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	/**
	 * 下载
	 * @param url       地址
	 * @param param     参数
	 * @param savePathAndName  保存路径
     */
	public void download(String url, Map<String, Object> param,
			String savePathAndName) {
		this.network.download(url, param, savePathAndName);

	}

	/**
	 * 文件上传回调
	 * @param url       地址
	 * @param param     参数
	 * @param dataName  名称
	 * @param context   上传内容
	 * @param callback  回调函数
	 * @return
     */
	public boolean uploadFileEnqueue(String url, Map<String, Object> param,
			String dataName, byte[] context, Callback callback) {
		return this.network.uploadFileEnqueue(url, param, dataName, context,callback);

	}

	/**
	 * 文件上传回调
	 * @param url       地址
	 * @param param     参数
	 * @param dataName  名称
	 * @param filePath  路径
	 * @param callback  回调函数
	 * @return
     */
	public boolean uploadFileEnqueue(String url, Map<String, Object> param,
			String dataName, String filePath, Callback callback) {
		return this.network.uploadFileEnqueue(url, param, dataName, filePath,callback);
	}
}
