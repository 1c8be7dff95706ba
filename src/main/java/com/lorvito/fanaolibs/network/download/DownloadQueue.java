/*
 * Process-wide set of URL strings guarded by a single lock. Entries leave the set only through
 * removeUrl.
 */
package com.lorvito.fanaolibs.network.download;

import java.util.HashSet;
import java.util.Set;

/**
 * 正在下载的地址，防止同一地址重复下载
 */
public class DownloadQueue {

	private static DownloadQueue instance;

	private final Set<String> urls = new HashSet<String>();

	public static synchronized DownloadQueue getInstance() {
		if (instance == null) {
			instance = new DownloadQueue();
		}
		return instance;
	}

	public synchronized boolean contains(String url) {
		return urls.contains(url);
	}

	public synchronized void addUrl(String url) {
		urls.add(url);
	}

	public synchronized void removeUrl(String url) {
		urls.remove(url);
	}
}
