// Stand-in for the reader services (test code): the SmugMug photo upload the news reader's "Send us a photo" screen
// talks to (news.example/smugmug/: login, albums, the publisher's image upload, the import into an album; R.string
// smugMug*Url) and the obbetro analytics collector (https://www.i.obbetro.com/i). Uploaded images are really stored
// and served back; imported photos land in the album named; collected events are kept with their parameters.
// Albums come from stubs/server/data/smugmug.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public final class ReaderEndpoints {

	public static final String COLLECTOR = "www.i.obbetro.com";

	/** session id → paper name. */
	private static final Map<String, String> sessions = new HashMap<String, String>();
	/** upload id → image bytes. */
	private static final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	/** album id → the photos imported into it (JSON objects). */
	private static final Map<String, JsonArray> albums = new HashMap<String, JsonArray>();
	private static final JsonArray events = new JsonArray();

	private ReaderEndpoints() {
	}

	// ---------------------------------------------------------------------------------------------------------
	// for tests

	/** The photos imported into an album: [{"Title","Caption","URL","size","id"}]. */
	public static JsonArray album(String albumId) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("id", albumId);
		return JsonParser.parseString(StandInServer.call("/standin/smugmug/album", form)).getAsJsonArray();
	}

	/** Every event the collector received, each as its query parameters. */
	public static JsonArray events() {
		return JsonParser.parseString(StandInServer.call("/standin/collector/events", Collections.<String, String>emptyMap())).getAsJsonArray();
	}

	// ---------------------------------------------------------------------------------------------------------

	public static void register() {
		StandInServer.route("/smugmug/login.php", ReaderEndpoints::login);
		StandInServer.route("/smugmug/albums.php", ReaderEndpoints::albums);
		StandInServer.route("/smugmug/image_upload.php", ReaderEndpoints::imageUpload);
		StandInServer.route("/smugmug/uploads/*", req -> {
			byte[] image;
			synchronized (uploads) {
				image = uploads.get(req.segments.get(2).replaceFirst("\\.jpg$", ""));
			}
			return image == null ? null : new Reply(200, "image/jpeg", image);
		});
		StandInServer.route("/smugmug/upload.php", ReaderEndpoints::uploadFromUrl);
		StandInServer.route(COLLECTOR, "/i", ReaderEndpoints::collect);
		StandInServer.route(StandInServer.ADMIN, "/standin/smugmug/album", req -> {
			synchronized (albums) {
				JsonArray photos = albums.get(req.param("id", ""));
				return Reply.json(photos == null ? "[]" : photos.toString());
			}
		});
		StandInServer.route(StandInServer.ADMIN, "/standin/collector/events", req -> {
			synchronized (events) {
				return Reply.json(events.toString());
			}
		});
	}

	// ---------------------------------------------------------------------------------------------------------
	// SmugMug

	private static JsonObject data() {
		return JsonParser.parseString(StandInServer.readData("smugmug.json")).getAsJsonObject();
	}

	private static String fail(int code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("stat", "fail");
		reply.addProperty("code", code);
		reply.addProperty("message", message);
		return reply.toString();
	}

	/** A session for a paper that has albums here (psetup = its name); any other name is refused. */
	private static Reply login(Request req) {
		String paper = req.param("psetup", "");
		if (!data().getAsJsonObject("papers").has(paper)) return Reply.text(fail(1, "invalid login"));
		String id = UUID.randomUUID().toString().replace("-", "");
		synchronized (sessions) {
			sessions.put(id, paper);
		}
		JsonObject session = new JsonObject();
		session.addProperty("id", id);
		JsonObject login = new JsonObject();
		login.add("Session", session);
		JsonObject reply = new JsonObject();
		reply.addProperty("stat", "ok");
		reply.add("Login", login);
		// the app reads this page without allowing other content types than text
		return Reply.text(reply.toString());
	}

	private static String paper(Request req) {
		synchronized (sessions) {
			return sessions.get(req.param("SessionID", ""));
		}
	}

	private static Reply albums(Request req) {
		String paper = paper(req);
		if (paper == null || !"albums.get".equals(req.param("method"))) return Reply.json(fail(3, "invalid session"));
		JsonObject reply = new JsonObject();
		reply.addProperty("stat", "ok");
		reply.add("Albums", data().getAsJsonObject("papers").getAsJsonObject(paper).getAsJsonArray("Albums"));
		return Reply.json(reply.toString());
	}

	/** Stores the multipart part "file" and answers its address (URL-encoded) as img_url. */
	private static Reply imageUpload(Request req) {
		String type = req.headers.getFirst("Content-Type");
		if (!"POST".equals(req.method) || type == null || !type.contains("boundary=")) return Reply.status(400, "multipart POST expected");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = req.body;
		for (int start = indexOf(body, boundary, 0); start >= 0; ) {
			int next = indexOf(body, boundary, start + boundary.length);
			if (next < 0) break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, Math.max(0, headerEnd - start), StandardCharsets.ISO_8859_1);
			if (headerEnd > 0 && headerEnd < next && headers.contains("name=\"file\"")) {
				byte[] image = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
				if (image.length == 0) return Reply.status(400, "empty file");
				String id = StandInServer.md5(UUID.randomUUID().toString()).substring(0, 12);
				synchronized (uploads) {
					uploads.put(id, image);
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("img_url", StandInServer.encode(req.base() + "/smugmug/uploads/" + id + ".jpg"));
				return Reply.json(reply.toString());
			}
			start = next;
		}
		return Reply.status(400, "no file part");
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** Imports an uploaded image (by its address here) into one of the session paper's albums. */
	private static Reply uploadFromUrl(Request req) {
		String paper = paper(req);
		if (paper == null || !"images.uploadFromURL".equals(req.param("method"))) return Reply.status(401, "invalid session");
		String albumId = req.param("AlbumID", "");
		boolean known = false;
		for (JsonElement a : data().getAsJsonObject("papers").getAsJsonObject(paper).getAsJsonArray("Albums")) {
			known |= a.getAsJsonObject().get("id").getAsString().equals(albumId);
		}
		if (!known) return Reply.status(404, "no album " + albumId);
		String url = req.param("URL", "");
		byte[] image;
		synchronized (uploads) {
			image = uploads.get(url.replaceFirst(".*/smugmug/uploads/([^/]+)\\.jpg$", "$1"));
		}
		if (image == null) return Reply.status(404, "no image at " + url);
		JsonObject photo = new JsonObject();
		photo.addProperty("Title", req.param("Title", ""));
		photo.addProperty("Caption", req.param("Caption", ""));
		photo.addProperty("URL", url);
		photo.addProperty("size", image.length);
		synchronized (albums) {
			JsonArray photos = albums.get(albumId);
			if (photos == null) albums.put(albumId, photos = new JsonArray());
			photos.add(photo);
			photo.addProperty("id", photos.size());
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("stat", "ok");
		reply.add("Image", photo);
		return Reply.json(reply.toString());
	}

	// ---------------------------------------------------------------------------------------------------------
	// analytics collector

	/** Keeps one event (a GET /i with its parameters); an event needs its type (e) and customer (cid). */
	private static Reply collect(Request req) {
		if (req.param("e") == null || req.param("cid") == null) return Reply.status(400, "e and cid are required");
		JsonObject event = new JsonObject();
		for (Map.Entry<String, List<String>> p : req.query.entrySet()) event.addProperty(p.getKey(), p.getValue().get(0));
		synchronized (events) {
			events.add(event);
		}
		return new Reply(200, "image/gif", new byte[0]);
	}
}
