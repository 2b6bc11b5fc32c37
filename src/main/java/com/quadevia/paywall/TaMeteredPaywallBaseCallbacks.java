/*
 * Every callback except ta_paywallCallbackActivityName gets a body that only writes one debug
 * line. A subclass must supply the package name, and it can override just the events it acts on.
 * Error codes, app ids and ACI values are joined with spaces, and callbackParams is never logged.
 */
package com.quadevia.paywall;

import android.util.Log;

/**
 * Base for the app's paywall callbacks: every event is logged; subclasses override what they handle
 * and name the package of their TaMeteredPaywallPopups activity.
 */
public abstract class TaMeteredPaywallBaseCallbacks implements TaMeteredPaywallCallbacks {

	/**
	 * One shared tag, so all paywall events can be filtered together in logcat.
	 */
	private static final String TAG = "TA_METERED_PAYWALL";

	/**
	 * This is the only member left abstract, so it is the one a subclass has to implement.
	 */
	public abstract String ta_paywallCallbackActivityName();

	public void ta_onInitPaywallSuccess(String app_id, String[] callbackParams) {
		Log.d(TAG, "ta_onInitPaywallSuccess " + app_id);
	}

	public void ta_onInitPaywallError(int errorCode, String app_id, String[] callbackParams) {
		Log.d(TAG, "ta_onInitPaywallError " + errorCode + " " + app_id);
	}

	public void ta_onValidationSuccess(String app_id, String ACI, String[] callbackParams) {
		Log.d(TAG, "ta_onValidationSuccess " + app_id + " " + ACI);
	}

	public void ta_onValidationFail(String app_id, String ACI, String[] callbackParams) {
		Log.d(TAG, "ta_onValidationFail " + app_id + " " + ACI);
	}

	public void ta_onValidationError(int errorCode, String app_id, String ACI, String[] callbackParams) {
		Log.d(TAG, "ta_onValidationError " + errorCode + " " + app_id + " " + ACI);
	}

	public void ta_onLogoutSuccess(String app_id, String[] callbackParams) {
		Log.d(TAG, "ta_onLogoutSuccess " + app_id);
	}

	public void ta_onLogoutError(int errorCode, String app_id, String[] callbackParams) {
		Log.d(TAG, "ta_onLogoutError " + errorCode + " " + app_id);
	}

	public void ta_onClosePaywall() {
		Log.d(TAG, "ta_onClosePaywall");
	}

	/**
	 * This only logs. Ending the app is left to an override.
	 */
	public void ta_killAppFromPaywall() {
		Log.d(TAG, "ta_killAppFromPaywall");
	}
}
