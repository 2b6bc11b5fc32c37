package com.telsavio.gridview.library.task;

import android.util.Log;

import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

/**
 * Reads the text behind the URL given to execute (http:// is added to a bare host) and hands it
 * to the listener: (true, text), or (false, null) when nothing could be read.
 */
public class DownloadTask extends BaseAsyncTask {

    private static final String TAG = "DownloadTask";

    private String text;

    public DownloadTask(OnDownloadFinishListener listener) {
        super(listener, null, false);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            return false;
        }
        String url = StringUtils.addProtocolDefault(params[0].toString());
        Log.d(TAG, url);
        text = FileUtils.readUrl(url);
        return text != null;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.onDownloadFinished(success, text);
        }
    }
}
