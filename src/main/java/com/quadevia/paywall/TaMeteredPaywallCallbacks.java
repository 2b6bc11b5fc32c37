/*
 * Declares the events a paywall reports back. Init, validation and logout each come as success or
 * error. Validation can also fail, and each error carries an int code.
 */
package com.quadevia.paywall;

/**
 * Callbacks TaMeteredPaywall sends to the app. ta_paywallCallbackActivityName() names the package
 * holding the app's TaMeteredPaywallPopups activity.
 */
public interface TaMeteredPaywallCallbacks {

	String ta_paywallCallbackActivityName();

	void ta_onInitPaywallSuccess(String app_id, String[] callbackParams);

	void ta_onInitPaywallError(int errorCode, String app_id, String[] callbackParams);

	void ta_onValidationSuccess(String app_id, String ACI, String[] callbackParams);

	/**
	 * A validation fail, unlike a validation error, carries no error code.
	 */
	void ta_onValidationFail(String app_id, String ACI, String[] callbackParams);

	void ta_onValidationError(int errorCode, String app_id, String ACI, String[] callbackParams);

	void ta_onLogoutSuccess(String app_id, String[] callbackParams);

	void ta_onLogoutError(int errorCode, String app_id, String[] callbackParams);

	void ta_onClosePaywall();

	void ta_killAppFromPaywall();
}
