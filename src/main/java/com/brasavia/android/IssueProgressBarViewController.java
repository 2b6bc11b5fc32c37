/*
 * Progress bar controller whose methods can be called from WebView JavaScript. Each call posts a
 * code (15 show, 16 hide, 17 set progress) to the inherited handler. It also sends the bar state
 * as text to the main thread with code 4, and keeps the last progress to report when the bar is
 * shown again.
 */
package com.brasavia.android;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

public class IssueProgressBarViewController extends ProgressBarViewController {
	/**
	 * Stays 0 until setProgress is first called; showBar reports it as text.
	 */
	private int myProgress = 0;
	
	IssueProgressBarViewController(ProgressBar progressBarView, Drawable progressBarDrawable) {
		super(progressBarView, progressBarDrawable);
	}
	
	@Override
	@JavascriptInterface
	public void hideBar() {
		final Message msg = myHandlerView.obtainMessage();
		msg.what = 16; // hide bar
		myHandlerView.sendMessage(msg);		
		// Work is posted through handlers because JavaScript interface calls arrive on a
		// background thread, not the UI thread.
		BrasaVia.getInstance().sendMainThreadMessage(4, "hideBar");
	}

	@Override
	@JavascriptInterface
	public void showBar() {
		final Message msg = myHandlerView.obtainMessage();
		msg.what = 15; // show bar
		myHandlerView.sendMessage(msg);
		String progressString = myProgress + "%";
		BrasaVia.getInstance().sendMainThreadMessage(4, progressString);
	}

	@Override
	@JavascriptInterface
	public void setProgress(final int progress) {
		myProgress = progress;
		final Message msg = myHandlerView.obtainMessage();
		msg.obj = Integer.valueOf(progress);
		msg.what = 17; // set progress
		myHandlerView.sendMessage(msg);
		String progressString = "";
		Log.d("D", "SET PROGRESS DEBUG WITH PROGRESS = "+progress);
		// Values above 100 send an empty string: 100 sends "100%", 150 sends "", and -5 sends
		// "-5%".
		if (progress <= 100) {
			progressString = progress + "%";
		}
		BrasaVia.getInstance().sendMainThreadMessage(4, progressString);
	}
}
