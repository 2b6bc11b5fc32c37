// Stand-in for the classifieds servers (real estate, cars, jobs, county fair) and the LeVedette WordPress site
// (test code): listing searches that filter, sort and page the stored listings by the query, make/model facets,
// city suggestions and the closest city, the real-estate search fields, fair categories and stands (also by
// bounding box), LeVedette posts and its filter/sort configuration, listing pages, and plain PNGs for photos,
// logos, backgrounds and static maps. Everything is computed from stubs/server/data/verticals.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public final class VerticalsEndpoints {

	public static final String AUTO_HOST = "api.autoconx.com";
	public static final String FIELDS_HOST = "verticals.example";
	public static final String FAIR_CACHE_HOST = "api.rssreader.example";
	public static final String WP_HOST = "testwp.example";
	public static final String WP_BASE = "/levedette/site";
	/** The saved-search address of jobs on the delivery server. */
	public static final String JOBS_REST = "/eebrowser/frame/develop.sampleuser/admin/post_publish_operations/MonsterRESTServer/RestController.php";
	private static final double DAY = 24 * 3600 * 1000.0;

	private static Map<String, JsonObject> verticals;
	private static JsonObject fairs, posts;
	private static JsonArray cities;
	/** When set, searches refuse any other "Authorization: key=<key>" with 401. */
	private static String requiredKey;

	private VerticalsEndpoints() {
	}

	// ---------------------------------------------------------------------------------------------------------
	// for tests (they reach the running server over HTTP, whichever class loader started it)

	/** Makes every listing search and the LeVedette list answer 401 unless sent this key; "" accepts any. */
	public static void requireKey(String key) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("key", key);
		StandInServer.call("/standin/verticals/key", form);
	}

	/** Puts the store back to the data files and accepts any key again. */
	public static void reset() {
		StandInServer.call("/standin/verticals/reset", Collections.<String, String>emptyMap());
	}

	// ---------------------------------------------------------------------------------------------------------

	public static void register() {
		load();
		StandInServer.route("/default_android.php?action=real_estate", req -> vertical(req, "real_estate"));
		StandInServer.route("/default_android.php?action=auto", req -> vertical(req, "cars"));
		StandInServer.route("/default_android.php?action=jobs", req -> vertical(req, "jobs"));
		StandInServer.route("/default_android.php?action=utilscities", VerticalsEndpoints::suggestCities);
		StandInServer.route("/default_android.php?action=utilsclosestcity", VerticalsEndpoints::closestCity);
		StandInServer.route("/default_android.php?action=leVedette", req -> "config".equals(req.param("view"))
				? Reply.json(StandInServer.readData("verticals/levedette-config.json")) : null);
		StandInServer.route(AUTO_HOST, "/public/search", req -> search(req, "cars"));
		StandInServer.route(JOBS_REST, req -> search(req, "jobs"));
		StandInServer.route(FIELDS_HOST, "/demo/re_dev.php", req -> Reply.json(StandInServer.readData("verticals/search-fields.json")));
		StandInServer.route("/verticals/fair/search.php", VerticalsEndpoints::fair);
		StandInServer.route(FAIR_CACHE_HOST, "/coordinates/search.php", VerticalsEndpoints::fair);
		StandInServer.route("/verticals/photo.php", req -> {
			int w = Math.max(16, Math.min(1600, intParam(req, "w", 400)));
			return Reply.png(StandInServer.png(w, w * 3 / 4, StandInServer.colourOf(req.param("id", ""))));
		});
		StandInServer.route("/verticals/listing/*", VerticalsEndpoints::listingPage);
		StandInServer.route("/verticals/*/*", VerticalsEndpoints::image);
		StandInServer.route("www.listings.example", "/locationfiles/**", VerticalsEndpoints::image);
		StandInServer.route("maps.googleapis.com", "/maps/api/staticmap", VerticalsEndpoints::staticMap);
		StandInServer.route(WP_HOST, WP_BASE + "/wp-json/api/v2/posts", VerticalsEndpoints::posts);
		StandInServer.route(WP_HOST, WP_BASE + "/wp-content/uploads/**", VerticalsEndpoints::image);
		StandInServer.route(StandInServer.ADMIN, "/standin/verticals/key", req -> {
			synchronized (VerticalsEndpoints.class) {
				String key = req.param("key", "");
				requiredKey = key.isEmpty() ? null : key;
			}
			return Reply.text("ok");
		});
		StandInServer.route(StandInServer.ADMIN, "/standin/verticals/reset", req -> {
			load();
			return Reply.text("ok");
		});
	}

	private static synchronized void load() {
		verticals = new LinkedHashMap<String, JsonObject>();
		for (String name : new String[] { "real_estate", "cars", "jobs" }) verticals.put(name, read(name + ".json"));
		fairs = read("fairs.json");
		posts = read("levedette-posts.json");
		cities = read("cities.json").getAsJsonArray("cities");
		requiredKey = null;
	}

	private static JsonObject read(String name) {
		return JsonParser.parseString(StandInServer.readData("verticals/" + name)).getAsJsonObject();
	}

	private static synchronized boolean refused(Request req) {
		return requiredKey != null && !("key=" + requiredKey).equals(req.header("Authorization"));
	}

	// ---------------------------------------------------------------------------------------------------------
	// listing searches

	/** default_android.php for one vertical: view=logo/background is an image, any other view the search. */
	private static Reply vertical(Request req, String name) {
		String view = req.param("view", "");
		if (view.equals("logo") || view.equals("background")) {
			return Reply.png(StandInServer.png(view.equals("logo") ? 300 : 720, view.equals("logo") ? 80 : 1080,
					StandInServer.colourOf(name + "/" + view)));
		}
		return search(req, name);
	}

	/**
	 * Filters the vertical's listings by the query, sorts them (sort=field+asc|desc, default dateentered desc) and
	 * answers one page (rows per page, default 25; start = page number from 1) with the total, facets over all
	 * matches and the page's items.
	 */
	private static Reply search(Request req, String name) {
		if (refused(req)) return Reply.status(401, "invalid key");
		JsonObject vertical;
		synchronized (VerticalsEndpoints.class) {
			vertical = verticals.get(name);
		}
		long now = System.currentTimeMillis();
		List<JsonObject> found = new ArrayList<JsonObject>();
		try {
			for (JsonElement e : vertical.getAsJsonArray("listings")) {
				if (matches(e.getAsJsonObject(), req)) found.add(e.getAsJsonObject());
			}
		} catch (NumberFormatException e) {
			return Reply.status(400, "not a number: " + e.getMessage());
		}
		String[] sort = req.param("sort", "dateentered desc").trim().split("[ +]+");
		final String field = sort[0].equals("dateentered") ? "daysAgo" : sort[0];
		boolean newestFirst = sort[0].equals("dateentered");
		final boolean descending = newestFirst != (sort.length > 1 && sort[1].equalsIgnoreCase("desc"));
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				Double x = number(a, field);
				Double y = number(b, field);
				if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;
				return descending ? y.compareTo(x) : x.compareTo(y);
			}
		});
		int rows = Math.max(0, Math.min(100, intParam(req, "rows", 25)));
		int page = Math.max(1, intParam(req, "start", 1));
		JsonArray items = new JsonArray();
		for (int i = (page - 1) * rows; i < found.size() && i < page * rows; i++) {
			items.add(render(req, found.get(i), vertical.get("dateFormat").getAsString(), now));
		}
		JsonObject metadata = new JsonObject();
		String term = req.param("term", req.param("keywords", "")).trim();
		metadata.addProperty("title", "You searched for: " + (term.isEmpty() ? vertical.get("label").getAsString() : term));
		JsonObject result = new JsonObject();
		result.add("metadata", metadata);
		result.addProperty("total", found.size());
		result.addProperty("rows", found.size());
		result.addProperty("start", page);
		result.add("facets", facets(vertical.getAsJsonArray("facets"), found));
		result.add("items", items);
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "ok");
		reply.add("result", result);
		return Reply.json(reply.toString());
	}

	/** Whether a listing passes every filter of the query; parameters that are no filter are ignored. */
	private static boolean matches(JsonObject listing, Request req) {
		String radius = req.param("radius", "").trim();
		boolean hasCity = !req.param("city", "").trim().isEmpty();
		for (String key : req.query.keySet()) {
			String value = req.param(key).trim();
			if (value.isEmpty()) continue;
			switch (key.toLowerCase(Locale.ROOT)) {
				case "term":
				case "keywords":
					if (!containsWords(text(listing, "heading", "description", "address1", "city", "make", "model",
							"categoryname", "company"), value)) return false;
					break;
				case "price":
				case "mileage":
				case "photocount":
				case "bedrooms":
				case "bathrooms":
					if (!inRange(number(listing, key), value)) return false;
					break;
				case "salary_min":
				case "salary_max":
					Double salary = number(listing, "price");
					String digits = value.replaceAll("[^\\d.]", "");
					if (digits.isEmpty()) break;
					double limit = Double.parseDouble(digits);
					if (salary == null || (key.endsWith("min") ? salary < limit : salary > limit)) return false;
					break;
				case "day_published":
					if (number(listing, "daysAgo") > Double.parseDouble(value)) return false;
					break;
				case "address":
					if (!string(listing, "address1").toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))) return false;
					break;
				case "city":
					JsonObject place = radius.isEmpty() ? null : city(value, req.param("state", ""));
					if (place != null) {
						if (distance(listing, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble())
								> Double.parseDouble(radius)) return false;
					} else if (!squeeze(string(listing, "city")).equals(squeeze(value))) {
						return false;
					}
					break;
				case "state":
					if (radius.isEmpty() && !string(listing, "state").equalsIgnoreCase(value)) return false;
					break;
				case "zip":
					if (!hasCity && !string(listing, "zip").equals(value)) return false;
					break;
				case "make":
				case "model":
				case "condition":
				case "job_status":
				case "job_type":
				case "categoryname":
					if (!string(listing, key).equalsIgnoreCase(value)) return false;
					break;
				case "pt":
					String[] at = value.split(",");
					String d = req.param("d", "").trim();
					if (at.length == 2 && !d.isEmpty() && distance(listing, Double.parseDouble(at[0].trim()),
							Double.parseDouble(at[1].trim())) > Double.parseDouble(d)) return false;
					break;
				default:
					break;
			}
		}
		return true;
	}

	/**
	 * A range as the app sends it: "min,max" (either side empty or * = open), "<max", or a single number (at
	 * least; "min+" arrives as "min " once decoded). A listing without the value fails any range.
	 */
	private static boolean inRange(Double value, String range) {
		if (value == null) return false;
		String r = range.replace("$", "").replace("+", "").trim();
		if (r.startsWith("<")) return value < Double.parseDouble(r.substring(1).trim());
		String[] ends = r.split(",", -1);
		if (!ends[0].trim().isEmpty() && !ends[0].trim().equals("*") && value < Double.parseDouble(ends[0].trim())) return false;
		return ends.length < 2 || ends[1].trim().isEmpty() || ends[1].trim().equals("*") || value <= Double.parseDouble(ends[1].trim());
	}

	/** One value facet per configured field: its distinct values among the matches, with counts, by label. */
	private static JsonArray facets(JsonArray configured, List<JsonObject> found) {
		JsonArray facets = new JsonArray();
		for (JsonElement c : configured) {
			String field = c.getAsJsonObject().get("field").getAsString();
			Map<String, Integer> counts = new java.util.TreeMap<String, Integer>();
			for (JsonObject listing : found) {
				String value = string(listing, field);
				if (!value.isEmpty()) counts.put(value, counts.containsKey(value) ? counts.get(value) + 1 : 1);
			}
			JsonArray values = new JsonArray();
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				JsonObject v = new JsonObject();
				v.addProperty("label", e.getKey());
				v.addProperty("count", e.getValue());
				values.add(v);
			}
			JsonObject facet = new JsonObject();
			facet.addProperty("displayas", c.getAsJsonObject().get("displayas").getAsString());
			facet.add("values", values);
			facets.add(facet);
		}
		return facets;
	}

	/** A stored listing as served: dateentered from daysAgo, photo names as image URLs on this host, url absolute. */
	private static JsonObject render(Request req, JsonObject listing, String dateFormat, long now) {
		JsonObject item = listing.deepCopy();
		item.remove("daysAgo");
		item.remove("photos");
		SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		item.addProperty("dateentered", format.format(new Date(now - (long) (number(listing, "daysAgo") * DAY))));
		JsonArray images = new JsonArray();
		for (JsonElement photo : listing.getAsJsonArray("photos")) images.add(photoUrl(req, photo.getAsString()) + "&w=200");
		item.add("images", images);
		item.addProperty("url", "http://" + req.host + (listing.has("url") ? string(listing, "url")
				: "/verticals/listing/" + string(listing, "id") + ".html"));
		return item;
	}

	/** Without a scheme, as the listing services give it (the app adds http://). */
	private static String photoUrl(Request req, String photo) {
		return req.host + "/verticals/photo.php?id=" + StandInServer.encode(photo);
	}

	// ---------------------------------------------------------------------------------------------------------
	// places

	/** action=utilscities: places whose "City, ST" or zip starts with wording, at most 10. */
	private static Reply suggestCities(Request req) {
		String wording = req.param("wording", "").trim().toLowerCase(Locale.ROOT);
		JsonArray found = new JsonArray();
		for (JsonElement e : places()) {
			JsonObject c = e.getAsJsonObject();
			String name = (string(c, "city") + ", " + string(c, "state")).toLowerCase(Locale.ROOT);
			if (!wording.isEmpty() && (name.startsWith(wording) || string(c, "zip").startsWith(wording)) && found.size() < 10) {
				found.add(place(c));
			}
		}
		return Reply.json(found.toString());
	}

	/** action=utilsclosestcity: the place nearest to lat, lon as one flat object. */
	private static Reply closestCity(Request req) {
		double lat;
		double lon;
		try {
			lat = Double.parseDouble(req.param("lat", "").trim());
			lon = Double.parseDouble(req.param("lon", "").trim());
		} catch (NumberFormatException e) {
			return Reply.status(400, "lat and lon are required");
		}
		JsonObject best = null;
		for (JsonElement e : places()) {
			if (best == null || distance(e.getAsJsonObject(), lat, lon) < distance(best, lat, lon)) best = e.getAsJsonObject();
		}
		return Reply.json(place(best).toString());
	}

	private static synchronized JsonArray places() {
		return cities;
	}

	private static JsonObject place(JsonObject c) {
		JsonObject p = new JsonObject();
		p.addProperty("city", string(c, "city"));
		p.addProperty("state", string(c, "state"));
		p.addProperty("zip", string(c, "zip"));
		return p;
	}

	/** The place of that name (spaces and case ignored, as the job screen drops spaces) and state, or null. */
	private static JsonObject city(String name, String state) {
		for (JsonElement e : places()) {
			JsonObject c = e.getAsJsonObject();
			if (squeeze(string(c, "city")).equals(squeeze(name)) && (state.trim().isEmpty() || string(c, "state").equalsIgnoreCase(state.trim()))) return c;
		}
		return null;
	}

	/** Miles from an object with latitude/longitude to a point (infinite when it has no position). */
	private static double distance(JsonObject o, double lat, double lon) {
		Double lat1 = number(o, "latitude");
		Double lon1 = number(o, "longitude");
		if (lat1 == null || lon1 == null) return Double.POSITIVE_INFINITY;
		double dLat = Math.toRadians(lat - lat1);
		double dLon = Math.toRadians(lon - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---------------------------------------------------------------------------------------------------------
	// county fair

	/**
	 * term=allcategory: the categories; otherwise the stands, kept by id, by term (a categoryId, else words in
	 * the stand's texts) and by bbox=south,west,north,east.
	 */
	private static Reply fair(Request req) {
		JsonObject store;
		synchronized (VerticalsEndpoints.class) {
			store = fairs;
		}
		String term = req.param("term", "").trim();
		JsonArray items = new JsonArray();
		if (term.equals("allcategory")) {
			items = store.getAsJsonArray("categories").deepCopy();
		} else {
			Set<String> categoryIds = new HashSet<String>();
			for (JsonElement c : store.getAsJsonArray("categories")) categoryIds.add(string(c.getAsJsonObject(), "categoryId"));
			String[] box = req.param("bbox", "").split(",");
			for (JsonElement e : store.getAsJsonArray("items")) {
				JsonObject stand = e.getAsJsonObject();
				if (req.param("id") != null && !string(stand, "id").equals(req.param("id").trim())) continue;
				if (!term.isEmpty() && (categoryIds.contains(term) ? !string(stand, "categoryId").equals(term)
						: !containsWords(text(stand, "description", "subcategory"), term))) continue;
				if (box.length == 4) {
					double lat = number(stand, "latitude");
					double lon = number(stand, "longitude");
					if (lat < Double.parseDouble(box[0].trim()) || lat > Double.parseDouble(box[2].trim())
							|| lon < Double.parseDouble(box[1].trim()) || lon > Double.parseDouble(box[3].trim())) continue;
				}
				JsonObject item = stand.deepCopy();
				item.remove("photo");
				for (JsonElement c : store.getAsJsonArray("categories")) {
					if (string(c.getAsJsonObject(), "categoryId").equals(string(stand, "categoryId"))) {
						item.addProperty("categoryname", string(c.getAsJsonObject(), "categoryname"));
					}
				}
				item.addProperty("url", "http://" + req.host + "/verticals/listing/" + string(stand, "id") + ".html");
				item.addProperty("image_low", "http://" + photoUrl(req, string(stand, "photo")) + "&w=200");
				item.addProperty("image_high", "http://" + photoUrl(req, string(stand, "photo")) + "&w=800");
				items.add(item);
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("total", items.size());
		result.add("items", items);
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "ok");
		reply.add("result", result);
		return Reply.json(reply.toString());
	}

	// ---------------------------------------------------------------------------------------------------------
	// LeVedette

	/** The WordPress posts list in the app's result form; see levedette-posts.json for the parameters. */
	private static Reply posts(Request req) {
		if (refused(req)) return Reply.status(401, "invalid key");
		JsonObject store;
		synchronized (VerticalsEndpoints.class) {
			store = posts;
		}
		Map<Integer, JsonObject> categories = new LinkedHashMap<Integer, JsonObject>();
		for (JsonElement c : store.getAsJsonArray("categories")) categories.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject());
		Set<Integer> wanted = new HashSet<Integer>();
		for (String id : req.param("categories", "").split(",")) {
			if (id.trim().matches("\\d+")) wanted.add(Integer.valueOf(id.trim()));
		}
		String search = req.param("search", "").trim();
		int author = intParam(req, "author", -1);
		boolean geo = req.param("geo", "0").trim().matches("1|true");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : store.getAsJsonArray("posts")) {
			JsonObject post = e.getAsJsonObject();
			boolean inCategory = wanted.isEmpty();
			for (JsonElement c : post.getAsJsonArray("categories")) {
				JsonObject category = categories.get(c.getAsInt());
				inCategory |= wanted.contains(c.getAsInt()) || (category.has("parent") && wanted.contains(category.get("parent").getAsInt()));
			}
			if (!inCategory || (author > 0 && post.get("author").getAsInt() != author)
					|| (geo && !post.has("latitude")) || !containsWords(text(post, "title", "content"), search)) continue;
			found.add(post);
		}
		final String orderby = req.param("orderby", "date").trim();
		final boolean descending = !req.param("order", "desc").trim().equalsIgnoreCase("asc");
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = orderby.equals("title") ? string(a, "title").compareToIgnoreCase(string(b, "title"))
						: orderby.equals("id") ? Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt())
						: Double.compare(b.get("hoursAgo").getAsDouble(), a.get("hoursAgo").getAsDouble());
				return descending ? -c : c;
			}
		});
		int perPage = Math.max(1, Math.min(100, intParam(req, "per_page", 10)));
		int page = Math.max(1, intParam(req, "page", 1));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		long now = System.currentTimeMillis();
		JsonArray items = new JsonArray();
		for (int i = (page - 1) * perPage; i < found.size() && i < page * perPage; i++) {
			JsonObject post = found.get(i);
			JsonObject item = new JsonObject();
			item.add("id", post.get("id"));
			item.addProperty("heading", string(post, "title"));
			item.addProperty("dateentered", format.format(new Date(now - (long) (post.get("hoursAgo").getAsDouble() * 3600 * 1000))));
			item.addProperty("description", string(post, "content"));
			item.addProperty("images", "http://" + req.host + WP_BASE + "/wp-content/uploads/" + string(post, "image") + ".png");
			item.add("author", post.get("author"));
			if (post.has("latitude")) {
				JsonObject meta = new JsonObject();
				meta.add("latitude", single(string(post, "latitude")));
				meta.add("longitude", single(string(post, "longitude")));
				item.add("meta", meta);
			}
			JsonArray names = new JsonArray();
			for (JsonElement c : post.getAsJsonArray("categories")) names.add(categories.get(c.getAsInt()).deepCopy());
			item.add("categories", names);
			items.add(item);
		}
		JsonObject result = new JsonObject();
		result.addProperty("total", found.size());
		result.addProperty("start", page);
		result.addProperty("per_page", perPage);
		result.add("items", items);
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "ok");
		reply.add("result", result);
		return Reply.json(reply.toString());
	}

	private static JsonArray single(String value) {
		JsonArray a = new JsonArray();
		a.add(value);
		return a;
	}

	// ---------------------------------------------------------------------------------------------------------
	// pages and images

	/** /verticals/listing/<id>.html: a listing's or a fair stand's web page. */
	private static Reply listingPage(Request req) {
		String id = req.segments.get(2).replaceFirst("\\.html$", "");
		List<JsonElement> all = new ArrayList<JsonElement>();
		synchronized (VerticalsEndpoints.class) {
			for (JsonObject v : verticals.values()) for (JsonElement e : v.getAsJsonArray("listings")) all.add(e);
			for (JsonElement e : fairs.getAsJsonArray("items")) all.add(e);
		}
		for (JsonElement e : all) {
			JsonObject o = e.getAsJsonObject();
			if (!string(o, "id").equals(id)) continue;
			String title = StandInServer.escapeXml(o.has("heading") ? string(o, "heading") : string(o, "description"));
			String photo = o.has("photo") ? string(o, "photo") : o.getAsJsonArray("photos").size() > 0
					? o.getAsJsonArray("photos").get(0).getAsString() : null;
			return Reply.html("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
					+ (photo == null ? "" : "<img src=\"http://" + photoUrl(req, photo) + "&w=400\"/>")
					+ "<p>" + StandInServer.escapeXml(text(o, "description", "address1", "city", "state", "subcategory"))
					+ "</p>" + (o.has("price") ? "<p>$" + String.format(Locale.US, "%,d", o.get("price").getAsInt()) + "</p>" : "")
					+ "</body></html>");
		}
		return null;
	}

	/** Logos, backgrounds and uploads named by the path: a PNG whose colour comes from the path. */
	private static Reply image(Request req) {
		String name = req.path.toLowerCase(Locale.ROOT);
		if (!name.matches(".*\\.(png|jpe?g|gif)$")) return null;
		boolean logo = name.contains("logo");
		boolean background = name.contains("background");
		return Reply.png(StandInServer.png(logo ? 300 : background ? 720 : 800, logo ? 80 : background ? 1080 : 600,
				StandInServer.colourOf(req.host + req.path)));
	}

	/** A static map: size=<w>x<h> (each at most 640) times scale (1 or 2), coloured by center. */
	private static Reply staticMap(Request req) {
		String[] size = req.param("size", "").split("x");
		if (size.length != 2 || !size[0].matches("\\d+") || !size[1].matches("\\d+")) return Reply.status(400, "size is required");
		int scale = intParam(req, "scale", 1) == 2 ? 2 : 1;
		int w = Math.max(1, Math.min(640, Integer.parseInt(size[0]))) * scale;
		int h = Math.max(1, Math.min(640, Integer.parseInt(size[1]))) * scale;
		// Unlike the Google Static Maps API, which draws a map around the center at the requested
		// zoom with any markers or paths, this stub returns a single flat colour chosen from
		// center and maptype, and it ignores zoom, markers, paths and the key.
		return Reply.png(StandInServer.png(w, h, StandInServer.colourOf(req.param("center", "") + req.param("maptype", ""))));
	}

	// ---------------------------------------------------------------------------------------------------------

	private static int intParam(Request req, String name, int fallback) {
		try {
			return Integer.parseInt(req.param(name, "").trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String string(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/**
	 * A number from the object's key, else from its Attributes entry whose displayas names the key; photocount is
	 * the number of photos. Null when absent or not a number.
	 */
	private static Double number(JsonObject o, String key) {
		String value = string(o, key);
		if (key.equals("photocount") && o.has("photos")) return (double) o.getAsJsonArray("photos").size();
		if (value.isEmpty() && o.has("Attributes")) {
			for (JsonElement a : o.getAsJsonArray("Attributes")) {
				if (string(a.getAsJsonObject(), "displayas").equalsIgnoreCase(key)) value = string(a.getAsJsonObject(), "value");
			}
		}
		try {
			return Double.valueOf(value.replace(",", "").trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String text(JsonObject o, String... keys) {
		StringBuilder text = new StringBuilder();
		for (String key : keys) text.append(string(o, key)).append(' ');
		return text.toString().trim();
	}

	/** Whether every word of the query occurs in the text (HTML tags and case ignored). */
	private static boolean containsWords(String text, String query) {
		String haystack = text.replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
		for (String word : query.toLowerCase(Locale.ROOT).split("[\\s+]+")) {
			if (!word.isEmpty() && !haystack.contains(word)) return false;
		}
		return true;
	}

	private static String squeeze(String text) {
		return text.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
	}
}
