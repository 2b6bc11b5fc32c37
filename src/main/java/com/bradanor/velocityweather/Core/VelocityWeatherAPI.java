/*
 * Turns each weather request into a path plus query, sends it through the shared APIClient text
 * request, parses the JSON answer into model objects, and hands the result or an error to a
 * per-request callback. Each public method chooses the path, a point or region query and a parser,
 * and adapts the caller's callback to a Delivery. The request method joins path and query and
 * parses the text; transport errors pass through unchanged, while parse failures become one
 * "Invalid answer" error. The opt helpers turn missing or null fields into null or a fallback, but
 * latLng, required arrays and required fields throw, so one bad required value fails the whole
 * answer. Callers reach the class through the lazily created singleton.
 */
package com.bradanor.velocityweather.Core;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Requests the weather data and parses the answers into the Core models. Callbacks run on the main
 * thread with either a result or an error.
 *
 * WIRE FORMAT (defined here; a stand-in server serves exactly this)
 *
 * Every API request is a GET of "https://" + API host + subscription key + "/" + path, where the
 * API hosts are api.velocityweather.com/v1/ and api1..api5.velocityweather.com/v1/ (so the server
 * sees "/v1/KEY/PATH?QUERY"), signed as {@code Utilities.Signature} describes (ts and sig are the
 * last query parameters). The key comes from POST https://secure.velocityweather.com/v1/APPKEY/sharedkey
 * with body {"open_shared_key_secret":"S"}, answered {"key":"K","secret":"S2"} (see Session).
 * Only a 200 answer counts; any other status is an error. Path segments and query values are
 * URL-encoded. Answers are UTF-8 JSON objects; fields may be missing or null unless marked (req).
 *   T  = time, "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC, e.g. "2024-06-01T12:50:00Z"
 *   DV = value with unit, {"value":21.5,"units":"C"}; units: C F m/s km/h mph kt m km ft mi nmi deg hPa
 *   colour = "#RRGGBB" or "#AARRGGBB"; polygon = [[lat,lon],...]; "lat"/"lon" are numbers (req)
 *   region query = n=&s=&e=&w= (north/south latitude, east/west longitude of the box)
 *
 *   metar/nearest.json?lat=&lon=        -> METAR of the station nearest the point
 *       METAR = {"station":{"id":"KONT","name":"Ontario Intl","lat":..,"lon":..}, "time":T,
 *                "weather_code":"9002", "weather_text":"Partly Cloudy", "daylight":true,
 *                "temperature":DV, "dew_point":DV, "wind_speed":DV, "wind_direction":DV (deg, from),
 *                "visibility":DV, "cloud_cover":"Scattered", "raw":"KONT 011853Z 25012KT ..."}
 *   metar/region.json?REGION             -> {"metars":[METAR,...]}
 *   ndfd/daily.json?lat=&lon=&utc=T      -> forecast of the day holding utc:
 *       {"day":{"valid_begin":T,"valid_end":T,"weather_code":"9002","weather_text":".."},
 *        "temperature_max":DV, "temperature_min":DV}
 *   ndfd/hourly.json?lat=&lon=&utc=T     -> forecast of the hour holding utc:
 *       {"valid_begin":T,"valid_end":T,"weather_code":"14","weather_text":"Rain","daylight":false,"temperature":DV}
 *   alerts/point.json?lat=&lon=          -> {"alerts":[ALERT,...]} in force at the point
 *   alerts/region.json?REGION            -> {"alerts":[ALERT,...]} whose area meets the box
 *       ALERT = {"type":"Tornado Warning","text":"..","valid_begin":T,"valid_end":T,"color":colour,"polygon":polygon}
 *   legend/CODE/CONFIG.json              -> {"legends":[{"colors":[colour,...] (req, low to high),
 *                                            "items":[{"value":"5 dBZ","color":colour},...] (req)}]}
 *   instances/CODE/CONFIG.json           -> {"type":"radar"|"forecast","instances":[{"time":T},...] (req)}
 *                                           newest first for radar, soonest first for forecast
 *   tiles/CODE/CONFIG/TIME/Z/X/Y.png     -> 256x256 PNG; X/Y are XYZ tile numbers (row 0 = north)
 *   wms/CODE/CONFIG/TIME.png?bbox=W,S,E,N&width=&height=  -> PNG of the box (EPSG:3857 metres)
 *   On the map hosts (maps.velocityweather.com/v1/, a..d.maps.velocityweather.com/v1/), signed alike:
 *   STYLE/Z/X/Y.png                      -> 256x256 PNG base-map tile (XYZ)
 *   lightning/region.json?REGION[&start=T&end=T] -> {"strikes":[{"lat":..,"lon":..,"time":T,"intensity":-12.3}]}
 *                                           (kA, sign = polarity); without start/end the last 15 minutes
 *   tropical/tracks.json                 -> {"storms":[{"name":"Alberto","source":"NHC","type":"ts",
 *                                            "speed":DV,"direction":DV,"pressure":DV,"cone":polygon,
 *                                            "forecast":[TPOINT,...],"history":[TPOINT,...]}]}
 *       TPOINT = {"lat":..,"lon":..,"time":T,"classification":"ts","classification_text":"Tropical Storm",
 *                 "wind_max_sustained":DV,"wind_gust":DV,"cone_radius":DV}
 *   tropical/spaghetti.json              -> {"models":[{"name":"GFS","color":colour,"points":[{"lat","lon","time":T}]}]}
 *   tropical/hunters.json                -> {"flights":[{"id":"AF301","points":[HPOINT,...] (oldest first)}]}
 *       HPOINT = {"lat","lon","time":T,"altitude":DV,"temperature":DV,"wind_direction":DV,"wind_speed":DV,
 *                 "weather":"..","comments":"..","turbulence_frequency":"..","turbulence_type":"..",
 *                 "turbulence_location":"..","wind_report":".."}
 *   stormvectors/SOURCE.json?REGION      -> SOURCE nws|baron: {"vectors":[{"id":"..","time":T,
 *                                            "type":"tornado|hail|severe|storm","lat","lon","heading":DV (deg, towards),"speed":DV}]}
 *   airsigmets.json                      -> {"airsigmets":[{"hazard":"mtn_obscn|ifr|turb|ice|convective|ash",
 *                                            "text":"..","valid_begin":T,"valid_end":T,"polygon":polygon}]}
 *   buoys/region.json?REGION             -> {"buoys":[{"id":"46025","name":"..","lat","lon"}]}
 *   ships/region.json?REGION             -> {"ships":[{"id":"..","lat","lon"}]}
 *   airreps/region.json?REGION           -> {"reports":[{"lat","lon","time":T,"flight_level":350 (hundreds of ft),
 *                                            "wind_direction":DV,"wind_speed":DV,"temperature":DV,
 *                                            "sky":{"cover":"BKN","base":DV,"top":DV},"icing":{"type":"RIME","intensity":"MOD"},
 *                                            "turbulence":{"type":"CAT","intensity":"LGT","frequency":"OCNL"}}]}
 *                                           (names as in the AirRep*Condition enums)
 */
public class VelocityWeatherAPI {
    /**
     * The 'Z' is a quoted literal, not a zone pattern, so formatTime and parseTime must set the
     * UTC zone themselves for the text to mean UTC.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static VelocityWeatherAPI instance;

    /**
     * Synchronized on the class, so threads that call this at the same moment for the first time
     * still share a single instance.
     */
    public static synchronized VelocityWeatherAPI getInstance() {
        if (instance == null) {
            instance = new VelocityWeatherAPI();
        }
        return instance;
    }

    // region Callbacks
    public interface RequestMetarCallback {
        /**
         * In the deliveries made by request, a failure gives a null condition with the error, and
         * success gives the condition with a null error.
         */
        void onResponse(Condition condition, Throwable error);
    }

    public interface RequestMetarsCallback {
        void onResponse(List<Condition> conditions, Throwable error);
    }

    public interface RequestDailyCallback {
        void onResponse(DailyForecast forecast, Throwable error);
    }

    public interface RequestHourlyCallback {
        void onResponse(HourlyForecast forecast, Throwable error);
    }

    public interface RequestAlertsCallback {
        void onResponse(List<Alert> alerts, Throwable error);
    }

    public interface RequestProductLegendsCallback {
        void onResponse(List<Legend> legends, Throwable error);
    }

    public interface RequestLightningStrikesCallback {
        void onResponse(List<LightningStrike> strikes, Throwable error);
    }

    public interface RequestTropicalTracksCallback {
        /**
         * The two lists are filled in step by parseTropical, so index i of each belongs to the
         * same storm; both are null on error.
         */
        void onResponse(List<TropicalCone> cones, List<TropicalHistory> histories, Throwable error);
    }

    public interface RequestSpaghettiPlotCallback {
        void onResponse(SpaghettiPlot spaghettiPlot, Throwable error);
    }

    /** Points per flight id, each list oldest first. */
    public interface RequestHurricaneHuntersCallback {
        /**
         * Keys keep the order of the answer; a repeated flight id replaces the earlier list but
         * keeps the first position.
         */
        void onResponse(Map<String, List<HurricaneHunterPoint>> flights, Throwable error);
    }

    public interface RequestStormVectorsCallback {
        /**
         * A single vector without heading or speed fails the whole answer, so the list is then
         * null and the error is set.
         */
        void onResponse(List<StormVector> stormVectors, Throwable error);
    }

    public interface RequestAirSigMetsCallback {
        void onResponse(List<AirSigMet> airSigMets, Throwable error);
    }

    public interface RequestBuoysCallback {
        void onResponse(List<Buoy> buoys, Throwable error);
    }

    public interface RequestShipsCallback {
        void onResponse(List<Ship> ships, Throwable error);
    }

    public interface RequestAircraftReportsCallback {
        void onResponse(List<com.bradanor.velocityweather.Map.AircraftReports.AircraftReport> reports, Throwable error);
    }
    // endregion

    // region Requests
    public RequestTextProduct requestMETAR(LatLng coordinate, RequestMetarCallback callback) {
        // The point query sends the coordinate as lat and lon, each with five decimals.
        return request("metar/nearest.json", point(coordinate), VelocityWeatherAPI::parseMetar, callback::onResponse);
    }

    /** METARs of the stations in the box from farLeft (north-west) to nearRight (south-east). */
    public RequestTextProduct requestMETARs(LatLng farLeft, LatLng nearRight, RequestMetarsCallback callback) {
        // The farLeft corner supplies n and w and nearRight supplies s and e; nothing checks that
        // the corners are given in that order.
        return requestList("metar/region.json", region(farLeft, nearRight), "metars", VelocityWeatherAPI::parseMetar, callback::onResponse);
    }

    /** The NDFD forecast of the day holding date. */
    public RequestTextProduct requestNDFDBasic(LatLng coordinate, Date date, RequestDailyCallback callback) {
        // The date goes out as a UTC timestamp, so the server picks the day from that instant and
        // not from the device's local calendar date.
        return request("ndfd/daily.json", point(coordinate).put("utc", formatTime(date)), VelocityWeatherAPI::parseDaily, callback::onResponse);
    }

    /** The NDFD forecast of the hour holding date. */
    public RequestTextProduct requestNDFDHourly(LatLng coordinate, Date date, RequestHourlyCallback callback) {
        // As in the daily request, the hour is chosen from the UTC instant sent as utc.
        return request("ndfd/hourly.json", point(coordinate).put("utc", formatTime(date)), VelocityWeatherAPI::parseHourly, callback::onResponse);
    }

    public RequestTextProduct requestAlerts(LatLng coordinate, RequestAlertsCallback callback) {
        // Only the point is sent; the list comes from the "alerts" array, which must be present.
        return requestList("alerts/point.json", point(coordinate), "alerts", VelocityWeatherAPI::parseAlert, callback::onResponse);
    }

    /** Alerts with their areas, for the box from farLeft (north-west) to nearRight (south-east). */
    public RequestTextProduct requestAlertPolygons(LatLng farLeft, LatLng nearRight, RequestAlertsCallback callback) {
        return requestList("alerts/region.json", region(farLeft, nearRight), "alerts", VelocityWeatherAPI::parseAlert, callback::onResponse);
    }

    public RequestTextProduct requestLegends(String productCode, String productConfig, RequestProductLegendsCallback callback) {
        // Code and config each pass through RequestParams.encode before they are joined, and no
        // query string is sent.
        return requestList("legend/" + RequestParams.encode(productCode) + "/" + RequestParams.encode(productConfig) + ".json", null,
                "legends", VelocityWeatherAPI::parseLegend, callback::onResponse);
    }

    /** Strikes in the box from farLeft (north-west) to nearRight (south-east) between start and end. */
    public RequestTextProduct requestLightningStrikes(LatLng farLeft, LatLng nearRight, Date start, Date end, RequestLightningStrikesCallback callback) {
        // Both dates are formatted before the request is made, so neither may be null.
        RequestParams params = region(farLeft, nearRight).put("start", formatTime(start)).put("end", formatTime(end));
        return requestList("lightning/region.json", params, "strikes", VelocityWeatherAPI::parseStrike, callback::onResponse);
    }

    /** The most recent strikes in the box from farLeft (north-west) to nearRight (south-east). */
    public RequestTextProduct requestLightningStrikes(LatLng farLeft, LatLng nearRight, RequestLightningStrikesCallback callback) {
        // Sends only the box, so the server's default time window applies.
        return requestList("lightning/region.json", region(farLeft, nearRight), "strikes", VelocityWeatherAPI::parseStrike, callback::onResponse);
    }

    public RequestTextProduct requestTropicalTracks(final RequestTropicalTracksCallback callback) {
        // On error tracks is null and both lists are null; on success the caller receives the
        // TropicalTracks lists themselves.
        return request("tropical/tracks.json", null, VelocityWeatherAPI::parseTropical, (TropicalTracks tracks, Throwable error) ->
                callback.onResponse(tracks == null ? null : tracks.cones, tracks == null ? null : tracks.histories, error));
    }

    public RequestTextProduct requestSpaghettiPlot(RequestSpaghettiPlotCallback callback) {
        return request("tropical/spaghetti.json", null, VelocityWeatherAPI::parseSpaghetti, callback::onResponse);
    }

    public RequestTextProduct requestHurricaneHunters(RequestHurricaneHuntersCallback callback) {
        return request("tropical/hunters.json", null, VelocityWeatherAPI::parseHunters, callback::onResponse);
    }

    /**
     * @param source "nws" or "baron"
     */
    public RequestTextProduct requestStormVectors(String source, LatLng farLeft, LatLng nearRight, RequestStormVectorsCallback callback) {
        // The source is encoded into the path as given; the wire format lists only "nws" and
        // "baron".
        return requestList("stormvectors/" + RequestParams.encode(source) + ".json", region(farLeft, nearRight),
                "vectors", VelocityWeatherAPI::parseStormVector, callback::onResponse);
    }

    public RequestTextProduct requestAirSigMets(RequestAirSigMetsCallback callback) {
        // No query is sent, so the answer covers every item the server returns.
        return requestList("airsigmets.json", null, "airsigmets", VelocityWeatherAPI::parseAirSigMet, callback::onResponse);
    }

    public RequestTextProduct requestBuoys(LatLng farLeft, LatLng nearRight, RequestBuoysCallback callback) {
        // Parsed inline: lat and lon are required, while id and name may be null.
        return requestList("buoys/region.json", region(farLeft, nearRight),
                "buoys", b -> new Buoy(optString(b, "id"), optString(b, "name"), latLng(b)), callback::onResponse);
    }

    public RequestTextProduct requestShips(LatLng farLeft, LatLng nearRight, RequestShipsCallback callback) {
        // As for buoys, a ship without lat or lon fails the whole list.
        return requestList("ships/region.json", region(farLeft, nearRight),
                "ships", s -> new Ship(optString(s, "id"), latLng(s)), callback::onResponse);
    }

    /** Pilot reports in the box from farLeft (north-west) to nearRight (south-east). */
    public RequestTextProduct requestAircraftReports(LatLng farLeft, LatLng nearRight, RequestAircraftReportsCallback callback) {
        // Each report goes through parseAircraftReport, and one bad report fails the whole list.
        return requestList("airreps/region.json", region(farLeft, nearRight),
                "reports", VelocityWeatherAPI::parseAircraftReport, callback::onResponse);
    }
    // endregion

    // region Transport
    interface Parser<T> {
        /**
         * May throw JSONException; request also catches RuntimeException from a parser, so both
         * reach the caller as the same invalid-answer error.
         */
        T parse(JSONObject json) throws JSONException;
    }

    interface Delivery<T> {
        /**
         * request calls this once per answer it receives, with exactly one of result and error
         * set.
         */
        void deliver(T result, Throwable error);
    }

    /**
     * Sends path (+ "?" + params) and hands the list under name in the answer, each item parsed by
     * itemParser, or the error, to delivery.
     */
    private <T> RequestTextProduct requestList(String path, RequestParams params, final String name, final Parser<T> itemParser,
                                               Delivery<List<T>> delivery) {
        // getJSONArray throws when name is missing or is not an array, so a missing list fails the
        // request instead of giving an empty list.
        return request(path, params, json -> parseList(json.getJSONArray(name), itemParser), delivery);
    }

    /**
     * Sends path (+ "?" + params) and hands the parsed answer, or the error, to delivery.
     */
    private <T> RequestTextProduct request(String path, RequestParams params, final Parser<T> parser, final Delivery<T> delivery) {
        // A null or empty params object leaves the path bare; otherwise "?" and the params text
        // are appended, e.g. "metar/nearest.json?" followed by lat and lon.
        String fullPath = params == null || params.isEmpty() ? path : path + "?" + params.toString();
        // The handle APIClient returns is passed straight back to the caller of each public
        // request method.
        return APIClient.getInstance().performTextRequest(fullPath, new Session.RequestTextCallback() {
            @Override
            public void onResponse(String text, Throwable throwable) {
                // A transport error is delivered as it came, and the text is not parsed.
                if (throwable != null) {
                    delivery.deliver(null, throwable);
                    return;
                }
                T result;
                try {
                    // The answer must be a JSON object at the top level; an array or non-JSON text
                    // throws JSONException here.
                    result = parser.parse(new JSONObject(text));
                } catch (JSONException | RuntimeException e) {
                    delivery.deliver(null, new Throwable("Invalid answer: " + e.getMessage(), e));
                    return;
                }
                // Delivery sits outside the try, so an exception thrown by the caller's callback
                // is never reported as an invalid answer and never causes a second delivery.
                delivery.deliver(result, null);
            }
        });
    }

    /**
     * Gives kind, the encoded code and the encoded config joined by slashes, without an extension,
     * so more segments or ".json" can be appended.
     */
    static String productPath(String kind, String code, String config) {
        return kind + "/" + RequestParams.encode(code) + "/" + RequestParams.encode(config);
    }

    private static RequestParams point(LatLng coordinate) {
        // Latitude goes to lat and longitude to lon, e.g. 34.0559 becomes "34.05590"; five
        // decimals resolve about a metre of latitude.
        return new RequestParams().put("lat", formatDegrees(coordinate.latitude)).put("lon", formatDegrees(coordinate.longitude));
    }

    private static RequestParams region(LatLng farLeft, LatLng nearRight) {
        // Example: farLeft (35, -118) and nearRight (33, -116) give n=35.00000, s=33.00000,
        // e=-116.00000 and w=-118.00000.
        return new RequestParams()
                .put("n", formatDegrees(farLeft.latitude)).put("s", formatDegrees(nearRight.latitude))
                .put("e", formatDegrees(nearRight.longitude)).put("w", formatDegrees(farLeft.longitude));
    }

    private static String formatDegrees(double degrees) {
        // Locale.US keeps a period as the decimal separator on devices whose locale would write a
        // comma.
        return String.format(Locale.US, "%.5f", degrees);
    }

    static String formatTime(Date date) {
        // A new formatter is built for each call, because SimpleDateFormat is not thread-safe and
        // sharing one would need locking.
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        // Without this zone the time would be written in the device's zone while still ending in
        // the literal Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
    // endregion

    // region Parsing
    static Date parseTime(String text) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        // Without the UTC zone the literal Z would be skipped and the text read as device-local
        // time, shifting every parsed Date.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // DateFormat.parse(String) reads from the start of the text and need not consume all
            // of it, so text after the seconds field is accepted.
            return format.parse(text);
        } catch (ParseException e) {
            // Rethrown as JSONException so that parsers declare a single checked exception and
            // request reports the bad time as an invalid answer; the ParseException itself is not
            // attached.
            throw new JSONException("Bad time: " + text);
        }
    }

    private static Date optTime(JSONObject json, String name) throws JSONException {
        // A missing or null time gives null, but a time that is present and malformed still throws
        // and fails the answer.
        String text = optString(json, name);
        return text == null ? null : parseTime(text);
    }

    private static String optString(JSONObject json, String name) {
        // isNull is true for both a missing key and JSON null; checking it first keeps org.json
        // from turning a JSON null into the text "null".
        return json.isNull(name) ? null : json.optString(name, null);
    }

    private static Boolean optBoolean(JSONObject json, String name) {
        // Missing or null gives null; any other value that is not a boolean or a "true"/"false"
        // string reads as false.
        return json.isNull(name) ? null : json.optBoolean(name);
    }

    private static DataValue optValue(JSONObject json, String name) throws JSONException {
        JSONObject value = json.optJSONObject(name);
        // A missing object or a null value gives null, so a DataValue is only ever built with a
        // number.
        if (value == null || value.isNull("value")) {
            return null;
        }
        // Missing or unknown units give a null unit, because Units.fromCode returns null; e.g.
        // "KT" still matches Knot on its case-insensitive pass.
        return new DataValue(value.getDouble("value"), Units.fromCode(optString(value, "units")));
    }

    private static LatLng latLng(JSONObject json) throws JSONException {
        // Both fields are required, so any item without a position fails its whole answer.
        return new LatLng(json.getDouble("lat"), json.getDouble("lon"));
    }

    /**
     * Falls back on a missing, null or unparseable colour; "#RRGGBB" is read as fully opaque, and
     * "#AARRGGBB" carries its own alpha.
     */
    private static int optColor(JSONObject json, String name, int fallback) {
        String text = optString(json, name);
        if (text == null) {
            return fallback;
        }
        try {
            return Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * A missing array gives an empty list rather than null; each pair is read as [lat, lon], and a
     * pair with fewer than two numbers throws.
     */
    private static List<LatLng> optPolygon(JSONObject json, String name) throws JSONException {
        List<LatLng> points = new ArrayList<>();
        JSONArray array = json.optJSONArray(name);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONArray pair = array.getJSONArray(i);
                points.add(new LatLng(pair.getDouble(0), pair.getDouble(1)));
            }
        }
        return points;
    }

    /**
     * A null array gives an empty list; any item that fails to parse throws, so one bad item drops
     * the whole list instead of being skipped.
     */
    private static <T> List<T> parseList(JSONArray array, Parser<T> parser) throws JSONException {
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(parser.parse(array.getJSONObject(i)));
            }
        }
        return list;
    }

    static Condition parseMetar(JSONObject json) throws JSONException {
        Condition condition = new Condition();
        JSONObject station = json.optJSONObject("station");
        // The station block is optional, but when it is present its lat and lon are required.
        if (station != null) {
            condition.station = new Station(optString(station, "id"), optString(station, "name"), latLng(station));
        }
        condition.weatherCodeValue = optString(json, "weather_code");
        condition.weatherCodeText = optString(json, "weather_text");
        condition.daylight = optBoolean(json, "daylight");
        condition.temperature = optValue(json, "temperature");
        condition.dewPoint = optValue(json, "dew_point");
        condition.windSpeed = optValue(json, "wind_speed");
        condition.windDirection = optValue(json, "wind_direction");
        condition.visibility = optValue(json, "visibility");
        condition.cloudCoverText = optString(json, "cloud_cover");
        condition.rawMetar = optString(json, "raw");
        return condition;
    }

    static DailyForecast parseDaily(JSONObject json) throws JSONException {
        DailyForecast forecast = new DailyForecast();
        JSONObject day = json.optJSONObject("day");
        // Only the start, code and text of the day block are read; the extremes come from the top
        // level of the answer.
        if (day != null) {
            DailyForecast.PeriodForecast period = new DailyForecast.PeriodForecast();
            period.validBegin = optTime(day, "valid_begin");
            period.weatherCodeValue = optString(day, "weather_code");
            period.weatherCodeText = optString(day, "weather_text");
            forecast.daytimeForecast = period;
        }
        forecast.temperatureMax = optValue(json, "temperature_max");
        forecast.temperatureMin = optValue(json, "temperature_min");
        return forecast;
    }

    static HourlyForecast parseHourly(JSONObject json) throws JSONException {
        HourlyForecast forecast = new HourlyForecast();
        forecast.validBegin = optTime(json, "valid_begin");
        forecast.weatherCodeValue = optString(json, "weather_code");
        forecast.weatherCodeText = optString(json, "weather_text");
        Boolean daylight = optBoolean(json, "daylight");
        // Missing or null daylight counts as daytime here, while parseMetar leaves it null.
        forecast.daylight = daylight == null || daylight;
        forecast.temperature = optValue(json, "temperature");
        return forecast;
    }

    static Alert parseAlert(JSONObject json) throws JSONException {
        Alert alert = new Alert();
        alert.type = optString(json, "type");
        alert.text = optString(json, "text");
        alert.validEnd = optTime(json, "valid_end");
        // Red is used when the colour is missing or unparseable; a missing polygon gives an empty
        // list.
        alert.color = optColor(json, "color", Color.RED);
        alert.coordinates = optPolygon(json, "polygon");
        return alert;
    }

    static Legend parseLegend(JSONObject json) throws JSONException {
        Legend legend = new Legend();
        // Required, and it must hold at least one entry: an empty array still gives a count of
        // two, and the lookup at index -1 then fails the answer.
        JSONArray colors = json.getJSONArray("colors");
        // A gradient needs two colours: a single colour is repeated.
        int count = Math.max(colors.length(), 2);
        legend.colors = new int[count];
        for (int i = 0; i < count; i++) {
            // Example: ["#00FF00"] gives count 2 and indices min(0,0)=0 and min(1,0)=0, so both
            // slots hold the same colour; a malformed colour throws here instead of falling back.
            legend.colors[i] = Color.parseColor(colors.getString(Math.min(i, colors.length() - 1)));
        }
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Each item needs a value string, while a missing or bad colour becomes transparent.
            legend.items.add(new Legend.LegendItem(item.getString("value"), optColor(item, "color", Color.TRANSPARENT)));
        }
        // A legend needs at least one item, so an empty items array fails the whole answer.
        if (legend.items.isEmpty()) {
            throw new JSONException("Legend without items");
        }
        return legend;
    }

    static LightningStrike parseStrike(JSONObject json) throws JSONException {
        // Unlike most fields, time is required here; a missing intensity becomes 0, whose sign
        // gives no polarity.
        return new LightningStrike(latLng(json), parseTime(json.getString("time")), json.optDouble("intensity", 0));
    }

    /** The instance list of a graphical product. */
    static List<ProductInstance> parseProductInstances(JSONObject json) throws JSONException {
        // The instances array and each time are required; the raw time text is kept next to the
        // parsed Date, and the answer's order is kept.
        return parseList(json.getJSONArray("instances"), i -> new ProductInstance(i.getString("time"), parseTime(i.getString("time"))));
    }

    private static TropicalPoint parseTropicalPoint(String name, JSONObject json) throws JSONException {
        // Only the position is required; the storm name is copied onto every point so each point
        // carries it without its parent.
        TropicalPoint point = new TropicalPoint(latLng(json));
        point.setName(name);
        point.setTime(optTime(json, "time"));
        point.setClassificationValue(optString(json, "classification"));
        point.setClassificationText(optString(json, "classification_text"));
        point.setWindMaxSustained(optValue(json, "wind_max_sustained"));
        point.setWindGust(optValue(json, "wind_gust"));
        point.setConeRadius(optValue(json, "cone_radius"));
        return point;
    }

    /**
     * Two parallel lists, kept the same length by parseTropical.
     */
    private static class TropicalTracks {
        final List<TropicalCone> cones = new ArrayList<>();
        final List<TropicalHistory> histories = new ArrayList<>();
    }

    private static TropicalTracks parseTropical(JSONObject json) throws JSONException {
        TropicalTracks tracks = new TropicalTracks();
        // Every storm adds exactly one cone and one history, even with no forecast or history
        // array, which keeps the two lists index-aligned.
        JSONArray storms = json.getJSONArray("storms");
        for (int i = 0; i < storms.length(); i++) {
            JSONObject storm = storms.getJSONObject(i);
            String name = optString(storm, "name");
            TropicalCone cone = new TropicalCone(name);
            cone.setSource(optString(storm, "source"));
            cone.setType(optString(storm, "type"));
            cone.setSpeed(optValue(storm, "speed"));
            cone.setDirection(optValue(storm, "direction"));
            cone.setPressure(optValue(storm, "pressure"));
            // Cone outline points are kept in the answer's order, and a missing "cone" adds none.
            for (LatLng polygonPoint : optPolygon(storm, "cone")) {
                cone.addPolygonPoint(polygonPoint);
            }
            JSONArray forecast = storm.optJSONArray("forecast");
            // The null check sits in the loop condition, so a missing forecast array simply adds
            // no points.
            for (int j = 0; forecast != null && j < forecast.length(); j++) {
                cone.addPoint(parseTropicalPoint(name, forecast.getJSONObject(j)));
            }
            tracks.cones.add(cone);

            TropicalHistory history = new TropicalHistory(name);
            JSONArray past = storm.optJSONArray("history");
            // Past points are added in the order the answer lists them.
            for (int j = 0; past != null && j < past.length(); j++) {
                history.addPoint(parseTropicalPoint(name, past.getJSONObject(j)));
            }
            tracks.histories.add(history);
        }
        return tracks;
    }

    static SpaghettiPlot parseSpaghetti(JSONObject json) throws JSONException {
        SpaghettiPlot plot = new SpaghettiPlot();
        // The models array is required; a missing or bad model colour becomes gray, and points are
        // optional, but each point needs a position.
        JSONArray models = json.getJSONArray("models");
        for (int i = 0; i < models.length(); i++) {
            JSONObject m = models.getJSONObject(i);
            SpaghettiPlotModel model = new SpaghettiPlotModel(optString(m, "name"), optColor(m, "color", Color.GRAY));
            JSONArray points = m.optJSONArray("points");
            for (int j = 0; points != null && j < points.length(); j++) {
                JSONObject p = points.getJSONObject(j);
                model.addPoint(new SpaghettiPlotPoint(latLng(p), optTime(p, "time")));
            }
            plot.addModel(model);
        }
        return plot;
    }

    static Map<String, List<HurricaneHunterPoint>> parseHunters(JSONObject json) throws JSONException {
        // A LinkedHashMap keeps flights in answer order; a repeated id replaces the earlier points
        // but keeps the first position.
        Map<String, List<HurricaneHunterPoint>> flights = new LinkedHashMap<>();
        JSONArray array = json.getJSONArray("flights");
        for (int i = 0; i < array.length(); i++) {
            JSONObject flight = array.getJSONObject(i);
            // The id is required, while a missing points array gives an empty list through
            // parseList's null check; points keep the answer's order.
            flights.put(flight.getString("id"), parseList(flight.optJSONArray("points"), p -> {
                HurricaneHunterPoint point = new HurricaneHunterPoint(latLng(p));
                point.setTime(optTime(p, "time"));
                point.setAltitude(optValue(p, "altitude"));
                point.setTemperature(optValue(p, "temperature"));
                point.setWindDirection(optValue(p, "wind_direction"));
                point.setWindSpeed(optValue(p, "wind_speed"));
                point.setWeatherType(optString(p, "weather"));
                point.setComments(optString(p, "comments"));
                point.setTurbulenceFrequency(optString(p, "turbulence_frequency"));
                point.setTurbulenceType(optString(p, "turbulence_type"));
                point.setTurbulenceLocation(optString(p, "turbulence_location"));
                point.setWindReport(optString(p, "wind_report"));
                return point;
            }));
        }
        return flights;
    }

    static StormVector parseStormVector(JSONObject json) throws JSONException {
        DataValue heading = optValue(json, "heading");
        DataValue speed = optValue(json, "speed");
        // Both are required because the StormVector constructor reads heading in degrees and speed
        // in metres per second to place the arrow and cone.
        if (heading == null || speed == null) {
            throw new JSONException("Storm vector without heading or speed");
        }
        return new StormVector(optString(json, "id"),
                StormVector.StormVectorType.fromCode(optString(json, "type")), latLng(json), heading, speed);
    }

    static AirSigMet parseAirSigMet(JSONObject json) throws JSONException {
        AirSigMet airSigMet = new AirSigMet();
        airSigMet.hazardType = AirSigMet.HazardType.fromCode(optString(json, "hazard"));
        // Only the hazard and polygon are read, and a missing polygon gives an empty list.
        airSigMet.coordinates = optPolygon(json, "polygon");
        return airSigMet;
    }

    @SuppressWarnings("deprecation")
    static com.bradanor.velocityweather.Map.AircraftReports.AircraftReport parseAircraftReport(JSONObject json) throws JSONException {
        AirRepSkyCondition sky = null;
        JSONObject s = json.optJSONObject("sky");
        // A sky condition is built only when the cover names a known SkyCover constant; otherwise
        // it stays null even when base or top are present.
        if (s != null && optEnum(s, "cover", AirRepSkyCondition.SkyCover.class) != null) {
            sky = new AirRepSkyCondition(optEnum(s, "cover", AirRepSkyCondition.SkyCover.class));
            sky.setBase(optValue(s, "base"));
            sky.setTop(optValue(s, "top"));
        }
        AirRepIcingCondition icing = null;
        JSONObject i = json.optJSONObject("icing");
        if (i != null) {
            // Unlike sky, icing is built whenever its object exists, even when the type does not
            // match and null is passed.
            icing = new AirRepIcingCondition(optEnum(i, "type", AirRepIcingCondition.IcingType.class));
            icing.setIntensity(optEnum(i, "intensity", AirRepIcingCondition.IcingIntensity.class));
            icing.setBase(optValue(i, "base"));
            icing.setTop(optValue(i, "top"));
        }
        AirRepTurbulenceCondition turbulence = null;
        JSONObject t = json.optJSONObject("turbulence");
        if (t != null) {
            // As with icing, an unmatched type, intensity or frequency is passed on as null.
            turbulence = new AirRepTurbulenceCondition(optEnum(t, "type", AirRepTurbulenceCondition.TurbulenceType.class));
            turbulence.setIntensity(optEnum(t, "intensity", AirRepTurbulenceCondition.TurbulenceIntensity.class));
            turbulence.setFrequency(optEnum(t, "frequency", AirRepTurbulenceCondition.TurbulenceFrequency.class));
            turbulence.setBase(optValue(t, "base"));
            turbulence.setTop(optValue(t, "top"));
        }
        return new com.bradanor.velocityweather.Map.AircraftReports.AircraftReport(latLng(json),
                json.optInt("flight_level", 0), optValue(json, "wind_direction"), optValue(json, "wind_speed"),
                optValue(json, "temperature"), sky, icing, turbulence);
    }

    /** The constant of the enum whose name matches the field (ignoring case), or null. */
    private static <E extends Enum<E>> E optEnum(JSONObject json, String name, Class<E> type) {
        // A null or unmatched text makes every equalsIgnoreCase false, so the result is null.
        String text = optString(json, name);
        for (E value : type.getEnumConstants()) {
            // Matches the constant's Java name and not a separate code, e.g. "lgt" matches a
            // constant named LGT.
            if (value.name().equalsIgnoreCase(text)) {
                return value;
            }
        }
        return null;
    }
    // endregion
}
