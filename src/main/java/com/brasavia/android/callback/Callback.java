package com.brasavia.android.callback;

/**
 * Run by DownloadFileTask on the UI thread once a download has ended, with its outcome.
 */
public interface Callback {

	void execute(Boolean result);

}
