// Stand-in for the weather service of the SDK com.bradanor.velocityweather (test code): the shared-key exchange,
// request signatures, current conditions (METAR) and forecasts computed for the asked place from the nearest stored
// station, alerts, graphical products (time steps, tiles, legends, base-map tiles), lightning, tropical storms and
// the other map layers. Paths and reply fields are those of the wire format in Core/VelocityWeatherAPI.java; the
// data is in stubs/server/data/weather (credentials.properties, stations.json, alerts.json, products.json,
// tropical.json, layers.json). Geocoding is not served: the SDK's Geocoder uses the platform geocoder.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer.Handler;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public final class WeatherEndpoints {

	private static final String[] API_HOSTS = { "api.velocityweather.com", "api1.velocityweather.com",
			"api2.velocityweather.com", "api3.velocityweather.com", "api4.velocityweather.com", "api5.velocityweather.com" };
	private static final String[] MAP_HOSTS = { "maps.velocityweather.com", "a.maps.velocityweather.com",
			"b.maps.velocityweather.com", "c.maps.velocityweather.com", "d.maps.velocityweather.com" };
	private static final String SECURE_HOST = "secure.velocityweather.com";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
			.withZone(ZoneOffset.UTC);
	private static final double EARTH_KM = 6371.0;
	private static final double KM_PER_NMI = 1.852;
	private static final int MAX_ZOOM = 22;

	private static Map<String, String> credentials;
	private static List<Station> stations;
	private static JsonObject alerts;
	private static JsonObject products;
	private static JsonObject tropical;
	private static JsonObject layers;
	private static volatile boolean outage;
	private static final Map<Integer, byte[]> tiles = new ConcurrentHashMap<Integer, byte[]>();

	private WeatherEndpoints() {
	}

	// ---------------------------------------------------------------------------------------------------------
	// for tests (they reach the running server over HTTP, whichever class loader started it)

	/** While on, every weather route (the key exchange too) answers 503, as a service outage. */
	public static void setOutage(boolean on) {
		StandInServer.call("/standin/weather/outage", Collections.singletonMap("on", String.valueOf(on)));
	}

	/** Reloads the data files and ends an outage. */
	public static void reset() {
		StandInServer.call("/standin/weather/reset", Collections.<String, String>emptyMap());
	}

	// ---------------------------------------------------------------------------------------------------------

	public static void register() {
		load();
		StandInServer.route(SECURE_HOST, "/v1/*/sharedkey", WeatherEndpoints::sharedKey);
		for (String host : API_HOSTS) {
			api(host, "metar/nearest.json", WeatherEndpoints::metarNearest);
			api(host, "metar/region.json", WeatherEndpoints::metarRegion);
			api(host, "ndfd/daily.json", WeatherEndpoints::daily);
			api(host, "ndfd/hourly.json", WeatherEndpoints::hourly);
			api(host, "alerts/point.json", WeatherEndpoints::alertsAtPoint);
			api(host, "alerts/region.json", WeatherEndpoints::alertsInRegion);
			api(host, "legend/*/*", WeatherEndpoints::legend);
			api(host, "instances/*/*", WeatherEndpoints::instances);
			api(host, "tiles/*/*/*/*/*/*", WeatherEndpoints::tile);
			api(host, "wms/*/*/*", WeatherEndpoints::wms);
			api(host, "lightning/region.json", WeatherEndpoints::lightning);
			api(host, "tropical/tracks.json", WeatherEndpoints::tracks);
			api(host, "tropical/spaghetti.json", WeatherEndpoints::spaghetti);
			api(host, "tropical/hunters.json", WeatherEndpoints::hunters);
			api(host, "stormvectors/*", WeatherEndpoints::stormVectors);
			api(host, "airsigmets.json", WeatherEndpoints::airSigMets);
			api(host, "buoys/region.json", req -> Reply.json(inRegion(layers, "buoys", region(req)).toString()));
			api(host, "ships/region.json", req -> Reply.json(inRegion(layers, "ships", region(req)).toString()));
			api(host, "airreps/region.json", WeatherEndpoints::aircraftReports);
		}
		for (String host : MAP_HOSTS) {
			api(host, "*/*/*/*", WeatherEndpoints::styleTile);
		}
		StandInServer.route(StandInServer.ADMIN, "/standin/weather/outage", req -> {
			outage = Boolean.parseBoolean(req.param("on"));
			return Reply.text("ok");
		});
		StandInServer.route(StandInServer.ADMIN, "/standin/weather/reset", req -> {
			load();
			return Reply.text("ok");
		});
	}

	private static synchronized void load() {
		credentials = StandInServer.readProperties("weather/credentials.properties");
		List<Station> list = new ArrayList<Station>();
		for (JsonElement e : json("stations.json").getAsJsonArray("stations")) list.add(new Station(e.getAsJsonObject()));
		stations = list;
		alerts = json("alerts.json");
		products = json("products.json");
		tropical = json("tropical.json");
		layers = json("layers.json");
		outage = false;
	}

	private static JsonObject json(String name) {
		return JsonParser.parseString(StandInServer.readData("weather/" + name)).getAsJsonObject();
	}

	private static void api(String host, String pattern, Handler handler) {
		StandInServer.route(host, "/v1/*/" + pattern, signed(handler));
	}

	// ---------------------------------------------------------------------------------------------------------
	// access: key exchange and signatures

	/** POST /v1/APPKEY/sharedkey {"open_shared_key_secret":S} -> {"key":K,"secret":S2}, as Core/Session sends it. */
	private static Reply sharedKey(Request req) {
		if (outage) return Reply.status(503, "weather service unavailable");
		if (!"POST".equals(req.method)) return Reply.status(405, "POST only");
		if (!req.segments.get(1).equals(credentials.get("app_key"))) return Reply.status(403, "unknown app key");
		String secret;
		try {
			JsonElement given = JsonParser.parseString(req.bodyText()).getAsJsonObject().get("open_shared_key_secret");
			secret = given == null || given.isJsonNull() ? null : given.getAsString();
		} catch (RuntimeException e) {
			return Reply.status(400, "body must be {\"open_shared_key_secret\":...}");
		}
		if (secret == null || !equal(secret, credentials.get("open_shared_key_secret"))) {
			return Reply.status(401, "wrong open shared key secret");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("key", credentials.get("key"));
		reply.addProperty("secret", credentials.get("secret"));
		return Reply.json(reply.toString());
	}

	/**
	 * Wraps a route: answers 503 during an outage, 403 for another subscription key, 401 without a valid signature
	 * (Utilities/Signature.java: sig = base64url, unpadded, of HMAC-SHA256(secret, key + ":" + path and query up to
	 * and with ts)), and 400 when the handler finds a parameter missing or malformed. The time stamp is not checked
	 * for freshness: under Robolectric the client's clock starts at 1970.
	 */
	private static Handler signed(final Handler handler) {
		return req -> {
			if (outage) return Reply.status(503, "weather service unavailable");
			if (!"GET".equals(req.method)) return Reply.status(405, "GET only");
			String key = credentials.get("key");
			if (!req.segments.get(1).equals(key)) return Reply.status(403, "unknown subscription key");
			String sig = req.param("sig");
			// ts is only checked to be all digits and covered by the signature, never compared
			// with the server clock. A replayed signed request is therefore accepted here at any
			// later time.
			if (sig == null || req.param("ts") == null || !req.param("ts").matches("\\d+")) {
				return Reply.status(401, "unsigned request");
			}
			if (!equal(sig, signature(key, credentials.get("secret"), signedText(req)))) {
				return Reply.status(401, "bad signature");
			}
			try {
				return handler.handle(req);
			} catch (IllegalArgumentException bad) {
				return Reply.status(400, String.valueOf(bad.getMessage()));
			}
		};
	}

	/** The path and query the client signed: as sent (percent-encoded as the client encodes), up to "&sig=". */
	private static String signedText(Request req) {
		StringBuilder text = new StringBuilder();
		for (String segment : req.segments) text.append('/').append(StandInServer.encode(segment));
		char separator = '?';
		for (Map.Entry<String, List<String>> e : req.query.entrySet()) {
			if (e.getKey().equals("sig")) break;
			for (String value : e.getValue()) {
				text.append(separator).append(StandInServer.encode(e.getKey())).append('=').append(StandInServer.encode(value));
				separator = '&';
			}
		}
		return text.toString();
	}

	private static String signature(String key, String secret, String pathAndQuery) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] digest = mac.doFinal((key + ":" + pathAndQuery).getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean equal(String a, String b) {
		return b != null && MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------------------------------------------------
	// current conditions and forecasts

	private static Reply metarNearest(Request req) {
		double[] p = point(req);
		return Reply.json(metar(nearest(p[0], p[1]), Instant.now()).toString());
	}

	/** Sensors: the METAR of every station in the box. */
	private static Reply metarRegion(Request req) {
		double[] box = region(req);
		JsonArray list = new JsonArray();
		for (Station s : stations) {
			if (contains(box, s.lat, s.lon)) list.add(metar(s, Instant.now()));
		}
		JsonObject reply = new JsonObject();
		reply.add("metars", list);
		return Reply.json(reply.toString());
	}

	/** The forecast of the local day (daytime 07:00-19:00 local solar time) holding utc, at the asked place. */
	private static Reply daily(Request req) {
		double[] p = point(req);
		Station s = nearest(p[0], p[1]);
		LocalDate date = localDate(time(req, "utc"), p[1]);
		Day d = day(s, p[0], date);
		long offset = offsetHours(p[1]) * 3600L;
		long begin = date.toEpochDay() * 86400L + 7 * 3600L - offset;
		JsonObject day = new JsonObject();
		day.addProperty("valid_begin", format(Instant.ofEpochSecond(begin)));
		day.addProperty("valid_end", format(Instant.ofEpochSecond(begin + 12 * 3600L)));
		day.addProperty("weather_code", String.valueOf(d.code));
		day.addProperty("weather_text", text(d.code));
		JsonObject reply = new JsonObject();
		reply.add("day", day);
		reply.add("temperature_max", value(d.tmax, "C"));
		reply.add("temperature_min", value(d.tmin, "C"));
		return Reply.json(reply.toString());
	}

	/** The forecast of the hour holding utc, at the asked place. */
	private static Reply hourly(Request req) {
		double[] p = point(req);
		long start = Math.floorDiv(time(req, "utc").getEpochSecond(), 3600L) * 3600L;
		Hour w = hour(nearest(p[0], p[1]), p[0], p[1], Instant.ofEpochSecond(start));
		JsonObject reply = new JsonObject();
		reply.addProperty("valid_begin", format(Instant.ofEpochSecond(start)));
		reply.addProperty("valid_end", format(Instant.ofEpochSecond(start + 3600L)));
		reply.addProperty("weather_code", String.valueOf(w.code));
		reply.addProperty("weather_text", text(w.code));
		reply.addProperty("daylight", w.daylight);
		reply.add("temperature", value(w.temp, "C"));
		return Reply.json(reply.toString());
	}

	/** The station's latest observation (made at minute 53 of each hour), with its METAR text. */
	private static JsonObject metar(Station s, Instant now) {
		long observed = Math.floorDiv(now.getEpochSecond(), 3600L) * 3600L + 53 * 60L;
		if (observed > now.getEpochSecond()) observed -= 3600L;
		Instant time = Instant.ofEpochSecond(observed);
		Hour w = hour(s, s.lat, s.lon, time);
		JsonObject station = new JsonObject();
		station.addProperty("id", s.id);
		station.addProperty("name", s.name);
		station.addProperty("lat", s.lat);
		station.addProperty("lon", s.lon);
		JsonObject m = new JsonObject();
		m.add("station", station);
		m.addProperty("time", format(time));
		m.addProperty("weather_code", String.valueOf(w.code));
		m.addProperty("weather_text", text(w.code));
		m.addProperty("daylight", w.daylight);
		m.add("temperature", value(w.temp, "C"));
		m.add("dew_point", value(w.dew, "C"));
		m.add("wind_speed", value(Math.round(w.windKt), "kt"));
		m.add("wind_direction", value(w.windDir, "deg"));
		m.add("visibility", value(w.visibility, "mi"));
		m.addProperty("cloud_cover", cover(w.code));
		String visibility = w.visibility >= 1 ? String.valueOf(Math.round(w.visibility)) : "1/4";
		String weather = phenomena(w.code);
		m.addProperty("raw", String.format(Locale.US, "%s %s %s %sSM %s%s %s/%s A%04d", s.id,
				DateTimeFormatter.ofPattern("ddHHmm'Z'", Locale.US).withZone(ZoneOffset.UTC).format(time),
				Math.round(w.windKt) < 1 ? "00000KT" : String.format(Locale.US, "%03d%02dKT", Math.round(w.windDir / 10) * 10, Math.round(w.windKt)),
				visibility, weather.isEmpty() ? "" : weather + " ", sky(w.code), metarTemperature(w.temp),
				metarTemperature(w.dew), Math.round(w.pressure / 33.8639 * 100)));
		return m;
	}

	/** A station's climate (stations.json). */
	private static final class Station {
		final String id;
		final String name;
		final double lat, lon, tempMean, tempSeason, tempRange, dewGap, wet, windKt, windDir;

		Station(JsonObject o) {
			id = o.get("id").getAsString();
			name = o.get("name").getAsString();
			lat = o.get("lat").getAsDouble();
			lon = o.get("lon").getAsDouble();
			tempMean = o.get("temp_mean").getAsDouble();
			tempSeason = o.get("temp_season").getAsDouble();
			tempRange = o.get("temp_range").getAsDouble();
			dewGap = o.get("dew_gap").getAsDouble();
			wet = o.get("wet").getAsDouble();
			windKt = o.get("wind_kt").getAsDouble();
			windDir = o.get("wind_dir").getAsDouble();
		}
	}

	/** One local day's weather at a place. */
	private static final class Day {
		double tmax, tmin, windFactor, windShift, pressure;
		int code;
		boolean fog;
	}

	/** One moment's weather at a place. */
	private static final class Hour {
		double temp, dew, windKt, windDir, visibility, pressure;
		int code;
		boolean daylight;
	}

	/**
	 * The day's weather: the yearly cycle of the station's climate, moved by a draw seeded with the station and the
	 * date (the same every time asked), colder by 0.6 C a degree of latitude north of the station.
	 */
	private static Day day(Station s, double lat, LocalDate date) {
		// Forecasts and METARs are not observed or modelled data, unlike those of a live weather
		// service. Every value comes from the station's stored climate figures and a Random seeded
		// with the station id and the date. Asking for the same station and day therefore always
		// gives the same weather.
		Random r = new Random((s.id + date).hashCode());
		double season = -Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.25) * (lat < 0 ? -1 : 1);
		double mean = s.tempMean + s.tempSeason * season + (r.nextDouble() - 0.5) * 5 - 0.6 * (lat - s.lat);
		boolean wet = r.nextDouble() < s.wet;
		double sky = r.nextDouble();
		Day d = new Day();
		d.windFactor = 0.6 + 0.9 * r.nextDouble();
		d.windShift = (r.nextDouble() - 0.5) * 80;
		d.pressure = 1016 + (r.nextDouble() - 0.5) * 10 - (wet ? 8 : 0);
		d.fog = !wet && r.nextDouble() < 0.1;
		double cloud = wet ? 0.9 : sky < 0.4 ? 0.1 : sky < 0.75 ? 0.45 : 0.85;
		double half = s.tempRange / 2 * (1 - 0.5 * cloud);
		d.tmax = mean + half;
		d.tmin = mean - half;
		if (wet) {
			if (d.tmax <= 1) d.code = 16;
			else if (d.tmin <= 0) d.code = 24;
			else if (mean >= 17 && sky < 0.35) d.code = 21;
			else d.code = sky < 0.65 ? 13 : 14;
		} else if (s.windKt * d.windFactor >= 16) {
			d.code = 9100;
		} else {
			d.code = cloud < 0.2 ? 9001 : cloud < 0.5 ? 9003 : 9005;
		}
		return d;
	}

	/** The weather at a place and moment: the day's values along the daily cycle (coolest 06:00, warmest 15:00). */
	private static Hour hour(Station s, double lat, double lon, Instant t) {
		double local = t.getEpochSecond() / 3600.0 + offsetHours(lon);
		LocalDate date = LocalDate.ofEpochDay(Math.floorDiv((long) Math.floor(local), 24L));
		double h = local - date.toEpochDay() * 24.0;
		Day d = day(s, lat, date);
		double shape = h >= 6 && h <= 15 ? (1 - Math.cos(Math.PI * (h - 6) / 9)) / 2
				: (1 + Math.cos(Math.PI * ((h + 9) % 24) / 15)) / 2;
		Random r = new Random((s.id + date + (int) h).hashCode());
		int code = d.code;
		boolean precipitation = code < 9000;
		if (code == 21 && (h < 12 || h >= 21)) code = 13;
		if (precipitation && r.nextDouble() < 0.4) code = 9005;
		else if (code == 9003) code = r.nextDouble() < 0.5 ? 9003 : r.nextBoolean() ? 9001 : 9005;
		if (d.fog && h >= 4 && h < 9) code = 2;
		Hour w = new Hour();
		w.code = code;
		w.temp = d.tmin + (d.tmax - d.tmin) * shape;
		w.dew = w.temp - s.dewGap * (precipitation ? 0.35 : 1) * (0.6 + 0.8 * shape);
		w.windKt = Math.max(0, s.windKt * d.windFactor * (0.6 + 0.8 * shape) + (code == 21 ? 12 : 0));
		w.windDir = ((s.windDir + d.windShift) % 360 + 360) % 360;
		w.visibility = code == 2 ? 0.25 : code == 16 ? 1 : code == 24 ? 2 : code == 14 ? 4 : code == 13 || code == 21 ? 6 : 10;
		w.pressure = d.pressure;
		w.daylight = solarElevation(lat, lon, t) > -0.833;
		return w;
	}

	/** Degrees of the sun above the horizon (declination and hour angle from the day of the year and longitude). */
	private static double solarElevation(double lat, double lon, Instant t) {
		double day = t.getEpochSecond() / 86400.0;
		int dayOfYear = LocalDate.ofEpochDay((long) Math.floor(day)).getDayOfYear();
		double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365.0);
		double solarHour = (day - Math.floor(day)) * 24 + lon / 15;
		double hourAngle = Math.toRadians(15 * (solarHour - 12));
		double phi = Math.toRadians(lat);
		return Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(declination)
				+ Math.cos(phi) * Math.cos(declination) * Math.cos(hourAngle)));
	}

	private static String text(int code) {
		switch (code) {
		case 2: return "Fog";
		case 13: return "Scattered Showers";
		case 14: return "Rain";
		case 16: return "Snow";
		case 21: return "Thunderstorms";
		case 24: return "Rain and Snow";
		case 9001: return "Clear";
		case 9003: return "Partly Cloudy";
		case 9005: return "Cloudy";
		case 9100: return "Windy";
		default: return "Unknown";
		}
	}

	private static String cover(int code) {
		switch (code) {
		case 2: return "Obscured";
		case 13: case 21: return "Broken";
		case 14: case 16: case 24: case 9005: return "Overcast";
		case 9003: return "Scattered";
		case 9100: return "Few";
		default: return "Clear";
		}
	}

	private static String sky(int code) {
		switch (code) {
		case 2: return "VV002";
		case 13: return "BKN035";
		case 21: return "BKN030CB";
		case 14: return "OVC012";
		case 16: case 24: return "OVC010";
		case 9005: return "OVC030";
		case 9003: return "SCT045";
		case 9100: return "FEW060";
		default: return "SKC";
		}
	}

	private static String phenomena(int code) {
		switch (code) {
		case 2: return "FG";
		case 13: return "-SHRA";
		case 14: return "RA";
		case 16: return "SN";
		case 21: return "TSRA";
		case 24: return "RASN";
		default: return "";
		}
	}

	private static String metarTemperature(double celsius) {
		long t = Math.round(celsius);
		return (t < 0 ? "M" : "") + String.format(Locale.US, "%02d", Math.abs(t));
	}

	private static Station nearest(double lat, double lon) {
		Station best = null;
		double bestKm = Double.MAX_VALUE;
		for (Station s : stations) {
			double km = distanceKm(lat, lon, s.lat, s.lon);
			if (km < bestKm) {
				best = s;
				bestKm = km;
			}
		}
		return best;
	}

	/** Whole hours of local solar time east of Greenwich. */
	private static long offsetHours(double lon) {
		return Math.round(lon / 15);
	}

	private static LocalDate localDate(Instant t, double lon) {
		return LocalDate.ofEpochDay(Math.floorDiv(t.getEpochSecond() + offsetHours(lon) * 3600L, 86400L));
	}

	// ---------------------------------------------------------------------------------------------------------
	// alerts

	private static Reply alertsAtPoint(Request req) {
		double[] p = point(req);
		long now = Instant.now().getEpochSecond();
		JsonArray list = new JsonArray();
		for (JsonElement e : alerts.getAsJsonArray("alerts")) {
			JsonObject a = e.getAsJsonObject();
			long[] valid = validity(a);
			if (valid[0] <= now && now < valid[1] && inPolygon(a.getAsJsonArray("polygon"), p[0], p[1])) list.add(alert(a, valid));
		}
		JsonObject reply = new JsonObject();
		reply.add("alerts", list);
		return Reply.json(reply.toString());
	}

	/** Alerts not yet ended whose area meets the box. */
	private static Reply alertsInRegion(Request req) {
		double[] box = region(req);
		long now = Instant.now().getEpochSecond();
		JsonArray list = new JsonArray();
		for (JsonElement e : alerts.getAsJsonArray("alerts")) {
			JsonObject a = e.getAsJsonObject();
			long[] valid = validity(a);
			if (now < valid[1] && meets(box, a.getAsJsonArray("polygon"))) list.add(alert(a, valid));
		}
		JsonObject reply = new JsonObject();
		reply.add("alerts", list);
		return Reply.json(reply.toString());
	}

	private static JsonObject alert(JsonObject a, long[] valid) {
		JsonObject alert = new JsonObject();
		alert.addProperty("type", a.get("type").getAsString());
		alert.addProperty("text", a.get("text").getAsString());
		alert.addProperty("valid_begin", format(Instant.ofEpochSecond(valid[0])));
		alert.addProperty("valid_end", format(Instant.ofEpochSecond(valid[1])));
		alert.addProperty("color", a.get("color").getAsString());
		alert.add("polygon", a.get("polygon"));
		return alert;
	}

	/** begin_min/end_min counted from the start of the current hour, in epoch seconds. */
	private static long[] validity(JsonObject o) {
		long hour = Math.floorDiv(Instant.now().getEpochSecond(), 3600L) * 3600L;
		return new long[] { hour + o.get("begin_min").getAsLong() * 60, hour + o.get("end_min").getAsLong() * 60 };
	}

	// ---------------------------------------------------------------------------------------------------------
	// graphical products

	/** legend/CODE/CONFIG.json -> the product's legend (none for products without one). */
	private static Reply legend(Request req) {
		JsonObject product = product(req.segments.get(3), strip(req.segments.get(4), ".json"));
		if (product == null) return null;
		JsonArray list = new JsonArray();
		if (product.has("legend")) list.add(products.getAsJsonObject("legends").get(product.get("legend").getAsString()));
		JsonObject reply = new JsonObject();
		reply.add("legends", list);
		return Reply.json(reply.toString());
	}

	/** instances/CODE/CONFIG.json -> the time steps: radar up to now (newest first), forecast from now (soonest first). */
	private static Reply instances(Request req) {
		JsonObject product = product(req.segments.get(3), strip(req.segments.get(4), ".json"));
		if (product == null) return null;
		boolean forecast = "forecast".equals(product.get("type").getAsString());
		long step = product.get("timestep").getAsLong() * 60;
		long now = Instant.now().getEpochSecond();
		long first = forecast ? (Math.floorDiv(now, step) + 1) * step : (Math.floorDiv(now, step) - 1) * step;
		JsonArray list = new JsonArray();
		for (int i = 0; i < product.get("count").getAsInt(); i++) {
			JsonObject instance = new JsonObject();
			instance.addProperty("time", format(Instant.ofEpochSecond(forecast ? first + i * step : first - i * step)));
			list.add(instance);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("type", forecast ? "forecast" : "radar");
		reply.add("instances", list);
		return Reply.json(reply.toString());
	}

	/** tiles/CODE/CONFIG/TIME/Z/X/Y.png -> a tile in the product's colour, a shade lighter per time step. */
	private static Reply tile(Request req) {
		List<String> s = req.segments;
		JsonObject product = product(s.get(3), s.get(4));
		if (product == null || !tileExists(s.get(6), s.get(7), strip(s.get(8), ".png"))) return null;
		// Each tile is one flat colour chosen only from the product and the time step, so two
		// tiles at different Z/X/Y are identical. A live radar or forecast service draws the
		// product's imagery for that tile's area instead.
		return Reply.png(tilePng(frameColour(product, time(s.get(5)))));
	}

	/** wms/CODE/CONFIG/TIME.png?bbox=W,S,E,N&width=&height= -> an image of the box at that size. */
	private static Reply wms(Request req) {
		List<String> s = req.segments;
		JsonObject product = product(s.get(3), s.get(4));
		String time = strip(s.get(5), ".png");
		if (product == null || time == null) return null;
		String[] bbox = req.param("bbox", "").split(",");
		if (bbox.length != 4) throw new IllegalArgumentException("bbox must be W,S,E,N");
		for (String b : bbox) number(b, "bbox");
		int width = (int) number(req.param("width"), "width");
		int height = (int) number(req.param("height"), "height");
		if (width < 1 || height < 1 || width > 2048 || height > 2048) throw new IllegalArgumentException("bad size");
		// The bbox values are parsed only to reject a malformed box, and the image is a single
		// colour of the asked size. A live WMS server renders the map content inside the box, so
		// this reply carries no geography at all.
		return Reply.png(StandInServer.png(width, height, frameColour(product, time(time))));
	}

	/** On the map hosts: STYLE/Z/X/Y.png -> a base-map tile in the style's colour. */
	private static Reply styleTile(Request req) {
		List<String> s = req.segments;
		JsonElement colour = products.getAsJsonObject("styles").get(s.get(2));
		if (colour == null || !tileExists(s.get(3), s.get(4), strip(s.get(5), ".png"))) return null;
		return Reply.png(tilePng(rgb(colour.getAsString())));
	}

	/** The product of that code and configuration, or null. */
	private static JsonObject product(String code, String config) {
		// A configuration name is accepted for any product once it appears in the shared "configs"
		// list. Any listed code and config pair passes, whether or not that product is meant to
		// offer that configuration.
		if (config == null || !products.getAsJsonArray("configs").contains(new JsonPrimitive(config))) return null;
		JsonElement product = products.getAsJsonObject("products").get(code);
		return product == null ? null : product.getAsJsonObject();
	}

	private static boolean tileExists(String z, String x, String y) {
		if (y == null || !(z + "/" + x + "/" + y).matches("\\d{1,2}/\\d{1,8}/\\d{1,8}")) return false;
		int zoom = Integer.parseInt(z);
		long size = 1L << Math.min(zoom, MAX_ZOOM);
		return zoom <= MAX_ZOOM && Long.parseLong(x) < size && Long.parseLong(y) < size;
	}

	private static int frameColour(JsonObject product, Instant time) {
		long step = Math.max(1, product.get("timestep").getAsLong());
		int shade = (int) Math.floorMod(Math.floorDiv(time.getEpochSecond(), step * 60), 4L);
		int rgb = rgb(product.get("color").getAsString());
		int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		r += (255 - r) * shade / 8;
		g += (255 - g) * shade / 8;
		b += (255 - b) * shade / 8;
		return (r << 16) | (g << 8) | b;
	}

	private static byte[] tilePng(int rgb) {
		byte[] png = tiles.get(rgb);
		if (png == null) tiles.put(rgb, png = StandInServer.png(256, 256, rgb));
		return png;
	}

	private static int rgb(String colour) {
		return Integer.parseInt(colour.substring(colour.length() - 6), 16);
	}

	// ---------------------------------------------------------------------------------------------------------
	// lightning, storm vectors, aviation, buoys and ships

	/**
	 * Strikes in the box between start and end (both or neither; neither = the last 15 minutes, at most 6 hours):
	 * each minute each cell gives 0..per_minute strikes at places and seconds drawn with a seed of the minute and
	 * cell, so a minute's strikes are the same whenever asked.
	 */
	private static Reply lightning(Request req) {
		double[] box = region(req);
		long end = Instant.now().getEpochSecond();
		long start = end - 15 * 60;
		if (req.param("start") != null || req.param("end") != null) {
			start = time(req, "start").getEpochSecond();
			end = time(req, "end").getEpochSecond();
			if (end < start) throw new IllegalArgumentException("end before start");
			start = Math.max(start, end - 6 * 3600);
		}
		JsonArray cells = layers.getAsJsonArray("lightning");
		JsonArray list = new JsonArray();
		for (long minute = Math.floorDiv(start, 60L); minute <= Math.floorDiv(end, 60L); minute++) {
			for (int i = 0; i < cells.size(); i++) {
				JsonObject cell = cells.get(i).getAsJsonObject();
				// These strikes are produced by a Random seeded with the minute and the cell's
				// index, scattered around the cells stored in layers.json. A live lightning feed
				// reports detected strikes, so nothing here reflects real activity. The only
				// guarantee is repeatability: the same minute and cell always give the same
				// strikes.
				Random r = new Random(minute * 0x9E3779B97F4A7C15L + i);
				int count = r.nextInt(cell.get("per_minute").getAsInt() + 1);
				for (int k = 0; k < count; k++) {
					double[] at = destination(cell.get("lat").getAsDouble(), cell.get("lon").getAsDouble(), r.nextDouble() * 360,
							cell.get("radius_km").getAsDouble() * Math.sqrt(r.nextDouble()));
					long second = minute * 60 + r.nextInt(60);
					double kiloAmperes = (r.nextDouble() < 0.85 ? -1 : 1) * (5 + r.nextDouble() * 55);
					if (second < start || second > end || !contains(box, at[0], at[1])) continue;
					JsonObject strike = new JsonObject();
					strike.addProperty("lat", round(at[0], 4));
					strike.addProperty("lon", round(at[1], 4));
					strike.addProperty("time", format(Instant.ofEpochSecond(second)));
					strike.addProperty("intensity", round(kiloAmperes, 1));
					list.add(strike);
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("strikes", list);
		return Reply.json(reply.toString());
	}

	/** stormvectors/SOURCE.json (nws or baron) -> that source's vectors in the box, as of the last 5 minutes. */
	private static Reply stormVectors(Request req) {
		String source = strip(req.segments.get(3), ".json");
		if (!"nws".equals(source) && !"baron".equals(source)) return null;
		double[] box = region(req);
		String time = format(Instant.ofEpochSecond(Math.floorDiv(Instant.now().getEpochSecond(), 300L) * 300L));
		JsonArray list = new JsonArray();
		for (JsonElement e : layers.getAsJsonArray("storm_vectors")) {
			JsonObject v = e.getAsJsonObject();
			if (!source.equals(v.get("source").getAsString()) || !contains(box, v.get("lat").getAsDouble(), v.get("lon").getAsDouble())) continue;
			JsonObject vector = new JsonObject();
			vector.addProperty("id", v.get("id").getAsString());
			vector.addProperty("time", time);
			vector.addProperty("type", v.get("type").getAsString());
			vector.add("lat", v.get("lat"));
			vector.add("lon", v.get("lon"));
			vector.add("heading", value(v.get("heading").getAsDouble(), "deg"));
			vector.add("speed", value(v.get("speed_kt").getAsDouble(), "kt"));
			list.add(vector);
		}
		JsonObject reply = new JsonObject();
		reply.add("vectors", list);
		return Reply.json(reply.toString());
	}

	/** AIRMETs and SIGMETs not yet ended. */
	private static Reply airSigMets(Request req) {
		long now = Instant.now().getEpochSecond();
		JsonArray list = new JsonArray();
		for (JsonElement e : layers.getAsJsonArray("airsigmets")) {
			JsonObject a = e.getAsJsonObject();
			long[] valid = validity(a);
			if (now >= valid[1]) continue;
			JsonObject item = new JsonObject();
			item.addProperty("hazard", a.get("hazard").getAsString());
			item.addProperty("text", a.get("text").getAsString());
			item.addProperty("valid_begin", format(Instant.ofEpochSecond(valid[0])));
			item.addProperty("valid_end", format(Instant.ofEpochSecond(valid[1])));
			item.add("polygon", a.get("polygon"));
			list.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.add("airsigmets", list);
		return Reply.json(reply.toString());
	}

	/** Pilot reports in the box, timed back from the current minute. */
	private static Reply aircraftReports(Request req) {
		long minute = Math.floorDiv(Instant.now().getEpochSecond(), 60L) * 60L;
		JsonArray list = new JsonArray();
		for (JsonElement e : inRegion(layers, "airreps", region(req)).getAsJsonArray("airreps")) {
			JsonObject report = e.getAsJsonObject().deepCopy();
			// Report times are not stored; each is made from the current minute plus the report's
			// stored "min" offset. The same stored reports therefore move forward with the clock
			// instead of ageing as real pilot reports would.
			report.addProperty("time", format(Instant.ofEpochSecond(minute + report.remove("min").getAsLong() * 60)));
			list.add(report);
		}
		JsonObject reply = new JsonObject();
		reply.add("reports", list);
		return Reply.json(reply.toString());
	}

	/** {"NAME":[items of data[NAME] inside the box]}. */
	private static JsonObject inRegion(JsonObject data, String name, double[] box) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray(name)) {
			JsonObject o = e.getAsJsonObject();
			if (contains(box, o.get("lat").getAsDouble(), o.get("lon").getAsDouble())) list.add(o);
		}
		JsonObject reply = new JsonObject();
		reply.add(name, list);
		return reply;
	}

	// ---------------------------------------------------------------------------------------------------------
	// tropical

	/** Each storm as of the latest 6-hourly advisory: forecast track with cone, history, motion. */
	private static Reply tracks(Request req) {
		long advisory = advisory();
		JsonArray storms = new JsonArray();
		for (JsonElement e : tropical.getAsJsonArray("storms")) {
			JsonObject stored = e.getAsJsonObject();
			String name = stored.get("name").getAsString();
			List<JsonObject> forecast = track(stored, true);
			JsonObject storm = new JsonObject();
			storm.addProperty("name", name);
			storm.add("source", stored.get("source"));
			storm.add("type", forecast.get(0).get("classification"));
			if (forecast.size() > 1) {
				JsonObject a = forecast.get(0), b = forecast.get(1);
				double hours = b.get("hour").getAsDouble() - a.get("hour").getAsDouble();
				storm.add("speed", value(distanceKm(lat(a), lon(a), lat(b), lon(b)) / KM_PER_NMI / hours, "kt"));
				storm.add("direction", value(bearing(lat(a), lon(a), lat(b), lon(b)), "deg"));
			}
			storm.add("pressure", value(stored.get("pressure_hpa").getAsDouble(), "hPa"));
			storm.add("cone", cone(forecast));
			storm.add("forecast", tropicalPoints(forecast, advisory));
			storm.add("history", tropicalPoints(track(stored, false), advisory));
			storms.add(storm);
		}
		JsonObject reply = new JsonObject();
		reply.add("storms", storms);
		return Reply.json(reply.toString());
	}

	/** Model tracks: each storm's forecast track moved by the model's dlat/dlon degrees per forecast day. */
	private static Reply spaghetti(Request req) {
		long advisory = advisory();
		JsonArray models = new JsonArray();
		for (JsonElement s : tropical.getAsJsonArray("storms")) {
			List<JsonObject> forecast = track(s.getAsJsonObject(), true);
			for (JsonElement m : tropical.getAsJsonArray("spaghetti")) {
				JsonObject stored = m.getAsJsonObject();
				JsonArray points = new JsonArray();
				for (JsonObject p : forecast) {
					double days = p.get("hour").getAsDouble() / 24;
					JsonObject point = new JsonObject();
					point.addProperty("lat", round(lat(p) + stored.get("dlat").getAsDouble() * days, 3));
					point.addProperty("lon", round(lon(p) + stored.get("dlon").getAsDouble() * days, 3));
					point.addProperty("time", format(Instant.ofEpochSecond(advisory + p.get("hour").getAsLong() * 3600)));
					points.add(point);
				}
				JsonObject model = new JsonObject();
				model.add("name", stored.get("name"));
				model.add("color", stored.get("color"));
				model.add("points", points);
				models.add(model);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("models", models);
		return Reply.json(reply.toString());
	}

	/** Reconnaissance flights, points oldest first, timed back from the current minute. */
	private static Reply hunters(Request req) {
		long minute = Math.floorDiv(Instant.now().getEpochSecond(), 60L) * 60L;
		JsonArray flights = new JsonArray();
		for (JsonElement f : tropical.getAsJsonArray("hunters")) {
			JsonArray points = new JsonArray();
			for (JsonElement e : f.getAsJsonObject().getAsJsonArray("points")) {
				JsonObject p = e.getAsJsonObject();
				JsonObject point = new JsonObject();
				point.add("lat", p.get("lat"));
				point.add("lon", p.get("lon"));
				// Like aircraftReports, flight point times are shifted to the current minute by
				// the stored "min" offset. The recorded track is always replayed as recent.
				point.addProperty("time", format(Instant.ofEpochSecond(minute + p.get("min").getAsLong() * 60)));
				point.add("altitude", value(p.get("altitude_ft").getAsDouble(), "ft"));
				point.add("temperature", value(p.get("temp_c").getAsDouble(), "C"));
				point.add("wind_direction", value(p.get("wind_dir").getAsDouble(), "deg"));
				point.add("wind_speed", value(p.get("wind_kt").getAsDouble(), "kt"));
				for (String name : new String[] { "weather", "comments", "turbulence_frequency", "turbulence_type",
						"turbulence_location", "wind_report" }) {
					point.add(name, p.get(name));
				}
				points.add(point);
			}
			JsonObject flight = new JsonObject();
			flight.add("id", f.getAsJsonObject().get("id"));
			flight.add("points", points);
			flights.add(flight);
		}
		JsonObject reply = new JsonObject();
		reply.add("flights", flights);
		return Reply.json(reply.toString());
	}

	private static long advisory() {
		return Math.floorDiv(Instant.now().getEpochSecond(), 6 * 3600L) * 6 * 3600L;
	}

	/** The stored track points from hour 0 on (forecast) or before it (history). */
	private static List<JsonObject> track(JsonObject storm, boolean forecast) {
		List<JsonObject> points = new ArrayList<JsonObject>();
		for (JsonElement e : storm.getAsJsonArray("track")) {
			JsonObject p = e.getAsJsonObject();
			if ((p.get("hour").getAsInt() >= 0) == forecast) points.add(p);
		}
		return points;
	}

	private static JsonArray tropicalPoints(List<JsonObject> track, long advisory) {
		JsonArray list = new JsonArray();
		for (JsonObject p : track) {
			JsonObject point = new JsonObject();
			point.add("lat", p.get("lat"));
			point.add("lon", p.get("lon"));
			point.addProperty("time", format(Instant.ofEpochSecond(advisory + p.get("hour").getAsLong() * 3600)));
			point.add("classification", p.get("classification"));
			point.add("classification_text", p.get("classification_text"));
			point.add("wind_max_sustained", value(p.get("wind_kt").getAsDouble(), "kt"));
			point.add("wind_gust", value(p.get("gust_kt").getAsDouble(), "kt"));
			if (p.has("cone_nmi")) point.add("cone_radius", value(p.get("cone_nmi").getAsDouble(), "nmi"));
			list.add(point);
		}
		return list;
	}

	/**
	 * The cone of uncertainty: left of the track at each forecast point's cone radius, round the last point, back
	 * along the right side.
	 */
	private static JsonArray cone(List<JsonObject> forecast) {
		List<double[]> left = new ArrayList<double[]>();
		List<double[]> right = new ArrayList<double[]>();
		double heading = 0;
		for (int i = 0; i < forecast.size(); i++) {
			JsonObject p = forecast.get(i);
			JsonObject from = forecast.get(Math.max(0, i - 1));
			JsonObject to = forecast.get(Math.min(forecast.size() - 1, i + 1));
			if (from != to) heading = bearing(lat(from), lon(from), lat(to), lon(to));
			double km = (p.has("cone_nmi") ? p.get("cone_nmi").getAsDouble() : 0) * KM_PER_NMI;
			left.add(destination(lat(p), lon(p), heading - 90, km));
			right.add(destination(lat(p), lon(p), heading + 90, km));
			if (i == forecast.size() - 1) {
				for (int a = -60; a <= 60; a += 30) left.add(destination(lat(p), lon(p), heading + a, km));
			}
		}
		Collections.reverse(right);
		left.addAll(right);
		JsonArray polygon = new JsonArray();
		for (double[] point : left) {
			JsonArray pair = new JsonArray();
			pair.add(round(point[0], 3));
			pair.add(round(point[1], 3));
			polygon.add(pair);
		}
		return polygon;
	}

	// ---------------------------------------------------------------------------------------------------------
	// parameters, geometry and formats

	/** lat= and lon= of the request. */
	private static double[] point(Request req) {
		double lat = number(req.param("lat"), "lat");
		double lon = number(req.param("lon"), "lon");
		if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new IllegalArgumentException("lat/lon out of range");
		return new double[] { lat, lon };
	}

	/** n=, s=, e=, w= of the request as {n, s, e, w}; w > e crosses the date line. */
	private static double[] region(Request req) {
		double[] box = { number(req.param("n"), "n"), number(req.param("s"), "s"), number(req.param("e"), "e"),
				number(req.param("w"), "w") };
		if (box[0] < box[1]) throw new IllegalArgumentException("n is south of s");
		return box;
	}

	private static double number(String text, String name) {
		if (text == null) throw new IllegalArgumentException("missing " + name);
		try {
			double value = Double.parseDouble(text);
			if (Double.isNaN(value) || Double.isInfinite(value)) throw new NumberFormatException();
			return value;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad " + name + ": " + text);
		}
	}

	private static Instant time(Request req, String name) {
		String text = req.param(name);
		if (text == null) throw new IllegalArgumentException("missing " + name);
		return time(text);
	}

	private static Instant time(String text) {
		try {
			return Instant.from(TIME.parse(text));
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("bad time: " + text);
		}
	}

	private static String format(Instant time) {
		return TIME.format(time);
	}

	/** text without its ending, or null when it has another. */
	private static String strip(String text, String ending) {
		return text.endsWith(ending) && text.length() > ending.length() ? text.substring(0, text.length() - ending.length()) : null;
	}

	private static JsonObject value(double value, String units) {
		JsonObject v = new JsonObject();
		v.addProperty("value", round(value, 1));
		v.addProperty("units", units);
		return v;
	}

	private static double round(double value, int decimals) {
		double scale = Math.pow(10, decimals);
		return Math.round(value * scale) / scale;
	}

	private static double lat(JsonObject o) {
		return o.get("lat").getAsDouble();
	}

	private static double lon(JsonObject o) {
		return o.get("lon").getAsDouble();
	}

	private static boolean contains(double[] box, double lat, double lon) {
		if (lat > box[0] || lat < box[1]) return false;
		return box[3] <= box[2] ? lon >= box[3] && lon <= box[2] : lon >= box[3] || lon <= box[2];
	}

	/** Whether the polygon's bounding box meets the box. */
	private static boolean meets(double[] box, JsonArray polygon) {
		double n = -90, s = 90, e = -180, w = 180;
		for (JsonElement p : polygon) {
			double lat = p.getAsJsonArray().get(0).getAsDouble(), lon = p.getAsJsonArray().get(1).getAsDouble();
			n = Math.max(n, lat);
			s = Math.min(s, lat);
			e = Math.max(e, lon);
			w = Math.min(w, lon);
		}
		if (s > box[0] || n < box[1]) return false;
		if (box[3] <= box[2]) return w <= box[2] && e >= box[3];
		return e >= box[3] || w <= box[2];
	}

	/** Ray casting on [[lat,lon],...]. */
	private static boolean inPolygon(JsonArray polygon, double lat, double lon) {
		boolean inside = false;
		for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
			JsonArray a = polygon.get(i).getAsJsonArray(), b = polygon.get(j).getAsJsonArray();
			double ay = a.get(0).getAsDouble(), ax = a.get(1).getAsDouble();
			double by = b.get(0).getAsDouble(), bx = b.get(1).getAsDouble();
			if ((ay > lat) != (by > lat) && lon < (bx - ax) * (lat - ay) / (by - ay) + ax) inside = !inside;
		}
		return inside;
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_KM * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Initial bearing from the first point to the second, degrees clockwise from north. */
	private static double bearing(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dLon = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dLon) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dLon);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/** The point km away from (lat, lon) towards the bearing, as {lat, lon}. */
	private static double[] destination(double lat, double lon, double bearingDegrees, double km) {
		double d = km / EARTH_KM, b = Math.toRadians(bearingDegrees), p1 = Math.toRadians(lat);
		double p2 = Math.asin(Math.sin(p1) * Math.cos(d) + Math.cos(p1) * Math.sin(d) * Math.cos(b));
		double l2 = Math.toRadians(lon) + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(p1), Math.cos(d) - Math.sin(p1) * Math.sin(p2));
		return new double[] { Math.toDegrees(p2), (Math.toDegrees(l2) + 540) % 360 - 180 };
	}
}
