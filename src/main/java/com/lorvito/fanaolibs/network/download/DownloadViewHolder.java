/*
 * Base class for a receiver of one download's events. DownloadManager calls update with the task's
 * info when it binds or rebinds the holder, then calls the on* methods as the request progresses.
 */
package com.lorvito.fanaolibs.network.download;

import android.view.View;

import org.xutils.common.Callback;

import java.io.File;

/**
 * 接收一个下载任务的进度；view 可以为空
 */
public abstract class DownloadViewHolder {

	protected View view;
	protected DownloadInfo downloadInfo;

	public DownloadViewHolder(View view, DownloadInfo downloadInfo) {
		this.view = view;
		this.downloadInfo = downloadInfo;
	}

	public final DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	/**
	 * 开始下载时由 DownloadManager 绑定任务
	 */
	public void update(DownloadInfo downloadInfo) {
		// The info passed in replaces whatever the constructor was given.
		this.downloadInfo = downloadInfo;
	}

	public abstract void onWaiting();

	public abstract void onStarted();

	/**
	 * total is the full length and current is the bytes received so far, as the request reports
	 * them.
	 */
	public abstract void onLoading(long total, long current);

	public abstract void onSuccess(File result);

	public abstract void onError(Throwable ex, boolean isOnCallback);

	public abstract void onCancelled(Callback.CancelledException cex);
}
