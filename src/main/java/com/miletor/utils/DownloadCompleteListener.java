/*
 * Reports a download's end: success, or the exception that stopped it.
 */
package com.miletor.utils;

public interface DownloadCompleteListener {

	void success();

	void exception(Exception e);
}
