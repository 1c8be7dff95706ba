/*
 * Helpers for file paths and image files. getExtName parses the extension, and saveMyBitmap uses
 * it to choose between PNG and JPEG. checkPhoto decodes only the image bounds. createnNewFile
 * makes any missing parent folders before creating the file.
 */
package com.galvomex.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 路径与图片文件工具
 */
public class PathUtil {

	/**
	 * 扩展名（含点，如 ".jpg"），没有扩展名时返回 null
	 */
	public static String getExtName(String path) {
		if (path == null) {
			return null;
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		// The dot must come after the last slash. "/a.b/c" has its dot at 2 and its slash at 4, so
		// it yields null; "x.jpg" has its dot at 1 and no slash (-1), so it yields ".jpg".
		if (dot <= slash) {
			return null;
		}
		return path.substring(dot);
	}

	/**
	 * 文件存在且能读出图片尺寸时返回 true
	 */
	public static boolean checkPhoto(String path) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read and no pixels are allocated, so a file that is not an image
		// leaves the size non-positive.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth > 0 && options.outHeight > 0;
	}

	/**
	 * 建好上级目录和文件，失败时返回 null
	 */
	public static File createnNewFile(String path) {
		File file = new File(path);
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			if (!file.exists()) {
				// An existing file is left as it is and still returned.
				file.createNewFile();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按文件扩展名存为 PNG 或 JPEG
	 */
	public static void saveMyBitmap(File file, Bitmap bitmap) {
		if (file == null || bitmap == null) {
			return;
		}
		String ext = getExtName(file.getName());
		// "photo.PNG" saves as PNG because the match ignores case; any other extension, or none at
		// all, saves as JPEG.
		Bitmap.CompressFormat format = ".png".equalsIgnoreCase(ext)
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
