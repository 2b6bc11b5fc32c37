/*
 * Fetches the web application's JavaScript as a zip from the server and unpacks it into the web
 * app directory through BaseDownloadExecTask. Before starting, it collapses the given scroll view
 * to zero size and shows the progress bar. It then feeds download and unzip progress into that bar
 * and finally tells the listener whether the download succeeded.
 */
package com.brasavia.android.task;

import android.util.Log;
import android.widget.RelativeLayout;

import com.lorsavan.PSetup;
import com.brasavia.android.ProgressBarViewController;
import com.brasavia.android.TwoDScrollView;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;

import java.io.File;

public class DownloadJavascript extends BaseDownloadExecTask {

    private static final String TAG = "DOWNLOAD_JAVASCRIPT";

    private OnDownloadFinishListener listener;
    private String webAppUrl;
    private String serverName;
    private String javascriptVersion;
    private ProgressBarViewController progressBarViewController;
    private File baseFileDir;
    private TwoDScrollView scrollView;
    /**
     * Highest value shown so far. Progress restarts at 0 when BaseDownloadExecTask retries, and
     * this field keeps the bar from moving backwards.
     */
    private int lastProgress = 0;

    public DownloadJavascript(String serverName, String javascriptVersion, File baseFileDir, String webAppsUrl, ProgressBarViewController progressBarViewController, TwoDScrollView scrollView, OnDownloadFinishListener listener) {
        this.serverName = serverName;
        this.javascriptVersion = javascriptVersion;
        this.baseFileDir = baseFileDir;
        this.progressBarViewController = progressBarViewController;

        this.webAppUrl = webAppsUrl;
        this.scrollView = scrollView;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (scrollView != null) {
            // The cast requires the view to sit in a RelativeLayout. Its width, height and left
            // margin are set to 0 in place.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = 0;
            layoutParams.leftMargin = 0;
        }

        if (progressBarViewController != null) {
            progressBarViewController.showBar();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The endpoint sits under the javascript version path and carries the active PSetup value.
        // The zip is unpacked into webAppUrl, and its temp file is created in baseFileDir.
        String urlStr = serverName + "/" + javascriptVersion + "/get_application.php?pSetup=" + PSetup.getInstance().active() + "&isAndroid=1&isXcode=1";
        Log.d(TAG, urlStr);

        // Download zip with javascript files
        return downloadZipFile(urlStr, webAppUrl, baseFileDir);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (listener != null) {
            // No file path applies to an unpacked zip, so an empty string is passed.
            listener.onDownloadFinished(aBoolean, "");
        }
    }

    @Override
    void updateProgress(int value) {
        if (value > lastProgress) {
            if (progressBarViewController != null) {
                progressBarViewController.setProgress(value);
            }

            lastProgress = value;
        }

        Log.d(TAG, "Download zip file = " + value);
    }

}
