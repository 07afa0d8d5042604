/*
 * Callbacks for download progress, download end and unzip end.
 */
package com.miletor.es;

public interface DownloadAndUnzipListener {

	void progress(int value);

	void downloadedCompleted();

	void unzippingCompleted();
}
