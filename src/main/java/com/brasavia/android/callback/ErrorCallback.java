package com.brasavia.android.callback;

/**
 * Run by DownloadFileTask, before the plain callbacks, when a download failed. The server's
 * error message and HTTP response code are set first, then execute is called.
 */
public interface ErrorCallback {

	void setErrorMessage(String message);

	void setResponseCode(int code);

	void execute(Boolean result);

}
