// Stand-in for the publisher's servers and the other hosts the app talks to (test code, never shipped): one
// small HTTP/HTTPS server on 127.0.0.1 ports 80 and 443, with routes registered by the area classes
// (NewsEndpoints, EpaperEndpoints, VerticalsEndpoints, WeatherEndpoints, ...), each doing the real work from the
// plain files in stubs/server/data.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

	/** Area classes; each one present has a {@code public static void register()} that adds its routes. */
	private static final String[] AREAS = { "standin.NewsEndpoints", "standin.EpaperEndpoints",
			"standin.VerticalsEndpoints", "standin.WeatherEndpoints", "standin.PaywallEndpoints", "standin.ReaderEndpoints" };
	/** The loopback address the server answers on (-Dstandin.ip; its hosts file must point the names there). */
	public static final String ADMIN = System.getProperty("standin.ip", "127.0.0.1");
	private static final List<Route> ROUTES = new CopyOnWriteArrayList<Route>();

	private static boolean started;
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;
	private static File projectDir;

	private StandInServer() {
	}

	/** A route's work: answers one request. */
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	/**
	 * Starts the server once per JVM; later calls do nothing. A server already answering on port 80 (started by
	 * this class under another class loader, e.g. another Robolectric sandbox) counts as started.
	 */
	public static synchronized void start() {
		if (started) return;
		if (ping()) {
			started = true;
			return;
		}
		try {
			ROUTES.clear();
			registerAdmin();
			for (String area : AREAS) {
				try {
					Class.forName(area).getMethod("register").invoke(null);
				} catch (ClassNotFoundException absent) {
					// that area has no endpoints yet
				}
			}
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin");
				t.setDaemon(true);
				return t;
			});
			http = HttpServer.create(new InetSocketAddress(ADMIN, 80), 50);
			http.createContext("/", StandInServer::dispatch);
			http.setExecutor(pool);
			http.start();
			File keys = new File(projectDir(), "target/standin/server.p12");
			if (keys.isFile()) {
				https = HttpsServer.create(new InetSocketAddress(ADMIN, 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keys)));
				https.createContext("/", StandInServer::dispatch);
				https.setExecutor(pool);
				https.start();
			} else {
				System.err.println("standin: " + keys + " is missing (made by build/prepare.sh); no HTTPS");
			}
			started = true;
		} catch (Exception e) {
			stopLocal();
			throw new IllegalStateException("stand-in server did not start: " + e, e);
		}
	}

	/** Stops the server (wherever in this JVM it was started); {@link #start()} starts it afresh. */
	public static synchronized void stop() {
		if (http != null) {
			stopLocal();
		} else if (ping()) {
			call("/standin/stop", Collections.<String, String>emptyMap());
			for (int i = 0; i < 50 && ping(); i++) pause(100);
		}
		started = false;
	}

	private static synchronized void stopLocal() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		if (pool != null) pool.shutdownNow();
		http = null;
		https = null;
		pool = null;
		started = false;
	}

	private static void registerAdmin() {
		route(ADMIN, "/standin/ping", req -> Reply.text("standin"));
		route(ADMIN, "/standin/stop", req -> {
			// stops once this reply is sent
			new Thread(() -> {
				pause(300);
				stopLocal();
			}).start();
			return Reply.text("stopping");
		});
	}

	/** Adds a route for any host. See {@link #route(String, String, Handler)}. */
	public static void route(String pattern, Handler handler) {
		route(null, pattern, handler);
	}

	/**
	 * Adds a route. {@code pattern} is a path whose segments are literal, {@code *} (one segment) or a final
	 * {@code **} (the rest); it may end in {@code ?action=<a>} to take only requests whose query has that action.
	 * {@code host} (null = any) takes only requests for that Host. A request goes to the matching route with a
	 * host, then with an action, then with the most literal segments.
	 */
	public static void route(String host, String pattern, Handler handler) {
		String action = null;
		int q = pattern.indexOf("?action=");
		if (q >= 0) {
			action = pattern.substring(q + "?action=".length());
			pattern = pattern.substring(0, q);
		}
		ROUTES.add(new Route(host, segments(pattern), action, handler));
	}

	/**
	 * Sends a form POST to one of the server's own admin routes on 127.0.0.1 and returns the reply body; tests use
	 * it (through the area classes) to change the server's store whichever class loader runs the server.
	 */
	public static String call(String path, Map<String, String> form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + ADMIN + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (body.length() > 0) body.append('&');
				body.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			}
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			String reply = new String(readAll(in), StandardCharsets.UTF_8);
			if (c.getResponseCode() >= 400) throw new IllegalStateException(path + ": " + reply);
			return reply;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server not reachable: " + e, e);
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static boolean ping() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + ADMIN + "/standin/ping").openConnection();
			c.setConnectTimeout(1000);
			c.setReadTimeout(2000);
			return c.getResponseCode() == 200 && "standin".equals(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			return false;
		}
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange);
			Route route = find(request);
			reply = route == null ? Reply.status(404, "no stand-in route for " + request.host + request.path)
					: route.handler.handle(request);
			if (reply == null) reply = Reply.status(404, "not found: " + request.path);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, String.valueOf(e));
		}
		Headers headers = exchange.getResponseHeaders();
		if (reply.type != null) headers.set("Content-Type", reply.type);
		for (Map.Entry<String, String> h : reply.headers.entrySet()) headers.set(h.getKey(), h.getValue());
		// -1 makes the server send Content-Length: 0 (0 would mean chunked); a HEAD reply has no body
		boolean body = reply.body.length > 0 && !"HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(reply.status, body ? reply.body.length : -1);
		if (body) {
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
			out.close();
		}
		exchange.close();
	}

	private static Route find(Request request) {
		Route best = null;
		int bestScore = -1;
		for (Route route : ROUTES) {
			if (route.host != null && !route.host.equalsIgnoreCase(request.host)) continue;
			if (route.action != null && !route.action.equals(request.param("action"))) continue;
			int literal = route.match(request.segments);
			if (literal < 0) continue;
			int score = (route.host != null ? 2000 : 0) + (route.action != null ? 1000 : 0) + literal;
			if (score > bestScore) {
				best = route;
				bestScore = score;
			}
		}
		return best;
	}

	private static SSLContext sslContext(File keys) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keys);
		try {
			store.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	// ---------------------------------------------------------------------------------------------------------
	// data helpers

	/** The project root: -Dstandin.project, else the first of user.dir, this class's location and their parents that holds stubs/server/data. */
	public static synchronized File projectDir() {
		if (projectDir != null) return projectDir;
		List<File> starts = new ArrayList<File>();
		if (System.getProperty("standin.project") != null) starts.add(new File(System.getProperty("standin.project")));
		starts.add(new File(System.getProperty("user.dir")));
		try {
			starts.add(new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (Exception ignored) {
			// no code source: user.dir must do
		}
		for (File start : starts) {
			for (File dir = start.getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
				if (new File(dir, "stubs/server/data").isDirectory()) return projectDir = dir;
			}
		}
		throw new IllegalStateException("stubs/server/data not found above " + starts);
	}

	public static File dataFile(String name) {
		return new File(projectDir(), "stubs/server/data/" + name);
	}

	/** A data file's text, or null when there is no such file. */
	public static String readData(String name) {
		File file = dataFile(name);
		if (!file.isFile()) return null;
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A data file of {@code key=value} lines (no escapes; # starts a comment line), in file order. */
	public static Map<String, String> readProperties(String name) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String text = readData(name);
		if (text == null) return map;
		for (String line : text.split("\r?\n")) {
			int eq = line.indexOf('=');
			if (line.trim().isEmpty() || line.trim().startsWith("#") || eq < 0) continue;
			map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return map;
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	public static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** A colour computed from a name (an image path): the first bytes of its MD5, kept mid-bright. */
	public static int colourOf(String name) {
		String hex = md5(name);
		int r = 40 + Integer.parseInt(hex.substring(0, 2), 16) * 3 / 4;
		int g = 40 + Integer.parseInt(hex.substring(2, 4), 16) * 3 / 4;
		int b = 40 + Integer.parseInt(hex.substring(4, 6), 16) * 3 / 4;
		return (r << 16) | (g << 8) | b;
	}

	/** A PNG of one solid colour (RGB, 8 bits a channel). */
	public static byte[] png(int width, int height, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			byte[] row = new byte[1 + width * 3];
			for (int x = 0; x < width; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < height; y++) z.write(row);
			z.close();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	private static List<String> segments(String path) {
		List<String> list = new ArrayList<String>();
		for (String s : path.split("/")) {
			if (!s.isEmpty()) list.add(decode(s));
		}
		return list;
	}

	// ---------------------------------------------------------------------------------------------------------

	private static final class Route {
		final String host;
		final List<String> pattern;
		final String action;
		final Handler handler;

		Route(String host, List<String> pattern, String action, Handler handler) {
			this.host = host;
			this.pattern = pattern;
			this.action = action;
			this.handler = handler;
		}

		/** The number of literal segments matched, or -1. */
		int match(List<String> path) {
			int literal = 0;
			for (int i = 0; i < pattern.size(); i++) {
				String p = pattern.get(i);
				if (p.equals("**")) return literal;
				if (i >= path.size()) return -1;
				if (p.equals("*")) continue;
				if (!p.equals(path.get(i))) return -1;
				literal++;
			}
			return path.size() == pattern.size() ? literal : -1;
		}
	}

	/** One request as a handler sees it. */
	public static final class Request {
		public final String method;
		/** The path, URL-decoded; {@link #segments} holds its non-empty segments. */
		public final String path;
		public final List<String> segments;
		/** The Host header without its port, lower case. */
		public final String host;
		public final boolean https;
		/** Query parameters, URL-decoded, in order; repeated keys (notice_types[]) keep every value. */
		public final Map<String, List<String>> query;
		/** The query as sent (not decoded), or null. */
		public final String rawQuery;
		public final Headers headers;
		public final byte[] body;

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			path = decode(exchange.getRequestURI().getRawPath());
			segments = segments(exchange.getRequestURI().getRawPath());
			String h = exchange.getRequestHeaders().getFirst("Host");
			if (h == null) h = ADMIN;
			host = (h.startsWith("[") ? h : h.replaceFirst(":\\d+$", "")).toLowerCase();
			https = exchange instanceof HttpsExchange;
			headers = exchange.getRequestHeaders();
			body = readAll(exchange.getRequestBody());
			rawQuery = exchange.getRequestURI().getRawQuery();
			query = parseForm(rawQuery);
			if ("application/x-www-form-urlencoded".equals(header("Content-Type"))) {
				for (Map.Entry<String, List<String>> e : parseForm(bodyText()).entrySet()) {
					if (!query.containsKey(e.getKey())) query.put(e.getKey(), e.getValue());
				}
			}
		}

		private static Map<String, List<String>> parseForm(String raw) {
			Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
			if (raw == null) return map;
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String key = decode(eq < 0 ? pair : pair.substring(0, eq));
				String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
				List<String> values = map.get(key);
				if (values == null) map.put(key, values = new ArrayList<String>());
				values.add(value);
			}
			return map;
		}

		/** The first value of a query (or form) parameter, or null. */
		public String param(String name) {
			List<String> values = query.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		public String param(String name, String fallback) {
			String value = param(name);
			return value == null ? fallback : value;
		}

		/** Every value of a repeated parameter (empty when absent). */
		public List<String> params(String name) {
			List<String> values = query.get(name);
			return values == null ? Collections.<String>emptyList() : values;
		}

		public String header(String name) {
			String value = headers.getFirst(name);
			return value == null ? null : value.replaceFirst(";.*", "").trim();
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** http(s)://host of this request, to build links back to this server. */
		public String base() {
			return (https ? "https://" : "http://") + host;
		}
	}

	/** A handler's answer; the server always sends it with Content-Length. */
	public static final class Reply {
		public final int status;
		public final String type;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body == null ? new byte[0] : body;
		}

		public static Reply of(int status, String type, String body) {
			return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply text(String body) {
			return of(200, "text/plain; charset=utf-8", body);
		}

		public static Reply html(String body) {
			return of(200, "text/html; charset=utf-8", body);
		}

		public static Reply json(String body) {
			return of(200, "application/json; charset=utf-8", body);
		}

		public static Reply xml(String body) {
			return of(200, "text/xml; charset=utf-8", body);
		}

		public static Reply png(byte[] body) {
			return new Reply(200, "image/png", body);
		}

		public static Reply status(int status, String message) {
			return of(status, "text/plain; charset=utf-8", message);
		}

		public static Reply redirect(int status, String location) {
			return status(status, location).header("Location", location);
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}
}
