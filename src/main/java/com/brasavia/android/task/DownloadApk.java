/*
 * Downloads the application's APK into app-private storage while showing a horizontal progress
 * dialog, then reports the local path to a listener. onPreExecute builds the dialog on the UI
 * thread. doInBackground builds the update URL from string resources and retries
 * FileUtils.downloadFile up to MAX_ATTEMPTS times. onPostExecute dismisses the dialog and passes
 * the result to the listener.
 */
package com.brasavia.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.listener.OnProgressListener;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.FileUtils;

import java.io.File;

public class DownloadApk extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = "DOWNLOAD_APK";
    private static final int MAX_ATTEMPTS = 3;

    private Context context;
    private ProgressDialog progressDialog;
    private OnDownloadFinishListener listener;
    /**
     * Set in doInBackground and read in onPostExecute, so the listener receives the path even when
     * every attempt failed.
     */
    private String localApkFilePath;

    public DownloadApk(Context context, OnDownloadFinishListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.dialogDownloadApk));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        boolean isSuccessful = false;

        String updateUrl = context.getString(R.string.sideloadUpdate) + "?pSetup=" + context.getString(R.string.pSetup) + "&autoDownload=1";
        // An extra query flag is appended when the application id contains the marker string
        // checked here.
        if (ApplicationUtils.getApplicationId(context).contains("amazon")) {
            updateUrl += "&amazon=1";
        }

        localApkFilePath = context.getFilesDir() + File.separator + "apk" + File.separator + "brasavia.apk";
        FileUtils.mkDir(localApkFilePath);
        // Removes any APK left at this path by an earlier run before downloading again.
        FileUtils.deleteFile(localApkFilePath);

        Log.d(TAG, updateUrl);

        // Download apk
        for (int i = 0; i < MAX_ATTEMPTS; ++i) {
            if (isSuccessful) {
                break;
            }

            isSuccessful = FileUtils.downloadFile(localApkFilePath, updateUrl, true, new OnProgressListener() {
                @Override
                public void onProgressUpdate(int progress) {
                    // Forwards FileUtils progress to onProgressUpdate on the UI thread, where it
                    // sets the dialog's progress.
                    publishProgress(progress);
                }
            });
        }

        // Change permission
        if (isSuccessful) {
            // Runs only after a successful download. Mode 644 lets the owner read and write the
            // file and everyone else only read it.
            FileUtils.changePermissionOn(localApkFilePath, "644");
        }

        return isSuccessful;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values != null && values.length > 0) {
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
            }

            Log.d(TAG, "Download apk = " + values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean isSuccessful) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (listener != null) {
            listener.onDownloadFinished(isSuccessful, localApkFilePath);
        }
    }

}
