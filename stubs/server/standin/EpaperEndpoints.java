// Stand-in for the publisher's ePaper endpoints (test code): the reader web app and its button JSON as zips
// (get_application.php, get_ipad.php), the per-paper settings (default_android.php under the reader's folder),
// the option pages, ajax-request.php (papers, editions, share, translate, login, indexspecial), the issues
// (pages database, page images, packs, high-resolution tiles, page text PDFs, galleries, videos), short article
// links (publink.php) and the Android app update check. Everything is computed from stubs/server/data/epaper
// (papers.json, dictionary.json, config.properties, webapp/); page images and PDFs are drawn at run time.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.sqlite.SQLiteDataSource;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public final class EpaperEndpoints {

	/** Base of the issue files (PSetup baseUrl): {@code <FRAME>/<xpaper>/<issue>/…}. */
	public static final String FRAME = "/eebrowser/frame";
	/** The reader's folder under /eebrowser/ipad/ (PSetup subPath = eebrowser/ipad/APP_DIR, at least 15 characters). */
	public static final String APP_DIR = "develop.android.v2";
	/** A button of a bar JSON with its word, and an icon that a JSON names as local:NAME.png. */
	private static final Pattern BUTTON = Pattern.compile("\\{[^{}]*\"text\":\"([^\"]*)\"[^{}]*\\}");
	private static final Pattern LOCAL_ICON = Pattern.compile("\"local:([\\w.-]+\\.png)\"");
	/** Page units: the mid-resolution page (graph.jpg, text.gif) is 600 × 840; the page text PDF is half that in points. */
	static final int W = 600;
	static final int H = 840;
	/** low.jpg is a third of the page; the full page is twice it, in 2 × 2 tiles of W × H. */
	static final int LOW = 3;
	static final int HR = 2;
	private static final String[] PAGE_FILES = { "low.jpg", "graph.jpg", "text.gif", "pagetext.pdf" };
	private static final String AD_TOP = "<p id=\"articleAds_top\" style=\"display:none;\"></p>";
	private static final String AD_MID = "<p id=\"articleAds_mid\" style=\"display:none;\"></p>";
	private static final String AD_BOT = "<p id=\"articleAds_bot\" style=\"display:none;\"></p>";
	private static final String OPTION_PAGES = "initpage.php ipad_login.php ipad_help.php ipad_contact.php ipad_connection.php ipad_puzzle.php ipad_subscribe.php";

	private static JsonObject app;
	private static JsonObject dictionary;
	private static List<Paper> papers;
	/** Built files (zips, databases, images) by host and path, least recently used dropped first. */
	private static final Map<String, byte[]> built = new LinkedHashMap<String, byte[]>(64, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
			return size() > 200;
		}
	};

	private EpaperEndpoints() {
	}

	public static void register() {
		load();
		for (String prefix : new String[] { "/eebrowser/ipad/*", "/*" }) {
			StandInServer.route(prefix + "/get_application.php", req -> webAppZip(req, ""));
			StandInServer.route(prefix + "/get_ipad.php", req -> webAppZip(req, "hybrid/"));
		}
		StandInServer.route("/eebrowser/ipad/*/exec/**", EpaperEndpoints::webAppFile);
		StandInServer.route("/eebrowser/ipad/*/code/icons/*", req -> Reply.png(icon(req.segments.get(5), 48)));
		StandInServer.route("/eebrowser/ipad/*/default_android.php?action=message", EpaperEndpoints::paperSettings);
		for (String page : OPTION_PAGES.split(" ")) {
			StandInServer.route("/eebrowser/ipad/*/" + page, EpaperEndpoints::optionPage);
		}
		String ajax = "/eebrowser/ipad/*/ajax-request.php?action=";
		StandInServer.route(ajax + "papers", EpaperEndpoints::papersList);
		StandInServer.route(ajax + "editions", EpaperEndpoints::editions);
		StandInServer.route(ajax + "share", EpaperEndpoints::share);
		StandInServer.route(ajax + "translate", EpaperEndpoints::translate);
		StandInServer.route(ajax + "login", EpaperEndpoints::login);
		StandInServer.route(ajax + "indexspecial", EpaperEndpoints::indexSpecial);
		StandInServer.route("/publink.php", EpaperEndpoints::publink);
		StandInServer.route("/android/version.php", EpaperEndpoints::versionCheck);
		StandInServer.route("/android/update.php", EpaperEndpoints::apk);
		StandInServer.route(FRAME + "/**", EpaperEndpoints::frame);
	}

	private static synchronized void load() {
		JsonObject store = JsonParser.parseString(StandInServer.readData("epaper/papers.json")).getAsJsonObject();
		app = store.getAsJsonObject("app");
		dictionary = JsonParser.parseString(StandInServer.readData("epaper/dictionary.json")).getAsJsonObject();
		papers = new ArrayList<Paper>();
		for (JsonElement e : store.getAsJsonArray("papers")) papers.add(new Paper(e.getAsJsonObject()));
		built.clear();
	}

	// ---------------------------------------------------------------------------------------------------------
	// the reader web app

	/** The web app folder (or its {@code only} subfolder) zipped, ${host} filled in, with the icons its JSON names. */
	private static Reply webAppZip(Request req, String only) throws IOException {
		byte[] zip = cached(req.host + "#webapp#" + only, () -> {
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			File root = StandInServer.dataFile("epaper/webapp");
			List<File> all = new ArrayList<File>();
			listFiles(root, all);
			StringBuilder json = new StringBuilder();
			Map<String, String> barWords = new LinkedHashMap<String, String>();
			for (File f : all) {
				String name = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
				if (!name.startsWith(only)) continue;
				byte[] bytes = webAppBytes(req, f);
				files.put(name, bytes);
				if (name.endsWith(".json")) json.append(new String(bytes, StandardCharsets.UTF_8));
				// the button bars' icons, each with its button's word
				Matcher button = BUTTON.matcher(name.startsWith("hybrid/") ? new String(bytes, StandardCharsets.UTF_8) : "");
				while (button.find()) {
					Matcher local = LOCAL_ICON.matcher(button.group());
					while (local.find()) barWords.put(local.group(1), button.group(1));
				}
			}
			Matcher m = LOCAL_ICON.matcher(json);
			while (m.find()) {
				String word = barWords.get(m.group(1));
				files.put("hybrid/buttons/ipad/" + m.group(1), word != null ? barIcon(word, m.group(1).endsWith("_off.png")) : icon(m.group(1), 64));
			}
			if (only.isEmpty()) {
				files.put("code/images/article-banner.png", banner());
				files.put("code/icons/expand-pic.png", icon("expand-pic", 48));
			}
			return zip(files);
		});
		return new Reply(200, "application/zip", zip).header("X-Content-Length", String.valueOf(zip.length));
	}

	private static Reply webAppFile(Request req) throws IOException {
		String name = String.join("/", req.segments.subList(4, req.segments.size()));
		if (name.contains("..")) return null;
		File f = StandInServer.dataFile("epaper/webapp/" + name);
		if (f.isFile()) return new Reply(200, name.endsWith(".json") ? "application/json" : "text/html; charset=utf-8", webAppBytes(req, f));
		if (name.startsWith("hybrid/buttons/ipad/") && name.endsWith(".png")) return Reply.png(icon(req.segments.get(req.segments.size() - 1), 64));
		return null;
	}

	private static byte[] webAppBytes(Request req, File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("${host}", req.host)
				.getBytes(StandardCharsets.UTF_8);
	}

	private static void listFiles(File dir, List<File> out) {
		File[] list = dir.listFiles();
		if (list == null) return;
		Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) listFiles(f, out);
			else out.add(f);
		}
	}

	/** A button icon: a dark square with the first letters of the name, grey when it ends in _off. */
	private static byte[] icon(String name, int size) {
		String base = name.replaceFirst("\\.png$", "");
		String label = base.replaceFirst("^(art_|open)", "").replaceAll("[^A-Za-z0-9]", "");
		Raster r = new Raster(size, size, base.endsWith("_off") ? 0x808080 : 0x1A5276);
		label = label.length() > 2 ? label.substring(0, 2) : label;
		r.text(label.toUpperCase(Locale.ROOT), size / 6, size / 3, size / 16, 0xFFFFFF);
		return r.encode("png");
	}

	/**
	 * A button bar icon made as the app's placeholder art is: one solid shape with its button's word cut out of its
	 * alpha, so that the tint the reader gives a bar image (setColorFilter, every opaque pixel one colour) keeps the
	 * word readable; white, grey when it ends in _off. Its size is the image slot of a phone's bar (BrasaVia gives
	 * the bar 7 % of the height and each image FIT_CENTER inside 10 px of padding, whatever size the JSON names): on
	 * a 320 × 470 phone at density 1 the slot is 40 × 9 px, so a square icon shrank to 9 × 9 px.
	 */
	private static byte[] barIcon(String word, boolean off) {
		Raster r = new Raster(40, 9, 0);
		r.fill(0, 1, 40, 7, off ? 0xFFA0A0A0 : 0xFFFFFFFF);
		r.fill(1, 0, 38, 9, off ? 0xFFA0A0A0 : 0xFFFFFFFF);
		word = word.toUpperCase(Locale.ROOT);
		r.text(word, (41 - word.length() * 4) / 2, 2, 1, 0);
		return r.encodeWithAlpha();
	}

	private static byte[] banner() {
		Raster r = new Raster(600, 60, 0x1A5276);
		r.text("E PAPER", 20, 15, 6, 0xFFFFFF);
		return r.encode("png");
	}

	// ---------------------------------------------------------------------------------------------------------
	// settings, option pages, lists

	/**
	 * A paper's settings, asked by the app at {@code <machine>/default_android.php} with machine =
	 * {@code http://<host>/eebrowser/ipad/<dir>}: the publisher's settings (the host's own default_android.php),
	 * the reader settings of epaper/config.properties and the paper's own values, as key=value&… (values encoded).
	 * Another pSetup gets the publisher's settings alone.
	 */
	private static Reply paperSettings(Request req) {
		String pSetup = req.param("pSetup", "");
		Map<String, String> map = publisherSettings(req, pSetup);
		Paper paper = paper(pSetup);
		if (paper != null) {
			Map<String, String> vars = paper.vars(req);
			for (Map.Entry<String, String> e : StandInServer.readProperties("epaper/config.properties").entrySet()) {
				if (!e.getKey().startsWith("?")) map.put(e.getKey(), fill(e.getValue(), vars));
				else if (!map.containsKey(e.getKey().substring(1))) map.put(e.getKey().substring(1), fill(e.getValue(), vars));
			}
			for (Map.Entry<String, JsonElement> e : paper.config.entrySet()) map.put(e.getKey(), fill(e.getValue().getAsString(), vars));
			map.put("subPath", "eebrowser/ipad/" + req.segments.get(2));
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (text.length() > 0) text.append('&');
			text.append(e.getKey()).append('=').append(StandInServer.encode(e.getValue()));
		}
		return Reply.text(text.toString());
	}

	/** The host's own /default_android.php answer (asked through the server itself), else psetup.properties. */
	private static Map<String, String> publisherSettings(Request req, String pSetup) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String body = null;
		try (Socket s = new Socket(StandInServer.ADMIN, 80)) {
			s.setSoTimeout(5000);
			OutputStream out = s.getOutputStream();
			out.write(("GET /default_android.php?action=message&pSetup=" + StandInServer.encode(pSetup) + " HTTP/1.0\r\nHost: "
					+ req.host + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			String reply = new String(StandInServer.readAll(s.getInputStream()), StandardCharsets.UTF_8);
			int end = reply.indexOf("\r\n\r\n");
			if (reply.startsWith("HTTP/1.1 200") && end > 0) body = reply.substring(end + 4);
		} catch (IOException e) {
			// no server of our own on port 80: the data file must do
		}
		if (body != null) {
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) map.put(pair.substring(0, eq), StandInServer.decode(pair.substring(eq + 1)));
			}
		} else {
			map.put("siteDomain", req.host);
			for (Map.Entry<String, String> e : StandInServer.readProperties("psetup.properties").entrySet()) {
				map.put(e.getKey(), e.getValue().replace("${host}", req.host));
			}
		}
		return map;
	}

	private static String fill(String value, Map<String, String> vars) {
		for (Map.Entry<String, String> v : vars.entrySet()) value = value.replace("${" + v.getKey() + "}", v.getValue());
		return value;
	}

	/** The machine a paper's links name: the reader folder asked (or APP_DIR) on the host asked. */
	private static String machine(Request req) {
		String dir = req.segments.size() > 3 && req.segments.get(1).equals("ipad") ? req.segments.get(2) : APP_DIR;
		return req.base() + "/eebrowser/ipad/" + dir;
	}

	private static Reply papersList(Request req) {
		JsonArray list = new JsonArray();
		for (Paper p : papers) {
			JsonObject o = p.summary(req);
			JsonArray dates = new JsonArray();
			for (Issue i : p.newestFirst()) dates.add(i.date);
			o.add("issues", dates);
			list.add(o);
		}
		JsonObject reply = new JsonObject();
		reply.add("papers", list);
		return Reply.json(reply.toString());
	}

	/** One paper's stored issues, newest first (or the one asked), with what the reader needs to load each. */
	private static Reply editions(Request req) {
		Paper p = paper(req.param("pSetup", ""));
		if (p == null) return Reply.of(404, "application/json", "{\"error\":\"unknown paper\"}");
		JsonObject reply = p.summary(req);
		JsonArray issues = new JsonArray();
		for (Issue i : p.newestFirst()) {
			if (req.param("issue") == null || req.param("issue").equals(i.date)) issues.add(i.manifest(req));
		}
		reply.add("issues", issues);
		return Reply.json(reply.toString());
	}

	private static Reply optionPage(Request req) {
		String name = req.segments.get(3);
		String pSetup = req.param("pSetup", "");
		String machine = machine(req);
		StringBuilder b = new StringBuilder();
		if (name.equals("initpage.php")) {
			b.append("<h1>Editions</h1>");
			for (Paper p : papers) {
				b.append("<h2>").append(esc(p.name)).append("</h2><ul>");
				for (Issue i : p.newestFirst()) {
					String q = "pSetup=" + p.pSetup + "&machine=" + StandInServer.encode(machine) + "&issue=" + i.date + "&edition="
							+ StandInServer.encode(p.edition) + "&xpaper=" + p.xpaper;
					b.append("<li><a class=\"issue\" href=\"local://xc_initPage_setNewspaperAndRead?").append(esc(q)).append("&amp;lun=1\">")
							.append(esc(p.edition + " " + displayDate(i.date))).append("</a> <a class=\"delete\" href=\"local://xc_deleteIssue?issue=")
							.append(i.date).append("&amp;newspaper=").append(p.xpaper).append("&amp;lun=1\">Delete download</a></li>");
				}
				b.append("</ul><p><a class=\"favourite\" href=\"local://setPublication?pSetup=").append(p.pSetup).append("&amp;machine=")
						.append(esc(StandInServer.encode(machine))).append("&amp;name=").append(esc(StandInServer.encode(p.name)))
						.append("&amp;st=null&amp;subsc=0&amp;icon=").append(esc(StandInServer.encode(p.icon(req)))).append("\">Add to favourites</a></p>");
			}
			b.append("<p><a href=\"local://getSavedIssues\">Saved issues</a> | <a href=\"local://getPublicationStored\">Favourites</a> | ")
					.append("<a href=\"ipad_login.php?pSetup=").append(esc(pSetup)).append("\">Log in</a> | <a href=\"ipad_connection.php?pSetup=")
					.append(esc(pSetup)).append("\">Settings</a> | <a href=\"local://closeOptionPage\">Close</a></p>");
		} else if (name.equals("ipad_login.php")) {
			Paper p = paper(pSetup) != null ? paper(pSetup) : papers.get(0);
			b.append("<h1>Log in</h1><form action=\"local://returnFromLogin\" method=\"get\">");
			hidden(b, "pSetup", p.pSetup);
			hidden(b, "machine", machine);
			hidden(b, "paperName", p.name);
			hidden(b, "issue", p.newestFirst().get(0).date);
			hidden(b, "edition", p.edition);
			hidden(b, "TAUID", "-1");
			hidden(b, "TOKEN", "");
			hidden(b, "MACHINEID", req.param("MACHINEID", ""));
			hidden(b, "challenge", StandInServer.md5(p.pSetup + req.param("ver", "")).substring(0, 8));
			hidden(b, "close", "0");
			b.append("<p><input name=\"username\" placeholder=\"User name\"/></p><p><input name=\"password\" type=\"password\"/></p>")
					.append("<p><label><input type=\"checkbox\" name=\"remember\" value=\"1\" checked/> Remember me</label></p>")
					.append("<p><input type=\"submit\" value=\"Log in\"/></p></form>");
		} else if (name.equals("ipad_connection.php")) {
			b.append("<h1>Settings</h1><p>Network: ").append(esc(req.param("network", "0"))).append(", editions kept: ")
					.append(esc(req.param("limit", "3"))).append("</p><p><a href=\"local://xc_initPage_logout\">Log out</a></p>")
					.append("<p><a href=\"dwnfunc_clearStorage\">Delete all downloaded editions and settings</a></p>");
		} else if (name.equals("ipad_subscribe.php")) {
			b.append("<h1>Subscribe</h1>");
			for (Paper p : papers) {
				b.append("<p><a href=\"local://xc_buy?productID=").append(p.pSetup).append(".monthly&amp;type=R\">").append(esc(p.name))
						.append(", one month</a></p>");
			}
			b.append("<p><a href=\"local://restoreCompletedTransactions?productID=").append(esc(pSetup)).append(".monthly\">Restore purchases</a></p>");
		} else if (name.equals("ipad_contact.php")) {
			b.append("<h1>Contact</h1><p><a href=\"mailto:epaper@").append(req.host).append("\">epaper@").append(req.host).append("</a></p>");
		} else if (name.equals("ipad_puzzle.php")) {
			b.append("<h1>Puzzles</h1><p>No puzzle in the stored editions.</p>");
		} else {
			b.append("<h1>Help</h1><p>Choose an edition under Editions; it downloads and opens. Tap an article to read it as text.</p>");
		}
		return Reply.html(page(b.substring(4, b.indexOf("</h1>")), b.toString()));
	}

	private static void hidden(StringBuilder b, String name, String value) {
		b.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(esc(value)).append("\"/>");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	/** The special sections of an issue (a page marked "<!-- Special Section -->" lists them); none are stored. */
	private static Reply indexSpecial(Request req) {
		Issue issue = issue(req.param("issue", ""), req.param("edition", ""));
		StringBuilder b = new StringBuilder("<h1>Sections</h1><ul>");
		if (issue != null) {
			String last = null;
			for (Page p : issue.pages) {
				if (!p.section.equals(last)) {
					b.append("<li><a href=\"local://xc_scrollToPage?pageId=").append(p.id).append("\">").append(esc(p.section)).append("</a></li>");
				}
				last = p.section;
			}
		}
		return Reply.html(page("Sections", b.append("</ul>").toString()));
	}

	// ---------------------------------------------------------------------------------------------------------
	// share, translate, login

	/** {"shareid": <first 12 hex of md5(xpaper|issue|filename|article)>}; publink.php?shareid= shows the article. */
	private static Reply share(Request req) {
		Article a = article(req.param("issue", ""), req.param("edition", ""), req.param("filename", ""), req.param("article", ""));
		if (a == null) return Reply.of(404, "application/json", "{\"error\":\"article not found\"}");
		JsonObject reply = new JsonObject();
		reply.addProperty("shareid", a.shareId());
		reply.addProperty("url", req.base() + "/publink.php?shareid=" + a.shareId());
		return Reply.json(reply.toString());
	}

	private static Reply publink(Request req) {
		String id = req.param("shareid", "");
		for (Paper p : papers) {
			for (Issue i : p.issues) {
				for (Page pg : i.pages) {
					for (Article a : pg.articles) {
						if (a.shareId().equals(id)) {
							return Reply.html(page(a.title, "<p>" + esc(p.name + ", " + p.edition + " edition, " + displayDate(i.date) + ", page "
									+ pg.label) + "</p>" + a.html(req)));
						}
					}
				}
			}
		}
		return null;
	}

	/** {"text": the article's HTML translated word by word with the stored dictionary, "error": ""}. */
	private static Reply translate(Request req) {
		JsonObject reply = new JsonObject();
		Article a = article(req.param("issue", ""), req.param("edition", ""), req.param("filename", ""), req.param("artid", ""));
		String target = req.param("target", "");
		JsonObject words = dictionary.has(target) && dictionary.get(target).isJsonObject() ? dictionary.getAsJsonObject(target) : null;
		if (a == null || words == null) {
			reply.addProperty("text", "");
			reply.addProperty("error", a == null ? "article not found" : "no translation into " + target);
			return Reply.json(reply.toString());
		}
		StringBuilder out = new StringBuilder();
		int translated = 0;
		Matcher m = Pattern.compile("(<[^>]*>)|([^<]+)").matcher(a.html(req));
		Pattern word = Pattern.compile("\\p{L}+");
		while (m.find()) {
			if (m.group(1) != null) {
				out.append(m.group(1));
				continue;
			}
			Matcher w = word.matcher(m.group(2));
			StringBuffer text = new StringBuffer();
			while (w.find()) {
				String found = w.group();
				JsonElement to = words.get(found.toLowerCase(Locale.ROOT));
				String replacement = found;
				if (to != null) {
					replacement = to.getAsString();
					if (Character.isUpperCase(found.charAt(0))) replacement = Character.toUpperCase(replacement.charAt(0)) + replacement.substring(1);
					translated++;
				}
				w.appendReplacement(text, Matcher.quoteReplacement(replacement));
			}
			w.appendTail(text);
			out.append(text);
		}
		reply.addProperty("text", out.toString());
		reply.addProperty("error", "");
		reply.addProperty("target", target);
		reply.addProperty("words", translated);
		return Reply.json(reply.toString());
	}

	/** Subscriber login: refused (protError not "0", userid -1, empty token). */
	private static Reply login(Request req) {
		String user = req.param("username", "").trim();
		JsonObject reply = new JsonObject();
		reply.addProperty("protError", user.isEmpty() ? "2" : "1");
		reply.addProperty("userid", "-1");
		reply.addProperty("token", "");
		reply.addProperty("message", user.isEmpty() ? "Enter your user name and password."
				: "No subscription was found for " + user + ".");
		return Reply.json(reply.toString());
	}

	// ---------------------------------------------------------------------------------------------------------
	// app update

	private static Reply versionCheck(Request req) {
		JsonObject reply = new JsonObject();
		reply.addProperty("versionCode", app.get("versionCode").getAsString());
		reply.addProperty("versionName", app.get("versionName").getAsString());
		reply.addProperty("pSetup", req.param("pSetup", ""));
		return Reply.json(reply.toString());
	}

	/** The update package: a small archive naming the version (no real app inside). */
	private static Reply apk(Request req) throws IOException {
		// The archive holds nothing but a JAR-style manifest; an Android package also needs
		// AndroidManifest.xml and a signature, so the Android package installer refuses to install
		// this file.
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		files.put("META-INF/MANIFEST.MF", ("Manifest-Version: 1.0\nVersion-Code: " + app.get("versionCode").getAsString() + "\nVersion-Name: "
				+ app.get("versionName").getAsString() + "\npSetup: " + req.param("pSetup", "") + "\n").getBytes(StandardCharsets.UTF_8));
		return new Reply(200, "application/vnd.android.package-archive", zip(files))
				.header("Content-Disposition", "attachment; filename=\"brasavia.apk\"");
	}

	// ---------------------------------------------------------------------------------------------------------
	// issue files: <FRAME>/<xpaper>/<issue>/…

	private static Reply frame(Request req) throws Exception {
		List<String> s = req.segments.subList(2, req.segments.size());
		for (int i = 0; i + 1 < s.size(); i++) {
			Paper p = paperByX(s.get(i));
			if (p != null && p.issue(s.get(i + 1)) != null) return issueFile(req, p.issue(s.get(i + 1)), s.subList(i + 2, s.size()));
		}
		// a baseUrl without the paper (an empty xpaper): the first paper with that issue
		for (int i = 0; i < s.size(); i++) {
			for (Paper p : papers) {
				if (p.issue(s.get(i)) != null) return issueFile(req, p.issue(s.get(i)), s.subList(i + 1, s.size()));
			}
		}
		return null;
	}

	private static Reply issueFile(Request req, final Issue issue, List<String> rest) throws Exception {
		if (rest.isEmpty()) return null;
		String first = rest.get(0);
		String key = req.host + "#" + issue.name() + "#" + String.join("/", rest);
		if (rest.size() == 1) {
			if (first.equals(issue.name() + "_pages.zip")) {
				List<Page> firstPages = issue.pages.subList(0, Math.min(issue.firstPages, issue.pages.size()));
				return zipReply(cached(key, () -> pagesZip(req, issue, firstPages, true)));
			}
			if (first.equals("pages.zip")) {
				List<Page> pack = new ArrayList<Page>();
				for (String f : req.param("pages", "").split(",")) {
					if (issue.page(f) == null) return Reply.status(404, "no page " + f);
					pack.add(issue.page(f));
				}
				return zipReply(cached(key + "?" + req.param("pages"), () -> pagesZip(req, issue, pack, false)));
			}
			if (first.equals("issue.json")) return Reply.json(issue.manifest(req).toString());
			return null;
		}
		if (first.equals("gallery")) return gallery(req, issue, rest);
		if (first.equals("video") && rest.size() == 2) {
			String id = rest.get(1).replaceFirst("\\.mp4$", "");
			if (!issue.hasVideo(id)) return null;
			if (rest.get(1).equals(id)) return Reply.redirect(302, issue.frame(req) + "video/" + id + ".mp4");
			return new Reply(200, "video/mp4", mp4(issue.name() + "/" + id));
		}
		final Page page = issue.page(first);
		if (page == null) return null;
		String file = rest.get(rest.size() - 1);
		boolean hr = rest.size() == 3 && rest.get(1).equals("hr");
		if (rest.size() != 2 && !hr) return null;
		if (file.matches("pag_\\d+_\\d+\\.(jpg|gif)")) {
			String[] ab = file.substring(4, file.length() - 4).split("_");
			int a = Integer.parseInt(ab[0]);
			int b = Integer.parseInt(ab[1]);
			if (a >= HR || b >= HR) return null;
			boolean text = file.endsWith(".gif");
			return image(cached(key, () -> page.tile(req, a, b, text)), text ? "image/gif" : "image/jpeg");
		}
		if (file.equals("archive.zipgraph") || file.equals("archive.ziptext")) {
			final boolean text = file.endsWith("text");
			return zipReply(cached(key, () -> {
				Map<String, byte[]> tiles = new LinkedHashMap<String, byte[]>();
				for (int a = 0; a < HR; a++) {
					for (int b = 0; b < HR; b++) tiles.put("pag_" + a + "_" + b + (text ? ".gif" : ".jpg"), page.tile(req, a, b, text));
				}
				return zip(tiles);
			}));
		}
		if (hr) return null;
		if (file.equals("archive.zip")) {
			return zipReply(cached(key, () -> {
				Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
				for (String name : PAGE_FILES) files.put(name, page.file(req, name));
				return zip(files);
			}));
		}
		if (Arrays.asList(PAGE_FILES).contains(file)) {
			byte[] bytes = cached(key, () -> page.file(req, file));
			String type = file.endsWith(".pdf") ? "application/pdf" : file.endsWith(".gif") ? "image/gif" : "image/jpeg";
			return image(bytes, type);
		}
		Matcher m = Pattern.compile("img(\\d+)\\.jpg").matcher(file);
		if (m.matches()) {
			for (Article a : page.articles) {
				if (a.xmlId == Integer.parseInt(m.group(1)) && a.photo()) return image(cached(key, () -> photo(a.key(), 600, 400)), "image/jpeg");
			}
		}
		return null;
	}

	/** The issue zip (the pages database and the first pages' folders) or a pack of more pages' folders. */
	private static byte[] pagesZip(Request req, Issue issue, List<Page> pages, boolean withDatabase) throws Exception {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		if (withDatabase) files.put(issue.name() + "_pages.db", pagesDb(req, issue));
		for (Page p : pages) {
			for (String name : PAGE_FILES) files.put(p.filename + "/" + name, p.file(req, name));
		}
		return zip(files);
	}

	private static Reply gallery(Request req, Issue issue, List<String> rest) throws Exception {
		String name = rest.get(1).replaceFirst("\\.json$", "");
		JsonObject g = issue.gallery(name);
		if (g == null) return null;
		if (rest.size() == 2 && rest.get(1).endsWith(".json")) {
			JsonObject o = new JsonObject();
			o.addProperty("title", g.get("title").getAsString());
			JsonArray media = new JsonArray();
			JsonArray captions = g.getAsJsonArray("captions");
			for (int n = 0; n < captions.size(); n++) {
				JsonObject item = new JsonObject();
				item.addProperty("hd_summary", "<p>" + esc(captions.get(n).getAsString()) + "</p>");
				item.addProperty("thumb", issue.frame(req) + "gallery/" + name + "/" + (n + 1) + "_low.jpg");
				item.addProperty("image", issue.frame(req) + "gallery/" + name + "/" + (n + 1) + ".jpg");
				media.add(item);
			}
			o.add("media", media);
			JsonArray list = new JsonArray();
			list.add(o);
			return Reply.json(list.toString());
		}
		Matcher m = Pattern.compile("(\\d+)(_low)?\\.jpg").matcher(rest.size() == 3 ? rest.get(2) : "");
		if (!m.matches() || Integer.parseInt(m.group(1)) < 1 || Integer.parseInt(m.group(1)) > g.getAsJsonArray("captions").size()) return null;
		boolean low = m.group(2) != null;
		String key = issue.name() + "/" + name + "/" + m.group(1);
		return image(cached(req.host + "#" + key + (low ? "_low" : ""), () -> photo(key, low ? 160 : 800, low ? 120 : 600)), "image/jpeg");
	}

	private static Reply image(byte[] bytes, String type) {
		return new Reply(200, type, bytes);
	}

	private static Reply zipReply(byte[] zip) {
		return new Reply(200, "application/zip", zip);
	}

	/** A tiny MP4 header (ftyp box) naming the clip: enough for a viewer to be chosen by type. */
	private static byte[] mp4(String name) {
		// Only an ftyp box and a free box holding the clip's name are written; a real MP4 file
		// also carries a moov box and media data, so a player can pick a viewer by its type but
		// cannot decode any picture or sound from it.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] brand = "ftypisom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1);
		int size = 4 + brand.length;
		out.write(size >>> 24);
		out.write(size >>> 16);
		out.write(size >>> 8);
		out.write(size);
		out.write(brand, 0, brand.length);
		byte[] free = ("    free" + name).getBytes(StandardCharsets.ISO_8859_1);
		free[3] = (byte) free.length;
		out.write(free, 0, free.length);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------------------------------------------------
	// the pages database

	private static byte[] pagesDb(Request req, Issue issue) throws Exception {
		File db = Files.createTempFile("standin-epaper", ".db").toFile();
		try {
			SQLiteDataSource source = new SQLiteDataSource();
			source.setUrl("jdbc:sqlite:" + db.getAbsolutePath());
			Connection c = source.getConnection();
			try {
				c.setAutoCommit(false);
				Statement s = c.createStatement();
				s.executeUpdate("CREATE TABLE android_metadata (locale TEXT)");
				s.executeUpdate("INSERT INTO android_metadata VALUES ('en_US')");
				s.executeUpdate("CREATE TABLE issues (issueId INTEGER PRIMARY KEY, issue TEXT, paper TEXT)");
				s.executeUpdate("CREATE TABLE pages (pageId INTEGER PRIMARY KEY, issueId INTEGER, page TEXT, shownpage TEXT, section TEXT,"
						+ " filename TEXT, edition TEXT, type)");
				s.executeUpdate("CREATE TABLE articles (pageId INTEGER, xmlId INTEGER, title TEXT, html TEXT, type TEXT, boxes TEXT, inc INTEGER)");
				s.executeUpdate("CREATE TABLE images (pageId INTEGER, type TEXT, base64image TEXT, sizeX INTEGER, sizeY INTEGER)");
				s.close();
				insert(c, "INSERT INTO issues (issueId, issue, paper) VALUES (?, ?, ?)", 1, issue.date, issue.paper.xpaper);
				for (Page p : issue.pages) {
					insert(c, "INSERT INTO pages (pageId, issueId, page, shownpage, section, filename, edition, type) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
							p.id, 1, p.label, String.valueOf(p.id), p.section, p.filename, issue.paper.edition, 0);
					int inc = 0;
					for (Article a : p.articles) {
						insert(c, "INSERT INTO articles (pageId, xmlId, title, html, type, boxes, inc) VALUES (?, ?, ?, ?, ?, ?, ?)",
								p.id, a.xmlId, a.title, a.html(req), a.type, a.boxes(), ++inc);
					}
				}
				if (issue.customIndex) {
					int id = issue.pages.size() + 1;
					insert(c, "INSERT INTO pages (pageId, issueId, page, shownpage, section, filename, edition, type) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
							id, 1, "", "", "", "index", issue.paper.edition, "IX");
					insert(c, "INSERT INTO articles (pageId, xmlId, title, html, type, boxes, inc) VALUES (?, ?, ?, ?, ?, ?, ?)",
							id, issue.articleCount() + 1, "Index", issue.customIndexHtml(), "html", "", 1);
				}
				c.commit();
			} finally {
				c.close();
			}
			return Files.readAllBytes(db.toPath());
		} finally {
			db.delete();
		}
	}

	private static void insert(Connection c, String sql, Object... values) throws Exception {
		PreparedStatement p = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) p.setObject(i + 1, values[i]);
		p.executeUpdate();
		p.close();
	}

	// ---------------------------------------------------------------------------------------------------------
	// helpers

	private interface Build {
		byte[] build() throws Exception;
	}

	private static byte[] cached(String key, Build build) throws IOException {
		synchronized (built) {
			byte[] bytes = built.get(key);
			if (bytes != null) return bytes;
		}
		byte[] bytes;
		try {
			bytes = build.build();
		} catch (IOException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		synchronized (built) {
			built.put(key, bytes);
		}
		return bytes;
	}

	/** A zip of files only (no folder entries: the app's unzip writes each entry as a file). */
	private static byte[] zip(Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			out.putNextEntry(new ZipEntry(f.getKey()));
			out.write(f.getValue());
			out.closeEntry();
		}
		out.close();
		return bytes.toByteArray();
	}

	private static synchronized Paper paper(String pSetup) {
		for (Paper p : papers) {
			if (p.pSetup.equals(pSetup)) return p;
		}
		return null;
	}

	private static synchronized Paper paperByX(String xpaper) {
		for (Paper p : papers) {
			if (p.xpaper.equals(xpaper)) return p;
		}
		return null;
	}

	/** The stored issue of that date whose edition (pages.edition) is named, else the first of that date. */
	private static synchronized Issue issue(String date, String edition) {
		Issue any = null;
		for (Paper p : papers) {
			Issue i = p.issue(date);
			if (i != null && p.edition.equalsIgnoreCase(edition.trim())) return i;
			if (any == null) any = i;
		}
		return any;
	}

	private static Article article(String date, String edition, String filename, String xmlId) {
		Issue issue = issue(date, edition);
		Page page = issue == null ? null : issue.page(filename);
		if (page == null) return null;
		for (Article a : page.articles) {
			if (String.valueOf(a.xmlId).equals(xmlId.trim())) return a;
		}
		return null;
	}

	private static String displayDate(String date) {
		return date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4);
	}

	private static String esc(String text) {
		return StandInServer.escapeXml(text);
	}

	private static String string(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** A photo stand-in: a colour field computed from the name with a lighter band and a frame. */
	private static byte[] photo(String name, int w, int h) {
		int colour = StandInServer.colourOf(name);
		Raster r = new Raster(w, h, colour);
		r.fill(0, h * 2 / 3, w, h / 3, StandInServer.colourOf(name + "/ground"));
		r.fill(w * 2 / 3, h / 8, w / 8, w / 8, 0xFFF2B0);
		r.frame(0, 0, w, h, Math.max(1, w / 100), 0x202020);
		return r.encode("jpg");
	}

	// ---------------------------------------------------------------------------------------------------------
	// the store

	private static final class Paper {
		final String pSetup, xpaper, name, edition, language;
		final JsonObject config;
		final List<Issue> issues = new ArrayList<Issue>();

		Paper(JsonObject o) {
			pSetup = string(o, "pSetup");
			xpaper = string(o, "xpaper");
			name = string(o, "name");
			edition = string(o, "edition");
			language = string(o, "language");
			config = o.has("config") ? o.getAsJsonObject("config") : new JsonObject();
			for (JsonElement e : o.getAsJsonArray("issues")) issues.add(new Issue(this, e.getAsJsonObject()));
		}

		Issue issue(String date) {
			for (Issue i : issues) {
				if (i.date.equals(date)) return i;
			}
			return null;
		}

		List<Issue> newestFirst() {
			List<Issue> list = new ArrayList<Issue>(issues);
			Collections.sort(list, (a, b) -> b.date.compareTo(a.date));
			return list;
		}

		String icon(Request req) {
			return req.base() + FRAME + "/" + xpaper + "/" + newestFirst().get(0).date + "/p1/low.jpg";
		}

		/** Values config.properties and the paper's config may name as ${key}. */
		Map<String, String> vars(Request req) {
			Map<String, String> vars = new LinkedHashMap<String, String>();
			vars.put("host", req.host);
			vars.put("pSetup", pSetup);
			vars.put("xpaper", xpaper);
			vars.put("paperName", name);
			vars.put("edition", edition);
			vars.put("language", language);
			vars.put("issue", newestFirst().get(0).date);
			vars.put("baseUrl", FRAME);
			return vars;
		}

		JsonObject summary(Request req) {
			JsonObject o = new JsonObject();
			o.addProperty("pSetup", pSetup);
			o.addProperty("name", name);
			o.addProperty("xpaper", xpaper);
			o.addProperty("edition", edition);
			o.addProperty("machine", machine(req));
			o.addProperty("icon", icon(req));
			o.addProperty("latestIssue", newestFirst().get(0).date);
			return o;
		}
	}

	private static final class Issue {
		final Paper paper;
		final String date;
		final int firstPages;
		final boolean customIndex;
		final List<Page> pages = new ArrayList<Page>();
		final JsonArray galleries, videos;

		Issue(Paper paper, JsonObject o) {
			this.paper = paper;
			date = string(o, "issue");
			firstPages = o.has("firstPages") ? o.get("firstPages").getAsInt() : 2;
			customIndex = o.has("customIndex") && o.get("customIndex").getAsBoolean();
			galleries = o.has("galleries") ? o.getAsJsonArray("galleries") : new JsonArray();
			videos = o.has("videos") ? o.getAsJsonArray("videos") : new JsonArray();
			int xmlId = 0;
			for (JsonElement e : o.getAsJsonArray("pages")) {
				Page p = new Page(this, pages.size() + 1, e.getAsJsonObject(), xmlId);
				xmlId += p.articles.size();
				pages.add(p);
			}
		}

		/** The issue's name: its database is {@code <name>_pages.db} and the download's adtype is the name. */
		String name() {
			return paper.xpaper + "_" + date;
		}

		String frame(Request req) {
			return req.base() + FRAME + "/" + paper.xpaper + "/" + date + "/";
		}

		String localDir() {
			return "newsmemvol/" + paper.xpaper + "/" + date + "/";
		}

		Page page(String filename) {
			for (Page p : pages) {
				if (p.filename.equals(filename)) return p;
			}
			return null;
		}

		Page pageByLabel(String label) {
			for (Page p : pages) {
				if (p.label.equals(label)) return p;
			}
			return null;
		}

		int articleCount() {
			int n = 0;
			for (Page p : pages) n += p.articles.size();
			return n;
		}

		JsonObject gallery(String id) {
			for (JsonElement g : galleries) {
				if (string(g.getAsJsonObject(), "id").equals(id)) return g.getAsJsonObject();
			}
			return null;
		}

		boolean hasVideo(String id) {
			for (JsonElement v : videos) {
				if (string(v.getAsJsonObject(), "id").equals(id)) return true;
			}
			return false;
		}

		String customIndexHtml() {
			StringBuilder b = new StringBuilder("<h1>In this edition</h1><ul>");
			for (Page p : pages) {
				for (Article a : p.articles) {
					if (!a.type.equals("Editorial")) continue;
					b.append("<li><a href=\"local://xc_scrollToPage?pageId=").append(p.id).append("\">").append(esc(p.label + " " + p.section + ": " + a.title))
							.append("</a></li>");
				}
			}
			return EpaperEndpoints.page("Index", b.append("</ul><p><a href=\"local://art_closeTextArticle\">Close</a></p>").toString());
		}

		/** What the reader needs to load the issue: the database download, the packs and each page's files. */
		JsonObject manifest(Request req) {
			JsonObject o = new JsonObject();
			o.addProperty("issue", date);
			o.addProperty("edition", paper.edition);
			o.addProperty("paper", paper.xpaper);
			o.addProperty("pSetup", paper.pSetup);
			o.addProperty("pageCount", pages.size());
			JsonObject db = new JsonObject();
			db.addProperty("adtype", name());
			db.addProperty("toLoad", frame(req) + name() + "_pages.zip?adtype=" + name());
			db.addProperty("localUrl", "./" + localDir() + name() + "_pages.zip");
			db.addProperty("db_filename", localDir() + name() + "_pages.db");
			JsonArray first = new JsonArray();
			for (int i = 0; i < Math.min(firstPages, pages.size()); i++) first.add(pages.get(i).filename);
			db.add("firstPages", first);
			o.add("database", db);
			JsonArray packs = new JsonArray();
			for (int i = firstPages; i < pages.size(); i += 2) {
				List<String> names = new ArrayList<String>();
				List<String> ids = new ArrayList<String>();
				for (Page p : pages.subList(i, Math.min(i + 2, pages.size()))) {
					names.add(p.filename);
					ids.add(p.filename + "pageID" + p.id);
				}
				JsonObject pack = new JsonObject();
				pack.addProperty("toLoad", frame(req) + "pages.zip?pages=" + String.join(",", names));
				pack.addProperty("baseLocalUrl", "/" + localDir());
				pack.addProperty("filenamesPlusPageId", String.join(",", ids));
				packs.add(pack);
			}
			o.add("packs", packs);
			JsonArray list = new JsonArray();
			for (Page p : pages) list.add(p.manifest(req));
			o.add("pages", list);
			JsonArray gallery = new JsonArray();
			for (JsonElement g : galleries) {
				JsonObject item = new JsonObject();
				item.addProperty("id", string(g.getAsJsonObject(), "id"));
				item.addProperty("title", string(g.getAsJsonObject(), "title"));
				item.addProperty("url", frame(req) + "gallery/" + string(g.getAsJsonObject(), "id") + ".json");
				gallery.add(item);
			}
			o.add("galleries", gallery);
			return o;
		}
	}

	private static final class Page {
		final Issue issue;
		final int id;
		final String filename, label, section;
		final List<Article> articles = new ArrayList<Article>();
		final JsonArray extras;

		Page(Issue issue, int id, JsonObject o, int xmlIdBefore) {
			this.issue = issue;
			this.id = id;
			filename = "p" + id;
			label = string(o, "page");
			section = string(o, "section");
			extras = o.has("extras") ? o.getAsJsonArray("extras") : new JsonArray();
			for (JsonElement e : o.getAsJsonArray("articles")) articles.add(new Article(this, xmlIdBefore + articles.size() + 1, e.getAsJsonObject()));
			layout();
		}

		/** Article boxes in page units: the first article across the top, the others in columns below it. */
		private void layout() {
			int top = 100, bottom = H - 20, left = 20, right = W - 20;
			if (articles.size() == 1) {
				articles.get(0).box = new int[] { left, top, right - left, bottom - top };
				return;
			}
			int split = top + (bottom - top) * 9 / 20;
			articles.get(0).box = new int[] { left, top, right - left, split - top - 10 };
			int columns = articles.size() - 1;
			int width = (right - left - (columns - 1) * 10) / columns;
			for (int i = 1; i < articles.size(); i++) {
				articles.get(i).box = new int[] { left + (i - 1) * (width + 10), split, width, bottom - split };
			}
		}

		/** Page links for xc_showExtra: type,x,y,w,h,pageW,pageH,url records joined by ';' (icons down the right edge). */
		String extraLinks(Request req) {
			List<String> records = new ArrayList<String>();
			for (JsonElement e : extras) {
				JsonObject x = e.getAsJsonObject();
				String type = string(x, "type");
				String target = string(x, "target");
				String url = type.equals("gallery") ? issue.frame(req) + "gallery/" + target + ".json"
						: type.equals("video") ? issue.frame(req) + "video/" + target
						: type.equals("page") && issue.pageByLabel(target) != null ? String.valueOf(issue.pageByLabel(target).id) : target;
				int y = 30 + records.size() * 70;
				records.add(type + "," + (W - 80) + "," + y + ",60,60," + W + "," + H + "," + url);
			}
			return String.join(";", records);
		}

		JsonObject manifest(Request req) {
			JsonObject o = new JsonObject();
			o.addProperty("pageId", id);
			o.addProperty("filename", filename);
			o.addProperty("page", label);
			o.addProperty("section", section);
			String remote = issue.frame(req) + filename + "/";
			o.addProperty("localUrl", "./" + issue.localDir() + filename + "/");
			for (String name : PAGE_FILES) o.addProperty(name.replaceFirst("\\..*", ""), remote + name);
			o.addProperty("archive", remote + "archive.zip");
			o.addProperty("archiveLocalUrl", "/" + issue.localDir() + filename + "/");
			JsonObject full = new JsonObject();
			full.addProperty("machine", req.host);
			full.addProperty("baseUrl", FRAME + "/" + issue.paper.xpaper + "/" + issue.date + "/" + filename + "/hr/");
			full.addProperty("matrix", HR + ",1," + HR + ",1");
			List<String> boxes = new ArrayList<String>();
			for (int a = 0; a < HR; a++) {
				for (int b = 0; b < HR; b++) boxes.add(a + "," + b + "," + a * H + "," + b * W + "," + H + "," + W);
			}
			full.addProperty("boxes", String.join(";", boxes));
			full.addProperty("graphZip", remote + "hr/archive.zipgraph");
			full.addProperty("textZip", remote + "hr/archive.ziptext");
			full.addProperty("localUrl", "/" + issue.localDir() + filename + "/archive.zip");
			o.add("fullpage", full);
			o.addProperty("extralinks", extraLinks(req));
			JsonArray list = new JsonArray();
			for (Article a : articles) {
				JsonObject item = new JsonObject();
				item.addProperty("xmlId", a.xmlId);
				item.addProperty("title", a.title);
				item.addProperty("type", a.type);
				item.addProperty("boxes", a.boxes());
				list.add(item);
			}
			o.add("articles", list);
			return o;
		}

		/** One of the page folder's files: low.jpg, graph.jpg, text.gif (text on transparent) or pagetext.pdf. */
		byte[] file(Request req, String name) {
			if (name.equals("low.jpg")) return draw(1.0 / LOW, true, true).encode("jpg");
			if (name.equals("graph.jpg")) return draw(1, true, false).encode("jpg");
			if (name.equals("text.gif")) return draw(1, false, true).encodeTextGif();
			return pdf();
		}

		/** Full page tile a (row), b (column) of HR × HR: graphic (jpg) or text (gif). */
		byte[] tile(Request req, int a, int b, boolean text) {
			Raster full = draw(HR, !text, text);
			Raster tile = full.crop(b * W, a * H, W, H);
			return text ? tile.encodeTextGif() : tile.encode("jpg");
		}

		private Raster draw(double k, boolean graph, boolean text) {
			Raster r = new Raster((int) Math.round(W * k), (int) Math.round(H * k), 0xFFFFFF);
			int ink = 0x111111;
			if (graph) {
				r.fill(0, 0, W, H, 0xFBF8F0, k);
				r.fill(0, 0, W, 80, StandInServer.colourOf(issue.paper.xpaper), k);
			}
			if (text) {
				r.text(issue.paper.name.toUpperCase(Locale.ROOT), (int) (20 * k), (int) (20 * k), Math.max(1, (int) Math.round(5 * k)), ink);
				String corner = label + " " + section.toUpperCase(Locale.ROOT);
				r.text(corner, (int) ((W - 20 - corner.length() * 16) * k), (int) (50 * k), Math.max(1, (int) Math.round(3 * k)), ink);
			}
			for (Article a : articles) {
				int x = a.box[0], y = a.box[1], w = a.box[2], h = a.box[3];
				boolean picture = a.photo() || a.type.equals("Advertisement");
				int textTop = y + 36;
				if (graph) {
					r.frameScaled(x, y, w, h, 1, 0xB0B0B0, k);
					if (picture) r.fill(x + 4, y + 36, w - 8, h * 2 / 5, StandInServer.colourOf(a.key()), k);
				}
				if (picture) textTop = y + 36 + h * 2 / 5 + 8;
				if (text) {
					String title = a.title.toUpperCase(Locale.ROOT);
					int max = Math.max(1, (w - 8) / 12);
					r.text(title.length() > max ? title.substring(0, max) : title, (int) ((x + 4) * k), (int) ((y + 8) * k),
							Math.max(1, (int) Math.round(3 * k)), ink);
					int cx = x + 4, cy = textTop;
					for (String para : a.text) {
						for (String word : para.split("\\s+")) {
							int len = word.length() * 5;
							if (cx + len > x + w - 4) {
								cx = x + 4;
								cy += 10;
							}
							if (cy + 5 > y + h - 4) break;
							r.fill(cx, cy, len, 5, ink, k);
							cx += len + 4;
						}
						cx = x + 4;
						cy += 16;
					}
				}
			}
			return r;
		}

		/**
		 * The page's text as a one-page PDF of 300 × 420 points (a publisher's page picture is twice its PDF page):
		 * each article's title and text in its box, drawn in page units at half size.
		 */
		byte[] pdf() {
			StringBuilder content = new StringBuilder("0.5 0 0 0.5 0 0 cm\nBT /F2 14 Tf 20 810 Td (").append(pdfText(issue.paper.name + " - " + label + " " + section))
					.append(") Tj ET\n");
			for (Article a : articles) {
				int x = a.box[0] + 4, y = H - a.box[1] - 18;
				content.append("BT /F2 11 Tf ").append(x).append(' ').append(y).append(" Td (").append(pdfText(a.title)).append(") Tj ET\n");
				int chars = Math.max(10, (a.box[2] - 8) / 5);
				int line = y - 16;
				for (String para : a.text) {
					String[] words = para.split(" ");
					StringBuilder row = new StringBuilder();
					for (int i = 0; i <= words.length; i++) {
						if (i == words.length || row.length() + words[i].length() > chars) {
							if (line > H - a.box[1] - a.box[3]) {
								content.append("BT /F1 9 Tf ").append(x).append(' ').append(line).append(" Td (").append(pdfText(row.toString().trim()))
										.append(") Tj ET\n");
							}
							line -= 11;
							row.setLength(0);
						}
						if (i < words.length) row.append(words[i]).append(' ');
					}
					line -= 4;
				}
			}
			String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
					"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + W / 2 + " " + H / 2 + "] /Resources << /Font << /F1 4 0 R /F2 5 0 R >> >> /Contents 6 0 R >>",
					"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
					"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>",
					"<< /Length " + content.length() + " >>\nstream\n" + content + "endstream" };
			StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
			List<Integer> offsets = new ArrayList<Integer>();
			for (int i = 0; i < objects.length; i++) {
				offsets.add(pdf.length());
				pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
			}
			int xref = pdf.length();
			pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
			for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
			pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
			return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
		}

		private String pdfText(String text) {
			StringBuilder b = new StringBuilder();
			for (char c : text.toCharArray()) {
				if (c == '(' || c == ')' || c == '\\') b.append('\\');
				b.append(c < 256 ? c : '?');
			}
			return b.toString();
		}
	}

	private static final class Article {
		final Page page;
		final int xmlId;
		final String title, subtitle, byline, type, image;
		final List<String> text = new ArrayList<String>();
		int[] box;

		Article(Page page, int xmlId, JsonObject o) {
			this.page = page;
			this.xmlId = xmlId;
			title = string(o, "title");
			subtitle = string(o, "subtitle");
			byline = string(o, "byline");
			type = o.has("type") ? string(o, "type") : "Editorial";
			image = string(o, "image");
			for (JsonElement e : o.getAsJsonArray("text")) text.add(e.getAsString());
		}

		String key() {
			return page.issue.name() + "/" + page.filename + "/" + xmlId;
		}

		/** Whether the article shows a photo (img<xmlId>.jpg in its page folder). */
		boolean photo() {
			return !image.isEmpty() || type.equals("Graphic");
		}

		String shareId() {
			return StandInServer.md5(page.issue.paper.xpaper + "|" + page.issue.date + "|" + page.filename + "|" + xmlId).substring(0, 12);
		}

		/** {@code 1,left,top,width,height@<19 page dimensions>}: page W × H at 72 dpi, no offsets or margins. */
		String boxes() {
			StringBuilder dims = new StringBuilder(W + "," + H + "," + W + "," + H + ",72");
			for (int i = 5; i < 19; i++) dims.append(",0");
			return "1," + box[0] + "," + box[1] + "," + box[2] + "," + box[3] + "@" + dims;
		}

		String html(Request req) {
			if (type.equals("Advertisement")) {
				return "<div class=\"advertisement\"><h3>" + esc(title) + "</h3><p>" + esc(String.join(" ", text)) + "</p></div>";
			}
			StringBuilder b = new StringBuilder(AD_TOP);
			if (!type.equals("Graphic")) b.append("<h1>").append(esc(title)).append("</h1>");
			if (!subtitle.isEmpty()) b.append("<h2>").append(esc(subtitle)).append("</h2>");
			if (!byline.isEmpty()) b.append("<p class=\"byline\">").append(esc(byline)).append("</p>");
			if (photo()) {
				b.append("<img src=\"").append(page.issue.frame(req)).append(page.filename).append("/img").append(xmlId)
						.append(".jpg\" width=\"600\" height=\"400\"/><p class=\"caption\">").append(esc(image.isEmpty() ? title : image)).append("</p>");
			}
			for (int i = 0; i < text.size(); i++) {
				b.append("<p>").append(esc(text.get(i))).append("</p>");
				if (i == 0 && text.size() > 1) b.append(AD_MID);
			}
			return b.append(AD_BOT).toString();
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// drawing

	/** RGB pixels with rectangles and a 3 × 5 block font (digits, A-Z), encoded with ImageIO. */
	private static final class Raster {
		private static final int[] FONT = { 0x7b6f, 0x2c97, 0x73e7, 0x72cf, 0x5bc9, 0x79cf, 0x79ef, 0x7292, 0x7bef, 0x7bcf, 0x2bed,
				0x6bae, 0x3923, 0x6b6e, 0x79a7, 0x79a4, 0x396b, 0x5bed, 0x7497, 0x126a, 0x5bad, 0x4927, 0x5fed, 0x6b6d, 0x2b6a, 0x6ba4,
				0x2b73, 0x6bad, 0x388e, 0x7492, 0x5b6f, 0x5b6a, 0x5bfd, 0x5aad, 0x5a92, 0x72a7 };
		final int w, h;
		final int[] px;
		final int background;

		Raster(int w, int h, int rgb) {
			this.w = w;
			this.h = h;
			background = rgb;
			px = new int[w * h];
			Arrays.fill(px, rgb);
		}

		void fill(int x, int y, int fw, int fh, int rgb) {
			for (int yy = Math.max(0, y); yy < Math.min(h, y + fh); yy++) {
				for (int xx = Math.max(0, x); xx < Math.min(w, x + fw); xx++) px[yy * w + xx] = rgb;
			}
		}

		/** fill in page units scaled by k (at least one pixel wide and high). */
		void fill(int x, int y, int fw, int fh, int rgb, double k) {
			int sx = (int) Math.floor(x * k), sy = (int) Math.floor(y * k);
			fill(sx, sy, Math.max(1, (int) Math.ceil((x + fw) * k) - sx), Math.max(1, (int) Math.ceil((y + fh) * k) - sy), rgb);
		}

		void frame(int x, int y, int fw, int fh, int t, int rgb) {
			fill(x, y, fw, t, rgb);
			fill(x, y + fh - t, fw, t, rgb);
			fill(x, y, t, fh, rgb);
			fill(x + fw - t, y, t, fh, rgb);
		}

		void frameScaled(int x, int y, int fw, int fh, int t, int rgb, double k) {
			fill(x, y, fw, t, rgb, k);
			fill(x, y + fh - t, fw, t, rgb, k);
			fill(x, y, t, fh, rgb, k);
			fill(x + fw - t, y, t, fh, rgb, k);
		}

		void text(String s, int x, int y, int scale, int rgb) {
			for (char c : s.toCharArray()) {
				int glyph = c >= '0' && c <= '9' ? FONT[c - '0'] : c >= 'A' && c <= 'Z' ? FONT[10 + c - 'A'] : 0;
				for (int bit = 0; bit < 15; bit++) {
					if ((glyph >> (14 - bit) & 1) != 0) fill(x + bit % 3 * scale, y + bit / 3 * scale, scale, scale, rgb);
				}
				x += 4 * scale;
			}
		}

		Raster crop(int x, int y, int cw, int ch) {
			Raster r = new Raster(cw, ch, background);
			for (int yy = 0; yy < ch; yy++) System.arraycopy(px, (y + yy) * w + x, r.px, yy * cw, cw);
			return r;
		}

		byte[] encode(String format) {
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, w, h, px, 0, w);
			return write(image, format);
		}

		/** A PNG of pixels given with their alpha (0xAARRGGBB). */
		byte[] encodeWithAlpha() {
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			image.setRGB(0, 0, w, h, px, 0, w);
			return write(image, "png");
		}

		/** A two-colour GIF: the background transparent, everything drawn black (a text layer). */
		byte[] encodeTextGif() {
			IndexColorModel model = new IndexColorModel(1, 2, new byte[] { -1, 0 }, new byte[] { -1, 0 }, new byte[] { -1, 0 }, 0);
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, model);
			for (int i = 0; i < px.length; i++) {
				if (px[i] != background) image.getRaster().setSample(i % w, i / w, 0, 1);
			}
			return write(image, "gif");
		}

		private static byte[] write(BufferedImage image, String format) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (!ImageIO.write(image, format, out)) throw new IllegalStateException("no ImageIO writer for " + format);
				return out.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
