/*
 * Walks the classifieds screens (homes, cars, jobs, the county fair) and the LeVedette news list
 * as a user does, each reached from the drawer of the RSSActivity that NewsApp.start() returns,
 * against the local test server. Each test chains search, results, map or list, detail, favourite
 * star and saved search. Stored favourites and searches are checked by querying favorites.db or
 * verticalFavorites.db through VerticalsHost.rows. Order matters: results and detail screens are
 * caught by AppHost.runUntil after a tap, AppHost.back returns to the screen below, and later
 * steps reuse activities kept from earlier ones, such as home or results.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.VerticalsHost.choices;
import static com.telsavio.gridview.app.VerticalsHost.open;
import static com.telsavio.gridview.app.VerticalsHost.pick;
import static com.telsavio.gridview.app.VerticalsHost.rows;
import static com.telsavio.gridview.app.VerticalsHost.scrollDown;
import static com.telsavio.gridview.app.VerticalsHost.tapMap;
import static com.telsavio.gridview.app.VerticalsHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.telsavio.gridview.app.module.externalservices.base.filters.FilterActivity;
import com.telsavio.gridview.app.module.externalservices.levedette.LeVedetteDetailActivity;
import com.telsavio.gridview.app.module.externalservices.levedette.LeVedetteResultActivity;
import com.telsavio.gridview.app.module.verticals.FairHome;
import com.telsavio.gridview.app.module.verticals.VerticalsAdvanced;
import com.telsavio.gridview.app.module.verticals.VerticalsAuto;
import com.telsavio.gridview.app.module.verticals.VerticalsDetail;
import com.telsavio.gridview.app.module.verticals.VerticalsHome;
import com.telsavio.gridview.app.module.verticals.VerticalsJob;
import com.telsavio.gridview.app.module.verticals.VerticalsResults;
import com.telsavio.gridview.app.module.verticals.VerticalsSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;

/**
 * The classifieds and LeVedette jobs, each reached from the news reader's drawer, against the stand-in server. Native
 * graphics (package-info): map markers are drawn from their layouts, and a tap must land on the drawn marker.
 */
@RunWith(RobolectricTestRunner.class)
public class VerticalsJobsTest {

	/**
	 * Database file in the app's files directory that holds the home, auto and job favourites and
	 * searches.
	 */
	private static final String FAVORITES = "favorites.db";

	@Test
	public void realEstateSearchMapDetailFavouriteAndSavedSearch() {
		RSSActivity rss = NewsApp.start();
		// This test goes through the drawer UI, opening it and tapping NEWS and CLASSIFIEDS before
		// Homes, where the other tests hand the item straight to the drawer handler through
		// VerticalsHost.open.
		assertTrue(AppHost.openDrawer(rss));
		assertTrue(AppHost.click(rss, "NEWS"));
		assertTrue(AppHost.click(rss, "CLASSIFIEDS"));
		AppHost.idle(300);
		AppHost.click(rss, "Homes");
		VerticalsHome home = AppHost.runUntil(VerticalsHome.class, 10000);
		assertNotNull("the drawer's Homes opens the real-estate search", home);
		// pick sets the bedroom and top-price pickers to values 3 and 200 before Search; the
		// server answers with the two listings checked below.
		pick(home, R.id.bedrooms, 3);
		pick(home, R.id.maxprice, 200);
		AppHost.click(home, "Search");
		VerticalsResults results = AppHost.runUntil(VerticalsResults.class, 5000);
		String shown = waitFor(results, "Results", 5000);
		assertTrue(shown, shown.contains("Latest Properties - 2 Results"));
		assertTrue(shown.contains("812 Garden St") && shown.contains("19 Bronx River Rd"));

		// The toggle switches the results from the list to the map, and the idle lets the map and
		// its markers be drawn before any tap.
		results.findViewById(R.id.view_toggle).performClick();
		AppHost.idle(1000);
		LatLng garden = new LatLng(40.7440, -74.0324);
		// The first tap, 10 pixels above the point, hits the marker and opens its info window; the
		// second, 60 pixels above, lands on that window, which opens the listing.
		tapMap(results, R.id.mapview, garden, 10);
		tapMap(results, R.id.mapview, garden, 60);
		Activity fromMap = AppHost.next(3000);
		assertTrue("the marker's info window opens the listing", fromMap instanceof VerticalsDetail);
		assertTrue(AppHost.describe(fromMap).contains("812 Garden St"));
		// Back returns to the results, which still show the map, so the toggle below brings the
		// list back before a row is tapped.
		AppHost.back();

		results.findViewById(R.id.view_toggle).performClick();
		AppHost.idle(300);
		AppHost.click(results, "812 Garden St");
		VerticalsDetail detail = AppHost.runUntil(VerticalsDetail.class, 5000);
		shown = waitFor(detail, "Bedrooms", 2000);
		assertTrue(shown, shown.contains("$925,000") && shown.contains("4 Bedrooms | 3 Bathrooms"));
		// Each star tap toggles the row of listing 101 in home_favorites: the first adds it, the
		// second removes it and leaves the table empty.
		detail.findViewById(R.id.detail_favorite_star).performClick();
		assertEquals(1, rows(detail, FAVORITES, "select * from home_favorites where mId = ?", "101"));
		detail.findViewById(R.id.detail_favorite_star).performClick();
		assertEquals(0, rows(detail, FAVORITES, "select * from home_favorites"));
		AppHost.back();

		// Saving from the results writes one 'Saved' row to home_searches. After back, the home
		// screen's Saved searches lists it with its whole price range, and opening it runs the
		// same two-result search again.
		results.findViewById(R.id.add_search_container).performClick();
		assertEquals(1, rows(results, FAVORITES, "select * from home_searches where saved = 'Saved'"));
		AppHost.back();
		AppHost.click(home, "Saved searches");
		VerticalsSearch searches = AppHost.runUntil(VerticalsSearch.class, 5000);
		shown = waitFor(searches, "price", 2000);
		assertTrue("the price range is listed whole: " + shown, shown.contains("0,1000000 price"));
		AppHost.click(searches, "Latest Properties");
		VerticalsResults again = AppHost.runUntil(VerticalsResults.class, 5000);
		shown = waitFor(again, "Results", 5000);
		assertTrue(shown, shown.contains("Latest Properties - 2 Results") && shown.contains("812 Garden St"));
	}

	@Test
	public void carsMakeModelMapDetailFavouriteAndSavedSearch() {
		// open hands "Cars" to the drawer handler directly, and the idle lets the make list load
		// before its picker is opened.
		VerticalsAuto cars = open(NewsApp.start(), "Cars", VerticalsAuto.class);
		AppHost.idle(1000);
		cars.findViewById(R.id.make).performClick();
		AppHost.idle(400);
		// The make picker is opened here only to read its choices in order; reset is tapped before
		// pick() opens it again.
		assertArrayEquals(new String[] { "Ford", "Honda", "Subaru", "Tesla", "Toyota" }, choices(cars));
		cars.findViewById(R.id.bottompicker_reset).performClick();
		AppHost.idle(400);
		// Value 1 is Honda, as the model choices and the saved search's "Honda make" below
		// confirm; the idle lets the model list follow the chosen make.
		pick(cars, R.id.make, 1);
		AppHost.idle(600);
		cars.findViewById(R.id.model).performClick();
		AppHost.idle(400);
		assertArrayEquals(new String[] { "CR-V", "Civic" }, choices(cars));
		// Reset leaves the model unchosen, so the search is by make alone and finds the two Honda
		// cars, with no Mustang among them.
		cars.findViewById(R.id.bottompicker_reset).performClick();
		AppHost.idle(400);
		AppHost.click(cars, "Search");
		VerticalsResults results = AppHost.runUntil(VerticalsResults.class, 5000);
		String shown = waitFor(results, "Results", 5000);
		assertTrue(shown, shown.contains("Latest Cars - 2 Results") && shown.contains("2024 Honda CR-V Sport"));
		assertFalse(shown.contains("Mustang"));

		results.findViewById(R.id.view_toggle).performClick();
		AppHost.idle(1000);
		LatLng civic = new LatLng(40.7506, -73.9972);
		// Both taps land 10 pixels above the car's marker: the first selects it and the second
		// opens the car.
		tapMap(results, R.id.mapview, civic, 10);
		tapMap(results, R.id.mapview, civic, 10);
		Activity fromMap = AppHost.next(3000);
		assertTrue("a second tap on the marker opens the car", fromMap instanceof VerticalsDetail);
		shown = AppHost.describe(fromMap);
		assertTrue(shown, shown.contains("2021 Honda Civic EX") && shown.contains("$22,500") && shown.contains("18000 miles"));
		AppHost.back();
		results.findViewById(R.id.view_toggle).performClick();
		AppHost.idle(300);

		// getChildAt(0) is the first laid-out row, the car with mId 201, whose star puts its
		// auto_favorites row in and takes it out again.
		View row = ((ListView) results.findViewById(R.id.result_list_view)).getChildAt(0);
		row.findViewById(R.id.item_favorite_star).performClick();
		assertEquals(1, rows(results, FAVORITES, "select * from auto_favorites where mId = ?", "201"));
		row.findViewById(R.id.item_favorite_star).performClick();
		assertEquals(0, rows(results, FAVORITES, "select * from auto_favorites"));

		results.findViewById(R.id.add_search_container).performClick();
		// The saved search is stored under 'All Vehicles', the text later tapped in Saved searches
		// to run it again.
		assertEquals(1, rows(results, FAVORITES, "select * from auto_searches where saved = 'Saved' and searchString = 'All Vehicles'"));
		AppHost.back();
		AppHost.click(cars, "Saved searches");
		VerticalsSearch searches = AppHost.runUntil(VerticalsSearch.class, 5000);
		assertTrue(waitFor(searches, "Honda make", 2000).contains("Honda make"));
		AppHost.click(searches, "All Vehicles");
		VerticalsResults again = AppHost.runUntil(VerticalsResults.class, 5000);
		assertTrue(waitFor(again, "Results", 5000).contains("Latest Cars - 2 Results"));
	}

	@Test
	public void carsFilteredByACityAloneShowThatCitysCars() {
		// Only the advanced filter's location is set, with no make, so the one car listed must
		// come from the city alone.
		VerticalsAuto cars = open(NewsApp.start(), "Cars", VerticalsAuto.class);
		AppHost.idle(1000);
		AppHost.click(cars, "Search");
		VerticalsResults results = AppHost.runUntil(VerticalsResults.class, 5000);
		waitFor(results, "Results", 5000);
		results.findViewById(R.id.filter_page).performClick();
		VerticalsAdvanced filters = AppHost.runUntil(VerticalsAdvanced.class, 3000);
		AppHost.idle(1000);
		((EditText) filters.findViewById(R.id.location)).setText("Yonkers");
		// The advanced search updates the same results activity, so waitFor reads the earlier
		// results screen until the Camry appears.
		filters.findViewById(R.id.searchAdvanced).performClick();
		String shown = waitFor(results, "Camry", 5000);
		assertTrue(shown, shown.contains("Latest Cars - 1 Results") && shown.contains("2024 Toyota Camry LE"));
	}

	@Test
	public void jobsNearThePaperDetailFavouriteAndSavedSearch() {
		VerticalsJob jobs = open(NewsApp.start(), "Jobs", VerticalsJob.class);
		// waitFor returns once the place field shows the paper's closest city, filled in without
		// any input.
		assertTrue("the paper's closest city fills the place", waitFor(jobs, "New York, NY", 3000).contains("New York, NY"));
		AppHost.click(jobs, "Search");
		VerticalsResults results = AppHost.runUntil(VerticalsResults.class, 5000);
		String shown = waitFor(results, "Results", 5000);
		assertTrue(shown, shown.contains("Latest Jobs - 2 Results") && shown.contains("Registered Nurse") && shown.contains("Marketing Intern"));
		// The map container is not shown for jobs, so there is nothing to toggle as in the homes
		// and cars tests.
		assertFalse("job results have no map", results.findViewById(R.id.map_container).isShown());

		AppHost.click(results, "Registered Nurse");
		VerticalsDetail detail = AppHost.runUntil(VerticalsDetail.class, 5000);
		// The job detail is a WebView, so the listing is checked through the last URL its shadow
		// recorded, which ends with the job id 301.
		String page = shadowOf((WebView) detail.findViewById(R.id.job_detailed_view)).getLastLoadedUrl();
		assertTrue(page, page.endsWith("/verticals/listing/301.html"));
		AppHost.back();

		View row = ((ListView) results.findViewById(R.id.result_list_view)).getChildAt(0);
		row.findViewById(R.id.item_favorite_star).performClick();
		assertEquals(1, rows(results, FAVORITES, "select * from job_favorites where mId = ?", "301"));
		row.findViewById(R.id.item_favorite_star).performClick();
		assertEquals(0, rows(results, FAVORITES, "select * from job_favorites"));
		results.findViewById(R.id.add_search_container).performClick();
		assertEquals(1, rows(results, FAVORITES, "select * from job_searches where saved = 'Saved' and searchString = 'All Jobs'"));
		AppHost.back();

		((EditText) jobs.findViewById(R.id.keyword_field)).setText("nurse");
		// A keyword search from the same jobs screen is titled by its term, "nurse", and finds one
		// of the two jobs.
		AppHost.click(jobs, "Search");
		results = AppHost.runUntil(VerticalsResults.class, 5000);
		assertTrue(waitFor(results, "Results", 5000).contains("nurse - 1 Results"));
		AppHost.back();

		// The 'All Jobs' search saved above is opened and run again, giving the two-result list
		// rather than the keyword one.
		AppHost.click(jobs, "Saved searches");
		VerticalsSearch searches = AppHost.runUntil(VerticalsSearch.class, 5000);
		waitFor(searches, "All Jobs", 2000);
		AppHost.click(searches, "All Jobs");
		VerticalsResults again = AppHost.runUntil(VerticalsResults.class, 5000);
		assertTrue(waitFor(again, "Results", 5000).contains("Latest Jobs - 2 Results"));
	}

	@Test
	public void fairCategoriesStandsAndDetails() {
		RSSActivity rss = NewsApp.start();
		FairHome fair = open(rss, "County Fair", FairHome.class);
		String shown = waitFor(fair, "Crafts", 3000);
		assertTrue(shown, shown.contains("Food") && shown.contains("Rides") && shown.contains("Livestock"));
		AppHost.click(fair, "Food");
		VerticalsResults stands = AppHost.runUntil(VerticalsResults.class, 5000);
		shown = waitFor(stands, "Lemonade Stand", 3000);
		assertTrue(shown, shown.contains("Funnel Cake Corner") && shown.contains("Smokehouse BBQ") && shown.contains("Lemonade Stand"));
		// Food lists only the food stands, so the Ferris Wheel stand does not appear.
		assertFalse(shown.contains("Ferris Wheel"));

		stands.findViewById(R.id.extra_button).performClick();
		AppHost.idle(300);
		AppHost.click(stands, "Smokehouse BBQ");
		VerticalsDetail detail = AppHost.runUntil(VerticalsDetail.class, 5000);
		assertTrue(waitFor(detail, "Smokehouse BBQ", 2000).contains("Smokehouse BBQ"));

		// a link in a web page opens one stand's detail through the index's appurl
		Intent link = new Intent(rss, WebActivity.class);
		// The URL carries the openFairDetail marker and id 503, and WebActivity routes it to that
		// stand's detail, which must show Lemonade Stand.
		link.putExtra("URLTOLOAD", "http://news.example/fair?openFairDetail&id=503");
		AppHost.start(WebActivity.class, link);
		VerticalsDetail linked = AppHost.runUntil(VerticalsDetail.class, 5000);
		assertTrue(waitFor(linked, "Lemonade Stand", 3000).contains("Lemonade Stand"));
	}

	@Test
	public void fairStandStarredIsListedByFavouritesAndUnstarred() {
		RSSActivity rss = NewsApp.start();
		assertTrue(AppHost.openDrawer(rss));
		assertTrue(AppHost.click(rss, "CLASSIFIEDS"));
		AppHost.idle(300);
		AppHost.click(rss, "County Fair");
		FairHome fair = AppHost.runUntil(FairHome.class, 10000);
		waitFor(fair, "Food", 3000);
		AppHost.click(fair, "Food");
		VerticalsResults stands = AppHost.runUntil(VerticalsResults.class, 5000);
		waitFor(stands, "Smokehouse BBQ", 3000);
		// star() finds the Smokehouse BBQ row among the laid-out rows and taps its star, which
		// stores the stand as a favourite.
		star(stands, "Smokehouse BBQ").performClick();
		AppHost.back();

		// "searchModeFavorites" is passed to AppHost.click to open the fair's favourites, which
		// must list only the starred stand.
		AppHost.click(fair, "searchModeFavorites");
		VerticalsResults favourites = AppHost.runUntil(VerticalsResults.class, 5000);
		String shown = waitFor(favourites, "Smokehouse BBQ", 3000);
		assertTrue("the starred stand is a favourite: " + shown, shown.contains("Smokehouse BBQ"));
		assertFalse(shown.contains("Lemonade Stand"));
		// A second star tap unstars the stand from within the favourites list, so the list
		// reopened after back no longer shows it.
		star(favourites, "Smokehouse BBQ").performClick();
		AppHost.back();

		AppHost.click(fair, "searchModeFavorites");
		favourites = AppHost.runUntil(VerticalsResults.class, 5000);
		assertFalse("its star again removes it", waitFor(favourites, "Smokehouse BBQ", 1000).contains("Smokehouse BBQ"));
	}

	/** The star of the shown list row that names the stand. */
	private static View star(Activity results, String stand) {
		ListView list = (ListView) results.findViewById(R.id.result_list_view);
		// Only the rows currently laid out are searched, so the stand must be on screen; otherwise
		// an AssertionError names it.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.describe(list.getChildAt(i)).contains(stand)) {
				return list.getChildAt(i).findViewById(R.id.list_item_favorite_star);
			}
		}
		throw new AssertionError(stand + " is not listed");
	}

	@Test
	public void leVedetteListPagesMapFilterDetailAndFavourites() {
		LeVedetteResultActivity news = open(NewsApp.start(), "LeVedette", LeVedetteResultActivity.class);
		String shown = waitFor(news, "Water main break near the Duomo", 5000);
		assertTrue(shown, shown.contains("10 items found"));
		// The first page holds 10 items, and the action bar has two sort buttons, one per
		// configured order.
		assertEquals("one sort button per configured order", 2, ((LinearLayout) news.findViewById(R.id.llyAction)).getChildCount());
		ListView list = (ListView) news.findViewById(R.id.lstItem);
		assertEquals(10, list.getCount());
		// scrollDown scrolls in small steps until the list has 12 rows, so reaching 12 shows that
		// a second page was fetched and appended.
		scrollDown(list, 12);
		assertEquals("scrolling down brings page 2", 12, list.getCount());

		news.findViewById(R.id.view_toggle).performClick();
		AppHost.idle(1000);
		// A single tap 10 pixels above the tram item's point opens its detail.
		tapMap(news, R.id.mapview, new LatLng(45.4530, 9.1700), 10);
		Activity fromMap = AppHost.next(3000);
		assertTrue(fromMap instanceof LeVedetteDetailActivity);
		assertTrue(AppHost.describe(fromMap).contains("Tram 9 diverted at Porta Genova"));
		AppHost.back();
		news.findViewById(R.id.view_toggle).performClick();
		AppHost.idle(300);

		news.findViewById(R.id.filter_page).performClick();
		FilterActivity filters = AppHost.runUntil(FilterActivity.class, 3000);
		((EditText) filters.findViewById(R.id.edtValue)).setText("tram");
		// The text filter "tram", sent from FilterActivity, narrows the same list to one item.
		filters.findViewById(R.id.btnSearch).performClick();
		shown = waitFor(news, "1 item found", 3000);
		assertTrue(shown, shown.contains("1 item found") && shown.contains("Tram 9 diverted at Porta Genova"));

		list = (ListView) news.findViewById(R.id.lstItem);
		list.getChildAt(0).findViewById(R.id.btn_store_favorite).performClick();
		// The favourite goes to verticalFavorites.db, keyed by type 'leVedette' and item id 1003,
		// not to the classifieds' favorites.db.
		assertEquals(1, rows(news, "verticalFavorites.db", "select * from favorites where id_type = 'leVedette' and id_item = '1003'"));
		news.findViewById(R.id.store_search).performClick();
		// The stored search keeps its query as URL parameters, so the LIKE pattern checks that the
		// filter's search=tram is among them.
		assertEquals(1, rows(news, "verticalFavorites.db", "select * from searches where url_params like '%search=tram%'"));

		AppHost.click(news, "Tram 9 diverted at Porta Genova");
		Activity detail = AppHost.next(3000);
		// The detail lists the item's coordinates, and its latitude must start with 45.453, the
		// point tapped on the map above.
		assertTrue(waitFor(detail, "Latitudine", 2000).contains("Latitudine: 45.453"));
		AppHost.back();

		// The popup menu is built here only to obtain the favourites item; onMenuItemClick is
		// called directly instead of tapping btn_more.
		PopupMenu menu = new PopupMenu(news, news.findViewById(R.id.btn_more));
		menu.inflate(R.menu.menu_base_result_activity);
		news.onMenuItemClick(menu.getMenu().findItem(R.id.menu_favorites));
		// Favourites open as a new LeVedetteResultActivity, which must list the starred tram item
		// and none of the others, such as the water main item.
		LeVedetteResultActivity favourites = AppHost.runUntil(LeVedetteResultActivity.class, 5000);
		shown = waitFor(favourites, "Tram 9", 3000);
		assertTrue(shown, shown.contains("Tram 9 diverted at Porta Genova") && !shown.contains("Water main"));
	}
}
