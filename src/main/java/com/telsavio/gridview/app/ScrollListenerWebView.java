/*
 * Forwards only the new scroll offsets of the WebView. The old offsets are dropped, so a callback
 * that needs the scroll direction must keep the previous value itself.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll position to an OnScrollChangedCallback.
 */
public class ScrollListenerWebView extends WebView {

	/**
	 * There is a single callback, null by default. While it is null, scrolls are not reported.
	 */
	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ScrollListenerWebView(Context context) {
		super(context);
	}

	public ScrollListenerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListenerWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Super runs first, so the WebView's own scroll handling is done before the callback is
		// told.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			// Only l and t are passed on; oldl and oldt go no further.
			mOnScrollChangedCallback.onScroll(l, t);
		}
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	/**
	 * Receives the new horizontal and vertical scroll offsets.
	 */
	public interface OnScrollChangedCallback {
		void onScroll(int l, int t);
	}
}
