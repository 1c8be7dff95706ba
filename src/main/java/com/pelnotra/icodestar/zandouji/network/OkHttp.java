package com.pelnotra.icodestar.zandouji.network;

import com.pelnotra.icodestar.zandouji.zdjsdk.INetwork;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 *  description: INetwork 的 OkHttp 实现：同步 get/post/下载，异步上传
 */
public class OkHttp implements INetwork {

	private static final MediaType STREAM = MediaType.parse("application/octet-stream");

	private OkHttpClient client;
	private Map<String, String> headers = new LinkedHashMap<String, String>();

	public OkHttp() {
		client = new OkHttpClient();
		client.setConnectTimeout(10, TimeUnit.SECONDS);
		client.setReadTimeout(30, TimeUnit.SECONDS);
	}

	@Override
	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	@Override
	public String get(String url) {
		return get(url, null);
	}

	@Override
	public String get(String url, Map<String, Object> params) {
		return execute(builder(withQuery(url, params)).build());
	}

	@Override
	public String post(String url) {
		return post(url, null);
	}

	@Override
	public String post(String url, Map<String, Object> params) {
		return execute(builder(url).post(form(params)).build());
	}

	@Override
	public boolean download(String url, Map<String, Object> params) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		return download(url, params, name);
	}

	/**
	 * 下载到 targetFilePath，先写临时文件，完成后改名
	 */
	@Override
	public boolean download(String url, Map<String, Object> params, String targetFilePath) {
		File target = new File(targetFilePath);
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		File temp = new File(targetFilePath + ".tmp");
		try {
			Response response = client.newCall(builder(withQuery(url, params)).build()).execute();
			if (!response.isSuccessful()) {
				response.body().close();
				return false;
			}
			InputStream in = response.body().byteStream();
			OutputStream out;
			try {
				out = new FileOutputStream(temp);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return temp.renameTo(target);
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
			return false;
		}
	}

	@Override
	public boolean uploadFileEnqueue(String url, Map<String, Object> params, String formName,
			String fileName, Callback callback) {
		File file = new File(fileName);
		if (!file.isFile()) {
			return false;
		}
		return enqueue(url, params, formName, file.getName(), RequestBody.create(STREAM, file), callback);
	}

	@Override
	public boolean uploadFileEnqueue(String url, Map<String, Object> params, String formName,
			byte[] file, Callback callback) {
		if (file == null) {
			return false;
		}
		return enqueue(url, params, formName, System.currentTimeMillis() + ".jpg",
				RequestBody.create(MediaType.parse("image/jpeg"), file), callback);
	}

	private boolean enqueue(String url, Map<String, Object> params, String formName, String fileName,
			RequestBody file, Callback callback) {
		MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		body.addPart(Headers.of("Content-Disposition",
				"form-data; name=\"" + formName + "\"; filename=\"" + fileName + "\""), file);
		client.newCall(builder(url).post(body.build()).build()).enqueue(callback);
		return true;
	}

	private Request.Builder builder(String url) {
		Request.Builder builder = new Request.Builder().url(url);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			builder.header(header.getKey(), header.getValue());
		}
		return builder;
	}

	private RequestBody form(Map<String, Object> params) {
		FormEncodingBuilder form = new FormEncodingBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					form.add(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		return form.build();
	}

	private String withQuery(String url, Map<String, Object> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				sb.append(java.net.URLEncoder.encode(entry.getKey())).append('=')
						.append(java.net.URLEncoder.encode(String.valueOf(entry.getValue()))).append('&');
			}
		}
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * 同步执行，失败时返回 null
	 */
	private String execute(Request request) {
		try {
			Response response = client.newCall(request).execute();
			if (!response.isSuccessful()) {
				response.body().close();
				return null;
			}
			return response.body().string();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
