/*
 * Shows the URL from the URLTOLOAD extra in a WebView with JavaScript, DOM storage, database and
 * app cache enabled. PDF and DOC links are opened in an external viewer and the activity closes.
 * Mail links go to a mail app. Snippets from JSTOEXECUTE0 to JSTOEXECUTE20 are run after every
 * finished page load. Back steps through the WebView history before closing, and destruction sets
 * a shared flag.
 */
package com.brasavia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.ScrollListenerWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InAppBrowser extends Activity {
	
	SharedPreferences prefs;
	ScrollListenerWebView lazyWebview;
	/**
	 * Snippets are rerun after every page load, not only the first one.
	 */
	ArrayList<String> javascriptToExecute;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		
		javascriptToExecute = new ArrayList<String>();

		// Mode 0 is Context.MODE_PRIVATE.
		prefs = getSharedPreferences("enter2", 0);
		
		lazyWebview  = (ScrollListenerWebView) findViewById(R.id.inAppWebview);
		lazyWebview.getSettings().setDisplayZoomControls(
				false);
		lazyWebview.getSettings().setBuiltInZoomControls(true);
				
		lazyWebview.setOnScrollChangedCallback(new ScrollListenerWebView.OnScrollChangedCallback() {
			
			@Override
			public void onScroll(int l, int t) {
			}
		});
		
		WebSettings webViewSettings = lazyWebview.getSettings();
		
		webViewSettings.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.MEDIUM);
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webViewSettings.setDatabaseEnabled(true);
		webViewSettings.setDomStorageEnabled(true);
		// getDir creates these private app folders if they do not exist yet.
		String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webViewSettings.setDatabasePath(databasePath);
		String cachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webViewSettings.setAppCachePath(cachePath);
		webViewSettings.setAllowFileAccess(true);
		webViewSettings.setAppCacheEnabled(true);
		webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webViewSettings.setUseWideViewPort(true);

		lazyWebview.setVerticalScrollBarEnabled(false);
		lazyWebview.setHorizontalScrollBarEnabled(false);
		
		lazyWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {								
				
				if (urlNewString.endsWith(".pdf") || urlNewString.endsWith(".doc")) {
					Log.d("D", "1018 PDF Intent");
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
					startActivity(browserIntent);
					finish();
					overridePendingTransition(0, R.anim.left_to_right);
				}
				else if (urlNewString.startsWith("mailto:")) {
					// The address is stripped and rebuilt as a mailto: URI for ACTION_SENDTO,
					// which differs from the chooser used for the initial URL.
					String mail = urlNewString.replaceFirst("mailto:", "");
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("mailto:" + mail)); 
					startActivity(intent);
				} else {
					Log.d("D", "loadurl NM NM IAB CLIENT RELOADING");
					view.loadUrl(urlNewString);
				}				
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("D", "123546879879987 page is finished in webactivity!");
				
				for (String s : javascriptToExecute) {
					Log.d("D", "123546879879987 javscript to execute = "+s);
					// Each snippet runs by loading it as a javascript: URL, in the order it was
					// added.
					view.loadUrl("javascript:" + s);
					Log.d("D", "123546879879987 javscript to execute = javascript:" + s);
				}
			}
		});

		Intent ThisIntent = getIntent();
		// The extra is required; a null value throws at the endsWith call below.
		String urlToLoad = ThisIntent.getStringExtra("URLTOLOAD");

		// Indices 0 to 20 inclusive are checked, so gaps are allowed and snippets keep index
		// order.
		for (int i = 0; i <= 20; i++) {
			if (ThisIntent.hasExtra("JSTOEXECUTE" + i)) {
				javascriptToExecute.add(ThisIntent.getStringExtra("JSTOEXECUTE" + i));
			}
		}

		Map<String, String> extraHeaders = new HashMap<String, String>();
		// This header is sent only with the initial load.
		extraHeaders.put("Referer", "referer.paper-app.example");
		
		if (urlToLoad.endsWith(".pdf") || urlToLoad.endsWith(".doc")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLoad));
			startActivity(browserIntent);
			// Closing right after handing off means Back does not return to an empty browser.
			finish();
			overridePendingTransition(0, R.anim.left_to_right);
		}

		else if (urlToLoad.startsWith("mailto:")) {
			String mail = urlToLoad.replaceFirst("mailto:", "");
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mail});
			// For an initial mailto: URL the activity stays open with an empty WebView behind the
			// chooser.
			startActivity(Intent.createChooser(intent, "Send Email"));
		} else {
			try {
				// A failed load is retried once; an exception from the retry is not caught.
				lazyWebview.loadUrl(urlToLoad, extraHeaders);			
			}
			catch (Exception e) {
				lazyWebview.loadUrl(urlToLoad, extraHeaders);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {

		super.onDestroy();
		// The flag is set only after the superclass teardown, for other code to read later.
		SharedVariables.shouldSetTriggerFlag = true;
	}

	@Override
	public void onBackPressed() {
		if (lazyWebview.canGoBack()) {
			lazyWebview.goBack();
		}
		else {
			finish();
			overridePendingTransition(0, R.anim.left_to_right);
		}
	}
	
	/**
	 * The public void method taking a View matches the signature needed by a layout
	 * android:onClick binding.
	 */
	public void finishActivity(View v) {
		Log.d("D", "546879213546 CLICKING BACK IN WEBVIEW ACTIVITY");
		finish();
		overridePendingTransition(0, R.anim.left_to_right);	
	}
}
