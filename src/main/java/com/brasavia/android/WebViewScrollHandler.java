package com.brasavia.android;

import android.webkit.JavascriptInterface;

/**
 * Added to BrasaVia's web view as the JavaScript interface "WebViewScrollHandler". While web view
 * scrolling is disabled by the web app, BrasaVia's touch listener keeps drags on one axis.
 */
public class WebViewScrollHandler {

	private volatile boolean mWebViewScrollEnabled = true;

	@JavascriptInterface
	public void enableWebViewScroll() {
		mWebViewScrollEnabled = true;
	}

	@JavascriptInterface
	public void disableWebViewScroll() {
		mWebViewScrollEnabled = false;
	}

	@JavascriptInterface
	public boolean webViewScrollEnabled() {
		return mWebViewScrollEnabled;
	}
}
