/*
 * Fetches the Adobe Analytics configuration JSON in the background and keeps it in
 * SharedVariables.adobeAnalyticsJSONString for use elsewhere in the app. doInBackground reads the
 * "enter2" preferences, makes one blocking AQuery request and returns whether it succeeded.
 * onPostExecute hands that flag and the task key to the listener.
 */
package com.telsavio.gridview.app.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.task.BaseAsyncTask;
import com.telsavio.gridview.library.utilities.Utils;

import org.json.JSONObject;

public class AsyncAdobeAnalyticsJSON extends BaseAsyncTask {

    private Context context;

    public AsyncAdobeAnalyticsJSON(OnDownloadFinishListener listener, String key, Context context) {
        super(listener, key, true);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        final SharedPreferences prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);
        String adobeAnalyticsServer = prefs.getString("adobeAnalyticsServer", "");
        // An empty or missing adobeAnalyticsServer setting means no request is made, and the task
        // still reports true.
        if (!adobeAnalyticsServer.equals("")) {
            // With no network the request is also skipped and true is returned, so only a request
            // that was actually made can fail.
            if (Utils.isNetworkAvailable(context)) {
                String adobeJSONRequest = "http://" +
                        SharedFunctions.getServerName(context) +
                        "/ipad/adobeanalytics/adobeanalyticsconfig.php?pSetup=" +
                        context.getString(R.string.pSetup) +
                        "&machine_id=" + prefs.getString("machineId", "");
                AQuery aq = new AQuery(context);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(adobeJSONRequest);
                cb.type(JSONObject.class);
                // sync blocks this background thread until the call completes, so the result and
                // status can be read on the next lines.
                aq.sync(cb);
                JSONObject response = cb.getResult();
                AjaxStatus status = cb.getStatus();
                // Only an HTTP 200 with a parsed JSON body is kept; anything else leaves the
                // previously stored string untouched and returns false.
                if (response != null && status != null && status.getCode() == 200) {
                    SharedVariables.adobeAnalyticsJSONString = response.toString();
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean finish) {
        if (listener != null) {
            listener.onDownloadFinished(finish, key);
        }
    }
}
