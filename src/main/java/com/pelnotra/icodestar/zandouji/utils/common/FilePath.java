/*
 * Provides storage helpers: getPath returns the url as the path and getPathUri parses it into a
 * Uri, with null for a null url. saveImg writes a bitmap as PNG into a folder on external storage
 * and keeps the File in static state for getFile. downloadFile works out a local path from the
 * URL's last segment and reports that path through the callback when the file already exists.
 * getString reads a stream as UTF-8 text.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class FilePath {
	private static final String TAG = "FilePath";
	private File file;

	/**
	 * Resolved once when the class loads; saveImg reads the directory again into a local variable
	 * of the same name.
	 */
	private static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static String getPath(ModulesConfig model, String url) {
		String path = url;

		return path;
	}

	public static Uri getPathUri(ModulesConfig model, String url) {
		if (url == null) {
			return null;
		}
		String path = getPath(model, url);
		return Uri.parse(path);

	}

	/** 随机生成的 UUID，用作图片文件名 */
	private static String uuid = UUID.randomUUID().toString();

	/** 保存bitmap到SD卡，失败时返回 null */
	public static String saveImg(ModulesConfig model, Bitmap bitmap) {
		// The uuid is generated once per class load, so every call writes the same file name and
		// deletes the previous image first; getFile returns the file from the latest call.
		if (bitmap == null)
			return null;
		String returnPath = null;
		uuid = uuid.replace("-", ""); // 去掉uuid 中的 “-”
		String SDCARD_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String folder = SDCARD_PATH + "/zandouji_code_images";
		String filePath = folder + "/" + uuid + ".png"; // 文件名为 uuid + .png

		File filefolder = new File(folder);
		if (!filefolder.exists()) {
			filefolder.mkdirs();
		}
		imageFile = new File(filePath);
		if (imageFile.exists()) {
			imageFile.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(imageFile);
			try {
				// PNG is lossless, so compress ignores the quality value 0.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
				out.flush();
			} finally {
				// finally closes the stream even when compress or flush throws; returnPath is set
				// only if writing and closing both succeed, otherwise the method returns null.
				out.close();
			}
			returnPath = filePath;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnPath;
	}

	private static File imageFile;

	public static File getFile() {

		return imageFile;
	}

	/**
	 * @param url
	 *            服务器端文件的路径
	 */
	public void downloadFile(String url, ModulesConfig model, DataCallback callback) {

		if (url != null) {
			// E.g. ".../img/a.png" gives "a.png"; a url without "/" gives lastIndexOf -1, so the
			// whole string becomes the name.
			int index = url.lastIndexOf("/"); // 从服务器路径的后面开始寻找"/"
			String name = url.substring(index + 1); // 从"/"后面开始截取 以获得文件名词（带扩展名)
			Log.i(TAG, "### 下载文件名称 name = " + name);
			String savePath = SDCARD_PATH + "/" + name; // 下载的文件保存sd卡的路径
			Log.i(TAG, "### 下载文件保存的路径 savePath = " + savePath);

			File file = new File(savePath);
			if (file.exists()) { // 如果这个文件已经存在，那么就直接回调 返回文件在sd卡的路径
				if (callback != null)
					callback.setResult(savePath);
				return;
			}

		}

	}

	public String getString(InputStream fileInputStream) {

		StringBuffer buffer = null;
		try {
			InputStreamReader sbf = new InputStreamReader(fileInputStream,
					"utf-8");

			BufferedReader reader = new BufferedReader(sbf);
			String str = null;
			buffer = new StringBuffer();
			// readLine strips line terminators, so "\n" is added after every line, including the
			// last, and "\r\n" input comes out as "\n".
			while ((str = reader.readLine()) != null) {
				buffer.append(str).append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}
}
