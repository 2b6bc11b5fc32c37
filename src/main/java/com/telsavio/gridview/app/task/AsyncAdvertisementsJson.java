/*
 * Downloads the advertisement JSON from the URL that AdvertisementParser supplies and loads it
 * into that parser in the background. The success flag and the task key then go to the listener.
 */
package com.telsavio.gridview.app.task;

import android.content.Context;
import android.util.Log;

import com.brasavia.android.module.advertisements.AdvertisementParser;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.task.BaseAsyncTask;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import org.json.JSONObject;

public class AsyncAdvertisementsJson extends BaseAsyncTask {

    private static final String TAG = "ASYNC_ADS_JSON";

    private OnDownloadFinishListener listener;
    private Context context;

    public AsyncAdvertisementsJson(OnDownloadFinishListener listener, String key, Context context) {
        super(listener, key, true);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // Starts as false, so any path that does not reach a successful load reports failure.
        boolean result = false;
        AdvertisementParser adParser = new AdvertisementParser(context);
        String json = FileUtils.readUrl(adParser.getJSONURL());
        // The body is parsed only when it is non-empty and passes the JSON check; otherwise the
        // parser is never touched.
        if (!StringUtils.isStringNullOrEmpty(json) && StringUtils.isJson(json)) {
            try {
                adParser.loadAdvertisementJSON(new JSONObject(json));
                result = true;
            } catch (Exception e) {
                // A parse or load error is printed and swallowed, leaving result false.
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean finish) {
        Log.d(TAG, "task stop " + System.currentTimeMillis());
        if (listener != null) {
            listener.onDownloadFinished(finish, key);
        }
    }
}
