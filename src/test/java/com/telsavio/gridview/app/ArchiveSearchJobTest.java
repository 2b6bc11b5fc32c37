/*
 * Drives the archive search screen and checks which search page its web view loads after a button
 * tap and after the Enter key, and that an empty box only shows a toast and loads nothing. Each
 * test first calls open(), which starts the news app, picks Archive Search in the drawer and waits
 * for ArchiveSearchActivity. The URL is read from the Robolectric shadow of the web view, then
 * fetched with NewsUser.fetch to check which articles the results page lists.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;

/** Archive search on the publisher's web site (ArchiveSearchActivity). */
@RunWith(RobolectricTestRunner.class)
public class ArchiveSearchJobTest {

	@Test
	public void searchButtonShowsTheSitesArchivePageForTheWords() {
		ArchiveSearchActivity search = open();
		((EditText) search.findViewById(R.id.searchBarText)).setText("bus line");
		assertTrue(search.findViewById(R.id.searchBarButton).performClick());
		// The URL is read right after the click with no idling, so the click handler itself must
		// call loadUrl.
		String url = shadowOf((WebView) search.findViewById(R.id.archiveSearchWebView)).getLastLoadedUrl();
		// The space in "bus line" reaches the query as %20. A button tap uses the site's /search/
		// path, while Enter in the next test uses /mobile/search/; both carry the same t, nsa, x
		// and y parameters.
		assertEquals("https://www.dailynews.example/search/?t=article&nsa=eedition&q=bus%20line&x=0&y=0", url);
		// The results page must hold the matching article and leave out one that does not match
		// the words.
		String page = NewsUser.fetch(url, null);
		assertTrue(page.contains("New bus line links the hospital and the station"));
		assertFalse(page.contains("Harbour bridge reopens after two years of repairs"));
	}

	@Test
	public void enterSearchesThePhoneSiteAndAnEmptyBoxOnlyAsksForWords() {
		ArchiveSearchActivity search = open();
		WebView web = (WebView) search.findViewById(R.id.archiveSearchWebView);
		// The box is still empty, so the tap must show the toast and never call loadUrl, which
		// leaves the shadow's last URL null.
		assertTrue(search.findViewById(R.id.searchBarButton).performClick());
		assertEquals("Please Enter A Search Item in the Box", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(web).getLastLoadedUrl());

		EditText box = (EditText) search.findViewById(R.id.searchBarText);
		box.setText("marathon");
		// The box takes focus first so that key events dispatched through the activity reach it.
		box.requestFocus();
		// Both the down and the up event are sent, as a real key press would send them.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("https://www.dailynews.example/mobile/search/?t=article&nsa=eedition&q=marathon&x=0&y=0", url);
		String page = NewsUser.fetch(url, null);
		assertTrue(page.contains("City marathon route adds a lap of the park"));
		assertFalse(page.contains("New bus line links the hospital and the station"));
	}

	@Test
	public void enterInAnEmptyBoxAsksForWordsOnceAndLoadsNothing() {
		ArchiveSearchActivity search = open();
		// Counting toasts from a baseline catches a second toast for one Enter press (for example
		// one on key down and one on key up), which the latest-text check alone would miss.
		int before = ShadowToast.shownToastCount();
		EditText box = (EditText) search.findViewById(R.id.searchBarText);
		box.requestFocus();
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(before + 1, ShadowToast.shownToastCount());
		assertEquals("Please Enter A Search Item in the Box", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) search.findViewById(R.id.archiveSearchWebView)).getLastLoadedUrl());
	}

	/** Starts the app and opens the archive search from the drawer. */
	private static ArchiveSearchActivity open() {
		// Each test begins from a freshly started news app, so the drawer entry and the search
		// screen are reached the way a user reaches them.
		RSSActivity rss = NewsApp.start();
		assertTrue(NewsUser.drawer(rss, "Archive Search"));
		ArchiveSearchActivity search = AppHost.runUntil(ArchiveSearchActivity.class, 5000);
		assertNotNull(search);
		return search;
	}
}
