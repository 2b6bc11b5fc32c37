package com.telsavio.gridview.library.task;

import android.os.AsyncTask;

import com.telsavio.gridview.library.listener.OnDownloadFinishListener;

/**
 * Base of the tasks a TaskObeserver runs: each carries the listener it reports to, the key it is
 * registered under and whether the observer waits for it before the start-up may finish.
 * Subclasses call the listener themselves from onPostExecute.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Void, Boolean> {

    protected OnDownloadFinishListener listener;
    protected String key;
    private final boolean waitTaskFinish;

    public BaseAsyncTask(OnDownloadFinishListener listener, String key, boolean waitTaskFinish) {
        this.listener = listener;
        this.key = key;
        this.waitTaskFinish = waitTaskFinish;
    }

    public boolean isWaitTaskFinish() {
        return waitTaskFinish;
    }
}
