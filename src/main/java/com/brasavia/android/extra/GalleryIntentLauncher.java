/*
 * Opens the photo gallery for a URL when the app is online. It downloads the JSON at the decoded
 * URL, starts ExtraGallery with it and the issue path, and logs a page view if a tracker is set.
 * When offline it shows the offline message instead.
 */
package com.brasavia.android.extra;

import android.content.Intent;

import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.HelperFileUtil;

import java.net.URLDecoder;

public class GalleryIntentLauncher extends ExtraHandler {
	
	private String _currentIssuePath;
	private String _pageNumber;
	private String _edition;
	private String _date;

	public GalleryIntentLauncher(String currentIssuePath, String pageNumber, String edition, String date) {
		this._currentIssuePath = currentIssuePath;
		this._pageNumber = pageNumber;
		this._edition = edition;
		this._date = date;
	}

	public void handle(String anUrl) {
		if (BrasaVia.getInstance().online){
			// Fetch the JSON file for the Gallery
	        String json;       
			json = HelperFileUtil.downloadStreamFromURLWithCharset(URLDecoder.decode(anUrl),"UTF-8"); 
			
			// Start the gallery activity
	        Intent intent = new Intent(BrasaVia.getInstance(), ExtraGallery.class);
	        intent.putExtra("json", json);
	        intent.putExtra("localStoragePath", _currentIssuePath);
	        
	        // Analytic track
	  		try {
	  			if(BrasaVia.getInstance().UA != null){
	  				// Slashes in the raw URL become '|' so it stays one path segment, e.g.
	  				// "a/b.json" becomes "a|b.json".
	  				String gaScreen = "/"+SharedVariables.gaBreakout+"/photoGallery/"+anUrl.replaceAll("/", "|")+"/"+_date+"/"+_edition+"/"+_pageNumber+"/fullpage/browse";
	  				BrasaVia.getInstance().tracker.trackPageView(gaScreen);
	  			}
	  		} catch (Exception e) {
	  			e.printStackTrace();
	  		}
	        
	        // Open
	        BrasaVia.getInstance().startActivity(intent);
		} else {
			BrasaVia.getInstance().showOfflineMessage();
		}
	}
}
