// Stand-in for the metered paywall's server (test code): http://<app_id>.meter.example/include_android5.php with the
// services the app's TaMeteredPaywall calls (get_config, validate, user_validate, logout) and the popup pages it shows
// (service=popups), plus the login form's target (service=login), which refuses every login. It meters for real:
// each machine's reads of each product type are counted (30 days), the free reads come from
// stubs/server/data/paywall.json, the product type is worked out here from the ACI with the config's rules, and the
// signed requests (mac = md5(md5(params) + sessionString)) are checked against the machine's session.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public final class PaywallEndpoints {

	public static final String PAGE = "/include_android5.php";
	private static final String HOST_SUFFIX = ".meter.example";
	private static final long METER_MILLIS = 30L * 24 * 60 * 60 * 1000;

	/** app_id|machine → sessionString handed out with the last config. */
	private static final Map<String, String> sessions = new HashMap<String, String>();
	/** app_id|machine|productType → the ACIs read, with the time of the first read. */
	private static final Map<String, Map<String, Long>> reads = new HashMap<String, Map<String, Long>>();
	private static final List<String> refusedLogins = new ArrayList<String>();

	private PaywallEndpoints() {
	}

	// ---------------------------------------------------------------------------------------------------------
	// for tests (over HTTP, whichever class loader runs the server)

	/** The number of metered reads of a machine (all product types) in the meter's window. */
	public static int reads(String appId, String machineId) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("app_id", appId);
		form.put("machine", machineId);
		return Integer.parseInt(StandInServer.call("/standin/paywall/reads", form));
	}

	/** The user names of the refused logins, one a line. */
	public static String refusedLogins() {
		return StandInServer.call("/standin/paywall/refused", Collections.<String, String>emptyMap());
	}

	/** Forgets every meter, session and refused login. */
	public static void reset() {
		StandInServer.call("/standin/paywall/reset", Collections.<String, String>emptyMap());
	}

	// ---------------------------------------------------------------------------------------------------------

	public static void register() {
		StandInServer.route(PAGE, PaywallEndpoints::include);
		StandInServer.route(StandInServer.ADMIN, "/standin/paywall/reads", req -> {
			synchronized (reads) {
				int n = 0;
				String prefix = req.param("app_id", "") + "|" + req.param("machine", "") + "|";
				for (Map.Entry<String, Map<String, Long>> e : reads.entrySet()) {
					if (e.getKey().startsWith(prefix)) n += live(e.getValue()).size();
				}
				return Reply.text(String.valueOf(n));
			}
		});
		StandInServer.route(StandInServer.ADMIN, "/standin/paywall/refused", req -> {
			synchronized (refusedLogins) {
				return Reply.text(String.join("\n", refusedLogins));
			}
		});
		StandInServer.route(StandInServer.ADMIN, "/standin/paywall/reset", req -> {
			synchronized (reads) {
				reads.clear();
				sessions.clear();
			}
			synchronized (refusedLogins) {
				refusedLogins.clear();
			}
			return Reply.text("ok");
		});
	}

	private static Reply include(Request req) {
		if (!req.host.endsWith(HOST_SUFFIX)) return null;
		String appId = req.host.substring(0, req.host.length() - HOST_SUFFIX.length());
		JsonObject app = app(appId);
		String service = req.param("service", "");
		if (service.equals("popups")) return popup(req, appId, app);
		if (service.equals("login")) return login(req, appId, app);
		JsonObject reply = new JsonObject();
		reply.addProperty("app_id", appId);
		if (app == null) return error(reply, -2);
		String machine = req.param("ta_MACHINE_ID", "").split(",")[0];
		switch (service) {
			case "get_config": {
				JsonObject outcome = app.getAsJsonObject("config").deepCopy();
				String session = UUID.randomUUID().toString().replace("-", "");
				synchronized (reads) {
					sessions.put(appId + "|" + machine, session);
				}
				outcome.addProperty("sessionString", session);
				reply.add("outcome", outcome);
				return error(reply, 0);
			}
			case "validate": {
				String aci = req.param("ACI");
				if (aci != null) reply.addProperty("ACI", aci);
				if (!signed(req, appId, machine)) return error(reply, -4);
				if (aci == null || aci.isEmpty()) return error(reply, -3);
				return error(meter(reply, app, appId, machine, aci), 0);
			}
			case "user_validate": {
				if (!signed(req, appId, machine)) return error(reply, -4);
				JsonObject outcome = new JsonObject();
				outcome.addProperty("isLogged", false);
				reply.add("outcome", outcome);
				return error(reply, 0);
			}
			case "logout":
				if (!signed(req, appId, machine)) return error(reply, -4);
				if (req.param("ACI") != null) reply.addProperty("ACI", req.param("ACI"));
				// nobody is ever logged in
				return error(reply, -3);
			default:
				return error(reply, -5);
		}
	}

	private static synchronized JsonObject app(String appId) {
		JsonObject all = JsonParser.parseString(StandInServer.readData("paywall.json")).getAsJsonObject();
		return all.has(appId) && !appId.equals("comment") ? all.getAsJsonObject(appId) : null;
	}

	private static Reply error(JsonObject reply, int status) {
		JsonObject error = new JsonObject();
		error.addProperty("status", status);
		reply.add("error", error);
		return Reply.json(reply.toString());
	}

	/** True when the request's mac is md5(md5(<query before &mac, without service=…&>) + the machine's session). */
	private static boolean signed(Request req, String appId, String machine) {
		String raw = req.rawQuery == null ? "" : req.rawQuery;
		int at = raw.lastIndexOf("&mac=");
		if (at < 0 || !raw.startsWith("service=")) return false;
		String params = raw.substring(raw.indexOf('&') + 1, at);
		String session;
		synchronized (reads) {
			session = sessions.get(appId + "|" + machine);
		}
		return session != null && raw.substring(at + 5).equals(StandInServer.md5(StandInServer.md5(params) + session));
	}

	/** Counts the read (once per ACI) and answers the products left: "unlimited", or the count (-1 = none left). */
	private static JsonObject meter(JsonObject reply, JsonObject app, String appId, String machine, String aci) {
		JsonObject config = app.getAsJsonObject("config");
		String type = productType(config, aci);
		JsonObject outcome = new JsonObject();
		outcome.addProperty("productType", type);
		JsonObject limits = config.getAsJsonObject("UNREGISTERED");
		if (type.equals(config.get("free_product_type").getAsString()) || limits == null || !limits.has(type)) {
			outcome.addProperty("productsLeft", "unlimited");
		} else {
			int limit = limits.get(type).getAsInt();
			synchronized (reads) {
				String key = appId + "|" + machine + "|" + type;
				Map<String, Long> read = reads.get(key);
				if (read == null) reads.put(key, read = new LinkedHashMap<String, Long>());
				live(read);
				if (!read.containsKey(aci) && read.size() < limit) read.put(aci, System.currentTimeMillis());
				outcome.addProperty("productsLeft", read.containsKey(aci) ? limit - read.size() : -1);
			}
		}
		reply.add("outcome", outcome);
		return reply;
	}

	/** Drops the reads older than the meter's window; returns the map. */
	private static Map<String, Long> live(Map<String, Long> read) {
		long oldest = System.currentTimeMillis() - METER_MILLIS;
		read.values().removeIf(t -> t < oldest);
		return read;
	}

	/** The config's products_rules ("cond OR NOT cond:type"), the last rule that matches winning; else the default type. */
	static String productType(JsonObject config, String aci) {
		String type = config.get("default_product_type").getAsString();
		for (JsonElement r : config.getAsJsonObject("products_rules").getAsJsonArray("rules")) {
			String[] rule = r.getAsString().split(":");
			if (rule.length < 2) continue;
			for (String cond : rule[0].split(" OR ")) {
				cond = cond.trim();
				boolean not = cond.startsWith("NOT ");
				if (not) cond = cond.substring(4).trim();
				if (aci.contains(cond) != not) {
					type = rule[1].trim();
					break;
				}
			}
		}
		return type;
	}

	// ---------------------------------------------------------------------------------------------------------
	// popup pages (shown in the app's TaMeteredPaywallPopups web view; links to local://… talk back to the app)

	private static Reply popup(Request req, String appId, JsonObject app) {
		if (app == null) return Reply.status(404, "unknown app id " + appId);
		String name = req.param("popup", "");
		JsonObject messages = app.getAsJsonObject("messages");
		if (!messages.has(name)) return Reply.status(404, "no popup " + name);
		JsonArray types = app.getAsJsonObject("config").getAsJsonArray("subscription_types");
		JsonObject limits = app.getAsJsonObject("config").getAsJsonObject(types.get(0).getAsString());
		int limit = 0;
		for (Map.Entry<String, JsonElement> e : limits.entrySet()) limit += e.getValue().getAsInt();
		String text = messages.get(name).getAsString().replace("##limit##", String.valueOf(limit))
				.replace("##left##", req.param("productsLeft", ""));
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>").append(StandInServer.escapeXml(name)).append("</title></head><body><p id=\"message\">")
				.append(StandInServer.escapeXml(text)).append("</p>");
		if (name.equals("paywall") || name.equals("loginForm")) {
			html.append(loginForm(req, appId));
		}
		if (name.equals("paywall")) {
			html.append("<p><a href=\"local://openInAppPurchaseLinkClicked\">Subscribe</a></p>")
					.append("<p><a href=\"local://user_give_up\">No, thanks</a></p>");
		} else {
			html.append("<p><a href=\"local://closeButton\">Close</a></p>");
		}
		return Reply.html(html.append("</body></html>").toString());
	}

	private static String loginForm(Request req, String appId) {
		return "<form method=\"post\" action=\"" + PAGE + "?service=login&amp;app_id=" + StandInServer.encode(appId)
				+ "&amp;ta_MACHINE_ID=" + StandInServer.encode(req.param("ta_MACHINE_ID", "")) + "&amp;ACI="
				+ StandInServer.encode(req.param("ACI", "")) + "\"><input name=\"user\" type=\"text\"/>"
				+ "<input name=\"pwd\" type=\"password\"/><input type=\"submit\" value=\"Log in\"/></form>";
	}

	/** The login form's target: no subscriber is known here, so every login is refused (the page never reports local://user_login). */
	private static Reply login(Request req, String appId, JsonObject app) {
		if (app == null) return Reply.status(404, "unknown app id " + appId);
		synchronized (refusedLogins) {
			refusedLogins.add(req.param("user", ""));
		}
		String text = app.getAsJsonObject("messages").get("loginRefused").getAsString();
		return Reply.of(403, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p id=\"message\">"
				+ StandInServer.escapeXml(text) + "</p>" + loginForm(req, appId)
				+ "<p><a href=\"local://closeButton\">Close</a></p></body></html>");
	}
}
