/*
 * Registers the device with Amazon Device Messaging and reports its registration id to a backend
 * URL built from the configured server name. registerADM only starts registration, and the id
 * arrives later through ADMMessageHandler.onRegistered, which stores it and then calls
 * sendRegistrationIdToBackend. That method reads the id again through getADMID, sends it with an
 * MD5 machine id, and then marks registration as completed in the "enter2" preferences.
 */
package com.telsavio.pushnotification.adm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

public class RSSReaderADM {
	private Context context;
	
	public RSSReaderADM(Context context) {
		this.context = context;
	}
	
	public void registerADM(Context context) {
		ADM adm = new ADM(context);
        if (adm.isSupported()) {
            // startRegister returns nothing here, so registration is only requested when ADM is
            // supported and the device has no id yet.
            if (adm.getRegistrationId() == null) {
            	adm.startRegister();
            }
        }
	}
    
	
	public String getADMID(Context context) {
		// This placeholder is returned only when creating ADM or reading the id throws.
		String ADMID = "NOT VALID";
		
		try {
			ADM adm = new ADM(context);
			ADMID = adm.getRegistrationId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ADMID;
	}
	
	void sendRegistrationIdToBackend() {				
		String server =  "";
		
		if(SharedFunctions.getServerName(context).contains(".app")) {
			server = SharedFunctions.getServerName(context);

			server = (server.replace(".app", ""));
			server = server.substring(server.indexOf(".") + 1);
			server = "http://server." + server;
		}
		else {
			server = SharedFunctions.getServerName(context);
			if(!server.contains("http")) {
				server = "http://" + SharedFunctions.getServerName(context);
			}
		}			
		
		String pSetupBase = context.getString(R.string.pSetup);
		String admUrl = server + "/ipad/adm/receive_newspaper_settings_adm.php?pSetup=" + pSetupBase + "&machine_id=" + this.getMachineId() + "&package_id=" + ApplicationUtils.getApplicationId(context) + "&reg_id=" + getADMID(context);		
		Log.d("D", "NotificationDebug ADM url to store reg id is " + admUrl);
		// The response is ignored, so the completed flag below is written even if the request
		// failed.
		FileUtils.readUrl(admUrl);
		
	   	SharedPreferences prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);
	   	SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("NOT REGISTERED", "REGISTRATION COMPLETED");
		editor.apply();
		
	}
	
	private String getMachineId() {
		String android_id = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		return StringUtils.md5(android_id);			
	}
	
		
}
