package com.telsavio.gridview.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brasavia.android.BrasaVia;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import standin.AppHost;
import standin.StandInServer;

/**
 * Plays the reader web page's part for the ePaper tests (Robolectric's WebView runs no JavaScript): starts the
 * ePaper as the launcher does, hands BrasaVia's WebViewClient the local:// URLs the page would send, and keeps every
 * URL and javascript: call loaded into a WebView (with {@link Recorder} as the WebView shadow).
 */
final class EpaperPage {

	static final String HOST = "http://news.example";
	static final String AJAX = HOST + "/eebrowser/ipad/v2/ajax-request.php?";

	private EpaperPage() {
	}

	/** Records what each WebView is told to load. */
	@Implements(WebView.class)
	public static class Recorder extends ShadowWebView {
		static final List<String> LOADED = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			synchronized (LOADED) {
				LOADED.add(url);
			}
			super.loadUrl(url);
		}
	}

	/** SplashActivity started by the launcher with startupMode=brasavia, on to BrasaVia with its web app loaded. */
	static BrasaVia start() {
		BrasaVia reader = launch();
		if (await("ipadstart.php", 20000) == null) throw new AssertionError("the reader page was not loaded");
		return reader;
	}

	/** SplashActivity started by the launcher with startupMode=brasavia, on to BrasaVia (its page not awaited). */
	static BrasaVia launch() {
		StandInServer.start();
		synchronized (Recorder.LOADED) {
			Recorder.LOADED.clear();
		}
		Intent intent = AppHost.launcherIntent(SplashActivity.class);
		intent.putExtra("startupMode", "brasavia");
		AppHost.start(SplashActivity.class, intent);
		BrasaVia reader = AppHost.runUntil(BrasaVia.class, 20000);
		if (reader == null) throw new AssertionError("the ePaper did not start");
		return reader;
	}

	/**
	 * The page downloads the paper's issue of that date as the editions call describes it: it registers the issue's pages
	 * database in database.db (db_status 5), asks for it with xcj_loadDatabase and, once told it is loaded, makes it
	 * the current issue. Returns the issue's JSON.
	 */
	static JsonObject download(String pSetup, String date) throws Exception {
		JsonObject issue = json(AJAX + "action=editions&pSetup=" + pSetup + "&issue=" + date).getAsJsonArray("issues").get(0).getAsJsonObject();
		JsonObject db = issue.getAsJsonObject("database");
		send("local://xc_sqlLite?databaseName=database.db&lun=1&query=" + enc("CREATE TABLE IF NOT EXISTS databases (db_filename TEXT,"
				+ " db_edition TEXT, db_issue TEXT, db_paper TEXT, db_status INTEGER DEFAULT 0)"));
		send("local://xc_sqlLite?databaseName=database.db&lun=2&query=" + enc("INSERT INTO databases VALUES (?, ?, ?, ?, 5)") + "&args="
				+ enc("[\"" + db.get("db_filename").getAsString() + "\",\"" + issue.get("edition").getAsString() + "\",\""
						+ issue.get("issue").getAsString() + "\",\"" + issue.get("paper").getAsString() + "\"]"));
		send("local://xcj_loadDatabase?toLoad=" + enc(db.get("toLoad").getAsString()) + "&localUrl=" + enc(db.get("localUrl").getAsString())
				+ "&lun=3");
		if (await("xc_msg_process_finished(3,false)", 15000) == null) throw new AssertionError("the issue was not downloaded");
		send("local://saveLastIssueAndEdition?issue=" + issue.get("issue").getAsString() + "&edition=" + enc(issue.get("edition").getAsString())
				+ "&lun=4");
		return issue;
	}

	/** The page navigates to a local:// URL: BrasaVia's WebViewClient gets it. */
	static void send(String localUrl) {
		WebView view = BrasaVia.myWebView;
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, localUrl);
		AppHost.idle(50);
	}

	/** The page's window message: its pages fill the reader's screen. */
	static void sendWindow(BrasaVia reader, int lun) {
		android.util.DisplayMetrics screen = reader.getResources().getDisplayMetrics();
		send("local://pageloader_window?fitPage=0&coordinates=0,0," + screen.widthPixels + "," + screen.heightPixels + ",1&lun=" + lun);
	}

	/** Runs the app until a URL containing the text is loaded into a WebView; returns it, or null after the time. */
	static String await(String part, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			String found = loaded(part);
			if (found != null) return found;
			AppHost.idle(100);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** The last loaded URL (javascript: call) containing the text, or null. */
	static String loaded(String part) {
		synchronized (Recorder.LOADED) {
			for (int i = Recorder.LOADED.size() - 1; i >= 0; i--) {
				if (Recorder.LOADED.get(i).contains(part)) return Recorder.LOADED.get(i);
			}
		}
		return null;
	}

	/** The href of the link showing the given text on the page at the URL (what the WebView would follow on a tap). */
	static String link(String url, String text) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		String html = new String(StandInServer.readAll(c.getInputStream()), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>" + Pattern.quote(text) + "</a>").matcher(html);
		if (!m.find()) throw new AssertionError("no link " + text + " on " + url);
		String href = m.group(1).replace("&amp;", "&");
		return href.contains(":") ? href : new URL(new URL(url), href).toString();
	}

	/**
	 * The URL the WebView goes to when the first form on the page at the URL is submitted (GET) with its hidden fields
	 * and the given fields ("name=value&...", as typed).
	 */
	static String form(String url, String typed) throws Exception {
		String html = text(url);
		Matcher form = Pattern.compile("<form action=\"([^\"]*)\"").matcher(html);
		if (!form.find()) throw new AssertionError("no form on " + url);
		StringBuilder query = new StringBuilder();
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
		while (hidden.find()) {
			query.append(query.length() > 0 ? "&" : "").append(hidden.group(1)).append('=').append(enc(hidden.group(2).replace("&amp;", "&")));
		}
		for (String field : typed.split("&")) {
			query.append('&').append(field.substring(0, field.indexOf('='))).append('=').append(enc(field.substring(field.indexOf('=') + 1)));
		}
		return form.group(1) + "?" + query;
	}

	/** The text of a GET on the server. */
	static String text(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		return new String(StandInServer.readAll(c.getInputStream()), StandardCharsets.UTF_8);
	}

	/** Taps the button the reader built from its JSON for that function (the button's tag is its JSON). */
	static void click(View root, String function) {
		View button = find(root, function);
		if (button == null) throw new AssertionError("no " + function + " button");
		button.performClick();
		AppHost.idle(100);
	}

	private static View find(View view, String function) {
		if (view.getTag() instanceof JsonObject && ((JsonObject) view.getTag()).has("function")
				&& function.equals(((JsonObject) view.getTag()).get("function").getAsString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), function);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Taps the view showing the text (or the list row holding it) under root, e.g. in a dialog. */
	static boolean clickText(View root, String text) {
		View view = findText(root, text);
		while (view != null && !view.isClickable()) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				boolean done = list.performItemClick(view, position, list.getItemIdAtPosition(position));
				AppHost.idle(100);
				return done;
			}
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		boolean done = view != null && view.performClick();
		AppHost.idle(100);
		return done;
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static String enc(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the page's ajax call answers: the JSON of a GET on the server. */
	static JsonObject json(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getInputStream();
		try {
			return JsonParser.parseString(new String(StandInServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			in.close();
		}
	}

}
