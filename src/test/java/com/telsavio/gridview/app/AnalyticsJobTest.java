package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.analytics.AnalyticsService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorsavan.SharedVariables;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.NewsEndpoints;
import standin.ReaderEndpoints;
import standin.StandInServer;

/** Job 18: the ePaper's page views reach the obbetro collector (www.i.obbetro.com) through the app's analytics service. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

	@After
	public void restoreSettings() {
		NewsEndpoints.reset();
	}

	@Test
	public void anEpaperPageViewReachesTheCollector() throws Exception {
		StandInServer.start();
		NewsEndpoints.setSetting("googleAnalyticsAccount", "UA-1000-1");
		NewsEndpoints.setSetting("obbeTroEnable", "1");
		NewsEndpoints.setSetting("matherCustomerId", "dailynews");
		NewsEndpoints.setSetting("matherSiteId", "dailynews.example");
		JobHost.bind(AnalyticsService.class, SharedVariables.mAnalyticsServiceConnection);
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
}
