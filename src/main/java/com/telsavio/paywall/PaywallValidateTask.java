/*
 * Checks off the main thread whether content may be shown. doInBackground reads an app id, an ACI
 * and two "true"/"false" flags, then asks the TaMeteredPaywall singleton to validate them. It
 * reports false when validation returns zero or less or anything throws. onPostExecute logs the
 * result and the time since doInBackground started.
 */
package com.telsavio.paywall;

import android.os.AsyncTask;
import android.util.Log;

import com.quadevia.paywall.TaMeteredPaywall;

import java.util.Date;

public class PaywallValidateTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Wall-clock milliseconds: TimeStart is written on the background thread and TimeEnd on the UI
	 * thread, and their difference is the logged duration.
	 */
	private long TimeStart, TimeEnd;
	@Override
	protected Boolean doInBackground(String... params) {
		Log.d("D","PaywallDebug PaywallValidateTask.doInBackground reached");
		TimeStart = new Date().getTime();
		try {
			String app_id = params[0];
			String ACI = params[1];			
			// Only the exact string "true" turns a flag on, so "TRUE" or "yes" count as false;
			// fewer than four params throws and is caught, giving false.
			boolean strictMode = ( params[2].equals("true") ? true : false );
			boolean eventuallyLoginScreen = ( params[3].equals("true") ? true : false );
			Log.d("D","PaywallDebug PaywallValidateTask calling ta_validateContent for app_id " + app_id + " and ACI " + ACI);
			// With no paywall instance, validation is skipped and the task returns true.
			if( TaMeteredPaywall.getInstance() != null )
				if( TaMeteredPaywall.getInstance().ta_validateContent( app_id , ACI , strictMode , eventuallyLoginScreen , null ) <= 0 )
				{
					Log.d("D","PaywallDebug PaywallValidateTask got validation status <= 0, returning false");
					return false;
				}
		} catch (Exception e) {
			Log.d("D","PaywallDebug exception in PaywallValidateTask");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.d("D","PaywallDebug PaywallValidateTask.onPostExecute success=" + result);
		TimeEnd = new Date().getTime();
		Log.d("D","PaywallDebug PaywallValidateTask.onPostExecute Time Difference = " + (TimeEnd - TimeStart) + " milliseconds");
	}
}
