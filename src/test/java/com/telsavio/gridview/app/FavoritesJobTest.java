/*
 * Runs the favourites flow through NewsApp, NewsUser and AppHost. It stars an article from Local,
 * checks both the favourites database and the Favorites drawer section, then stars it again to
 * remove it. storedTitles reads the database file directly, so the test checks what the app wrote,
 * not only what it shows. tapStar relies on the floating menu adding its buttons as new children
 * of the content view.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;

/** Save a favourite, find it among the favourites, remove it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

	/**
	 * Must match an article in the server's Local category exactly, because the tests find and
	 * click it by its text.
	 */
	private static final String TITLE = "Harbour bridge reopens after two years of repairs";

	@Test
	public void starredArticleIsListedAmongFavouritesUntilItIsUnstarred() {
		RSSActivity rss = NewsApp.start();
		assertTrue(NewsUser.drawer(rss, "Local"));
		AppHost.idle(300);
		assertTrue(AppHost.click(rss, TITLE));
		tapStar(AppHost.runUntil(ReadingActivity.class, 5000));
		// After one star the table holds exactly this title: one row, so no newline.
		assertEquals(TITLE, storedTitles(rss));
		AppHost.back();
		assertTrue(NewsUser.drawer(rss, "Favorites"));
		AppHost.idle(300);
		assertTrue(AppHost.describe(rss).contains(TITLE));

		assertTrue(AppHost.click(rss, TITLE));
		tapStar(AppHost.runUntil(ReadingActivity.class, 5000));
		AppHost.back();
		AppHost.idle(300);
		assertFalse(AppHost.describe(rss).contains(TITLE));
		// An empty string means the table has no rows left.
		assertEquals("", storedTitles(rss));
	}

	/** The titles in the app's favourites database, one a line. */
	private static String storedTitles(Activity app) {
		// Opened read-only straight from the app's files directory, so the check doesn't go
		// through the app's own database code.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getFilesDir() + "/rssreader_favorites.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT ar_title FROM favorites", null);
		StringBuilder titles = new StringBuilder();
		while (c.moveToNext()) titles.append(titles.length() > 0 ? "\n" : "").append(c.getString(0));
		c.close();
		db.close();
		return titles.toString();
	}

	/** Opens the article's floating menu and taps its star (the second of its buttons: font, star, share, ...). */
	private static void tapStar(Activity reading) {
		assertNotNull(reading);
		AppHost.idle(300);
		ViewGroup content = (ViewGroup) reading.findViewById(android.R.id.content);
		// The child count before the menu opens marks where the menu's buttons begin.
		int before = content.getChildCount();
		assertTrue(NewsUser.page((ViewPager) reading.findViewById(R.id.pager)).findViewById(R.id.floatingButton).performClick());
		AppHost.idle(500);
		// Index before is the first added button and before + 1 the second, so a change in the
		// menu's button order would tap another button.
		assertTrue(content.getChildAt(before + 1).performClick());
		AppHost.idle(500);
	}
}
