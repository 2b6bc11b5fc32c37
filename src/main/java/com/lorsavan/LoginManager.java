/*
 * Decides whether article viewing requires login and keeps the login state in three "enter2"
 * preferences: isUserLoggedIn, TAUID and lastActionLoginUrl. checkLogin is the entry point: when
 * "rememberFlag" is stored as false and login is required, it clears the session once the allowed
 * minutes have passed since the last check or the process id has changed, then records the current
 * time and process id. deleteLoginInformation resets the three preferences and writes TAUID -1
 * into the page's localStorageX. checkIfStillLoggedIn re-requests the last login URL
 * asynchronously and rewrites the same state from the JSON reply. PSetup.init must have run first,
 * since the login requirement reads its PROTECT_SITE value.
 */
package com.lorsavan;

import android.content.Context;
import android.webkit.WebView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;

import org.json.JSONObject;

public class LoginManager {

	/**
	 * Login is required only when the stored flag is exactly "1" and PSetup's PROTECT_SITE parses
	 * to 1 or more; a non-numeric PROTECT_SITE makes parseInt throw out of this method.
	 */
	public static boolean mustLoginToViewArticle(Context context) {
		boolean toReturn = false;
		boolean flag = "1".equals(
						SharedPreferencesUtils.getString(context, "enter2", "mustLoginToViewArticle"));
		// has() is true only for a non-empty value, so parseInt never sees an empty string here.
		if (flag && PSetup.getInstance().has(PSetupKeysAndValues.PROTECT_SITE)) {
			int proctected = Integer.parseInt(PSetup.getInstance().get(PSetupKeysAndValues.PROTECT_SITE));
			if (proctected >= 1)
				toReturn = true;
		}
		return toReturn;
	}

	/**
	 * Checks that the user is logged in.
	 */
	public static boolean isUserLoggedIn(Context context) {
		boolean toReturn = false;

		try {
			// All three must agree: the boolean flag set, TAUID not "-1" and a non-empty login
			// URL; any exception reading them yields false.
			if (SharedPreferencesUtils.getBoolean(context, "enter2", "isUserLoggedIn")
							&& !"-1".equals(SharedPreferencesUtils.getString(context, "enter2",
											"TAUID"))
							&& !"".equals(SharedPreferencesUtils.getString(context, "enter2", "lastActionLoginUrl")))
				toReturn = true;
		} catch (Exception e) {
		}

		return toReturn;
	}

	/**
	 * Checks if still logged in
	 * 
	 * @param context
	 * @param mWebView
	 */
	private static void checkIfStillLoggedIn(final Context context, final WebView mWebView) {
		AQuery aq = new AQuery(context);
		final String url = SharedPreferencesUtils.getString(context, "enter2", "lastActionLoginUrl");
		if (Utils.isNetworkAvailable(context) && !StringUtils.isStringNullOrEmpty(url)) {
			// The request is asynchronous, so checkLogin returns before these preferences are
			// rewritten.
			aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String urlCalled, JSONObject object, AjaxStatus status) {
					int htmlCode = status.getCode();
					try {
						// Responses other than 200 leave the stored state unchanged.
						if (htmlCode == 200) {
							// A 200 reply without protError, or with any value other than "0",
							// counts as logged out, storing TAUID "-1" and an empty URL.
							boolean loggedIn = object != null && object.has("protError") && object.getString("protError").equals("0");

							String tauid = loggedIn ? object.getString("userid") : "-1";
							String url = loggedIn ? urlCalled : "";

							SharedPreferencesUtils.setBoolean(context, "enter2", "isUserLoggedIn", loggedIn);
							SharedPreferencesUtils.setString(context, "enter2", "TAUID", tauid);
							SharedPreferencesUtils.setString(context, "enter2", "lastActionLoginUrl", url);

							if (mWebView != null) {
								// Pushes the same TAUID into the page's storage under 'TAUID' and
								// under a key prefixed by the page's udbDatabase variable.
								String javascriptLogoutUrl = "javascript: ( function(){" + "    localStorageX.setItem('TAUID','" + tauid
												+ "');" + "   localStorageX.setItem( udbDatabase + '_TAUID','" + tauid + "');"
												+ "})();";
								mWebView.loadUrl(javascriptLogoutUrl);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Check the login and delete the session's data if the user has uncheck
	 * "Remember Me".
	 * 
	 * @param context
	 */
	public static boolean checkLogin(Context context, WebView mWebView, String dontRememberLoginMinutes, boolean mustWeCheck,
					boolean isNt) {
		boolean result = true;
		if (mustWeCheck) {
			try {
				// Only sessions whose stored rememberFlag exists and is false are expired here.
				if (SharedPreferencesUtils.contains(context, "enter2", "rememberFlag")
								&& mustLoginToViewArticle(context)
								&& !SharedPreferencesUtils.getBoolean(context, "enter2", "rememberFlag")) {

					String lastTimeStamp = SharedPreferencesUtils.getString(context, "enter2",
									"lastTimeChecked");
					int currentTask = android.os.Process.myPid();

					// There is a good timestamp to use
					if (!StringUtils.isStringNullOrEmpty(lastTimeStamp) && !StringUtils.isStringNullOrEmpty(dontRememberLoginMinutes)
									&& StringUtils.isInt(dontRememberLoginMinutes)) {

						// Check the timestamp
						long delta = ((System.currentTimeMillis() / 1000) - Long.valueOf(lastTimeStamp)) / 60;

						// Timestamps are in seconds and delta is whole minutes: last check at 1000
						// s and now 1700 s gives 700/60 = 11, so a limit of "10" clears the
						// session.
						if (delta >= Integer.valueOf(dontRememberLoginMinutes)) {
							// delete everything
							deleteLoginInformation(context, mWebView);
							result = false;
						}
					}

					// A process id different from the one stored at the last check means a new
					// process since then, so the session is cleared even within the time limit.
					if (currentTask != SharedPreferencesUtils.getInteger(context, "enter2", "appTaskId")) {
						// delete everything
						deleteLoginInformation(context, mWebView);
						result = false;
					}

					// The time and process id are refreshed after both tests, so the next call
					// measures from this check.
					SharedPreferencesUtils.setString(context, "enter2", "lastTimeChecked",
									Long.toString(System.currentTimeMillis() / 1000));
					SharedPreferencesUtils.setInteger(context, "enter2", "appTaskId", android.os.Process.myPid());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// epaper
		if (isNt && mustLoginToViewArticle(context))
			checkIfStillLoggedIn(context, mWebView);

		// The result reflects only the timeout and process checks; the asynchronous server recheck
		// cannot change it.
		return result;
	}

	/**
	 * Deletes the preferences of the user.
	 * 
	 * @param context
	 */
	public static void deleteLoginInformation(Context context, WebView mWebView) {
		// Does nothing unless login is required and rememberFlag is false, so remembered sessions
		// survive every caller.
		if (mustLoginToViewArticle(context) && !SharedPreferencesUtils.getBoolean(context, "enter2", "rememberFlag")) {
			if (mWebView != null) {
				String javascriptLogoutUrl = "javascript: ( function(){" + "    localStorageX.setItem('TAUID','"
								+ "-1" + "');" + "   localStorageX.setItem( udbDatabase + '_TAUID','"
								+ "-1" + "');" + "})();";
				mWebView.loadUrl(javascriptLogoutUrl);
			}
			SharedPreferencesUtils.setBoolean(context, "enter2", "isUserLoggedIn", false);
			SharedPreferencesUtils.setString(context, "enter2", "TAUID", "-1");
			SharedPreferencesUtils.setString(context, "enter2", "lastActionLoginUrl", "");
		}
	}
}
