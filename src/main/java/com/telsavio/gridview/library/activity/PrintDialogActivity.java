/*
 * Loads an HTML file named by the intent's data into a WebView, and once the page has finished
 * loading hands the WebView's print document adapter to the PrintManager under the job name. The
 * printed flag stops later onPageFinished calls from opening a second job. onDestroy removes the
 * file only when the activity is really finishing.
 */
package com.telsavio.gridview.library.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsavio.gridview.library.R;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.File;
import java.util.Date;

/**
 * Prints an HTML file: the intent's data is the file (type text/html), extra "title" names the
 * print job. The page is shown, then handed to the system print dialog; the file is deleted when
 * the activity ends.
 */
public class PrintDialogActivity extends Activity {

	private static final String TAG = "PrintDialogActivity";
	private static final String EXTRA_TITLE = "title";

	private boolean printed = false;
	private File htmlFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_dialog);

		Uri data = getIntent().getData();
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		// Without a title the job is named by the current date and time.
		final String jobName = StringUtils.isStringNullOrEmpty(title) ? new Date().toString() : title;

		// With no path there is nothing to load; htmlFile stays null, so onDestroy deletes
		// nothing.
		if (data == null || data.getPath() == null) {
			Log.d(TAG, "nothing to print");
			finish();
			return;
		}
		htmlFile = new File(data.getPath());

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!printed) {
					printed = true;
					print(view, jobName);
				}
			}
		});
		webView.loadDataWithBaseURL(null, FileUtils.readFile(htmlFile.getPath()), "text/html", "UTF-8", null);
	}

	private void print(WebView webView, String jobName) {
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
		if (printManager == null) {
			Log.d(TAG, "no print service");
			return;
		}
		// No attributes are preset, so the print dialog starts from its own defaults.
		printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
	}

	@Override
	protected void onDestroy() {
		// On a rotation the activity is destroyed without finishing, and the file must survive for
		// the recreated one.
		if (htmlFile != null && isFinishing()) {
			FileUtils.deleteFile(htmlFile.getPath());
		}
		super.onDestroy();
	}
}
