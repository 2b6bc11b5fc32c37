package com.telsavio.gridview.app;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The article body's WebView in the reading layouts; the adapters use it as a plain WebView.
 */
public class ObservableWebView extends WebView {

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
