package com.telsavio.pushnotification.adm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Generic ADMMessageHandler for handling RegistrationEvent, UnregistrationEvent 
 * and MessageEvent messages from ADM.
 */

public class ADMMessageHandler extends ADMMessageHandlerBase {

    private static String savedMessage = null;
    private static int numberOfMissedMessages = 0;
    public static boolean inBackground = true;

    public ADMMessageHandler() {
        super(ADMMessageHandler.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     *  Handles a sent/pushed message. The MD5 checksum of the received bundle is verified
     *  (a mismatch is only logged), then a notification is posted to the status bar using
     *  the "message" and "feedId" extras.
     */

    @Override
    protected void onMessage(Intent intent) {

    	String CONS_KEY = "";
    	String INTENT_KEY_MSG_ACTION = "";
    	
    	Log.d("D", "NotificationDebug ADM received a message 0.00");
 
        Log.i("onMessage", "received a message");
        Log.d("D", "NotificationDebug ADM received a message 0");
        CONS_KEY = getString(R.string.json_data_msg_key);
        Log.d("D", "NotificationDebug ADM received a message 0.1");
        INTENT_KEY_MSG_ACTION = getString(R.string.intent_msg_action);
        Log.d("D", "NotificationDebug ADM received a message 0.2");
        final Bundle extras = intent.getExtras();    
        Log.d("D", "NotificationDebug ADM received a message 0.3");
        verifyMD5Checksum(extras);
        Log.d("D", "NotificationDebug ADM received a message 0.4");
        Log.d("D", "NotificationDebug ADM received a message 2");
        String msg = "";
        String feedId = "";
        String TitleNotification = "";
        for (String key : extras.keySet()) {                 
        	msg = msg + key + "=" + extras.getString(key) + "\n";            	
            if(key.equals("message")) {
        		Log.d("D", "NotificationDebug ADM received a message 2.1 message = " + extras.getString(key));
        		TitleNotification = extras.getString(key);
        	}
        	else if(key.equals("feedId")) {
        		Log.d("D", "NotificationDebug ADM received a message 2.2 feedId = " + extras.getString(key));
        		feedId = extras.getString(key);
        	}            	            	
        }
        Log.d("D", "NotificationDebug ADM received a message 3 msg = " + msg);
        postNotification(msg, TitleNotification, feedId);    
        
    }
    
    /**
     * Called from onMessage(Intent intents) to notify the user of the message received.
     *
     * @param msg The message information saved as the most recent missed message.
     */
    
    private void postNotification(String msg, String TitleNotification, String feedId) {
    	
    	Context context = getApplicationContext();
    	
        NotificationManager mNotificationManager =
                (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Notification notification = null;
        Notification.Builder notificationBuilder = null;
        
        try{
        	notificationBuilder = new Notification.Builder(getApplicationContext());
        	
        	Log.d("D", "NotificationDebug ADM postNotification title = " + TitleNotification + " feedId = " + feedId);   
        	if (TitleNotification.equals("")) {
        		TitleNotification = "Title Not Found";
            }           
        	Log.d("D", "NotificationDebug ADM postNotification 2");        	        	
        	String startupMode = "rssreader";

        	Intent resultIntent = new Intent(this, RSSActivity.class);
              resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                      | Intent.FLAG_ACTIVITY_SINGLE_TOP
                      | Intent.FLAG_ACTIVITY_NEW_TASK);
              
              resultIntent.putExtra("startupMode", startupMode);
              resultIntent.putExtra("feedId", feedId);
              
              Log.d("D", "NotificationDebug setting intent Extra to " + startupMode);
              PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        	
           notification = notificationBuilder
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(TitleNotification)                    
                    .setVibrate(new long[] {1000, 1000})                    
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .getNotification();
           Log.d("D", "NotificationDebug ADM postNotification 3");
                    
           Log.d("D", "NotificationDebug ADM postNotification 4");
           
        	int notificationId = context.getResources().getInteger(R.integer.adm_notification_id);
            mNotificationManager.notify(notificationId, notification);
            Log.d("D", "NotificationDebug ADM postNotification 5");
        }
        
        catch (Exception e){
        	Log.d("D", "Could Not create Notification to Notification Manager e = " + e);
        	Log.d("D", "NotificationDebug ADM postNotification error = " + e.getMessage());        	
        }    
                
        savedMessage = msg;
        ADMMessageHandler.numberOfMissedMessages++;
      
    }

    /**
     * Used to return the most recent missing message
     * for display to the user.
     *
     * @return savedMessage
     */
    public static String getMostRecentMissedMessage() {
        ADMMessageHandler.numberOfMissedMessages = 0;
        return savedMessage;
    }

    /**
     * Used to return the number of missing messages
     * for the application while it was in the background.
     *
     * @return numberOfMissedMessages
     */

    public static int getNumberOfMissedMessages() {
        return numberOfMissedMessages;
    }

    /**
     *  This function verifies that the MD5 checksum from the message received matches the
     *  calculated checksum for the message received using the ADMSampleMD5ChecksumCalculator
     *  class.
     *
     *  MD5 checksum verification failure does not necessarily indicate that the message has been tampered with.
     *  It could also be a result of a desync in serialization/de-serialization of the message on either the
     *  application server or your client. Hence, always perform verification as an additional data-point on the
     *  side of verification, and not as a failsafe determinant for message tampering.
     *  
     * @param bundle Bundle object containing the information extras in the message intent received.
     */

    private void verifyMD5Checksum(final Bundle bundle) {
        final String CONS_KEY = getString(R.string.json_data_consolidation_key);
        final Set<String> bundleKeySet = bundle.keySet();

        final Map<String, String> bundleHashMap = new HashMap<String, String>();
        for (String bundleKey : bundleKeySet) {
            // these keys are excluded from checksum verification.
            if (!bundleKey.equals("adm_message_md5") && !bundleKey.equals(CONS_KEY)) {
                bundleHashMap.put(bundleKey, bundle.getString(bundleKey));
            }
        }

        final ADMSampleMD5ChecksumCalculator myCheckSum = new ADMSampleMD5ChecksumCalculator();
        final String md5 = myCheckSum.calculateChecksum(bundleHashMap);

        final String admMD5 = bundle.getString("adm_message_md5");
  
        if (admMD5 != null && !admMD5.trim().equals(md5.trim())) {
                Log.w(
                     "verifyMD5Checksum", 
                     "SampleADMMessageHandler:onMessage MD5 checksum verification failure. Message received with errors"
                );
        }
    }

    /**
     *  This method is automatically called by the ADMMessageReceiver if ADM returns
     *  an error while attempting to register the device for ADM.
     *
     *  @param string error id returned from ADM during registration.
     *
     */

    protected void onRegistrationError(final String string) {

        Log.e("onRegistrationError", string);
        Log.d("D", "NotificationDebug ADM registration error = " + string);
    }

    /**
     *  This method is automatically called by the ADMMessageReceiver if your app was
     *  successfully registered with ADM.
     *
     *  @param newRegistrationId new registration id returned from ADM during registration.
     *
     */

    protected void onRegistered(final String newRegistrationId) {
		
		Context context = getApplicationContext();	 
	   	SharedPreferences prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);
	   	SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("registration_id", newRegistrationId);
		editor.apply();
		
		RSSReaderADM rssADM = new RSSReaderADM(getApplicationContext());
		rssADM.sendRegistrationIdToBackend(); 
						
    }

    /**
     *  This method is automatically called by the ADMMessageReceiver if your app was
     *  successfully unregistered with ADM.
     *
     *  @param oldRegistrationId registration id of the device that was unregistered from ADM.
     *
     */

    protected void onUnregistered(final String oldRegistrationId) {
        Log.i("onUnregistered", oldRegistrationId);
    }

    public static class MessageAlertReceiver extends ADMMessageReceiver {

        public MessageAlertReceiver() {
            super(ADMMessageHandler.class);
        }
    }
}
