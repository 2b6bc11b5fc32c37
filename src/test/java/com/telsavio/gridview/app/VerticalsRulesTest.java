/*
 * Checks single rules of the classifieds and LeVedette screens, each test reaching its screen from
 * the news reader's drawer through VerticalsHost.open. The rules covered are recent versus saved
 * searches, a top price passed back from the advanced search, back from saved searches, a refused
 * key, offline reading of the fair, and sort order. Two tests change what surrounds the app, the
 * key VerticalsEndpoints requires and the device's network, and the error checks read the latest
 * dialog or toast from Robolectric's shadows.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.VerticalsHost.open;
import static com.telsavio.gridview.app.VerticalsHost.rows;
import static com.telsavio.gridview.app.VerticalsHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telsavio.gridview.app.module.externalservices.levedette.LeVedetteResultActivity;
import com.telsavio.gridview.app.module.verticals.FairHome;
import com.telsavio.gridview.app.module.verticals.VerticalsAdvanced;
import com.telsavio.gridview.app.module.verticals.VerticalsAuto;
import com.telsavio.gridview.app.module.verticals.VerticalsHome;
import com.telsavio.gridview.app.module.verticals.VerticalsResults;
import com.telsavio.gridview.app.module.verticals.VerticalsSearch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.VerticalsEndpoints;

/** The rules and error paths the classifieds and LeVedette jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class VerticalsRulesTest {

	/**
	 * Runs after every test, so a key set by VerticalsEndpoints.requireKey does not carry over
	 * into the next test.
	 */
	@After
	public void putTheServerBack() {
		VerticalsEndpoints.reset();
	}

	@Test
	public void aKeywordSearchIsSavedUnderItsTermAndUnsavingKeepsItAmongTheRecentOnes() {
		VerticalsHome home = open(NewsApp.start(), "Homes", VerticalsHome.class);
		((EditText) home.findViewById(R.id.keyword_field)).setText("condo");
		AppHost.click(home, "Search");
		VerticalsResults results = AppHost.runUntil(VerticalsResults.class, 5000);
		assertTrue(waitFor(results, "Results", 5000).contains("condo - 2 Results"));
		String recent = "select * from home_searches where saved = 'Recent' and searchString = 'condo'";
		String saved = "select * from home_searches where saved = 'Saved' and searchString = 'condo'";
		// Running the search stores one 'Recent' row for the term; the save button adds a separate
		// 'Saved' row under the same term.
		assertEquals(1, rows(results, "favorites.db", recent));

		results.findViewById(R.id.add_search_container).performClick();
		assertEquals("the first tap saves the search", 1, rows(results, "favorites.db", saved));
		// A second tap removes only the 'Saved' row, as the two counts below show.
		results.findViewById(R.id.add_search_container).performClick();
		assertEquals(0, rows(results, "favorites.db", saved));
		assertEquals("unsaving leaves the recent entry", 1, rows(results, "favorites.db", recent));
	}

	@Test
	public void aTopPriceSetInTheAdvancedSearchComesBackToTheHomeSearch() {
		VerticalsHome home = open(NewsApp.start(), "Homes", VerticalsHome.class);
		AppHost.click(home, "Advanced search");
		VerticalsAdvanced advanced = AppHost.runUntil(VerticalsAdvanced.class, 5000);
		waitFor(advanced, "Price", 3000);
		// The price row is the fourth child of the field list; waiting for "Price" first makes
		// sure the rows are laid out.
		View price = ((ListView) advanced.findViewById(R.id.search_field_list)).getChildAt(3);
		((EditText) price.findViewById(R.id.input_field_low)).setText("");
		EditText top = (EditText) price.findViewById(R.id.input_field_high);
		top.setText("300000");
		// Done on the top field commits 300000 with the low field empty, and back hands it to the
		// home screen, which formats it as $300,000.
		top.onEditorAction(EditorInfo.IME_ACTION_DONE);
		AppHost.back();
		AppHost.idle(300);
		assertEquals("$300,000", ((TextView) home.findViewById(R.id.maxprice)).getText().toString());
	}

	@Test
	public void backFromTheSavedSearchesReturnsToTheSearchScreen() {
		VerticalsAuto cars = open(NewsApp.start(), "Cars", VerticalsAuto.class);
		AppHost.idle(1000);
		AppHost.click(cars, "Saved searches");
		assertNotNull(AppHost.runUntil(VerticalsSearch.class, 5000));
		AppHost.back();
		// A null after two seconds shows that back did not start a search on its way out.
		assertNull("no results screen opens", AppHost.runUntil(VerticalsResults.class, 2000));
	}

	@Test
	public void aRefusedKeyShowsTheErrorAndItsOkClosesTheScreen() {
		RSSActivity rss = NewsApp.start();
		// From here on the server requires a different key, so the cars search and the LeVedette
		// list both fail with errAuthApiKey; the idles give each request time to fail.
		VerticalsEndpoints.requireKey("not-the-app-key");
		VerticalsAuto cars = open(rss, "Cars", VerticalsAuto.class);
		AppHost.click(cars, "Search");
		VerticalsResults results = AppHost.runUntil(VerticalsResults.class, 5000);
		AppHost.idle(1500);
		okOnError(results.getString(R.string.errAuthApiKey));
		// OK on the error closes the screen, as isFinishing reports.
		assertTrue(results.isFinishing());

		LeVedetteResultActivity news = open(rss, "LeVedette", LeVedetteResultActivity.class);
		AppHost.idle(1500);
		okOnError(news.getString(R.string.errAuthApiKey));
		assertTrue(news.isFinishing());
	}

	@Test
	public void offlineTheFairShowsTheCopiesKeptOnlineAndWithoutThemCloses() {
		RSSActivity rss = NewsApp.start();
		online(false);
		FairHome fair = open(rss, "County Fair", FairHome.class);
		// With no network and nothing kept from an earlier visit, the fair toasts the connection
		// error and finishes.
		assertEquals("Could not connect to server, please check connection and try again", ShadowToast.getTextOfLatestToast());
		assertTrue(fair.isFinishing());

		online(true);
		fair = open(rss, "County Fair", FairHome.class);
		waitFor(fair, "Crafts", 3000);
		// The extra idle lets the loaded categories be kept before the screen is left.
		AppHost.idle(1000);
		AppHost.back();

		online(false);
		fair = open(rss, "County Fair", FairHome.class);
		// Offline again, both the categories and the Rides stands come from the copies kept on the
		// online visit.
		assertTrue(waitFor(fair, "Crafts", 1000).contains("Rides"));
		AppHost.click(fair, "Rides");
		VerticalsResults stands = AppHost.runUntil(VerticalsResults.class, 5000);
		String shown = waitFor(stands, "Tilt-A-Whirl", 2000);
		assertTrue(shown, shown.contains("Ferris Wheel") && shown.contains("Tilt-A-Whirl"));
	}

	@Test
	public void aLeVedetteSortButtonTurnsTheOrderOverOnEachTap() {
		LeVedetteResultActivity news = open(NewsApp.start(), "LeVedette", LeVedetteResultActivity.class);
		waitFor(news, "items found", 5000);
		// Child 1 of llyAction is the second sort button; waiting for "items found" first makes
		// sure the buttons exist.
		View byTitle = ((LinearLayout) news.findViewById(R.id.llyAction)).getChildAt(1);
		byTitle.performClick();
		AppHost.idle(1000);
		assertEquals("Derby day at San Siro", firstTitle(news));
		// A second tap on the same button turns the order over, bringing the other end of the list
		// to the top.
		byTitle.performClick();
		AppHost.idle(1000);
		assertEquals("Water main break near the Duomo", firstTitle(news));
	}

	private static String firstTitle(LeVedetteResultActivity news) {
		ListView list = (ListView) news.findViewById(R.id.lstItem);
		// getChildAt(0) is the first laid-out row, so this reads the top title after the list has
		// redrawn.
		return ((TextView) list.getChildAt(0).findViewById(R.id.txv_title)).getText().toString();
	}

	/** Switches the device's network on or off, as the app's connectivity check sees it. */
	private static void online(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets either a connected Wi-Fi NetworkInfo or null as the active network; null leaves no
		// active network, which the app's check reads as offline.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Checks that the error dialog shows the message, then taps its OK button. */
	private static void okOnError(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("an error dialog is shown", dialog instanceof AlertDialog && dialog.isShowing());
		assertTrue("it says: " + message, shows(dialog.getWindow().getDecorView(), message));
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(300);
	}

	private static boolean shows(View view, String text) {
		// Only whole TextView text counts as a match, and child views are searched depth first, so
		// text that merely contains the message fails.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}
}
