/*
 * Drives the startup update sequence for the BrasaVia activity: checkAndroidUpdate decides, from
 * PSetup values or a server version check, whether a newer app build exists and offers it, then
 * checkJavascriptUpdate decides whether the web bundle must be downloaded again before
 * startApplication runs. Decisions carry across launches through the "enter2" preferences
 * javascriptDownloadStateInError, isApplicationUpdated, lastJavascriptUpdateIncrement and
 * lastHybridVersion. The context given to checkAndroidUpdate must be a BrasaVia, because the
 * dialog callbacks and the final branch cast it. Downloads run as tasks whose finish listeners
 * continue the chain.
 */
package com.brasavia.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.brasavia.android.task.DownloadApk;
import com.brasavia.android.task.DownloadJavascript;
import com.brasavia.android.task.DownloadJson;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.WebUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.dialog.DialogButton;
import com.telsavio.gridview.library.dialog.DialogUtils;
import com.telsavio.gridview.library.listener.OnAlertButtonClickListener;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class ApplicationUpdate {

	private final static String TAG = "APPLICATION_UPDATE";

	/**
	 * CHECK ANDROID UPDATE
	 */
	static void checkAndroidUpdate(final Context context) {
		Log.d(TAG, "check android version update");
		boolean toShow = false;
		String updateFromTAServers = PSetup.getInstance().get("updateFromTAServers");
		// With updateFromTAServers set to "1", the server's versionCode is compared with the
		// installed version code; otherwise the toShowAndroid flag alone decides. Example: server
		// 42 and local 41 give toShow true, while equal codes give false.
		if ("1".equals(updateFromTAServers)) {
			String verCheckUrl = StringUtils.addProtocolDefault(SharedFunctions.getServerName(context)) + "/" + context.getString(R.string.sideloadVersionCheck) + "?pSetup=" + context.getString(R.string.pSetup);
			JSONObject serverVersionCode = WebUtil.getJSONFromUrl(verCheckUrl);
			// A null response or a JSONException leaves toShow false, so the flow goes straight on
			// to the JavaScript check.
			if (serverVersionCode != null) {
				try {
					if (serverVersionCode.getString("versionCode") != null) {
						int localVersion = ApplicationUtils.getAppVersion(context);
						int serverVersion = Integer.parseInt(serverVersionCode.getString("versionCode"));
						if (serverVersion > localVersion) {
							toShow = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			toShow = "1".equals(PSetup.getInstance().get("toShowAndroid"));
		}
		if (toShow) {
			final String message = PSetup.getInstance().get("androidMessage");
			// If differentMessage contains "1", the message is only informational: one button, and
			// closing it continues with the JavaScript check. Otherwise Yes starts the app update
			// and No skips to the JavaScript check.
			if (PSetup.getInstance().get("differentMessage").contains("1")) {
				DialogUtils.simpleAlert(context, "", message, new OnAlertButtonClickListener() {
					
					@Override
					public void onClickListener() {
						ApplicationUpdate.checkJavascriptUpdate((BrasaVia) context);
					}
				});
			} else {
				DialogUtils.simpleAlertTwoButton(context, 
						"",
						message,
						new DialogButton(Translator.getInstance().confirmYes, new OnAlertButtonClickListener() {
							@Override
							public void onClickListener() {
								updateAndroidApplication((BrasaVia) context);
							}
						}), new DialogButton(Translator.getInstance().confirmNo, new OnAlertButtonClickListener() {
							@Override
							public void onClickListener() {
								checkJavascriptUpdate((BrasaVia) context);
							}
						}));
			}
		} else {
			checkJavascriptUpdate((BrasaVia) context);
		}
	}

	/**
	 * Download javascript file from server
	 */
	static void downloadJavascript(final BrasaVia activity) {
		Log.d(TAG, "update javascript folders");
		// Nothing is started when the activity, server name or version is missing, so in that case
		// startApplication is not reached from here.
		if (null != activity && !StringUtils.isStringNullOrEmpty(activity.serverName) && !StringUtils.isStringNullOrEmpty(activity.version)) {
			new DownloadJavascript(activity.serverName, activity.version, activity.getFilesDir(), activity.webAppUrl, activity.myAppProgressBarViewController, activity.myScrollView, new OnDownloadFinishListener() {

				@Override
				public void onDownloadFinished(boolean result, Object data) {
					if (!result) {
						BrasaVia.executeJavascript("alert('Error: Installing Application');");
					}
					// The flag is stored as the inverse of result, so a failed install makes
					// javascriptShouldAsksUpdate return true on the next launch. The app is
					// started even after a failure.
					SharedPreferencesUtils.setBoolean(activity, "enter2", "javascriptDownloadStateInError", !result);
					activity.startApplication();
				}
			}).execute();
		}
	}
	
	/**
	 * Download the json buttons of the hybrid folder
	 */
	private static void downloadJsonButtons(final BrasaVia activity) {
		Log.d(TAG, "update json buttons");
		// Same guard as downloadJavascript; when it fails, the download task and its
		// startApplication callback are both skipped.
		if (null != activity && !StringUtils.isStringNullOrEmpty(activity.serverName) && !StringUtils.isStringNullOrEmpty(activity.version)) {
			new DownloadJson(activity, activity.serverName, activity.version, activity.getFilesDir(), activity.webAppUrl, new OnDownloadFinishListener() {
				
				@Override
				public void onDownloadFinished(boolean result, Object data) {
					activity.startApplication();
				}
			}).execute();
		}
	}

	/**
	 * Recover javascript version saved in javascript's version file
	 * 
	 * @param webAppUrl path where are javascript files installed
	 * @return javascript version
	 */
	static String getJavascriptVersion(String webAppUrl) {
		// webAppUrl is joined without a separator, so it must end with one; for example
		// "/files/web/" gives "/files/web/code/js/version.js".
		final String versionFile = webAppUrl + "code/js/version.js";
		File f = new File(versionFile);
		String toRet = null;
		if (f.exists()) {
			String content = HelperFileUtil.readFile(versionFile);
			// Returns null when the file is missing or nothing matches; with several matches the
			// last one wins. Example: var version='3.1' yields "3.1".
			Pattern p = Pattern.compile("var version='([^']*)'", Pattern.MULTILINE);
			Matcher m = p.matcher(content);
			while (m.find()) {
				toRet = m.group(1);
			}
		}
		return toRet;
	}

	/**
	 * CHECK IF EXITS A NEW VERSION OF HYBRID FOLDER
	 */
	static void checkHybridFolderUpdate(final BrasaVia activity) {
		try {
			if (PSetup.getInstance().has("hybridVersion")) {
				// Every non-digit character is stripped first, so "v 12\n" becomes "12". If that
				// is not an int, the raw value is parsed instead, and any exception from that is
				// caught below.
				String hybridVersion = String.valueOf(PSetup.getInstance().get("hybridVersion").replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "").replaceAll("[^0-9]", "").trim());
				int hybridVersionNumber;
				if (StringUtils.isInt(hybridVersion)) {
					hybridVersionNumber = Integer.parseInt(hybridVersion);
				} else {
					hybridVersionNumber = Integer.parseInt(PSetup.getInstance().get("hybridVersion"));
				}
				int hybridVersionStored = SharedPreferencesUtils.getInteger(activity, "enter2", "lastHybridVersion", -1);
				// A newer version is always recorded, but buttons are downloaded only when a
				// previous version was stored. Stored -1 with config 5 just saves 5; a later 6
				// saves 6 and downloads.
				if (hybridVersionStored < hybridVersionNumber) {
					SharedPreferencesUtils.setInteger(activity, "enter2", "lastHybridVersion", hybridVersionNumber);
					if (hybridVersionStored != -1) {
						downloadJsonButtons(activity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * CHECK JAVASCRIPT UPDATE
	 */
	private static void checkJavascriptUpdate(final BrasaVia activity) {
		final boolean toShow = "1".equals(PSetup.getInstance().get("toShow"));
		boolean shouldAsksToUpdateJavascript = javascriptShouldAsksUpdate(activity);
		// toShow chooses between asking the user first and downloading at once; when no update is
		// needed the app starts directly.
		if (shouldAsksToUpdateJavascript) {
			if (toShow) {
				final String message = PSetup.getInstance().get("message");
				DialogUtils.simpleAlertTwoButton(activity, 
						"",
						message,
						new DialogButton(Translator.getInstance().confirmYes, new OnAlertButtonClickListener() {
							@Override
							public void onClickListener() {
								downloadJavascript(activity);
							}
						}), new DialogButton(Translator.getInstance().confirmNo, new OnAlertButtonClickListener() {
							@Override
							public void onClickListener() {
								activity.startApplication();
							}
						}));
			} else {
				downloadJavascript(activity);
			}
		} else {
			if (null != activity) {
				activity.startApplication();
			}
		}
	}

	/**
	 * Check if javascript files should be updated
	 * 
	 * @param context To recover stored preferences
	 */
	private static boolean javascriptShouldAsksUpdate(final Context context) {
		// Reasons are checked in priority order, and the first true one wins: a failed previous
		// download, then the isApplicationUpdated flag, then a raised increment counter.
		boolean result = false;
		// check if last download javascript was in error. In this cases, files must be downloaded again
		boolean lastDownloadJavascriptInError = SharedPreferencesUtils.getBoolean(context, "enter2", "javascriptDownloadStateInError");
		// should asks update if last javascript download is in error
		result = lastDownloadJavascriptInError;
		if (!result) {
			// should asks update if the application has been flagged as updated
			boolean isApplicationUpdated  = SharedPreferencesUtils.getBoolean(context, "enter2", "isApplicationUpdated");
			result = isApplicationUpdated;
		}
		if (!result) {
			// checks if should asks update because an increment has been detected
			String javascriptUpdateIncrement = PSetup.getInstance().get("javascriptUpdateIncrement");
			int lastJavascriptUpdateIncrement = SharedPreferencesUtils.getInteger(context, "enter2", "lastJavascriptUpdateIncrement", 0);
			if (StringUtils.isInt(javascriptUpdateIncrement)) {
				int javascriptIncrement = Integer.valueOf(javascriptUpdateIncrement);
				// The configured increment is saved whenever this branch runs, even when it is not
				// larger, so each increment triggers at most once. Stored 3 with config "4" saves
				// 4 and returns true; the next call with "4" returns false. Non-integer values
				// leave the counter untouched.
				SharedPreferencesUtils.setInteger(context, "enter2", "lastJavascriptUpdateIncrement", javascriptIncrement);
				return javascriptIncrement > lastJavascriptUpdateIncrement;
			}
		}
		return result;
	}

	/**
	 * Update application. Should hit update using the market or from TA server.
	 */
	private static void updateAndroidApplication(final BrasaVia activity) {
		// "1" use update from TA servers. Otherwise use update using the market
		String updateFromTAServers = PSetup.getInstance().get("updateFromTAServers");
		// The store page is used only when server updates are off and a store app is installed,
		// and the activity is then finished; otherwise the APK is downloaded.
		if (!"1".equals(updateFromTAServers) && ApplicationUtils.isMarketAppInstalled(activity)){
			activity.startActivity(updateUsingTheMarket(activity));
			activity.finish();
		} else {
			updateUsingTecnaviasServer(activity);
		}
	}

	/**
	 * Update application using the market
	 */
	private static Intent updateUsingTheMarket(Context context) {
		String applicationId = ApplicationUtils.getApplicationId(context);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + applicationId));
		// An application id containing the marker checked here gets that store's web download URL
		// instead of the generic market URI.
		if (applicationId.contains("amazon")) {
			goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + applicationId));
		}
		return goToMarket;
	}

	/**
	 * Application update by downloading the apk from the server
	 */
	private static void updateUsingTecnaviasServer(final BrasaVia activity) {
		Log.d(TAG, "download apk file");
		new DownloadApk(activity, new OnDownloadFinishListener() {
			
			@Override
			public void onDownloadFinished(boolean result, Object data) {
				// On success, data holds the downloaded APK path. It is handed to the system
				// installer with the APK MIME type and the activity finishes. Any failure falls
				// back to the JavaScript check so startup continues.
				if (result && !StringUtils.isStringNullOrEmpty((String)data)) {
					Intent promptInstall = new Intent(Intent.ACTION_VIEW);
					promptInstall.setDataAndType(Uri.fromFile(new File((String) data)), "application/vnd.android.package-archive");
					if (null != activity) {
						activity.startActivity(promptInstall);
						activity.finish();
					}
				} else {
					checkJavascriptUpdate(activity);
				}
			}
		}).execute();
	}
}
