package com.obbetro.listener.tracker;

/**
 * Constant values to ensure that the query string is consistent across platforms
 * Here we use snowplow query parameters to the query string.
 */
public class MConstants {

    // App
    public static final String CUSTOMER_ID = "cid";
    /**
     * Every key in this class is a query-parameter name sent to the collector, so changing a value
     * changes what the collector receives. MTracker.addEventPayload adds cid, mrk, p, aid, tna and
     * tv to every event.
     */
    public static final String MARKET = "mrk";
    public static final String PLATFORM = "p";
    public static final String APPID = "aid";
    public static final String NAMESPACE = "tna";
    public static final String TRACKER_VERSION = "tv";
    public static final String USERAGENT = "ua";

    // user uid, snowplow domain user id
    public static final String UID = "uid";

    // event_id
    public static final String TRAN_ID = "tid";

    // timestamp;
    public static final String TIMESTAMP = "dtm";

    // timezone
    public static final String TIMEZONE = "tz";

    // language
    public static final String LANGUAGE = "lang";

    // character set
    public static final String CHARACTER_SET = "cs";

    // type of page views
    public static final String PAGE_TYPE = "ptype";

    // page view ID
    public static final String PAGE_ID = "pid";

    // duid
    public static final String DOMAIN_UID = "duid";

    // vid
    public static final String VISIT_COUNT = "vid";

    // page title
    public static final String PAGE_TITLE = "page";

    // author
    public static final String AUTHOR = "auth";

    // section
    public static final String SECTION = "sec";

    // premium
    public static final String PREMIUM = "prem";

    // Article publication timestamp
    public static final String ARTICLE_PUB_DATE = "artpubt";

    // page URL
    public static final String PAGE_URL = "url";

    // page referral
    public static final String PAGE_REFR = "refr";

    // Page ping ending reason
    public static final String PAGE_PING_EVENT_TYPE = "pp_ev";

    // resolution
    public static final String RESOLUTION = "res";

    // view port
    public static final String VIEWPORT = "vp";

    // color depth
    public static final String COLOR_DEPTH = "cd";

    // Unstructured
    // unstructured name
    public static final String UNSTRUCTURED_NAME = "ue_na";

    // unstructured payload
    public static final String UNSTRUCTURED = "ue_pr";

    // unstructured payload encoded
    public static final String UNSTRUCTURED_ENCODED = "ue_px";

    // Device

    // device info
    public static final String DEVICE_INFO = "mo";

    // device location
    public static final String DEVICE_LOCATION = "mlo";

    // encoded device info
    public static final String DEVICE_INFO_ENCODED = "mx";

    // encoded device location
    public static final String DEVICE_LOCATION_ENCODED = "mlx";

    // Location
    public static final String ALTITUDE = "altitude";
    public static final String BEARING = "bearing";
    public static final String LATITUDE = "latitude";
    public static final String LATLONG_ACCURACY = "latitudeLongitudeAccuracy";
    public static final String LONGITUDE = "longitude";
    public static final String SPEED = "speed";

    // Other

    // Network user ID
    public static final String NETWORK_UID = "tnuid";

    // Generic context values
    public static final String CONTEXT_ENCODED = "cx";
    /**
     * Each map-valued field has a plain key and an encoded key, as with mo/mx and mlo/mlx.
     * MTracker passes both names to MPayload.addMap along with its base64 flag.
     */
    public static final String CONTEXT = "co";

    // Events
    public static final String EVENT = "e";
    /**
     * These are values of the "e" parameter. MTracker makes a new page id only when a base
     * payload's "e" matches EVENT_PAGE_VIEW. Pings and unstructured events reuse the last id.
     */
    public static final String EVENT_PAGE_VIEW = "pv";
    public static final String EVENT_PAGE_PING = "pp";
    public static final String EVENT_UNSTRUCTURED = "ue";

    // Other
    public static final String IP_ADDRESS = "ip";
    /**
     * MTracker always sends this as "1".
     */
    public static final String FEATURE_JAVA = "f_java";
    /**
     * This is the default "p" value in MTracker.Builder.
     */
    public static final String DEVICE_PLATFORM_MOBILE = "mob";
    public static final String ANDROID_IDFA = "androidIdfa";
    public static final String OS_TYPE = "osType";
    public static final String OS_VERSION = "osVersion";
    public static final String CARRIER = "carrier";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String DEVICE_MANUFACTURER = "deviceManufacturer";

    // Tracking HTTP method
    public enum HttpMethod {
        /**
         * GET adds an "i" path segment to the collector URL. The request itself is built with GET
         * in either case.
         */
        GET, POST
    }

    // request security
    public enum RequestSecurity {
        HTTP, HTTPS;
    }

}
