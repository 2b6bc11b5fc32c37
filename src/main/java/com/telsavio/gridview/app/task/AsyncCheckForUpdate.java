/*
 * Asks the server for RSS updates newer than a given entry time while a progress dialog is shown.
 * onPreExecute shows the dialog and starts a watchdog timer, and doInBackground performs one Jsoup
 * GET and returns the raw body. Either onCancelled or onPostExecute then dismisses the dialog and
 * calls the listener. Unlike the key-based tasks, the listener's second argument here is the JSON
 * text on success and null on failure.
 */
package com.telsavio.gridview.app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;

import com.lorsavan.PSetup;
import com.telsavio.gridview.app.dialog.RssProgressDialog;
import com.telsavio.gridview.app.module.verticals.util.Utils;
import com.telsavio.gridview.library.constant.IntegerConstant;
import com.telsavio.gridview.library.listener.HandleFinishListener;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class AsyncCheckForUpdate extends AsyncTask<String, Void, String> {

    private static final String TAG = "CHECK_FOR_UPDATE";

    private RssProgressDialog rssProgressDialog;
    private OnDownloadFinishListener listener;
    private Activity mActivity;
    private CountDownTimer timer;
    private int timeout;


    public AsyncCheckForUpdate(OnDownloadFinishListener listener, Activity mActivity) {
        this.listener = listener;
        this.mActivity = mActivity;
        rssProgressDialog = new RssProgressDialog();
        this.timeout = IntegerConstant.DEFAULT_TIMEOUT;
    }

    public AsyncCheckForUpdate(OnDownloadFinishListener listener, Activity mActivity, int timeout) {
        this.listener = listener;
        this.mActivity = mActivity;
        rssProgressDialog = new RssProgressDialog();
        this.timeout = timeout;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "task start " + System.currentTimeMillis());
        rssProgressDialog.init(mActivity).show();
        // The watchdog is given twice the Jsoup timeout value, and its onFinish cancels the task
        // with interruption. AsyncTask then calls onCancelled instead of onPostExecute. With the
        // two-argument constructor the value is 2 * IntegerConstant.DEFAULT_TIMEOUT.
        timer = ApplicationUtils.handleFunction(new HandleFinishListener() {
            @Override
            public void onFinish() {
                AsyncCheckForUpdate.this.cancel(true);
            }
        }, timeout * 2);
    }

    @Override
    protected String doInBackground(String... params) {
        String jsonReturn = "";
        if (Utils.isNetworkAvailable(mActivity)) {
            String latestFeedTimeInserted = "";
            // The first parameter is the newest entry time already held by the caller; without it,
            // newestEntry is sent with an empty value.
            if (params != null && params.length > 0) {
                latestFeedTimeInserted = params[0];
            }
            try {
                String DBName = SharedPreferencesUtils.getString(mActivity, "enter2", "DbPath", null);
                if (PSetup.getInstance().has("baseRssUpdateUrl")) {
                    // If DbPath is not stored, string concatenation writes the text null into the
                    // dbPath parameter.
                    String urlToBeCall = PSetup.getInstance().get("baseRssUpdateUrl") + "&dbPath=" + DBName + "&newestEntry=" + latestFeedTimeInserted;
                    Log.d(TAG, urlToBeCall);
                    urlToBeCall = StringUtils.addProtocolDefault(urlToBeCall);
                    if (!StringUtils.isStringNullOrEmpty(urlToBeCall) && StringUtils.isUrl(urlToBeCall)) {
                        Connection.Response response = Jsoup.connect(urlToBeCall)
                            .timeout(this.timeout)
                            .ignoreContentType(true)
                            .execute();
                        jsonReturn = response.body();
                    }
                }

            } catch (Exception e) {
                // Any exception, including a Jsoup timeout, is printed and leaves jsonReturn as
                // the empty string.
                e.printStackTrace();
            }
        }
        return jsonReturn;
    }

    @Override
    protected void onCancelled(String s) {
        rssProgressDialog.dismiss();
        if (listener != null) {
            listener.onDownloadFinished(false, null);
        }
    }

    @Override
    protected void onPostExecute(String json) {
        Log.d(TAG, "task stop " + System.currentTimeMillis());
        rssProgressDialog.dismiss();
        // Stopping the timer here keeps it from cancelling a task that has already delivered its
        // result.
        timer.cancel();
        if (listener != null) {
            // Success is reported only when the body passes the JSON check; otherwise the listener
            // gets false and null.
            if (StringUtils.isJson(json)) {
                listener.onDownloadFinished(true, json);
            } else {
                listener.onDownloadFinished(false, null);
            }
        }
    }
}
