/*
 * Runs the metered paywall end to end through the news app. start() starts StandInServer, clears
 * PaywallEndpoints, starts the news list, closes the start prestitial and picks Local in the
 * drawer, so each test begins with an empty meter. open() taps a title, waits for ReadingActivity
 * and then for a TaMeteredPaywallPopups window. shown() reads the popup's page by fetching the
 * last URL its web view loaded. machineId() reads the id the paywall keeps in shared preferences,
 * so the meter's count for this machine can be checked.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.quadevia.paywall.TaMeteredPaywall;
import com.telsavio.gridview.library.activity.PrestitialWebViewActivity;
import com.telsavio.paywall.TaMeteredPaywallPopups;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;
import standin.PaywallEndpoints;
import standin.StandInServer;

/** The metered paywall against the stand-in meter (2 free articles a machine; business articles are free). */
@RunWith(RobolectricTestRunner.class)
public class PaywallJobTest {

	/**
	 * The three titles are opened in this order in the first test: with two free reads, the third
	 * one, BUS, is the one that meets the closed paywall.
	 */
	private static final String BRIDGE = "Harbour bridge reopens after two years of repairs";
	private static final String LIBRARY = "Library extends weekend opening hours";
	private static final String BUS = "New bus line links the hospital and the station";

	/**
	 * reading holds the ReadingActivity of the article opened last; open() sets it, and tests
	 * finish it before opening another or check whether it is finishing.
	 */
	private RSSActivity news;
	private ReadingActivity reading;

	@Before
	public void start() throws Exception {
		StandInServer.start();
		// Cleared before the app starts, so counts and sessions from an earlier test cannot leak
		// into this one.
		PaywallEndpoints.reset();
		// System.nanoTime makes the device name differ between runs of start().
		news = JobHost.startNews("device-" + System.nanoTime());
		// the start's prestitial (the publisher's ad page) covers the news list: the reader closes it once it can
		Activity prestitial = AppHost.runUntil(PrestitialWebViewActivity.class, 5000);
		assertNotNull(prestitial);
		// idleUntil keeps retrying the click until it returns true or the limit of 5000 runs out,
		// because the Close control may not be there at once.
		assertTrue(AppHost.idleUntil(() -> AppHost.click(prestitial, "Close"), 5000));
		assertTrue(JobHost.drawer(news, "Local"));
	}

	@Test
	public void theFreeArticlesRunOutAndThePaywallHolds() throws Exception {
		Activity popup = open(BRIDGE);
		// Worked count: 2 free reads, BRIDGE uses one and leaves 1; LIBRARY then leaves 0.
		assertTrue(shown(popup).contains("You have 1 free articles left"));
		popup = open(LIBRARY);
		assertTrue(shown(popup).contains("You have 0 free articles left"));

		popup = open(BUS);
		// The default is true, so this passes only if the app put closeEnabled=false on the
		// popup's intent.
		assertFalse(popup.getIntent().getBooleanExtra("closeEnabled", true));
		assertTrue(shown(popup).contains("You have read all your free articles"));
		// Still 2 after the third article, so the blocked read is not counted.
		assertEquals(2, PaywallEndpoints.reads("dailynews", machineId()));
		// back on the paywall only offers to leave; giving up closes the article
		popup.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		WebView page = popup.findViewById(R.id.ta_paywall_webview);
		// Calls the web view client directly with the give-up URL, as if the page had sent the
		// browser there.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "local://user_give_up");
		assertTrue(reading.isFinishing());
	}

	@Test
	public void freeProductsAndArticlesReadBeforeAreNotCountedAgain() throws Exception {
		assertNotNull(open(BRIDGE));
		reading.finish();
		// open() returns null when no popup appears within 3000, so a second read of BRIDGE brings
		// none.
		assertNull("the same article again: no popup", open(BRIDGE));
		reading.finish();
		assertTrue(JobHost.drawer(news, "Business"));
		assertNull("a business article is free", open("Bakery chain opens its tenth shop downtown"));
		// Only the first BRIDGE read counts: the repeat and the Business article leave the count
		// at 1.
		assertEquals(1, PaywallEndpoints.reads("dailynews", machineId()));
	}

	@Test
	public void aSessionTheMeterNoLongerKnowsIsRenewed() throws Exception {
		assertNotNull(open(BRIDGE));
		reading.finish();
		// the meter forgets its sessions (and counts): the app's signed request is refused, it fetches a new config
		PaywallEndpoints.reset();
		Activity popup = open(LIBRARY);
		// The meter starts again from zero, so LIBRARY becomes the first read and leaves 1 of 2.
		assertTrue(shown(popup).contains("You have 1 free articles left"));
		assertEquals(1, PaywallEndpoints.reads("dailynews", machineId()));
	}

	@Test
	public void aSubscriberLoginIsRefused() throws Exception {
		assertTrue(JobHost.drawer(news, "Subscriber login"));
		Activity popup = AppHost.runUntil(TaMeteredPaywallPopups.class, 5000);
		String form = shown(popup);
		assertTrue(form.contains("<form method=\"post\""));
		// (?s) lets . cross newlines, so the whole page reduces to the action attribute; &amp; is
		// then unescaped. Example: action="/login?a=1&amp;b=2" gives /login?a=1&b=2.
		String action = form.replaceFirst("(?s).*action=\"([^\"]+)\".*", "$1").replace("&amp;", "&");
		HttpURLConnection post = (HttpURLConnection) new URL("http://dailynews.meter.example" + action).openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// Form-encoded body: %40 is @, which is why refusedLogins() is expected to report the
			// decoded address.
			out.write("user=reader%40example.org&pwd=secret".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(403, post.getResponseCode());
		assertTrue(read(post.getErrorStream()).contains("Login refused"));
		assertEquals("reader@example.org", PaywallEndpoints.refusedLogins());
		// ta_isUserLoggedId is the paywall's method name as it stands; the refused login must
		// leave the publication logged out.
		assertFalse(TaMeteredPaywall.getInstance().ta_isUserLoggedId("dailynews"));
	}

	@Test
	public void offlineWithoutAnEarlierPaywallSuccessTheArticleStaysClosed() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) news.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active NetworkInfo makes ConnectivityManager report no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(AppHost.click(news, BRIDGE));
		// AppHost.next must give null within 1500, so the article does not open; the offline
		// message dialog is checked instead.
		assertNull(AppHost.next(1500));
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(news.getString(R.string.offlinePaywall), message.getText().toString());
	}

	/** Opens an article from the list; returns the paywall popup it brings, or null. */
	private Activity open(String title) throws Exception {
		assertTrue(AppHost.click(news, title));
		reading = AppHost.runUntil(ReadingActivity.class, 8000);
		assertNotNull(reading);
		// A 3000 wait for the popup; null means none came.
		return AppHost.runUntil(TaMeteredPaywallPopups.class, 3000);
	}

	/** The page the popup's web view shows, fetched from the URL it loads. */
	private static String shown(Activity popup) throws Exception {
		WebView page = popup.findViewById(R.id.ta_paywall_webview);
		// URL.openStream fetches the address the web view was last asked to load.
		return read(new URL(shadowOf(page).getLastLoadedUrl()).openStream());
	}

	private static String machineId() {
		// Mode 0 is MODE_PRIVATE; "" is returned when the paywall has not stored a machine id yet.
		return news().getSharedPreferences("ta_metered_paywall", 0).getString("ta_MACHINE_ID", "");
	}

	private static Context news() {
		// Despite its name, it returns the application.
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private static String read(InputStream in) throws Exception {
		return new String(StandInServer.readAll(in), StandardCharsets.UTF_8);
	}
}
