/*
 * Formats how long ago an article was published as a localized relative time, and builds a random
 * translucent background colour for article tags. Both methods are static and keep no state. The
 * time text comes from string resources of the running RSSActivity instance.
 */
package com.telsavio.gridview.app.utils;

import android.util.Log;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;

public class ArticleInfo {

	public static String getDateString(long unixTime, String categoryName){
		String dateFormat ="";
		Log.d("D", "Get Date String Debug unixTime = " + unixTime + " categoryName = " + categoryName);
		try {
			// unixTime is taken to be in seconds, matching the current time divided by 1000; for
			// example, 5400 seconds gives 90 minutes, 1 hour and 0 days.
			long dateAlpha = (System.currentTimeMillis()/1000 - unixTime);
			Log.d("D", "1245 Time " + (System.currentTimeMillis()/1000) + " - " + unixTime+" = "+dateAlpha); 

			int TimeInMinutes = (int) (dateAlpha/60);
			int TimeInHours = (int) (dateAlpha/60/60); 
			int TimeInDays  = ((int) (TimeInHours/24));
			Log.d("D", "1245 Time = " + TimeInHours); 

			// For these edition categories no age is shown, and the result is the empty string.
			if (categoryName.equals("e-Paper")||categoryName.equals("ePaper")||categoryName.equals("E-Edition")){
				dateFormat = "";
			}		
			else if (TimeInHours<1){		
				if(TimeInMinutes<=1)
					dateFormat = (String) RSSActivity.getInstance().getResources().getText(R.string.minuteAgo);
				else
					dateFormat = (String) RSSActivity.getInstance().getResources().getText(R.string.minutesAgo);
				dateFormat = dateFormat.replace("%d", String.valueOf(TimeInMinutes));
				Log.d("D", "Extra Date info 22 dateFormat = " + dateFormat); 
			}
			else if (TimeInHours<24){
				// Continuing 5400 seconds: TimeInHours is 1, so the singular hourAgo text is
				// chosen and its %d becomes 1.
				if(TimeInHours<=1)
					dateFormat = (String) RSSActivity.getInstance().getResources().getText(R.string.hourAgo);
				else
					dateFormat = (String) RSSActivity.getInstance().getResources().getText(R.string.hoursAgo);
				dateFormat = dateFormat.replace("%d", String.valueOf(TimeInHours));
				Log.d("D", "Extra Date info 34 dateFormat = " + dateFormat); 
			}
			else {
				// For 172800 seconds, TimeInHours is 48 and TimeInDays is 2, so daysAgo is chosen
				// with %d replaced by 2.
				if(TimeInDays<=1)
					dateFormat = (String) RSSActivity.getInstance().getResources().getText(R.string.dayAgo);
				else
					dateFormat = (String) RSSActivity.getInstance().getResources().getText(R.string.daysAgo);
				dateFormat = dateFormat.replace("%d", String.valueOf(TimeInDays));
				Log.d("D", "Extra Date info 56 dateFormat = " + dateFormat); 
			}
		}catch (Exception e){
			// Any exception, such as a null categoryName, leaves whatever text was set before it,
			// which is empty if the failure came first.
			Log.d("D", "Unix Date Thing Broke");
		}

		Log.d("D", "TimeStamp returning as: " + dateFormat);
		return dateFormat;
	}


	// Randomize the background color of the article on the cloud tag layout
	public static String getRandomBackgroundColor(String ArticleTopColor){
		// Randomize a value between 40-99
		int randomNum = (int) ((Math.random() * 60) + 40);

		// Values 40 to 99 always give two hex digits, from 28 to 63.
		String hexString = Integer.toHexString(randomNum);

		// Inserting after the first character turns an input like #RRGGBB into #AARRGGBB, so the
		// random value becomes the alpha channel.
		StringBuilder ArticleBackColor = new StringBuilder(ArticleTopColor).insert(1, hexString);

		return ArticleBackColor.toString();
	}
}
