package com.telsavio.gridview.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.model.TileItem;

import java.util.ArrayList;
import java.util.List;

import standin.AppHost;
import standin.StandInServer;

/** The news reader as the user starts it (the launcher, against the stand-in server), for the job tests. */
final class NewsApp {

	private NewsApp() {
	}

	/** Launches the app, leaves a first start's tutorial with the back key, returns the news list once it lists articles. */
	static RSSActivity start() {
		StandInServer.start();
		AppHost.start(SplashActivity.class, AppHost.launcherIntent(SplashActivity.class));
		RSSActivity news = AppHost.runUntil(RSSActivity.class, 30000);
		assertNotNull("the news list opens", news);
		if (AppHost.runUntil(TutorialActivity.class, 2000) != null) {
			AppHost.back();
		}
		assertTrue("articles listed", AppHost.idleUntil(() -> !SharedVariables.itemRefEverything.isEmpty(), 20000));
		return news;
	}

	/** The titles the news list holds, in its order. */
	static List<String> listed() {
		List<String> titles = new ArrayList<String>();
		for (TileItem item : SharedVariables.itemRefEverything) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/** The titles of the server's stored articles (of one category, or all when null), newest first. */
	static List<String> stored(String category) {
		List<JsonObject> articles = new ArrayList<JsonObject>();
		for (JsonElement e : JsonParser.parseString(StandInServer.readData("articles.json")).getAsJsonArray()) {
			JsonObject a = e.getAsJsonObject();
			if (category == null || category.equals(a.get("category").getAsString())) {
				articles.add(a);
			}
		}
		articles.sort((x, y) -> y.get("date").getAsString().compareTo(x.get("date").getAsString()));
		List<String> titles = new ArrayList<String>();
		for (JsonObject a : articles) {
			titles.add(a.get("title").getAsString());
		}
		return titles;
	}
}
