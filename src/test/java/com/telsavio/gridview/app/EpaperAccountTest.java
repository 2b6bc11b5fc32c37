/*
 * Exercises the account parts of the ePaper option page (OptionPage) by handing URLs to its web
 * view client, as the page's own links and forms would, and then waiting for the JavaScript the
 * app loads back, which EpaperPage.Recorder captures for await and loaded. Each test starts the
 * reader with start(), opens a tab with optionPage and follows URLs with tap, which idles 100 ms
 * after each one. Results are then read from preferences file enter2, the default preferences,
 * LoginManager or the latest alert dialog.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.EpaperPage.await;
import static com.telsavio.gridview.app.EpaperPage.download;
import static com.telsavio.gridview.app.EpaperPage.enc;
import static com.telsavio.gridview.app.EpaperPage.loaded;
import static com.telsavio.gridview.app.EpaperPage.send;
import static com.telsavio.gridview.app.EpaperPage.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.preference.PreferenceManager;
import android.webkit.SslErrorHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.brasavia.android.OptionPage;
import com.lorsavan.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppHost;

/** The option page's account parts: login (refused), favourites and saved issues, subscriptions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpaperPage.Recorder.class)
public class EpaperAccountTest {

	@Test
	public void loginIsRefusedAndLogoutClearsTheSession() throws Exception {
		start();
		OptionPage options = optionPage("ipad_login.php");
		// The submission built from the loaded login tab and these fields must be a
		// returnFromLogin callback, which tap then hands to the web view client.
		String login = EpaperPage.form(shadowOf(options.webView).getLastLoadedUrl(), "username=ann.lee&password=secret");
		assertTrue(login, login.startsWith("local://returnFromLogin?"));
		tap(options, login);
		// Waits up to 8 s for the results script. Its first argument '-1' is the refused login,
		// and the same value is stored as TAUID.
		String results = await("xcj_loginResults(", 8000);
		assertNotNull(results);
		assertTrue(results, results.startsWith("javascript: xcj_loginResults('-1','{"));
		assertTrue(results, results.contains("No subscription was found for ann.lee."));
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("-1", app.getSharedPreferences("enter2", Context.MODE_PRIVATE).getString("TAUID", ""));
		assertFalse(LoginManager.isUserLoggedIn(app));

		OptionPage settings = optionPage("ipad_connection.php");
		// EpaperPage.link finds the "Log out" link on the loaded connection tab.
		tap(settings, EpaperPage.link(shadowOf(settings.webView).getLastLoadedUrl(), "Log out"));
		assertNotNull(loaded("lgn_logout()"));
		// The default is true, so the check passes only if the flag was actually written as false.
		assertFalse(app.getSharedPreferences("enter2", Context.MODE_PRIVATE).getBoolean("isUserLoggedIn", true));
	}

	@Test
	public void aThirdPartyPageGetsNeitherTheStoredLoginNorAScriptRunInTheReader() throws Exception {
		start();
		OptionPage options = optionPage("ipad_login.php");
		// The credentials are stored and then read back from the option page's own page, showing
		// getUserInfo answers there.
		tap(options, "local://storeUserInfo?paperName=dailynews&username=ann.lee&password=secret&extra=");
		tap(options, "local://getUserInfo?paperName=dailynews");
		assertNotNull(loaded("xcj_getUserInfo('ann.lee', 'secret'"));

		// After the option page follows a link to another site, neither the stored login nor a
		// script sent to the reader may come back.
		tap(options, "xhttps://elsewhere.example/offer");
		// The recorder's list is cleared under its own lock so that the null checks below see only
		// what the later taps load, not the earlier getUserInfo answer.
		synchronized (EpaperPage.Recorder.LOADED) {
			EpaperPage.Recorder.LOADED.clear();
		}
		tap(options, "local://getUserInfo?paperName=dailynews");
		tap(options, "local://xc_execJavascriptInMainApplication?" + enc("su_console('D', 'from elsewhere');"));
		assertNull(loaded("xcj_getUserInfo("));
		assertNull(loaded("from elsewhere"));
	}

	@Test
	public void aCertificateErrorOnAnOptionPageIsNotPassed() throws Exception {
		start();
		OptionPage options = optionPage("ipad_login.php");
		final List<String> answers = new ArrayList<String>();
		// Records which of the two methods the app calls, in order.
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answers.add("proceed");
			}

			@Override
			public void cancel() {
				answers.add("cancel");
			}
		};
		// An untrusted-certificate error built by hand and handed straight to the web view client,
		// as the web view would report it.
		SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("news.example", "nobody", "", ""), "https://news.example/");
		shadowOf(options.webView).getWebViewClient().onReceivedSslError(options.webView, handler, error);
		// Even with the dialog's positive button pressed, the only answer given must be cancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertEquals(Arrays.asList("cancel"), answers);
	}

	@Test
	public void favouritesAndSavedIssuesAreListed() throws Exception {
		start();
		// The issue is downloaded first so that the saved-issues list has an entry.
		download("dailynews", "20240501");
		OptionPage options = optionPage("initpage.php");
		String page = shadowOf(options.webView).getLastLoadedUrl();
		tap(options, EpaperPage.link(page, "Add to favourites"));
		String favourites = await("xcj_getPublicationStoredResults(", 3000);
		assertNotNull(favourites);
		// The favourites JSON must carry both the publication's psetup and its name.
		assertTrue(favourites, favourites.contains("\"psetup\":\"dailynews\"") && favourites.contains("\"name\":\"Daily News\""));

		tap(options, EpaperPage.link(page, "Saved issues"));
		String saved = await("xcj_getSavedIssues(", 3000);
		assertNotNull(saved);
		assertTrue(saved, saved.contains("\"issue\":\"20240501\"") && saved.contains("\"paper\":\"dailynews\"") && saved.contains("\"filename\":\"p1\""));

		// After the delete, the favourites script last loaded must no longer mention the
		// publication.
		tap(options, "local://deletePublication?pSetup=dailynews");
		AppHost.idle(300);
		String after = loaded("xcj_getPublicationStoredResults(");
		assertFalse(after, after.contains("dailynews"));
	}

	@Test
	public void purchaseFailsAndRestoreFindsNothing() throws Exception {
		start();
		OptionPage shop = optionPage("ipad_subscribe.php");
		String page = shadowOf(shop.webView).getLastLoadedUrl();
		// The purchase must end in xc_failedTransaction for this product, with nothing stored as
		// owned.
		tap(shop, EpaperPage.link(page, "Daily News, one month"));
		assertNotNull(await("xc_failedTransaction('dailynews.monthly',0)", 3000));
		Context app = RuntimeEnvironment.getApplication();
		assertFalse(app.getSharedPreferences("enter2", Context.MODE_PRIVATE).contains("json_user_owned_sub_dailynews.monthly"));
		// The default is also "0", so this passes whether the count is absent or stored as zero.
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("amountOfSkusStoredThatUserHasAlreadyPurchased", "0"));

		tap(shop, EpaperPage.link(page, "Restore purchases"));
		// Restoring finds no receipt, so the app tells the user with an alert and never loads a
		// completed transaction.
		assertNotNull(await("xc_restoreTransactionFinishedNoReceipt()", 2000));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("It appears you don't have a valid subscription for this item", shadowOf(refused).getMessage().toString());
		assertNull(loaded("xc_completeTransaction"));
	}

	/** The reader page opens one of the option page's tabs. */
	private static OptionPage optionPage(String tab) {
		// The reader is asked to open the tab through xc_openOptionPage with the tab's path
		// percent-encoded; then the test waits up to 5 s for OptionPage to start.
		send("local://xc_openOptionPage?url=" + enc("eebrowser/ipad/v2/" + tab + "?pSetup=news_android") + "&lun=5");
		OptionPage options = AppHost.runUntil(OptionPage.class, 5000);
		assertNotNull(options);
		return options;
	}

	/** The option page's web view follows a link or a form submission. */
	private static void tap(OptionPage options, String url) {
		// Goes through the web view client as a tapped link would, then idles 100 ms so that the
		// app's answer can load.
		shadowOf(options.webView).getWebViewClient().shouldOverrideUrlLoading(options.webView, url);
		AppHost.idle(100);
	}
}
