/*
 * Downloads the active pSetup and saves it under PSetup's base file path. When a preference flag
 * says the default pSetup changed, the default one is downloaded and saved as well.
 * downloadAndSavePSetup does the fetch and write for one name and also stores the fetched text in
 * the defaultPar field. doInBackground then sets that field back to the active pSetup's text, so
 * onPostExecute hands that text to the listener.
 */
package com.telsavio.gridview.app.task;

import android.content.Context;
import android.util.Log;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.task.BaseAsyncTask;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Asynchronous task to retrieve pSetup file from server. If the default pSetup changed and differs from
 * the current one, it downloads the default pSetup too.
 */
public class AsyncDefaultParams extends BaseAsyncTask {

    private static final int MAX_ATTEMPTS_NUMBER = 3;
    private static final String TAG = "ASYNC_DEFAULT_PARAMS";

    private Context context;
    private String defaultPar = "";

    public AsyncDefaultParams(Context context, OnDownloadFinishListener listener, String key) {
        super(listener, key, true);
        this.context = context;
    }

    private String downloadAndSavePSetup(String pSetup) {
        if (Utils.isNetworkAvailable(context)) {
            String defaultAndroidUrl = StringUtils.addProtocolDefault(SharedFunctions.getServerName(context) + "/default_android.php?");
            defaultAndroidUrl += "&pSetup=" + pSetup + "&action=message&isAndroid=2.7.82&packageId=" + ApplicationUtils.getApplicationId(context) + "&isXcode=1";
            // Up to three attempts are made. The loop stops at the first non-null result, so an
            // empty body also ends the retries.
            for (int i = 0; i < MAX_ATTEMPTS_NUMBER; i++) {
                defaultPar = FileUtils.readUrl(defaultAndroidUrl);
                if (defaultPar != null) {
                    break;
                }
            }
            if (!StringUtils.isStringNullOrEmpty(defaultPar)) {
                File pSetupFile = new File(PSetup.getInstance().getBaseFilePath() + pSetup);
                // The old file is deleted and rewritten only when text arrived, so a failed
                // download keeps the previous copy on disk.
                if (pSetupFile.exists()) FileUtils.forceDelete(pSetupFile);
                try {
                    org.apache.commons.io.FileUtils.write(pSetupFile, defaultPar);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Without network, this returns whatever the field already held.
        return defaultPar;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Log.d(TAG, "start at " + System.currentTimeMillis());
        String defaultPar = downloadAndSavePSetup(PSetup.getInstance().active());

        if (SharedPreferencesUtils.getBoolean(context, "enter2", "defaultPSetupChanged")) {
            if (!PSetup.getInstance().active().equals(PSetup.getInstance().getDefault())) {
                // The default pSetup is fetched only when the flag is set and it differs from the
                // active one, which avoids downloading the same file twice.
                downloadAndSavePSetup(PSetup.getInstance().getDefault());
            }
        }
        // The second download overwrote the field, so it is set back to the active pSetup's text.
        // That text also decides the returned result.
        this.defaultPar = defaultPar;
        return !StringUtils.isStringNullOrEmpty(defaultPar);
    }

    @Override
    protected void onPostExecute(Boolean finish) {
        if (listener != null) {
            listener.onDownloadFinished(finish, defaultPar);
        }
    }
}
