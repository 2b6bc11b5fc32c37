/*
 * Replaces the WebView's script alert and confirm with native AlertDialogs titled from BrasaVia's
 * alertTitle and confirmTitle. It grants storage quota requests at twice the asked size and sends
 * console output to the log. The titles are one-shot: each is cleared right after its dialog is
 * shown, so the page has to set them again before every alert or confirm.
 */
package com.brasavia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.brasavia.android.translate.Translator;

public class BrasaViaWebChromeClient extends WebChromeClient {
	
	private static final String TAG = "JS_CONSOLE_MSG";

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// The alert cannot be dismissed by back or an outside touch, so confirm() is reached only
		// through the OK button. Returning true tells the WebView the dialog is handled here.
		new AlertDialog.Builder(BrasaVia.getInstance())
		.setTitle(BrasaVia.getInstance().alertTitle)
		.setMessage(message)
		.setPositiveButton(Translator.getInstance().confirmOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				result.confirm();
			}
		})
		.setCancelable(false)
		.create()
		.show();
		BrasaVia.getInstance().alertTitle = "";
		return true;
	}
	
	@Override
	public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
		// The Cancel button and the cancel listener both call cancel(), so dismissing the
		// cancelable dialog still resolves the JsResult.
		new AlertDialog.Builder(BrasaVia.getInstance()).setTitle(BrasaVia.getInstance().confirmTitle)
		.setMessage(message)
		.setPositiveButton(Translator.getInstance().confirmOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				result.confirm();
			}
		})
		.setNegativeButton(Translator.getInstance().confirmCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				result.cancel();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0)
			{
				result.cancel();
			}
		})
		.setCancelable(true)
		.create()
		.show();
		// The title and confirmCallback are reset once the dialog is shown, before the user
		// answers.
		BrasaVia.getInstance().confirmTitle = "";
		BrasaVia.getInstance().confirmCallback = "";
		return true;
	}
	
	@Override
	public void onExceededDatabaseQuota(String url_string, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the estimate, e.g. a 5 MB estimate gives a 10 MB quota.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}
	
	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		quotaUpdater.updateQuota(spaceNeeded * 2);
	}
	
	@Override
	public void onRequestFocus(WebView wv) {
	}
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage cm) {
		try {
			// An OutOfMemoryError while logging is caught and that message is lost. Returning true
			// marks the message as handled.
			Log.d(TAG, cm.message());
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		return true;
	}
}
