// Stand-in for the publisher's news-reader endpoints (test code): start-up settings (pSetup), the RSS index
// (index.xml), landing page, languages, advertisements and analytics configuration, the news database (feed.zip)
// and its incremental update, short links, push registration, article images and the publisher's web pages.
// Everything is computed from stubs/server/data (psetup.properties, index.json, articles.json, ads.json,
// languages.json, adobe.json, landing-<layoutStyle>.json, psetup-<pSetup>.properties of other editions).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.sqlite.SQLiteDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public final class NewsEndpoints {

	/**
	 * The publisher's web site (home and article pages; archive search answers on any host): a .com name of the
	 * stand-in's own, as the app takes an article's path after ".com" for its read event (ReadingActivity).
	 */
	public static final String WEB = "www.dailynews-standin.com";
	public static final String FEED_PATH = "/rss/feed.zip";
	private static final Pattern SIZE = Pattern.compile("-(\\d+)x(\\d+)\\.\\w+$");

	private static JsonObject index;
	private static List<Article> articles;
	private static Map<String, String> settingChanges;
	private static final Map<String, String> shortLinks = new HashMap<String, String>();
	private static final Map<String, String> pushRegistrations = new HashMap<String, String>();
	private static int version;
	private static String zipKey;
	private static byte[] zip;

	private NewsEndpoints() {
	}

	// ---------------------------------------------------------------------------------------------------------
	// for tests (they reach the running server over HTTP, whichever class loader started it)

	/** Publishes a new article (dated now) into the server's store; returns its feedId (MD5 of its web address). */
	public static String publish(String category, String title, String summary, String htmlBody) {
		return publish(category, title, summary, htmlBody, "");
	}

	/** The same, with the tile (pl_priority: "", "CxR" or the JSON form). */
	public static String publish(String category, String title, String summary, String htmlBody, String tile) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("tile", tile);
		form.put("category", category);
		form.put("title", title);
		form.put("summary", summary);
		form.put("body", htmlBody);
		return StandInServer.call("/standin/news/publish", form);
	}

	/** Changes one pSetup setting served by default_android.php (an empty value removes it). */
	public static void setSetting(String key, String value) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("key", key);
		form.put("value", value);
		StandInServer.call("/standin/news/setting", form);
	}

	/** Puts the store back to the data files (drops published articles and changed settings). */
	public static void reset() {
		StandInServer.call("/standin/news/reset", Collections.<String, String>emptyMap());
	}

	// ---------------------------------------------------------------------------------------------------------

	public static void register() {
		load();
		StandInServer.route("/default_android.php?action=message", NewsEndpoints::pSetup);
		StandInServer.route("/default_android.php?action=makeShortUrl", NewsEndpoints::makeShortUrl);
		StandInServer.route("/default_android.php?action=check_newspaper_settings_gcm", NewsEndpoints::checkPush);
		StandInServer.route("/default_android.php?action=receive_newspaper_settings_gcm", NewsEndpoints::registerPush);
		StandInServer.route("/ipad/adm/receive_newspaper_settings_adm.php", NewsEndpoints::registerPush);
		StandInServer.route("/s/*", NewsEndpoints::shortLink);
		StandInServer.route("/eeLayout/*/*/app-rss-index/index.xml", NewsEndpoints::indexXml);
		StandInServer.route("/eeLayout/*/appLandingPageAndroid/landingPage.json", NewsEndpoints::landingPage);
		StandInServer.route("/eeLayout/*/*/optionspage/template/*", NewsEndpoints::adPage);
		StandInServer.route("/eebrowser/ipad/*/ajax-request.php?action=languages", req -> Reply.json(data(req, "languages.json")));
		StandInServer.route("/eebrowser/ipad/*/ajax-request.php?action=advertisements", NewsEndpoints::advertisements);
		StandInServer.route("/ipad/adobeanalytics/adobeanalyticsconfig.php", NewsEndpoints::adobe);
		StandInServer.route(FEED_PATH, NewsEndpoints::feed);
		StandInServer.route("/rss/update.php", NewsEndpoints::update);
		StandInServer.route("/images/**", NewsEndpoints::image);
		StandInServer.route(WEB, "/", req -> Reply.html(listPage("Daily News", latest(null))));
		StandInServer.route(WEB, "/news/**", NewsEndpoints::articlePage);
		StandInServer.route("/search", NewsEndpoints::search);
		StandInServer.route("/mobile/search", NewsEndpoints::search);
		StandInServer.route(StandInServer.ADMIN, "/standin/news/publish", NewsEndpoints::publish);
		StandInServer.route(StandInServer.ADMIN, "/standin/news/setting", req -> {
			synchronized (NewsEndpoints.class) {
				settingChanges.put(req.param("key"), req.param("value", ""));
			}
			return Reply.text("ok");
		});
		StandInServer.route(StandInServer.ADMIN, "/standin/news/reset", req -> {
			load();
			return Reply.text("ok");
		});
	}

	private static synchronized void load() {
		index = JsonParser.parseString(StandInServer.readData("index.json")).getAsJsonObject();
		articles = new ArrayList<Article>();
		for (JsonElement e : JsonParser.parseString(StandInServer.readData("articles.json")).getAsJsonArray()) {
			articles.add(new Article(e.getAsJsonObject()));
		}
		settingChanges = new LinkedHashMap<String, String>();
		version++;
	}

	/** A data file's text with ${host} replaced by the host asked. */
	private static String data(Request req, String name) {
		String text = StandInServer.readData(name);
		return text == null ? null : text.replace("${host}", req.host);
	}

	// ---------------------------------------------------------------------------------------------------------
	// start-up

	private static synchronized Map<String, String> settings(Request req) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("siteDomain", req.host);
		// psetup.properties; another pSetup (an edition) has psetup-<name>.properties over it
		String name = req.param("pSetup", "");
		for (String file : new String[] { "psetup.properties", "psetup-" + name + ".properties" }) {
			if (file.contains("/") || file.contains("..")) continue;
			for (Map.Entry<String, String> e : StandInServer.readProperties(file).entrySet()) {
				map.put(e.getKey(), e.getValue().replace("${host}", req.host));
			}
		}
		for (Map.Entry<String, String> e : settingChanges.entrySet()) {
			if (e.getValue().isEmpty()) map.remove(e.getKey());
			else map.put(e.getKey(), e.getValue());
		}
		return map;
	}

	private static Reply pSetup(Request req) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : settings(req).entrySet()) {
			if (text.length() > 0) text.append('&');
			text.append(e.getKey()).append('=').append(StandInServer.encode(e.getValue()));
		}
		return Reply.text(text.toString());
	}

	private static Reply indexXml(Request req) {
		JsonObject layout = layout(req);
		if (layout == null) return null;
		JsonObject root = new JsonObject();
		for (Map.Entry<String, JsonElement> e : layout.getAsJsonObject("settings").entrySet()) {
			root.add(e.getKey(), e.getValue());
		}
		root.addProperty("DbPath", "http://" + req.host + FEED_PATH);
		root.add("Index", layout.get("sections"));
		root.add("Resources", layout.get("tutorial"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n");
		plist(xml, root, 0);
		xml.append("</plist>\n");
		return Reply.xml(xml.toString().replace("${host}", req.host));
	}

	/** index.json when the request names its layout (/eeLayout/<layoutStyle>/<layoutSubStyle>/…), else null. */
	private static synchronized JsonObject layout(Request req) {
		if (!index.get("layoutStyle").getAsString().equals(req.segments.get(1))
				|| !index.get("layoutSubStyle").getAsString().equals(req.segments.get(2))) return null;
		return index;
	}

	private static void plist(StringBuilder xml, JsonElement e, int depth) {
		String indent = String.join("", Collections.nCopies(depth, "\t"));
		if (e.isJsonObject()) {
			xml.append(indent).append("<dict>\n");
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				if (m.getKey().equals("comment")) continue;
				xml.append(indent).append("\t<key>").append(StandInServer.escapeXml(m.getKey())).append("</key>\n");
				plist(xml, m.getValue(), depth + 1);
			}
			xml.append(indent).append("</dict>\n");
		} else if (e.isJsonArray()) {
			xml.append(indent).append("<array>\n");
			for (JsonElement item : e.getAsJsonArray()) plist(xml, item, depth + 1);
			xml.append(indent).append("</array>\n");
		} else {
			JsonPrimitive p = e.getAsJsonPrimitive();
			if (p.isBoolean()) {
				xml.append(indent).append(p.getAsBoolean() ? "<true/>" : "<false/>").append('\n');
			} else if (p.isNumber()) {
				String n = p.getAsString();
				String tag = n.contains(".") ? "real" : "integer";
				xml.append(indent).append('<').append(tag).append('>').append(n).append("</").append(tag).append(">\n");
			} else {
				xml.append(indent).append("<string>").append(StandInServer.escapeXml(p.getAsString())).append("</string>\n");
			}
		}
	}

	private static Reply landingPage(Request req) {
		String layoutStyle = req.segments.get(1);
		String json = layoutStyle.matches("[\\w.-]+") ? data(req, "landing-" + layoutStyle + ".json") : null;
		return json == null ? Reply.status(404, "no landing page") : Reply.json(json);
	}

	private static Reply advertisements(Request req) {
		JsonObject all = JsonParser.parseString(data(req, "ads.json")).getAsJsonObject();
		List<String> files = req.params("config_file_list[]");
		if (files.isEmpty()) files = Collections.singletonList("noticeconfig.cfg");
		List<String> types = req.params("notice_types[]");
		String family = req.param("device_family", "");
		JsonObject result = new JsonObject();
		for (String file : files) {
			if (!all.has(file)) continue;
			JsonObject kept = new JsonObject();
			for (Map.Entry<String, JsonElement> cfg : all.getAsJsonObject(file).entrySet()) {
				JsonObject c = cfg.getValue().getAsJsonObject();
				if (!types.isEmpty() && !types.contains(string(c, "type"))) continue;
				if (family.equals("android") && !"1".equals(string(c, "is_android"))) continue;
				kept.add(cfg.getKey(), c);
			}
			result.add(file, kept);
		}
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return Reply.json(reply.toString());
	}

	/** The HTML page of an advertisement without ad unit (config named <name>_<n> → splash<n>.html). */
	private static Reply adPage(Request req) {
		Matcher m = Pattern.compile("splash(\\d+)\\.html").matcher(req.segments.get(5));
		if (!m.matches()) return null;
		JsonObject all = JsonParser.parseString(data(req, "ads.json")).getAsJsonObject();
		for (Map.Entry<String, JsonElement> file : all.entrySet()) {
			for (Map.Entry<String, JsonElement> cfg : file.getValue().getAsJsonObject().entrySet()) {
				JsonObject c = cfg.getValue().getAsJsonObject();
				if (c.has("unit_id") || !cfg.getKey().matches(".*_0*" + Integer.parseInt(m.group(1)))) continue;
				return Reply.html("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
						+ "<body style=\"margin:0\"><div id=\"" + StandInServer.escapeXml(cfg.getKey()) + "\" style=\"width:"
						+ string(c, "width") + "px;height:" + string(c, "height") + "px;background:" + string(c, "bgcolor")
						+ ";text-align:center\">" + StandInServer.escapeXml(string(c, "text")) + "</div></body></html>");
			}
		}
		return null;
	}

	private static Reply adobe(Request req) {
		JsonObject config = JsonParser.parseString(data(req, "adobe.json")).getAsJsonObject();
		config.addProperty("pSetup", req.param("pSetup", ""));
		config.addProperty("machine_id", req.param("machine_id", ""));
		return Reply.json(config.toString());
	}

	// ---------------------------------------------------------------------------------------------------------
	// the news database

	private static Reply feed(Request req) throws Exception {
		synchronized (NewsEndpoints.class) {
			String key = req.host + "#" + version;
			if (!key.equals(zipKey)) {
				zip = buildFeedZip(req);
				zipKey = key;
			}
			return new Reply(200, "application/zip", zip);
		}
	}

	private static byte[] buildFeedZip(Request req) throws Exception {
		File db = Files.createTempFile("standin-feed", ".db").toFile();
		try {
			SQLiteDataSource source = new SQLiteDataSource();
			source.setUrl("jdbc:sqlite:" + db.getAbsolutePath());
			Connection c = source.getConnection();
			try {
				c.setAutoCommit(false);
				Statement s = c.createStatement();
				s.executeUpdate("CREATE TABLE android_metadata (locale TEXT)");
				s.executeUpdate("INSERT INTO android_metadata VALUES ('en_US')");
				s.executeUpdate("CREATE TABLE category (ca_id INTEGER PRIMARY KEY, ca_label TEXT, ca_lastupdate INTEGER)");
				s.executeUpdate("CREATE TABLE article (ar_id INTEGER PRIMARY KEY, ar_catId INTEGER, ar_priority TEXT, ar_title TEXT,"
						+ " ar_subtitle TEXT, ar_summary TEXT, ar_byline TEXT, ar_source TEXT, ar_htmlbody TEXT, ar_thumb TEXT,"
						+ " ar_image TEXT, ar_gallery TEXT, ar_articledate INTEGER, ar_insertdate INTEGER, ar_updatedate TEXT,"
						+ " ar_read TEXT, ar_action TEXT, ar_feedId TEXT, ar_mdId TEXT, ar_isHtmlArticle TEXT)");
				s.executeUpdate("CREATE TABLE playlist (pl_id INTEGER PRIMARY KEY, pl_arId INTEGER, pl_catListId INTEGER,"
						+ " pl_priority TEXT, pl_insertdate INTEGER)");
				s.executeUpdate("CREATE TABLE media (md_id INTEGER PRIMARY KEY, md_data TEXT)");
				s.close();
				List<String> categories = categories();
				for (int i = 0; i < categories.size(); i++) {
					insert(c, "category", row("ca_id", i + 1, "ca_label", categories.get(i),
							"ca_lastupdate", lastUpdate(categories.get(i))));
				}
				for (Article a : articles) {
					insert(c, "article", a.row(req));
					if (a.media != null) insert(c, "media", row("md_id", a.id, "md_data", a.media));
				}
				for (Map<String, Object> p : playlist()) insert(c, "playlist", p);
				c.commit();
			} finally {
				c.close();
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(bytes);
			out.putNextEntry(new ZipEntry("feed.db"));
			out.write(Files.readAllBytes(db.toPath()));
			out.closeEntry();
			out.close();
			return bytes.toByteArray();
		} finally {
			db.delete();
		}
	}

	private static void insert(Connection c, String table, Map<String, Object> row) throws Exception {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
		sql.append(String.join(", ", row.keySet())).append(") VALUES (");
		sql.append(String.join(", ", Collections.nCopies(row.size(), "?"))).append(')');
		PreparedStatement p = c.prepareStatement(sql.toString());
		int i = 1;
		for (Object value : row.values()) p.setObject(i++, value);
		p.executeUpdate();
		p.close();
	}

	/**
	 * The category rows, ca_id 1..N in this order: the drawer's showArticles sections (Home = homeCategoryName;
	 * not Favorites nor My Home), then any other category an article names.
	 */
	private static synchronized List<String> categories() {
		List<String> list = new ArrayList<String>();
		sectionCategories(index.getAsJsonArray("sections"), list);
		for (Article a : articles) {
			if (!list.contains(a.category)) list.add(a.category);
		}
		return list;
	}

	private static void sectionCategories(JsonArray sections, List<String> list) {
		for (JsonElement e : sections) {
			JsonObject item = e.getAsJsonObject();
			if ("showArticles".equals(string(item, "action")) && item.has("params") && !"openMyHome".equals(string(item, "feedUrl"))) {
				String label = item.getAsJsonArray("params").get(0).getAsString();
				if (label.equalsIgnoreCase("Home")) label = home();
				if (!label.equals("Favorites") && !list.contains(label)) list.add(label);
			}
			if (item.has("elements")) sectionCategories(item.getAsJsonArray("elements"), list);
		}
	}

	private static String home() {
		return string(index.getAsJsonObject("settings"), "homeCategoryName");
	}

	private static synchronized long lastUpdate(String category) {
		long last = 0;
		for (Article a : articles) {
			if (category.equals(home()) || category.equals(a.category)) last = Math.max(last, a.inserted);
		}
		return last;
	}

	/** The playlist: the home list (every article), then each category's list, newest first. */
	private static synchronized List<Map<String, Object>> playlist() {
		List<String> categories = categories();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int list = 0; list < categories.size(); list++) {
			for (Article a : latest(null)) {
				if (!categories.get(list).equals(home()) && !categories.get(list).equals(a.category)) continue;
				rows.add(row("pl_id", rows.size() + 1, "pl_arId", a.id, "pl_catListId", list + 1,
						"pl_priority", a.tile, "pl_insertdate", a.inserted));
			}
		}
		return rows;
	}

	/** Articles newest first, optionally only those whose title, summary or body contains {@code query}. */
	private static synchronized List<Article> latest(String query) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : articles) {
			String text = (a.title + " " + a.summary + " " + a.body).toLowerCase(Locale.ROOT);
			if (query == null || text.contains(query.toLowerCase(Locale.ROOT))) list.add(a);
		}
		Collections.sort(list, (x, y) -> Long.compare(y.inserted, x.inserted));
		return list;
	}

	/**
	 * The incremental update: articles inserted after newestEntry and, when there are any, the whole new
	 * playlist; reloadAll 1 when the app holds another database than this host's.
	 */
	private static Reply update(Request req) {
		JsonObject reply = new JsonObject();
		JsonArray added = new JsonArray();
		JsonArray playlists = new JsonArray();
		String dbPath = req.param("dbPath", "");
		boolean other = !dbPath.isEmpty() && !dbPath.equals("http://" + req.host + FEED_PATH);
		reply.addProperty("reloadAll", other ? 1 : 0);
		if (!other) {
			long newest;
			try {
				newest = Long.parseLong(req.param("newestEntry", "0").trim());
			} catch (NumberFormatException e) {
				newest = 0;
			}
			List<Article> fresh = latest(null);
			Collections.reverse(fresh);
			for (Article a : fresh) {
				if (a.inserted <= newest) continue;
				JsonObject o = new JsonObject();
				for (Map.Entry<String, Object> e : a.row(req).entrySet()) {
					if (!e.getKey().equals("ar_gallery") && !e.getKey().equals("ar_updatedate") && !e.getKey().equals("ar_isHtmlArticle")) {
						o.addProperty(e.getKey(), String.valueOf(e.getValue()));
					}
				}
				added.add(o);
			}
			if (added.size() > 0) {
				for (Map<String, Object> p : playlist()) {
					JsonObject o = new JsonObject();
					for (Map.Entry<String, Object> e : p.entrySet()) o.addProperty(e.getKey(), String.valueOf(e.getValue()));
					playlists.add(o);
				}
			}
		}
		reply.add("newArticles", added);
		reply.add("playlists", playlists);
		return Reply.json(reply.toString());
	}

	private static Reply publish(Request req) {
		synchronized (NewsEndpoints.class) {
			JsonObject o = new JsonObject();
			int id = 0;
			long inserted = Instant.now().getEpochSecond();
			for (Article a : articles) {
				id = Math.max(id, a.id);
				inserted = Math.max(inserted, a.inserted + 1);
			}
			o.addProperty("id", id + 1);
			o.addProperty("category", req.param("category", "Local"));
			o.addProperty("date", Instant.ofEpochSecond(inserted).toString());
			o.addProperty("title", req.param("title", "Untitled"));
			o.addProperty("summary", req.param("summary", ""));
			o.addProperty("body", req.param("body", "<p>" + req.param("summary", "") + "</p>"));
			o.addProperty("image", req.param("image", "/images/news/" + (id + 1) + ".png"));
			o.addProperty("tile", req.param("tile", ""));
			Article a = new Article(o);
			articles.add(a);
			version++;
			return Reply.text(a.feedId());
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// short links, push registration, images, web pages

	private static Reply makeShortUrl(Request req) {
		String url = req.param("url");
		if (url == null || url.isEmpty()) return Reply.status(400, "url missing");
		String code = StandInServer.md5(url).substring(0, 7);
		synchronized (shortLinks) {
			shortLinks.put(code, url);
		}
		return Reply.text("http://" + req.host + "/s/" + code);
	}

	private static Reply shortLink(Request req) {
		String url;
		synchronized (shortLinks) {
			url = shortLinks.get(req.segments.get(1));
		}
		return url == null ? null : Reply.redirect(301, url);
	}

	private static Reply registerPush(Request req) {
		String machine = req.param("machine_id", "");
		String regId = req.param("reg_id", "");
		JsonObject reply = new JsonObject();
		if (machine.isEmpty() || regId.isEmpty() || regId.equals("null")) {
			reply.addProperty("success", 0);
			reply.addProperty("message", "machine_id and reg_id are required");
		} else {
			synchronized (pushRegistrations) {
				pushRegistrations.put(machine + "|" + req.param("package_id", ""), regId);
			}
			reply.addProperty("success", 1);
			reply.addProperty("message", "device registered for " + req.param("pSetup", ""));
		}
		return Reply.json(reply.toString());
	}

	private static Reply checkPush(Request req) {
		String stored;
		synchronized (pushRegistrations) {
			stored = pushRegistrations.get(req.param("machine_id", "") + "|" + req.param("package_id", ""));
		}
		boolean exists = stored != null && stored.equals(req.param("reg_id"));
		JsonObject reply = new JsonObject();
		reply.addProperty("exists", exists ? 1 : 0);
		reply.addProperty("message", exists ? "device already registered" : "device not registered");
		return Reply.json(reply.toString());
	}

	/**
	 * A solid-colour PNG, its colour computed from the path (without size suffix, so a thumbnail matches its image);
	 * size from a -<w>x<h> name suffix or w/h parameters, else 640×400.
	 */
	private static Reply image(Request req) {
		int w = 640;
		int h = 400;
		Matcher m = SIZE.matcher(req.path);
		if (m.find()) {
			w = Integer.parseInt(m.group(1));
			h = Integer.parseInt(m.group(2));
		}
		w = Math.max(1, Math.min(2048, Integer.parseInt(req.param("w", String.valueOf(w)))));
		h = Math.max(1, Math.min(2048, Integer.parseInt(req.param("h", String.valueOf(h)))));
		return Reply.png(StandInServer.png(w, h, StandInServer.colourOf(req.path.replaceFirst("-\\d+x\\d+(\\.\\w+)$", "$1"))));
	}

	private static Reply articlePage(Request req) {
		for (Article a : latest(null)) {
			if (a.source().endsWith(req.path)) {
				return Reply.html("<!DOCTYPE html><html><head><title>" + a.title + "</title></head><body><h1>" + a.title
						+ "</h1><h2>" + a.subtitle + "</h2><p class=\"byline\">" + a.byline + "</p><img src=\""
						+ absolute(req, a.image) + "\"/>" + a.body + "</body></html>");
			}
		}
		return null;
	}

	private static Reply search(Request req) {
		String q = req.param("q", "");
		return Reply.html(listPage("Search: " + StandInServer.escapeXml(q), latest(q)));
	}

	private static String listPage(String heading, List<Article> list) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>").append(heading)
				.append("</title></head><body><h1>").append(heading).append("</h1>");
		if (list.isEmpty()) html.append("<p>No results</p>");
		html.append("<ul>");
		for (Article a : list) {
			html.append("<li><a href=\"").append(a.source()).append("\">").append(a.title).append("</a><p>")
					.append(a.summary).append("</p></li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	// ---------------------------------------------------------------------------------------------------------

	private static String string(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return row;
	}

	/** A data URL made absolute on the host asked ("/images/x.png" → "http://<host>/images/x.png"). */
	private static String absolute(Request req, String url) {
		return url.startsWith("/") ? "http://" + req.host + url : url;
	}

	/** One stored article (articles.json) and the columns it gives in feed.db and in the update. */
	private static final class Article {
		final int id;
		final String category, title, subtitle, summary, byline, image, body, tile, action, media;
		final JsonArray gallery;
		final long inserted;

		Article(JsonObject o) {
			id = o.get("id").getAsInt();
			category = string(o, "category");
			title = string(o, "title");
			subtitle = string(o, "subtitle");
			summary = string(o, "summary");
			byline = string(o, "byline");
			image = string(o, "image");
			body = string(o, "body");
			tile = string(o, "tile");
			action = string(o, "action");
			media = o.has("media") ? string(o, "media") : null;
			gallery = o.has("gallery") ? o.getAsJsonArray("gallery") : null;
			inserted = Instant.parse(string(o, "date")).getEpochSecond();
		}

		/** The article's address on the publisher's web site; its MD5 is the feedId. */
		String source() {
			String slug = title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
			return "https://" + WEB + "/news/" + category.toLowerCase(Locale.ROOT) + "/" + id + "-" + slug + ".html";
		}

		String feedId() {
			return StandInServer.md5(source());
		}

		Map<String, Object> row(Request req) {
			String galleryJson = "";
			if (gallery != null) {
				JsonArray copy = new JsonArray();
				for (JsonElement e : gallery) {
					JsonObject item = new JsonObject();
					for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
						item.addProperty(m.getKey(), absolute(req, m.getValue().getAsString()));
					}
					copy.add(item);
				}
				galleryJson = copy.toString();
			}
			String picture = absolute(req, image);
			return NewsEndpoints.row("ar_id", id, "ar_catId", categories().indexOf(category) + 1, "ar_priority", tile,
					"ar_title", title, "ar_subtitle", subtitle, "ar_summary", summary, "ar_byline", byline,
					"ar_source", source(), "ar_htmlbody", body,
					"ar_thumb", picture.isEmpty() ? "" : picture.replaceFirst("(\\.\\w+)$", "-160x100$1"),
					"ar_image", picture, "ar_gallery", galleryJson, "ar_articledate", inserted, "ar_insertdate", inserted,
					"ar_updatedate", "", "ar_read", "0", "ar_action", action, "ar_feedId", feedId(),
					"ar_mdId", media == null ? "" : String.valueOf(id), "ar_isHtmlArticle", "1");
		}
	}
}
