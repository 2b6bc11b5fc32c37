/*
 * Checks that a device location fix reaches an article page's latitude and longitude fields. A
 * server setting turns geolocation on, location permissions are granted and GPS is enabled, and
 * only then is the app started. After the reader accepts the location prompt, a GPS fix is
 * simulated. The test then calls the page's onPageFinished itself and reads the JavaScript the
 * client loads. restoreSettings resets NewsEndpoints after each test so the setting does not carry
 * over.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;
import standin.NewsEndpoints;
import standin.StandInServer;

/** The device's location fix is filled into an article page's latitude/longitude form fields. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

	@After
	public void restoreSettings() {
		// Runs after each test, so enableGeolocation does not stay on for other tests.
		NewsEndpoints.reset();
	}

	@Test
	public void theLocationFixIsFilledIntoTheArticlesForm() throws Exception {
		StandInServer.start();
		// Set before startNews so the app already sees it when it starts.
		NewsEndpoints.setSetting("enableGeolocation", "1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		RSSActivity news = JobHost.startNews("location-device");

		// the app asks once whether it may use the location: the reader agrees
		AlertDialog ask = null;
		// Scans every shown dialog for the prompt's message; if none matches, ask stays null and
		// the next assertion fails.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			TextView message = shown.findViewById(android.R.id.message);
			if (message != null && "Vuoi abilitare la geolocalizzazione?".equals(String.valueOf(message.getText()))) ask = (AlertDialog) shown;
		}
		assertNotNull(ask);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(200);
		// The values 45.4642 and 9.19 must appear unchanged in the page script checked below.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.4642);
		fix.setLongitude(9.19);
		fix.setAccuracy(8);
		fix.setTime(System.currentTimeMillis());
		shadowOf(gps).simulateLocation(fix);
		AppHost.idle(200);

		assertTrue(JobHost.drawer(news, "Local"));
		assertTrue(AppHost.click(news, "Harbour bridge reopens after two years of repairs"));
		ReadingActivity reading = AppHost.runUntil(ReadingActivity.class, 8000);
		// The reading pager's first child holds the article page; webView() searches it for the
		// WebView.
		WebView page = webView(reading.viewPager.getChildAt(0));
		WebViewClient client = shadowOf(page).getWebViewClient();
		// the page has loaded
		client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		// The client answers by loading a javascript: URL, which the shadow records as the last
		// loaded URL.
		String script = shadowOf(page).getLastLoadedUrl();
		assertTrue(script, script.startsWith("javascript:"));
		assertTrue(script.contains("querySelectorAll( '[post_field=latitude]' )[ 0 ].value = 45.4642;"));
		assertTrue(script.contains("querySelectorAll( '[post_field=longitude]' )[ 0 ].value = 9.19;"));
		// the page's own "use my position" link asks for it again
		page.loadUrl("about:blank");
		client.shouldOverrideUrlLoading(page, "local://loadGpsCoordinate");
		assertEquals(script, shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * Searches depth-first and returns the first WebView found, or null if there is none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
