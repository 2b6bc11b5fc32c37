package com.telsavio.gridview.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;

/** Search the downloaded news (the system's ACTION_SEARCH, which RSSActivity takes). */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchJobTest {

	@Test
	public void searchListsOnlyTheDownloadedArticlesThatMatch() {
		RSSActivity rss = NewsApp.start();
		String found = search(rss, "bridge");
		assertTrue(found.contains(rss.getString(R.string.searchHint)));
		assertTrue(found.contains("Harbour bridge reopens after two years of repairs"));
		assertFalse(found.contains("Rivers edge Falcons 3-2 in extra time"));
	}

	@Test
	public void searchReadsArticleBodiesTakesQuotesAsTextAndSaysWhenNothingMatches() {
		RSSActivity rss = NewsApp.start();
		// "festival's" stands only in the body of the festival article, and its quote must not break the query
		String found = search(rss, "festival's");
		assertTrue(found.contains("Photos: spring festival lights up the old town"));
		assertFalse(found.contains("Harbour bridge reopens after two years of repairs"));
		String none = search(rss, "zeppelin");
		assertTrue(none.contains(rss.getString(R.string.str_no_results_found_default)));
		assertFalse(none.contains("Photos: spring festival lights up the old town"));
	}

	/** Taps the search button, then delivers what the user typed as the system's search dialog does; the screen's texts. */
	private static String search(RSSActivity rss, String query) {
		assertTrue(rss.findViewById(R.id.search_button).performClick());
		Intent typed = new Intent(Intent.ACTION_SEARCH);
		typed.putExtra(SearchManager.QUERY, query);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rss, typed);
		AppHost.idle(300);
		return AppHost.describe(rss);
	}
}
