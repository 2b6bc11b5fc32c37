/*
 * Turns each incoming GCM intent into a status bar notification, when push is enabled in resources
 * and allowed by both the PSetup flag and the user preference. The title, text, feed id and sound
 * come from the intent extras, with translated defaults taken from a Translator chosen by the
 * language resource. The notification opens SplashActivity with the startup mode and feed id.
 * Every intent, handled or skipped, ends with completeWakefulIntent.
 */
package com.telsavio.pushnotification.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lorsavan.PSetup;
import com.brasavia.android.translate.Dutch;
import com.brasavia.android.translate.English;
import com.brasavia.android.translate.French;
import com.brasavia.android.translate.German;
import com.brasavia.android.translate.Italian;
import com.brasavia.android.translate.Spanish;
import com.brasavia.android.translate.Translator;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class GcmIntentService extends IntentService {
	private final static String TAG = "GCM_INTENT_SERVICE";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		int notificationId;
		
		if (extras != null) { // if we are receiving a notification message
            
			if (getString(R.string.pushEnabled).toLowerCase().equals("true")) {
				// When PSetup has no instance, only the gcmUserEnabled preference decides, and
				// that preference defaults to false. A skipped intent still reaches
				// completeWakefulIntent at the end.
				if ((PSetup.getInstance() != null && !"1".equals(PSetup.getInstance().get("GCMEnabled")))
						|| !SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "gcmUserEnabled", false)) {
					stopSelf();
				} else {
					Translator translator;
					String language = this.getString(R.string.language);

					// Any language value not listed here falls back to English.
					switch (language) {
						case "Italian":
							translator = new Italian();
							break;
						case "French":
							translator = new French();
							break;
						case "Spanish":
							translator = new Spanish();
							break;
						case "German":
							translator = new German();
							break;
						case "Dutch":
							translator = new Dutch();
							break;
						default: // English
							translator = new English();
							break;
					}
						
					String title = this.getString(com.telsavio.gridview.app.R.string.app_name);
					String message = translator.gcmDefaultText;
					String startupMode = SharedPreferencesUtils.getString(getApplicationContext(), "enter2", "startupMode", "rssreader");
					String feedId = "";
					String sound = "";

					try {

						if (!extras.isEmpty()) {
							if(extras.getString("edition") != null)
								title = extras.getString("edition");

							// Only the value "default" is kept. Any other sound name leaves sound
							// empty, so no default sound or vibration is added.
							if(extras.getString("sound") != null) {
								if("default".equals(extras.getString("sound")))
								{
									sound = extras.getString("sound");
								}
							}

							// The text comes from "message" first. Failing that, it is built from
							// "issue" between two translated phrases. Failing both, the
							// translator's default text stays.
							if(extras.getString("message") != null) {
								message = extras.getString("message");
							}else if(extras.getString("issue") != null) {
								message = translator.gcmMessageText + " " + extras.getString("issue") + " " +  translator.gcmMessageText2;
							}

							if(extras.getString("type", "").equals("breakingnews") || (message != null && message.contains("&feedId"))) {
								if(message != null) {
									try{
										// The greedy first group runs up to the last "&". For
										// "message=Hello&feedId=42", group 1 "message=Hello" gives
										// the message "Hello", and group 3 "feedId=42" gives the
										// feedId "42". A breaking-news message with no "&" is set
										// to empty. A part without "=" throws, which is caught,
										// and the message is left as it was.
										String PATTERN = "(.*)(&)(.*)";

										Pattern p = Pattern.compile(PATTERN);
										Matcher m = p.matcher(message);

										if(m.find()) {
											String[] splitedFeedId = m.group(3).split("=");
											feedId = splitedFeedId[1];

											String[] splitedMessage = m.group(1).split("=");
											message = splitedMessage[1];
										}
										else {
											message = "";
										}
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}        
								
					Intent notificationIntent = new Intent(this, SplashActivity.class);
					notificationIntent.putExtra("startupMode", startupMode);
					notificationIntent.putExtra("feedId", feedId);
					// A unique action keeps the PendingIntents of separate notifications from
					// matching each other. Without it, each tap could get the extras of another
					// notification.
					notificationIntent.setAction(Long.toString(System.currentTimeMillis()));

					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

					Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon)
							.setAutoCancel(true)
							.setContentTitle(StringUtils.decode(StringEscapeUtils.unescapeHtml(title)))
							.setContentText(StringUtils.decode(StringEscapeUtils.unescapeHtml(message)))
							.setContentIntent(pendingIntent)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(StringUtils.decode(StringEscapeUtils.unescapeHtml(message))))
							.build();

					// Setting sound to "default" turns on both the default sound and the default
					// vibration.
					if("default".equalsIgnoreCase(sound)) {
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.defaults |= Notification.DEFAULT_VIBRATE;
					}    
				
					// The id comes from the current milliseconds, cast to int, so notifications
					// posted at different times normally get separate slots instead of replacing
					// each other.
					notificationId = (int) new Date().getTime();
					NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(notificationId, notification);
				}
			}
		}

		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
