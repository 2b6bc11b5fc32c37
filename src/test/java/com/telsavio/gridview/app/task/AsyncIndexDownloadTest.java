/*
 * Starts the test server and the splash screen and waits for RSSActivity. It then checks what
 * start-up stored from the served index: values in the enter2 preferences, fields of
 * SharedVariables, the drawer tree in SharedVariables.indexItems and the tutorial image URLs. The
 * expected values tie this test to the index that the server serves.
 */
package com.telsavio.gridview.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.RSSActivity;
import com.telsavio.gridview.app.SplashActivity;
import com.telsavio.gridview.app.model.DrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppHost;
import standin.StandInServer;

/** The start reads the downloaded index.xml into the settings, the drawer items and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class AsyncIndexDownloadTest {

	@Test
	public void theServedIndexFillsTheSettingsTheDrawerAndTheTutorial() {
		// The server must be running before the splash activity starts, because start-up reads the
		// index it serves.
		StandInServer.start();
		AppHost.start(SplashActivity.class, AppHost.launcherIntent(SplashActivity.class));
		// The checks below run only once RSSActivity has been reached, within 30000 ms.
		assertNotNull(AppHost.runUntil(RSSActivity.class, 30000));

		// Mode 0 is Context.MODE_PRIVATE. The empty-string defaults make a missing key fail the
		// equals checks instead of throwing.
		SharedPreferences enter2 = RuntimeEnvironment.getApplication().getSharedPreferences("enter2", 0);
		assertEquals("Home", enter2.getString("homeCategoryName", ""));
		assertEquals("grid", enter2.getString("startupLayout", ""));
		assertEquals("http://news.example/rss/feed.zip", enter2.getString("DbPath", ""));
		assertEquals("news.example", SharedVariables.deliveryServer);
		assertTrue(SharedVariables.isPaywallEnabled);

		List<DrawerItem> index = SharedVariables.indexItems;
		// The top-level order matters: index.get(1) and index.get(2) below are My Home and
		// Classifieds.
		assertEquals(Arrays.asList("News", "My Home", "Classifieds", "Weather", "Today's ePaper", "Our Web Site",
				"Archive Search", "Send Us a Photo", "My Account", "Settings"), names(index));
		assertEquals(Arrays.asList("Home", "Local", "Sports", "Business", "Entertainment", "Favorites"),
				names(index.get(0).getChildren()));
		// Position 2 among the News children is Sports, as the list just checked shows.
		DrawerItem sports = index.get(0).getChildren().get(2);
		assertEquals("showArticles", sports.getAction());
		assertEquals("Sports", sports.getParams());
		assertEquals("openMyHome", index.get(1).getFeedUrl());
		assertTrue(index.get(2).isStartCollapsed());
		DrawerItem cars = index.get(2).getChildren().get(1);
		assertEquals("openAutoSearch", cars.getParams());
		// Extras carry values for one item only, here the search base URL of the second
		// Classifieds child.
		assertEquals("https://api.autoconx.com/public/search/", cars.getExtras().get("externalAPISearchBaseUrl"));

		assertEquals(Arrays.asList("http://news.example/images/tutorial/phone/welcome-540x960.png",
				"http://news.example/images/tutorial/phone/drawer-540x960.png",
				"http://news.example/images/tutorial/phone/refresh-540x960.png"), SharedVariables.tutorialImages);
	}

	/**
	 * Keeps the items in their order, so the list comparisons above check order as well as names.
	 */
	private static List<String> names(List<DrawerItem> items) {
		List<String> names = new ArrayList<String>();
		for (DrawerItem item : items) {
			names.add(item.getName());
		}
		return names;
	}
}
