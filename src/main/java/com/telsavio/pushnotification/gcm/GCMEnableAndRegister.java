/*
 * Makes sure the device is registered for GCM, in the background, while the splash screen is
 * shown. It tries up to three times, stores the outcome under "gcmRegistrationResult" in the
 * "enter2" preferences and then passes it to the listener.
 */
package com.telsavio.pushnotification.gcm;

import com.telsavio.gridview.app.SplashActivity;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.task.BaseAsyncTask;

import java.lang.ref.WeakReference;

public class GCMEnableAndRegister extends BaseAsyncTask {
	/**
	 * If the activity has been collected, doInBackground returns false and onPostExecute skips the
	 * preference write.
	 */
	private final WeakReference<SplashActivity> mActivity;
	private final static int MAX_ATTEMPTS_NUMBER = 3;
	/**
	 * public constructor with callback method
	 * @param  listener listener A callback to @onDownloadFinished when the async task is finished
	 */
	public GCMEnableAndRegister(OnDownloadFinishListener listener, String key, SplashActivity activity) {
		super(listener, key, false);
		mActivity = new WeakReference<SplashActivity>(activity);
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		Boolean result = false;
		
		SplashActivity activity = mActivity.get();
		if (activity == null) {
			return result;
		}
		RSSReaderGCM rssGCM = new RSSReaderGCM(activity.getApplicationContext());

		for (int i = 0; i < MAX_ATTEMPTS_NUMBER; ++i) {
			// The server check runs only when a stored id is still valid for the current app
			// version. When both checks pass, no new registration is made.
			if (rssGCM.alreadyGCMRegisterd() && rssGCM.checkIfDeviceIsAlreadyRegister()) {
				result = true;
				break;
			}
			// This is true only when the server answers with success equal to 1. Otherwise the
			// loop retries at once, with no delay.
			result = rssGCM.registerGCM();
			if (result) {
				break;
			}
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		SplashActivity activity = mActivity.get();
		if (activity != null) {
			SharedPreferencesUtils.setBoolean(activity, "enter2", "gcmRegistrationResult", result);
		}
		// Like here we invoke the call back
		if (listener != null) {
	    	listener.onDownloadFinished(result, key);
	    } 
	}
}
