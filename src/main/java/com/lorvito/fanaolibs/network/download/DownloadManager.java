/*
 * Process-wide singleton that starts xUtils downloads and keeps two maps keyed by the same
 * DownloadInfo instance: tasks holds the cancel handle and callbacks holds the callback that
 * forwards progress. startDownload skips a URL that is already running. An entry is removed when
 * the request finishes or when removeDownload is called. Every method that touches the maps is
 * synchronized on the manager.
 */
package com.lorvito.fanaolibs.network.download;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 下载管理：同一地址只有一个任务，进度交给 DownloadViewHolder
 */
public class DownloadManager {

	private static DownloadManager instance;

	/**
	 * A LinkedHashMap keeps the tasks in the order they were started.
	 */
	private final Map<DownloadInfo, Callback.Cancelable> tasks = new LinkedHashMap<DownloadInfo, Callback.Cancelable>();

	private final Map<DownloadInfo, DownloadCallback> callbacks = new LinkedHashMap<DownloadInfo, DownloadCallback>();

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * 开始下载 url 到 savePath；该地址正在下载时只换接收进度的 viewHolder
	 */
	public synchronized void startDownload(String url, String label, String savePath,
			boolean autoResume, boolean autoRename, DownloadViewHolder viewHolder) throws DbException {
		// A linear scan by URL string: a second call for a URL that is still running starts
		// nothing and only rebinds the view holder, if one is given.
		for (DownloadInfo info : tasks.keySet()) {
			if (info.getUrl().equals(url)) {
				if (viewHolder != null) {
					DownloadCallback running = callbacks.get(info);
					if (running != null) {
						// Later events for the running task go to the new holder, and the previous
						// holder receives no more.
						running.holder = viewHolder;
					}
					viewHolder.update(info);
				}
				return;
			}
		}
		DownloadInfo info = new DownloadInfo(url, label, savePath, autoResume, autoRename);
		if (viewHolder != null) {
			viewHolder.update(info);
		}
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(savePath);
		params.setAutoResume(autoResume);
		params.setAutoRename(autoRename);
		DownloadCallback callback = new DownloadCallback(info, viewHolder);
		callbacks.put(info, callback);
		// The callback is registered before the request is sent; the handle is added to tasks once
		// get returns.
		tasks.put(info, x.http().get(params, callback));
	}

	/**
	 * 取消并移除任务
	 */
	public synchronized void removeDownload(DownloadInfo info) throws DbException {
		// The info must be the instance held as a key. Both entries are removed before cancelling,
		// so the finished() that follows finds nothing left to remove.
		callbacks.remove(info);
		Callback.Cancelable task = tasks.remove(info);
		if (task != null) {
			task.cancel();
		}
	}

	private synchronized void finished(DownloadInfo info) {
		callbacks.remove(info);
		tasks.remove(info);
	}

	private class DownloadCallback implements Callback.ProgressCallback<File> {

		private final DownloadInfo info;
		/**
		 * Declared volatile so that a holder swapped by startDownload is visible to the thread
		 * that delivers the events.
		 */
		private volatile DownloadViewHolder holder;

		DownloadCallback(DownloadInfo info, DownloadViewHolder holder) {
			this.info = info;
			this.holder = holder;
		}

		@Override
		public void onWaiting() {
			if (holder != null) {
				holder.onWaiting();
			}
		}

		@Override
		public void onStarted() {
			if (holder != null) {
				holder.onStarted();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			// The isDownloading flag is not passed on to the holder.
			if (holder != null) {
				holder.onLoading(total, current);
			}
		}

		@Override
		public void onSuccess(File result) {
			if (holder != null) {
				holder.onSuccess(result);
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			if (holder != null) {
				holder.onError(ex, isOnCallback);
			}
		}

		@Override
		public void onCancelled(CancelledException cex) {
			if (holder != null) {
				holder.onCancelled(cex);
			}
		}

		@Override
		public void onFinished() {
			// Runs after success, error or cancel and frees the URL for a new startDownload; the
			// holder is not told.
			finished(info);
		}
	}
}
