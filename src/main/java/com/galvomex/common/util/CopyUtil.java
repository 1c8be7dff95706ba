/*
 * Copies a single file or a whole directory tree byte by byte through buffered streams, first
 * changing each "//" in the paths to "/" and creating any missing target directories. copyPath
 * walks the source directory recursively, creating subdirectories and calling copyFile for each
 * plain file. It ANDs every result, so one failure makes the whole copy report false while the
 * remaining entries are still copied. Errors are printed rather than thrown.
 */
package com.galvomex.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CopyUtil {
	/** 复制文件 */
	public static boolean copyFile(String pathName, String tagName) {
		boolean isSuccess = false;
		try {
			String toFileName = tagName;
			toFileName = replace(toFileName, "//", "/");
			// The parent directory is everything before the last "/", so a target with no "/"
			// makes substring throw, which is caught and yields false.
			String path = toFileName.substring(0, toFileName.lastIndexOf("/"));
			File toPath = new File(path);
			if (toPath.exists() == false) {
				toPath.mkdirs();
			}
			try (BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(pathName));
				BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(toFileName))) {
			while (true) {
				int c = bis.read();
				if (c == -1) {
					break;
				} else {
					bos.write(c);
				}
			}
			bis.close();
			bos.close();
			// Reached only after the whole input stream has been copied without an exception.
			isSuccess = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSuccess;
	}

	/** 复制文件夹 */
	public static boolean copyPath(String inputPath, String outputPath) {
		boolean isSuccess = true;
		try {
			inputPath = replace(inputPath, "//", "/");
			outputPath = replace(outputPath, "//", "/");
			if (!inputPath.endsWith("/")) {
				inputPath += "/";
			}
			if (!outputPath.endsWith("/")) {
				outputPath += "/";
			}
			File outputDir = new File(outputPath);
			if (outputDir.exists() == false) {
				outputDir.mkdirs();
			}
			File inputDir = new File(inputPath);
			if (inputDir.isDirectory()) {
				File[] children = inputDir.listFiles();
				for (int i = 0; i < children.length; i++) {
					String name = children[i].getName();
					if (children[i].isDirectory()) {
						File childDir = new File(outputPath + name);
						if (!childDir.exists()) {
							childDir.mkdirs();
						}
					} else {
						isSuccess &= copyFile(inputPath + name, outputPath + name);
					}
					// Called for every child; for a plain file the inner call finds no directory
					// to list and contributes true.
					isSuccess &= copyPath(inputPath + name, outputPath + name);
				}
			}
			return isSuccess;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/** 替换字符串 */
	private static String replace(String srcStr, String oldStr, String newStr) {
		// Replaces non-overlapping matches from left to right by recursing on the remainder, e.g.
		// "a//b//c" gives "a/b/c".
		int i = srcStr.indexOf(oldStr);
		StringBuffer sb = new StringBuffer();
		if (i != -1) {
			sb.append(srcStr.substring(0, i) + newStr);
			if (i + oldStr.length() < srcStr.length()) {
				sb.append(replace(
						srcStr.substring(i + oldStr.length(), srcStr.length()),
						oldStr, newStr));
			}
			srcStr = sb.toString();
			return srcStr;
		} else {
			return srcStr;
		}
	}

}
