/*
 * Drives the news app through Robolectric as a reader would, with the NewsApp, NewsUser and
 * AppHost helpers. The first test opens the site from the drawer and checks the URL and Referer
 * header the web view loaded with. It fetches that page, then goes back, opens an article from the
 * Local section and follows the link in the article's HTML. The second test removes the active
 * network before using the drawer, and expects a toast and no WebActivity.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;

/** A web page (WebActivity) from the drawer and from a link in an article. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest {

	@Test
	public void drawerItemAndArticleLinkOpenTheirPagesOnTheSite() {
		RSSActivity rss = NewsApp.start();
		assertTrue(NewsUser.drawer(rss, "Our Web Site"));
		WebView site = web(AppHost.runUntil(WebActivity.class, 5000));
		assertEquals("https://www.dailynews-standin.com/", shadowOf(site).getLastLoadedUrl());
		// The header map's Referer value must equal this bare host name exactly, with no scheme or
		// path.
		assertEquals("referer.brasavia.com", shadowOf(site).getLastAdditionalHttpHeaders().get("Referer"));
		// Passes the same URL and headers the view was given, so the fetched page matches the
		// request the web view made.
		String home = NewsUser.fetch(shadowOf(site).getLastLoadedUrl(), shadowOf(site).getLastAdditionalHttpHeaders());
		assertTrue(home.contains("Harbour bridge reopens after two years of repairs"));
		AppHost.back();

		assertTrue(NewsUser.drawer(rss, "Local"));
		AppHost.idle(300);
		assertTrue(AppHost.click(rss, "Library extends weekend opening hours"));
		ReadingActivity reading = AppHost.runUntil(ReadingActivity.class, 5000);
		assertNotNull(reading);
		AppHost.idle(300);
		WebView article = (WebView) NewsUser.page((ViewPager) reading.findViewById(R.id.pager)).findViewById(R.id.textReadingWebViewPhone);
		// Jsoup's attr on the selected elements gives the href of the first anchor that has one,
		// or an empty string if none does.
		String link = Jsoup.parse(shadowOf(article).getLastLoadDataWithBaseURL().data).select("a").attr("href");
		// the user taps the link: the article's page hands it to its web view client
		assertTrue(shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, link));
		WebView linked = web(AppHost.runUntil(WebActivity.class, 5000));
		// The new page must load the exact href taken from the article, unchanged by the web view
		// client.
		assertEquals(link, shadowOf(linked).getLastLoadedUrl());
		String page = NewsUser.fetch(link, shadowOf(linked).getLastAdditionalHttpHeaders());
		assertTrue(page.contains("<title>New bus line links the hospital and the station</title>"));
	}

	@Test
	public void withoutNetworkTheDrawerSaysSoAndOpensNoPage() {
		RSSActivity rss = NewsApp.start();
		// With no active NetworkInfo, the ConnectivityManager reports no connection to the app.
		shadowOf((ConnectivityManager) rss.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(NewsUser.drawer(rss, "Our Web Site"));
		assertEquals("No Connectivity, please check connection to view", ShadowToast.getTextOfLatestToast());
		// Passes only if no WebActivity has started within the wait.
		assertNull(AppHost.runUntil(WebActivity.class, 1000));
	}

	/**
	 * Fails the test at once if the activity never started, then returns its R.id.lazyWebView
	 * view.
	 */
	private static WebView web(WebActivity activity) {
		assertNotNull(activity);
		return (WebView) activity.findViewById(R.id.lazyWebView);
	}
}
