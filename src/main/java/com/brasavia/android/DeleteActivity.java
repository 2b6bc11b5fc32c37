/*
 * Full-screen activity that wipes local app data through a chain of dialogs. The first dialog
 * clears web files, database, cache, the webview folder and cookies, and calls the page's
 * deleteDB. The second clears the "enter2" preferences, the pSetup folder and local storage, and
 * calls deleteLS. A final dialog calls deleted(), flushes the page and restarts at SplashActivity.
 * Page calls go through the BrasaVia WebView, so they are skipped when no instance exists.
 */
package com.brasavia.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lorsavan.PSetup;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;
import com.telsavio.gridview.library.dialog.DialogButton;
import com.telsavio.gridview.library.dialog.DialogUtils;
import com.telsavio.gridview.library.listener.OnAlertButtonClickListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * <h1>Delete Activity</h1>
 * <p>
 * If is called by nNB, text must be changed.
 */
public class DeleteActivity extends Activity {

	private WebView mainWebView;
	private boolean isNurberger;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		changeLocale();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_delete_process);
		// Without a live BrasaVia instance mainWebView stays null; every JavaScript call below
		// checks for that, and only the file deletions run.
		if (null != BrasaVia.getInstance()) {
			mainWebView = (WebView) BrasaVia.getInstance().findViewById(com.telsavio.gridview.app.R.id.webview);
		}
		// isNurberger only selects which confirmation texts are shown; the deletions themselves
		// are the same.
		isNurberger = "1".equals(PSetup.getInstance().get("isNNB"));
		cancelDb();
	}

	/**
	 * Maps the language resource name to a locale, falling back to "en" for unknown names. It runs
	 * before setContentView so the layout and dialogs use that locale.
	 */
	private void changeLocale() {
		Configuration config = new Configuration();

		if (getString(R.string.language).equalsIgnoreCase("English")) {
			config.locale = new Locale("en");
		} else if (getString(R.string.language).equalsIgnoreCase("Italian")) {
			config.locale = new Locale("it");
		} else if (getString(R.string.language).equalsIgnoreCase("German")) {
			config.locale = new Locale("de");
		} else if (getString(R.string.language).equalsIgnoreCase("French")) {
			config.locale = new Locale("fr");
		} else if (getString(R.string.language).equalsIgnoreCase("Dutch")) {
			config.locale = new Locale("nl");
		} else if (getString(R.string.language).equalsIgnoreCase("Spanish")) {
			config.locale = new Locale("es");
		} else {
			config.locale = new Locale("en");
		}
		getBaseContext().getResources().updateConfiguration(config, null);
	}

	/**
	 * Left empty so Back cannot close the activity mid-sequence; it is left only through the first
	 * Cancel or the final restart.
	 */
	@Override
	public void onBackPressed() {
		// nothing
	}

	/**
	 * Cancel here finishes the activity without deleting anything. OK asks the page to delete its
	 * database before the files under it are removed, then moves on to the second dialog.
	 */
	private void cancelDb() {
		DialogUtils.simpleAlertTwoButton(this, null, getString(R.string.deleteDbMessage), new DialogButton(getString(R.string.dialog_ok), new OnAlertButtonClickListener() {
			@Override
			public void onClickListener() {
				// delete all web pages
				if (null != mainWebView) {
					mainWebView.loadUrl("javascript: deleteDB();");
				}
				FileUtils.deleteFolder(getFilesDir().getPath() + File.separator + "newsmemvol");
				FileUtils.deleteFolder(getCacheDir().getPath());
				FileUtils.deleteFolder(getDir("webview", 0).getPath());
				FileUtils.deleteFile(getFilesDir().getPath() + File.separator + "/database.db");
				FileUtils.deleteFile(getFilesDir().getPath() + File.separator + "/database.db-journal");
				ApplicationUtils.clearCookies(getApplicationContext());
				cancelLs();
			}
		}), new DialogButton(getString(R.string.dialog_cancel), new OnAlertButtonClickListener() {
			@Override
			public void onClickListener() {
				finish();
			}
		}));
	}

	/**
	 * Reached only after the database step, so both buttons end in a confirmation and restart.
	 * With isNurberger, OK shows okMessage and Cancel shows ok_deldb; otherwise both show
	 * deletedMessage.
	 */
	private void cancelLs() {
		DialogUtils.simpleAlertTwoButton(this, null, getString(R.string.deleteLsMessage), new DialogButton(getString(R.string.dialog_ok), new OnAlertButtonClickListener() {
			@Override
			public void onClickListener() {
				// file folder
				SharedPreferencesUtils.clearSharedPreferences(getApplicationContext(), "enter2");
				FileUtils.deleteFolder(getFilesDir().getPath() + File.separator + "pSetup");
				FileUtils.deleteFile(getFilesDir().getPath() + File.separator + "/localstorage.db");
				FileUtils.deleteFile(getFilesDir().getPath() + File.separator + "/localstorage.db-journal");
				// web page
				if (null != mainWebView) {
					mainWebView.loadUrl("javascript: deleteLS();");
				}
				if (isNurberger) {
					confirmLsNurberger();
				} else {
					defaultConfirm();
				}
			}
		}), new DialogButton(getString(R.string.dialog_cancel), new OnAlertButtonClickListener() {
			@Override
			public void onClickListener() {
				if (isNurberger) {
					confirmDbNurberger();
				} else {
					defaultConfirm();
				}
			}
		}));
	}

	private void confirmDbNurberger() {
		confirm(getString(R.string.ok_deldb), "deleted()", true);
	}

	private void confirmLsNurberger() {
		confirm(getString(R.string.okMessage), "deleted()", true);
	}

	private void defaultConfirm() {
		confirm(getString(R.string.deletedMessage), "deleted()", true);
	}

	/**
	 * Each caller passes true for restartApp. The page function runs first, then cp_flush and a
	 * cache clear, before the app restarts at the splash screen.
	 */
	private void confirm(String message, final String jsFunction, final boolean restartApp) {
		DialogUtils.simpleAlertOneButton(this, null, message, new DialogButton(getString(R.string.dialog_ok), new OnAlertButtonClickListener() {
			@Override
			public void onClickListener() {
				if (null != mainWebView) {
					mainWebView.loadUrl("javascript: " + jsFunction + ";");
				}
				if (restartApp) {
					if (null != mainWebView) {
						mainWebView.loadUrl("javascript: cp_flush();");
						mainWebView.clearCache(true);
					}
					ApplicationUtils.restartApp(getApplicationContext(), SplashActivity.class);
				}
			}
		}));
	}
}
