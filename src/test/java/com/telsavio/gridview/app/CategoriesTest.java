/*
 * Checks the article list that RSSActivity shows after a drawer category or My Home is chosen,
 * comparing NewsApp.listed() (the titles on screen) with NewsApp.stored(category). The My Home
 * test opens MyHomeActivity from the empty-state image, toggles rows with tapRow and checks the
 * comma-joined choice saved under myHomeValues in preferences file enter2. The tile test publishes
 * one extra article, checks each tile's category name against the server's articles.json, and
 * resets the published endpoints in finally so later tests see the original data.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AppHost;
import standin.NewsEndpoints;
import standin.StandInServer;

/** Categories in the drawer, and the categories chosen for My Home. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	@Test
	public void aDrawerCategoryListsItsArticlesUnderItsName() {
		RSSActivity news = NewsApp.start();
		AppHost.openDrawer(news);
		assertTrue(AppHost.click(news, "Sports"));
		// The 300 ms idle lets the list refresh after the tap before it is read.
		AppHost.idle(300);
		assertEquals(NewsApp.stored("Sports"), NewsApp.listed());
		TextView heading = (TextView) news.findViewById(R.id.categoryInflate);
		assertTrue(heading.isShown());
		assertEquals("Sports", heading.getText().toString());
	}

	@Test
	public void myHomeListsTheCategoriesChosenForIt() {
		RSSActivity news = NewsApp.start();
		AppHost.openDrawer(news);
		assertTrue(AppHost.click(news, "My Home"));
		AppHost.idle(300);
		// At a fresh start no category is chosen for My Home, so the list is empty and the
		// empty-state message is shown.
		assertTrue(NewsApp.listed().isEmpty());
		assertTrue(AppHost.describe(news).contains("My Home is empty"));

		news.findViewById(R.id.imv_no_results_image).performClick();
		MyHomeActivity myHome = AppHost.runUntil(MyHomeActivity.class, 5000);
		assertNotNull(myHome);
		String rows = AppHost.describe(myHome);
		// Each check needs the category's name line directly followed by its article count line.
		assertTrue(rows, rows.contains("  Local\n  3 articles\n"));
		assertTrue(rows, rows.contains("  Entertainment\n  2 articles\n"));
		tapRow(myHome, "Local");
		tapRow(myHome, "Sports");
		// Going back leaves MyHomeActivity, so the RSSActivity list read below is the one rebuilt
		// for the new choice.
		AppHost.back();

		// Choices are stored in tap order, each followed by a comma, the last one included: Local
		// then Sports gives "Local,Sports,".
		assertEquals("Local,Sports,", SharedPreferencesUtils.getString(news, "enter2", "myHomeValues"));
		List<String> chosen = new ArrayList<String>();
		// The expected list keeps the order of all stored titles (stored(null)) and filters them
		// to Local or Sports, so articles stay in their overall order instead of being grouped by
		// category.
		for (String title : NewsApp.stored(null)) {
			if (NewsApp.stored("Local").contains(title) || NewsApp.stored("Sports").contains(title)) {
				chosen.add(title);
			}
		}
		assertEquals(chosen, NewsApp.listed());
	}

	@Test
	public void tilesTakeTheirCategoryNameFromTheCategoryTableAndAHalfBoxNamedAfterASectionOpensIt() {
		try {
			// The article's title is the name of a section, and it is published with size "1x0.5",
			// the half box the test name refers to.
			NewsEndpoints.publish("Local", "Business", "", "<p>All business news.</p>", "1x0.5");
			RSSActivity news = NewsApp.start();
			Map<String, String> categories = new HashMap<String, String>();
			// The expected category of each title comes from the server's own articles.json, keyed
			// by title.
			for (JsonElement e : JsonParser.parseString(StandInServer.readData("articles.json")).getAsJsonArray()) {
				JsonObject a = e.getAsJsonObject();
				categories.put(a.get("title").getAsString(), a.get("category").getAsString());
			}
			// The newly published article is not in articles.json, so its category is added by
			// hand.
			categories.put("Business", "Local");
			for (TileItem tile : SharedVariables.itemRefEverything) {
				// The tile's title is the assertion message, so a failure names the tile.
				assertEquals(tile.getTitle(), categories.get(tile.getTitle()), tile.getCategoryName());
			}

			// The new half box must be listed first, ahead of the stored articles.
			assertEquals("Business", NewsApp.listed().get(0));
			assertTrue(AppHost.click(news, "Business"));
			AppHost.idle(300);
			assertEquals(NewsApp.stored("Business"), NewsApp.listed());
		} finally {
			// Runs even when an assertion fails, so the extra article never leaks into other
			// tests.
			NewsEndpoints.reset();
		}
	}

	/** Taps a My Home row, which switches its category on or off. */
	private static void tapRow(MyHomeActivity myHome, String category) {
		// A ListView holds only the rows currently laid out, so a category scrolled off screen is
		// reported as not offered.
		ListView rows = (ListView) myHome.findViewById(R.id.lst_selected_categories);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (category.equals(((TextView) row.findViewById(R.id.txv_title)).getText().toString())) {
				// The click goes to the row's view_disabled child, not to the row itself.
				row.findViewById(R.id.view_disabled).performClick();
				return;
			}
		}
		throw new AssertionError(category + " not offered");
	}
}
