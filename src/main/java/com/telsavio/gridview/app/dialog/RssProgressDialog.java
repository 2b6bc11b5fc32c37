package com.telsavio.gridview.app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.brasavia.android.translate.Translator;

/**
 * The news reader's waiting dialog: an indeterminate, non-cancelable spinner with the translated
 * "loading" text, shown while the feed is downloaded or updated.
 */
public class RssProgressDialog {

    private static final String TAG = "RSS_PROGRESS_DIALOG";

    private ProgressDialog progressDialog;

    /**
     * Builds the dialog for the given activity; the caller shows it.
     */
    public ProgressDialog init(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(Translator.getInstance().loading);
        return progressDialog;
    }

    /**
     * Closes the dialog if it is showing. The activity may already be gone when a task ends, so a
     * failure to dismiss is only logged.
     */
    public void dismiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.d(TAG, "dismiss failed " + e);
        }
    }
}
