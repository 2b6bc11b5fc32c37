package com.brasavia.android;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of BrasaVia's main web view. The web app talks to the native side through "local://"
 * URLs, which go to BrasaVia.handleLocal; every other URL loads as usual.
 */
public class BrasaViaWebViewClient extends WebViewClient {

	private static final String TAG = "BrasaViaWebViewClient";

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.startsWith("local")) {
			handleLocal(url);
			return true;
		}
		return false;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		if (url != null && url.startsWith("local")) {
			handleLocal(url);
		}
	}

	private void handleLocal(String url) {
		try {
			BrasaVia.getInstance().handleLocal(url);
		} catch (Exception e) {
			Log.d(TAG, "handleLocal failed for " + url + " " + e);
			e.printStackTrace();
		}
	}
}
