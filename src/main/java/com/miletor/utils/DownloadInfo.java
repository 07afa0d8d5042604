/*
 * Holds four strings for one download (file url, file prefix, key and subfolder), set once in the
 * constructor and only read through getters.
 */
package com.miletor.utils;

public class DownloadInfo {

	private final String fileUrl;
	private final String filePrefix;
	private final String key;
	private final String subfolder;

	public DownloadInfo(String fileUrl, String filePrefix, String key, String subfolder) {
		this.fileUrl = fileUrl;
		this.filePrefix = filePrefix;
		this.key = key;
		this.subfolder = subfolder;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getFilePrefix() {
		return filePrefix;
	}

	public String getKey() {
		return key;
	}

	public String getSubfolder() {
		return subfolder;
	}
}
