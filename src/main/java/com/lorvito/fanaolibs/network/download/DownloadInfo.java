/*
 * Description of one download: source URL, label, save path and the resume and rename flags passed
 * to the request. The fields are set only by the constructor. Because equals is not overridden,
 * map lookups keyed by a DownloadInfo match only that same instance.
 */
package com.lorvito.fanaolibs.network.download;

/**
 * 一个下载任务：地址、名称、保存路径
 */
public class DownloadInfo {

	private String url;
	private String label;
	private String fileSavePath;
	private boolean autoResume;
	private boolean autoRename;

	public DownloadInfo(String url, String label, String fileSavePath, boolean autoResume, boolean autoRename) {
		this.url = url;
		this.label = label;
		this.fileSavePath = fileSavePath;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
	}

	public String getUrl() {
		return url;
	}

	public String getLabel() {
		return label;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}
}
