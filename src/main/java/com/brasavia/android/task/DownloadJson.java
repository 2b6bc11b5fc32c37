/*
 * Fetches a zip of JSON data files from the server and unpacks it into the web app directory via
 * BaseDownloadExecTask, showing a horizontal progress dialog meanwhile. Unlike the JavaScript
 * download, it calls a different endpoint and uses a dialog instead of a progress bar. The
 * listener gets the result with an empty path.
 */
package com.brasavia.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.lorsavan.PSetup;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;

import java.io.File;

public class DownloadJson extends BaseDownloadExecTask {

    private static final String TAG = "DOWNLOAD_JSON";

    private Context context;
    private File baseFileDir;
    private String serverName;
    private String javascriptVersion;
    private OnDownloadFinishListener listener;
    private String webAppUrl;
    /**
     * Highest value shown so far. Values at or below it, such as those sent when a retry starts
     * over from 0, are ignored.
     */
    private int lastProgress = 0;
    private ProgressDialog progressDialog;

    public DownloadJson(Context context, String serverName, String javascriptVersion, File baseFileDir,
                        String webAppUrl, OnDownloadFinishListener listener) {
        this.serverName = serverName;
        this.javascriptVersion = javascriptVersion;
        this.baseFileDir = baseFileDir;
        this.webAppUrl = webAppUrl;

        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.dialogDownloadJsonButton));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Uses the get_ipad.php endpoint with the active PSetup value. The zip is unpacked into
        // webAppUrl, and its temp file is created in baseFileDir.
        String urlStr = serverName + "/" + javascriptVersion + "/get_ipad.php?pSetup=" + PSetup.getInstance().active() + "&isAndroid=1&isXcode=1";
        Log.d(TAG, urlStr);

        // Download zip with json files
        return downloadZipFile(urlStr, webAppUrl, baseFileDir);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The dialog is closed whatever the result, before the listener is told.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (listener != null) {
            listener.onDownloadFinished(aBoolean, "");
        }
    }

    @Override
    void updateProgress(int value) {
        if (value > lastProgress) {
            if (progressDialog != null) {
                progressDialog.setProgress(value);
            }

            lastProgress = value;
        }

        Log.d(TAG, "Download zip with json files = " + value);
    }

}
