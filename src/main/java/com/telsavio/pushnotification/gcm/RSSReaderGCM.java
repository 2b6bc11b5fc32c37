package com.telsavio.pushnotification.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.lorsavan.SharedFunctions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class RSSReaderGCM {
	private static final String TAG = "RSS_READER_GCM";
		
	// Google project id
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	// Message key for the push notification intent-service  
	public final static String EXTRA_MESSAGE = "message";
	
	// Registration ID passed to your application from Google before you send a
	// message from your application server to the registered device
	private static String gcmRegId = "";

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private GoogleCloudMessaging gcm = null;
	private Context context;
	
	RSSReaderGCM(Context context) {
		this.context = context;
	}
	

	/**
	 * Google GCM registration.
	 */
	boolean registerGCM() {
		boolean success = false;
		
		// Check device for Play Services APK. If check succeeds, proceed with GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(context);
			gcmRegId = getRegistrationId(context);	
			Log.d(RSSReaderGCM.TAG, gcmRegId);

			success = registerInBackground();
		}

		return success;
	}	
	
	boolean alreadyGCMRegisterd() {
		boolean alreadyRegistered = false;
		
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(context);
			
			gcmRegId = getRegistrationId(context);	
			Log.d(RSSReaderGCM.TAG, gcmRegId);
			
			if (!StringUtils.isStringNullOrEmpty(gcmRegId)) {
				alreadyRegistered = true;
			}
		}
		
		return alreadyRegistered;
	}

	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		boolean result = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (resultCode != ConnectionResult.SUCCESS) {
			// the error dialog needs an Activity; other contexts just report failure
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode) && context instanceof Activity) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			result = false;
		} 

		return result;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private static String getRegistrationId(Context context) {
		String registrationId = "";
	   	SharedPreferences prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);
	   	
		registrationId = prefs.getString("registration_id", "");
		
		if (registrationId.isEmpty()) {
			return "";
		}

		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
	
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = ApplicationUtils.getAppVersion(context);

		if (registeredVersion != currentVersion) {
			return "";
		}

		Log.d("D","NotificationDebug getRegistrationId returning " + registrationId );
		return registrationId;
	}

	/**
	 * Stores the registration ID.
	 */
	private static void storeRegistrationId(Context context, String regId) {
		
		int appVersion = ApplicationUtils.getAppVersion(context);
		
	   	SharedPreferences prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);
	   	SharedPreferences.Editor editor = prefs.edit();                       
		
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		editor.apply();
	}

	/**
	 * Registers the application with GCM servers.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private boolean registerInBackground() {
		boolean success = false;
		
		try {
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
			}
			gcmRegId = gcm.register(RSSReaderGCM.SENDER_ID);
			Log.d(RSSReaderGCM.TAG, gcmRegId);
		
			storeRegistrationId(context.getApplicationContext(), gcmRegId);
			success = sendRegistrationIdToBackend();
         
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		return success;
	}

	/**
	 * Sends the registration ID to the RSS Reader server.
	 * Needed as the server will be able to later on send push notifications to the device
	 *
	 * @return true if the server reports success
	 */

	private boolean sendRegistrationIdToBackend() {
		boolean isSucceeded = false;
		int success = 0;
		String message;
		String server =  StringUtils.addProtocolDefault(SharedFunctions.getServerName(context));

		String pSetupBase = context.getString(R.string.pSetup);
		String gcmUrl = server + "/default_android.php?action=receive_newspaper_settings_gcm&pSetup=" + pSetupBase + "&machine_id=" + this.getMachineId() + "&package_id=" + ApplicationUtils.getApplicationId(context) + "&reg_id=" + gcmRegId+"&isAndroid=2.7.82";

		String json = FileUtils.readUrl(gcmUrl);

		// the response tells whether the subscription succeeded
		if (StringUtils.isJson(json)) {
			JSONObject jObj;
			try {
				jObj = new JSONObject(json);
				success = jObj.getInt("success");
				message = jObj.getString("message");

				Log.d(RSSReaderGCM.TAG, message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (success == 1) {
			isSucceeded = true;
		}

		return isSucceeded;
	}

	boolean checkIfDeviceIsAlreadyRegister() {
		boolean isSucceeded = false;
		int exists = -1;
		String server =  StringUtils.addProtocolDefault(SharedFunctions.getServerName(context));

		String pSetupBase = context.getString(R.string.pSetup);
		String gcmUrl = server + "/default_android.php?action=check_newspaper_settings_gcm&pSetup=" + pSetupBase + "&machine_id=" + this.getMachineId() + "&package_id=" + ApplicationUtils.getApplicationId(context) + "&reg_id=" + gcmRegId+"&isAndroid=2.7.82";

		String json = FileUtils.readUrl(gcmUrl);

		if (StringUtils.isJson(json)) {
			JSONObject jObj;
			try {
				jObj = new JSONObject(json);
				if(jObj.has("exists")) {// to deny exception for empty json
					exists = jObj.getInt("exists");
				}
				String message = jObj.getString("message");
				Log.d(RSSReaderGCM.TAG, message);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (exists == 1) {
			isSucceeded = true;
		}

		return isSucceeded;
	}

	private String getMachineId() {
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return StringUtils.md5(android_id);
	}
}
