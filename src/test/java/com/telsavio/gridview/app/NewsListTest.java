/*
 * Checks the news list against NewsApp.stored: the order in grid and list modes, the incremental
 * refresh, tile sizes from playlist data, and a refresh with the server down. Tests add articles
 * through NewsEndpoints.publish. storeAsStored restarts the server and resets the endpoints after
 * each test so added articles and a stopped server do not carry over. Sizes are read from
 * SharedVariables.itemRefEverything, the same list NewsApp.listed reads.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.model.TileItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.AppHost;
import standin.NewsEndpoints;
import standin.StandInServer;

/** The news list as grid and as list, refreshed by the incremental update. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	@After
	public void storeAsStored() {
		// Restarts the server that refreshWithoutServer stopped, then drops anything published.
		StandInServer.start();
		NewsEndpoints.reset();
	}

	@Test
	public void gridThenListThenPullToRefreshListsTheNewArticle() {
		RSSActivity news = NewsApp.start();
		List<String> stored = NewsApp.stored(null);
		// The list opens in grid mode.
		assertTrue(SharedVariables.gridLayout);
		assertEquals(stored, NewsApp.listed());

		news.findViewById(R.id.change_layout_toggle).performClick();
		assertFalse(SharedVariables.gridLayout);
		assertEquals(stored, NewsApp.listed());

		// Published after the start, so only the refresh can bring it in.
		NewsEndpoints.publish("Sports", "Harriers win the relay", "A record run.", "<p>A record run.</p>");
		AppHost.pullDown(news.findViewById(R.id.swipe_container));
		assertTrue(AppHost.idleUntil(() -> "Harriers win the relay".equals(NewsApp.listed().get(0)), 15000));
		assertEquals("1 new articles", ShadowToast.getTextOfLatestToast());
		// The old list follows the new article unchanged, one place down, at indices 1 to
		// stored.size().
		assertEquals(stored, NewsApp.listed().subList(1, stored.size() + 1));

		List<String> listed = NewsApp.listed();
		AppHost.pullDown(news.findViewById(R.id.swipe_container));
		// A second pull finds nothing new and must leave the list as it was.
		assertTrue(AppHost.idleUntil(() -> "0 new articles".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals(listed, NewsApp.listed());
	}

	@Test
	public void tilesAreSizedByTheirPlaylistPriorityInGridAndInList() {
		// In the assertions below this tile spans 1x2 in the grid, matching its "d" size, and 2x2
		// after the toggle, matching "D"; it also expects it at index 2.
		NewsEndpoints.publish("Local", "Pinned: council votes on the budget", "", "<p>Vote.</p>",
				"{\"2\":{\"D\":\"2x2\",\"d\":\"1x2\",\"x\":1,\"y\":1,\"p\":3},\"3\":{\"D\":\"1x1\",\"d\":\"1x1\"},\"4\":{\"D\":\"1x1\",\"d\":\"1x1\"},\"isHighlightedBox\":\"1\"}");
		RSSActivity news = NewsApp.start();
		assertEquals("Pinned: council votes on the budget", NewsApp.listed().get(2));
		assertSpans(1, 2, "Pinned: council votes on the budget");
		assertSpans(2, 2, "Harbour bridge reopens after two years of repairs");
		assertSpans(2, 1, "Rivers edge Falcons 3-2 in extra time");
		assertSpans(1, 1, "Bakery chain opens its tenth shop downtown");
		// The tolerance is 0, so half a row must come out as exactly 0.5.
		assertSpans(1, 0.5, "Port traffic up 12 percent in April");

		news.findViewById(R.id.change_layout_toggle).performClick();
		assertSpans(2, 2, "Pinned: council votes on the budget");
		assertSpans(2, 1, "Harbour bridge reopens after two years of repairs");
		assertSpans(2, 1, "Bakery chain opens its tenth shop downtown");
		assertSpans(1, 0.5, "Port traffic up 12 percent in April");
	}

	@Test
	public void manyTilesPinnedToTheSameSlotsAreAllListed() {
		StandInServer.start();
		for (int i = 0; i < 24; i++) {
			// 3 - i % 3 gives p values 3, 2, 1, 3, ... for i = 0, 1, 2, 3, while all 24 share x 1
			// and y 1.
			NewsEndpoints.publish("Local", "Pinned " + i, "", "<p>Pinned.</p>", "{\"2\":{\"D\":\"1x1\",\"d\":\"1x1\",\"x\":1,\"y\":1,\"p\":"
					+ (3 - i % 3) + "},\"3\":{\"D\":\"1x1\",\"d\":\"1x1\"},\"4\":{\"D\":\"1x1\",\"d\":\"1x1\"}}");
		}
		NewsApp.start();
		List<String> listed = NewsApp.listed();
		// None of the 24 is dropped: the count is the stored articles plus 24, and they fill the
		// first 24 places.
		assertEquals(NewsApp.stored(null).size() + 24, listed.size());
		assertTrue(listed.subList(0, 24).stream().allMatch(title -> title.startsWith("Pinned ")));
	}

	@Test
	public void refreshWithoutServerKeepsTheListAndSaysSo() {
		NewsApp.start();
		List<String> listed = NewsApp.listed();
		// Stopped only after the list has loaded, so the list being checked came from the server.
		StandInServer.stop();
		AppHost.pullDown(AppHost.current().findViewById(R.id.swipe_container));
		// Waits up to 25000 ms for the connection failure's toast.
		assertTrue(AppHost.idleUntil(() -> "No Connectivity, Can Not Refresh".equals(ShadowToast.getTextOfLatestToast()), 25000));
		assertEquals(listed, NewsApp.listed());
	}

	private static void assertSpans(double columns, double rows, String title) {
		for (TileItem item : SharedVariables.itemRefEverything) {
			if (item.getTitle().equals(title)) {
				assertEquals(title, columns, item.getColumnSpan(), 0);
				assertEquals(title, rows, item.getRowSpan(), 0);
				return;
			}
		}
		// Reached only when no listed tile has the title.
		throw new AssertionError(title + " not listed");
	}
}

