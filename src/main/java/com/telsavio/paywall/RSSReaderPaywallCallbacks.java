/*
 * Receives paywall library events and passes two of them into the app. Init success or error sets
 * RSSActivity's paywall-setup flag to true or false. A kill request finishes the reading activity
 * held in SharedVariables. The validation, logout and close events only log, and
 * ta_paywallCallbackActivityName returns a fixed package-name string.
 */
package com.telsavio.paywall;

import android.util.Log;

import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.RSSActivity;
import com.quadevia.paywall.TaMeteredPaywallBaseCallbacks;

public class RSSReaderPaywallCallbacks extends  TaMeteredPaywallBaseCallbacks {
	
	
	public String ta_paywallCallbackActivityName() 
	{
		return "com.telsavio.paywall";			
	}
	
	public void ta_onInitPaywallSuccess( String app_id , String[] callbackParams ) 
	{
		Log.d("D","PaywallDebug ta_onInitPaywallSuccess reached");
		RSSActivity.setPaywallSetup(true);
	}
	
	public void ta_onInitPaywallError( int errorCode , String app_id , String[] callbackParams ) 
	{
		Log.d("D","PaywallDebug ta_onInitPaywallError reached");
		RSSActivity.setPaywallSetup(false);
	}
	
	public void ta_onValidationSuccess(    String app_id , String ACI , String[] callbackParams ) 
	{
		Log.d("D","PaywallDebug ta_onValidationSuccess reached");
		
	}
	public void ta_onValidationFail(       String app_id , String ACI , String[] callbackParams ) 
	{
		Log.d("D","PaywallDebug ta_onValidationFail reached");
	
	}
	public void ta_onValidationError( int errorCode , String app_id , String ACI , String[] callbackParams ) 
	{
		Log.d("D","PaywallDebug ta_onValidationError reached");
		
	}
	
	public void ta_onLogoutSuccess( String app_id , String[] callbackParams ) 
	{
		Log.d("D","PaywallDebug ta_onLogoutSuccess reached");
		
	}
	public void ta_onLogoutError(   int errorCode , String app_id , String[] callbackParams ) 
	{
		Log.d("D","PaywallDebug ta_onLogoutError reached");
	
	}
	
	public void ta_onClosePaywall() 
	{
		Log.d("D","PaywallDebug ta_onClosePaywall reached");
	
	}
	
	public void ta_killAppFromPaywall()
	{
		Log.d("D","PaywallDebug ta_killAppFromPaywall reached");
		
		try {
			// readingActivity can be null or unusable when no reading screen is open; the
			// exception is caught and logged so a kill request from the paywall does not fail.
			SharedVariables.readingActivity.finish();
		} catch (Exception e) {
			Log.d("D","Not in reading activity " + e);
		}
	}
}
