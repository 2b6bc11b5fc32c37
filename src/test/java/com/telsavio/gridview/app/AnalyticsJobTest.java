package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.brasavia.android.BrasaVia;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.ReaderEndpoints;
import standin.StandInServer;

/**
 * The ePaper's page views reach the obbetro collector (www.i.obbetro.com), and the news reader's read articles
 * and drawer taps the publisher's Google Analytics account (pSetup googleAnalyticsAccount), through the app's
 * analytics service; the read event of an article swiped to names that article.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

	@Test
	public void anEpaperPageViewReachesTheCollector() throws Exception {
		StandInServer.start();
		int before = ReaderEndpoints.events().size();
		Intent launcher = AppHost.launcherIntent(SplashActivity.class).putExtra("startupMode", "brasavia");
		AppHost.start(SplashActivity.class, launcher);
		BrasaVia reader = AppHost.runUntil(BrasaVia.class, 20000);
		assertNotNull(reader);
		AppHost.idle(1000);
		// the reader's web page reports the pages it shows (the same page twice in a row counts once)
		WebView page = BrasaVia.myWebView;
		for (String label : new String[] { "A1", "A1", "A2" }) {
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
					"local://xc_sendPathToGoogleAnalytics?label=" + label + "&date=20240502&edition=Daily%20News&lun=1");
			AppHost.idle(300);
		}
		JsonArray events = ReaderEndpoints.events();
		for (int i = 0; i < 50 && events.size() < before + 2; i++) {
			AppHost.idle(100);
			events = ReaderEndpoints.events();
		}
		AppHost.idle(500);
		events = ReaderEndpoints.events();
		assertEquals(before + 2, events.size());
		for (int i = 0; i < 2; i++) {
			JsonObject event = events.get(before + i).getAsJsonObject();
			assertEquals("pv", event.get("e").getAsString());
			assertEquals("dailynews", event.get("cid").getAsString());
			assertEquals("dailynews.example", event.get("mrk").getAsString());
			assertTrue(event.get("url").getAsString(), event.get("url").getAsString().startsWith("http://news.example/android/20240502/Daily News/"));
			assertTrue(event.get("url").getAsString().endsWith("/A" + (i + 1) + "/scrolled/"));
		}
	}

	@Test
	public void aReadArticleAndADrawerTapReachTheTracker() throws Exception {
		RSSActivity news = NewsApp.start();
		int before = screens("UA-1000-1").size();
		assertTrue(AppHost.click(news, "Harbour bridge reopens after two years of repairs"));
		assertNotNull(AppHost.runUntil(ReadingActivity.class, 5000));
		AppHost.back();
		assertTrue(JobHost.drawer(news, "Sports"));
		List<String> screens = screens("UA-1000-1");
		for (int i = 0; i < 50 && screens.size() < before + 2; i++) {
			AppHost.idle(100);
			screens = screens("UA-1000-1");
		}
		// the article's path on the publisher's site (after ".com", without ".html") and its title
		assertEquals(Arrays.asList("/rssapp/AndroidPhone/DailyNews/news/local/101-harbour-bridge-reopens-after-two-years-of-repairs"
				+ "/Harbour-bridge-reopens-after-two-years-of-repairs", "/rssapp/AndroidPhone/Sports"), screens.subList(before, screens.size()));
	}

	@Test
	public void aReadArticleAndADrawerTapCarryEachValueInItsOwnDimension() throws Exception {
		RSSActivity news = NewsApp.start();
		int before = hits("UA-1000-1").size();
		assertTrue(AppHost.click(news, "Harbour bridge reopens after two years of repairs"));
		assertNotNull(AppHost.runUntil(ReadingActivity.class, 5000));
		AppHost.back();
		assertTrue(JobHost.drawer(news, "Sports"));
		List<Map<String, String>> hits = hits("UA-1000-1");
		for (int i = 0; i < 50 && hits.size() < before + 2; i++) {
			AppHost.idle(100);
			hits = hits("UA-1000-1");
		}
		assertEquals(before + 2, hits.size());
		// as in the startup hit: the device model in dimension 1 and the app type in dimension 7, whatever else is sent
		for (Map<String, String> hit : hits.subList(before, hits.size())) {
			assertEquals(Build.MODEL, hit.get("&cd1"));
			assertEquals("rss", hit.get("&cd7"));
		}
	}

	@Test
	public void aSwipedToArticleReachesTheTrackerWithItsTitle() throws Exception {
		RSSActivity news = NewsApp.start();
		int before = hits("UA-1000-1").size();
		assertTrue(AppHost.click(news, "Harbour bridge reopens after two years of repairs"));
		ReadingActivity reading = AppHost.runUntil(ReadingActivity.class, 5000);
		assertNotNull(reading);
		ViewPager pager = (ViewPager) reading.findViewById(R.id.pager);
		AppHost.swipe(pager, true);
		String next = ReadingTest.shown(pager);
		assertNotNull(next);
		List<Map<String, String>> hits = hits("UA-1000-1");
		for (int i = 0; i < 50 && hits.size() < before + 2; i++) {
			AppHost.idle(100);
			hits = hits("UA-1000-1");
		}
		assertEquals(before + 2, hits.size());
		// the opened article's read event, then the swiped-to one's, with its title among the hit's values
		Map<String, String> read = hits.get(before + 1);
		assertTrue(next + " in " + read, read.values().contains(next));
	}

	/** The hits with a screen name that the trackers of the account were sent, oldest first. */
	private static List<Map<String, String>> hits(String account) {
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (Tracker tracker : GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTrackers()) {
			for (Map<String, String> hit : tracker.getHits()) {
				if (account.equals(hit.get("&tid")) && hit.get("&cd") != null) hits.add(hit);
			}
		}
		return hits;
	}

	/** The screens that the trackers of the account were sent (hits with a screen name), oldest first. */
	private static List<String> screens(String account) {
		List<String> screens = new ArrayList<String>();
		for (Map<String, String> hit : hits(account)) screens.add(hit.get("&cd"));
		return screens;
	}
}
