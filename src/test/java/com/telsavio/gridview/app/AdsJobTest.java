package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.telsavio.gridview.library.activity.PrestitialWebViewActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/**
 * The publisher's ads JSON brings a prestitial web page at the news reader's start; the sections show their
 * banners (the default ad unit, or a section's own banner page).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {

	@Test
	public void thePrestitialAndTheBannersShow() throws Exception {
		RSSActivity news = JobHost.startNews("ads-device");
		PrestitialWebViewActivity prestitial = AppHost.runUntil(PrestitialWebViewActivity.class, 5000);
		assertNotNull(prestitial);
		WebView page = prestitial.findViewById(R.id.webView);
		assertEquals("http://news.example/eeLayout/dailynews/1.0.a/optionspage/template/splash2.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("Today's ePaper is out"));
		prestitial.finish();
		AppHost.idle(300);

		// the home section: the default ad unit in the bottom banner, loaded and shown
		assertTrue(JobHost.drawer(news, "Home"));
		PublisherAdView banner = find(news.findViewById(R.id.adArticleBottom), PublisherAdView.class);
		assertNotNull(banner);
		assertEquals("/6499/example/banner", banner.getAdUnitId());
		assertEquals(View.VISIBLE, banner.getVisibility());

		// the business section has its own banner page, shown once loaded
		assertTrue(JobHost.drawer(news, "Business"));
		WebView bottom = find(news.findViewById(R.id.adArticleBottom), WebView.class);
		assertNotNull(bottom);
		String url = shadowOf(bottom).getLastLoadedUrl();
		assertTrue(fetch(url).contains("Subscribe to the Daily News"));
		shadowOf(bottom).getWebViewClient().onPageFinished(bottom, url);
		assertEquals(View.VISIBLE, bottom.getVisibility());
	}

	@Test
	public void thePrestitialWaitsItsIntervalAndOfflineNoBannerShows() throws Exception {
		RSSActivity news = JobHost.startNews("ads-rules-device");
		assertNotNull(AppHost.runUntil(PrestitialWebViewActivity.class, 5000));
		AppHost.back();
		AppHost.idle(300);
		// back at the news list within the prestitial's interval (600 s): no second one
		assertNull(AppHost.runUntil(PrestitialWebViewActivity.class, 1500));

		ConnectivityManager cm = (ConnectivityManager) news.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(JobHost.drawer(news, "Business"));
		assertEquals(0, ((ViewGroup) news.findViewById(R.id.adArticleBottom)).getChildCount());
	}

	@Test
	public void anArticleOpenedAgainShowsABannerOfItsOwnScreen() {
		RSSActivity news = NewsApp.start();
		List<String> stored = NewsApp.stored(null);
		for (int i = 0; i < 2; i++) {
			assertTrue(AppHost.click(news, stored.get(i)));
			ReadingActivity reading = AppHost.runUntil(ReadingActivity.class, 5000);
			assertNotNull(reading);
			PublisherAdView banner = find(reading.findViewById(R.id.adArticleBottom), PublisherAdView.class);
			assertNotNull(banner);
			// the bottom banner is made for the article screen that shows it, not kept from one closed before
			assertSame(reading, banner.getContext());
			AppHost.back();
			assertSame(news, AppHost.current());
		}
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	private static String fetch(String url) throws Exception {
		return new String(StandInServer.readAll(new URL(url).openStream()), StandardCharsets.UTF_8);
	}
}
