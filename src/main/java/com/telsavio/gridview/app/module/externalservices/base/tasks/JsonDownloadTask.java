package com.telsavio.gridview.app.module.externalservices.base.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseResultActivity;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.File;

/**
 * Downloads a service's JSON configuration (its sort orders and filters) and keeps a copy in the
 * app's files, so the last good configuration is used when the download fails.
 * An empty url means the default configuration of the activity's layout type, asked from the
 * server like the other module settings:
 * {@code <server>/default_android.php?pSetup=<pSetup>&isAndroid=2.7.82&action=<layoutType>&view=config}.
 * The listener gets (true, json string) or (false, null) when no valid JSON is available.
 */
public class JsonDownloadTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "JsonDownloadTask";
    private static final String CONFIG_VIEW = "config";
    private static final String CONFIG_FILE_SUFFIX = "_config.json";

    private final OnDownloadFinishListener listener;
    private final String url;
    private final File storedCopy;

    public JsonDownloadTask(Activity activity, OnDownloadFinishListener listener, String url) {
        Context context = activity.getApplicationContext();
        this.listener = listener;
        String name = activity instanceof BaseResultActivity
                ? ((BaseResultActivity) activity).getLayoutType()
                : activity.getClass().getSimpleName();
        if (StringUtils.isStringNullOrEmpty(url)) {
            url = SharedFunctions.defaultAndroidCall(SharedFunctions.getServerName(context),
                    context.getString(R.string.pSetup), name, CONFIG_VIEW);
        }
        this.url = StringUtils.addProtocolDefault(url);
        this.storedCopy = new File(context.getFilesDir(), name + CONFIG_FILE_SUFFIX);
    }

    @Override
    protected String doInBackground(Void... params) {
        Log.d(TAG, "download configuration " + url);
        String json = FileUtils.readUrl(url);
        if (!StringUtils.isStringNullOrEmpty(json) && StringUtils.isJson(json)) {
            try {
                org.apache.commons.io.FileUtils.writeStringToFile(storedCopy, json, "UTF-8");
            } catch (Exception e) {
                Log.d(TAG, "configuration not stored " + e);
            }
            return json;
        }
        try {
            if (storedCopy.exists()) {
                Log.d(TAG, "download failed, using the stored configuration");
                json = org.apache.commons.io.FileUtils.readFileToString(storedCopy, "UTF-8");
                if (StringUtils.isJson(json)) {
                    return json;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String json) {
        if (listener != null) {
            listener.onDownloadFinished(json != null, json);
        }
    }
}
