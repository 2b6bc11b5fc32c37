/*
 * Wraps a ProgressBar so callers can show, hide, update or move it by posting messages, applied
 * when the handler's thread processes them. Each public method only builds a Message with a PBVC_
 * code and, for progress and margin, an Integer in obj; handleMessage does the view work. On a
 * tablet whose web app folder holds ipad.php, showing keeps the native bar hidden and uses jQuery
 * to show loading elements inside the page instead.
 */
package com.brasavia.android;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brasavia.android.util.BrasaViaUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class ProgressBarViewController {
	ProgressBar myProgressBarView;
	/**
	 * Built without an explicit Looper, so it binds to the looper of the thread that constructs
	 * the controller, and messages are handled on that thread.
	 */
	final ProgressBarViewHandler myHandlerView = new ProgressBarViewHandler(this);

	public static class ProgressBarViewHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep the controller reachable.
		 */
		private final WeakReference<ProgressBarViewController> mActivity;

		ProgressBarViewHandler(ProgressBarViewController activity){
			mActivity = new WeakReference<ProgressBarViewController>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			ProgressBarViewController activity = mActivity.get();

			switch (what) {
			case MessageHandlerID.PBVC_SHOW_BAR:
				// Both a tablet and an existing ipad.php file are needed for the in-page
				// indicator. Otherwise the native bar is made visible.
				if(BrasaViaUtil.isTablet() && new File (BrasaVia.getInstance().webAppUrl + "ipad.php").exists()) {
					activity.myProgressBarView.setVisibility(View.INVISIBLE);
					BrasaVia.executeJavascript("$('#OfflineActionImageLoading').css('visibility','visible');");
					BrasaVia.executeJavascript("$('#OfflineActionDownloadText').css('visibility','visible');");
					BrasaVia.executeJavascript("$('#OfflineActionImage').css('visibility','hidden');");
					BrasaVia.executeJavascript("$('#OfflineActionLabel').css('visibility','hidden');");
				} else {
					activity.myProgressBarView.setVisibility(View.VISIBLE);
				}
				break;
			case MessageHandlerID.PBVC_HIDE_BAR:
				activity.myProgressBarView.setVisibility(View.INVISIBLE);
				// Hiding turns off the in-page loading elements on any tablet, whether or not
				// ipad.php exists. It does not touch OfflineActionImage or OfflineActionLabel.
				if(BrasaViaUtil.isTablet()) {
					BrasaVia.executeJavascript("$('#OfflineActionImageLoading').css('visibility','hidden');");
					BrasaVia.executeJavascript("$('#OfflineActionDownloadText').css('visibility','hidden');");
				}
				break;
			case MessageHandlerID.PBVC_SET_PROGRESS:
				// msg.obj has to be an Integer, as setProgress boxes it.
				activity.myProgressBarView.setProgress(((Integer) msg.obj).intValue());
				break;
			case MessageHandlerID.PBVC_SET_BOTTOM_MARGIN:
				// Casts to RelativeLayout.LayoutParams, so the bar must sit in a RelativeLayout.
				// The params are changed and set back so the new margin takes effect.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.myProgressBarView.getLayoutParams();
				lp.bottomMargin = (Integer) msg.obj;
				activity.myProgressBarView.setLayoutParams(lp);
				break;
			}
		}
	}

	ProgressBarViewController(ProgressBar progressBarView, Drawable drawable) {

		myProgressBarView = progressBarView;
		myProgressBarView.setProgressDrawable(drawable);

	}

	public void showBar() {
		Message msg = myHandlerView.obtainMessage();

		msg.what = MessageHandlerID.PBVC_SHOW_BAR;
		myHandlerView.sendMessage(msg);
	}

	public void hideBar() {
		Message msg = myHandlerView.obtainMessage();

		msg.what = MessageHandlerID.PBVC_HIDE_BAR;
		myHandlerView.sendMessage(msg);
	}

	public void setProgress(int progress) {
		Message msg = myHandlerView.obtainMessage();

		// The int is autoboxed to an Integer, which handleMessage unboxes.
		msg.obj = progress;
		msg.what = MessageHandlerID.PBVC_SET_PROGRESS;
		myHandlerView.sendMessage(msg);
	}

	public void setBottomMargin(int bottomMargin) {
		Message msg = myHandlerView.obtainMessage();

		msg.obj = bottomMargin;
		msg.what = MessageHandlerID.PBVC_SET_BOTTOM_MARGIN;
		myHandlerView.sendMessage(msg);
	}
}
