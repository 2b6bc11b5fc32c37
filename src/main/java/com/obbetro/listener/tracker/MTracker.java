/*
 * Turns tracking events into HTTP GET requests to a collector. Each public track call queues a
 * task on MExecutor. The task merges the event's own fields with app, locale, screen and device
 * fields, and adds a page id, a per-install user id and a visit counter kept in SharedPreferences.
 * It then builds a query URL and sends it with a blocking OkHttp call. The page id and the visit
 * fields are shared mutable state, so their updates run inside blocks synchronized on the tracker,
 * and all settings come from the nested Builder and stay fixed after construction.
 */
package com.obbetro.listener.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obbetro.listener.tracker.events.MEvent;
import com.obbetro.listener.tracker.events.MPagePing;
import com.obbetro.listener.tracker.events.MPageView;
import com.obbetro.listener.tracker.events.MUnstructured;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MTracker {

    private static final String TAG = MTracker.class.getSimpleName();
    /**
     * SharedPreferences file holding the user id, the last visit time and the visit count.
     */
    private static final String PREFS_NAME = "MatherPrefs";
    /**
     * One client shared by all requests, given 15 second connect and read timeouts in the
     * constructor.
     */
    private final OkHttpClient client = new OkHttpClient();

    private final SharedPreferences prefs;

    // parameters
    protected final String collectorUrl;
    protected final MConstants.HttpMethod httpMethod;
    protected final String appId;
    protected final Context context;
    protected final String customerId;
    protected final String market;
    protected final MConstants.RequestSecurity requestSecurity;
    protected final String namespace;
    protected final MDevice device;
    protected final boolean base64Encoded;
    protected final String devicePlatform;
    protected final MLogger.LogLevel level;
    protected final int threadCount;

    protected final long lastVisitInterval; // milliseconds

    /**
     * Id of the latest page view. It stays empty until the first page view, so earlier events
     * carry an empty page id; guarded by this.
     */
    private String pageId = "";

    protected final String trackerVersion = BuildConfig.TRACKER_LABEL;

    public MTracker(Builder builder) {
        this.collectorUrl = builder.collectorUrl;
        this.httpMethod = builder.httpMethod;
        this.appId = builder.appId;
        this.context = builder.context;
        this.customerId = builder.customerId;
        this.market = builder.market;
        this.base64Encoded = builder.base64Encoded;
        this.requestSecurity = builder.requestSecurity;
        this.namespace = builder.namespace;
        this.device = builder.device;
        this.devicePlatform = builder.devicePlatform;
        this.level = builder.logLevel;
        // Counts below one are clamped, e.g. 0 or -3 becomes 1.
        this.threadCount = builder.threadCount >= 1 ? builder.threadCount : 1;
        // Uses long arithmetic because the builder field is a long: 30 minutes becomes 30 * 60 *
        // 1000 = 1,800,000 ms.
        this.lastVisitInterval = builder.lastVisitIntervalMins * 60 * 1000;

        // update thread count for executor
        MExecutor.setThreadCount(this.threadCount);
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = this.context.getSharedPreferences(PREFS_NAME, 0);
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(15, TimeUnit.SECONDS);

        // Applies the builder's level to MLogger before the first log call below.
        MLogger.updateLogLevel(builder.logLevel);

        MLogger.v(TAG, "MTracker created successfully.");
    }


    /**
     * Builds the collector URL from a scheme, the host, an optional path and each payload entry as
     * a query parameter. It then sends the request with a blocking OkHttp execute() and returns
     * the HTTP status, or -1 if the call threw IOException. Because execute() blocks, it is
     * reached here only from tasks queued on MExecutor.
     */
    private int requestBuilderGet(MPayload payload) {
        Uri.Builder uriBuilder;

        // requestSecurity
        if(this.requestSecurity == MConstants.RequestSecurity.HTTP) {
            uriBuilder = Uri.parse("http://" + this.collectorUrl).buildUpon();
        } else {
            uriBuilder = Uri.parse("https://" + this.collectorUrl).buildUpon();
        }

        // method
        if (this.httpMethod == MConstants.HttpMethod.GET) {
            uriBuilder.appendPath("i");
        }

        // loop and append the value
        HashMap<String, Object> hashMap = (HashMap<String, Object>) payload.getMap();
        Set<String> getKeySet = hashMap.keySet();
        Iterator<String> iterator = getKeySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = (String) hashMap.get(key);
            // Uri.Builder percent-encodes each key and value.
            uriBuilder.appendQueryParameter(key, value);
        }

        String reqUrl = uriBuilder.build().toString();

        // build the request
        final Request request = new Request.Builder()
                .url(reqUrl)
                .get()
                .build();

        // -1 if the request could not be sent
        int responseCode = -1;

        try {
            MLogger.d(TAG, "Sending request: %s", request);
            Response response = client.newCall(request).execute();
            responseCode = response.code();
            // Closing the body releases the connection back to OkHttp.
            response.body().close();
        } catch (IOException e) {
            MLogger.e(TAG, "Request sending failed: %s", e.toString());
        }

        return responseCode;

    }

    /**
     * Returns the base payload's map for merging; no copy is made here.
     */
    private Map<String, Object> getPayloadMap(MPayload payload) {
        Map<String, Object> retMap = payload.getMap();

        return retMap;
    }

    /**
     * Builds the full payload for one event and sends it. The event's own fields come first, then
     * tracker-wide fields, page and user ids, the visit counter and device data. The payload is
     * returned even if an exception cut the work short, in which case it may be partial and no
     * request goes out.
     */
    private MPayload addEventPayload(MPayload basePayload, MEvent event) {

        // Initiate the payload
        MPayload payload = new MPayload();

        try {

            // Captured once, so the timestamp field and the visit check use the same instant.
            Long currentTime = System.currentTimeMillis();

            payload.addMap(getPayloadMap(basePayload));

            // add customerId
            payload.add(MConstants.CUSTOMER_ID, this.customerId);

            // add standard fields
            payload.add(MConstants.MARKET, this.market);
            payload.add(MConstants.PLATFORM, this.devicePlatform);
            payload.add(MConstants.APPID, this.appId);
            payload.add(MConstants.NAMESPACE, this.namespace);
            payload.add(MConstants.TRACKER_VERSION, this.trackerVersion);
            payload.add(MConstants.TRAN_ID, MUtil.getEventId());
            payload.add(MConstants.TIMESTAMP, Long.toString(currentTime));
            payload.add(MConstants.TIMEZONE, TimeZone.getDefault().getID());
            // Turns the locale form into a tag, e.g. en_US becomes en-US.
            payload.add(MConstants.LANGUAGE, Locale.getDefault().toString().replaceAll("_", "-"));
            payload.add(MConstants.CHARACTER_SET, Charset.defaultCharset().displayName());
            payload.add(MConstants.FEATURE_JAVA, "1");

            // get page-id
            synchronized (this) {
                // Compares by reference, so only an event type that is the same String instance as
                // EVENT_PAGE_VIEW starts a new page id; pings and unstructured events then reuse
                // the latest one.
                if (basePayload.get(MConstants.EVENT) == MConstants.EVENT_PAGE_VIEW) {
                    this.pageId = MUtil.getEventId();
                }

                payload.add(MConstants.PAGE_ID, this.pageId);
            }

            // get viewport
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            // Height comes first: a portrait display 2340 pixels tall and 1080 wide gives
            // 2340x1080.
            payload.add(MConstants.VIEWPORT, Integer.toString(displayMetrics.heightPixels) + "x" + Integer.toString(displayMetrics.widthPixels));

            // get user-id
            String userId = prefs.getString(MConstants.DOMAIN_UID, "");

            // if no user-id is stored yet
            if (userId.isEmpty()) {
                // The empty default marks a first run; the new id is generated once per install.
                userId = MUtil.getEventId();

                // commit() writes synchronously, so the id is stored before this event is sent and
                // read back for every later event.
                prefs.edit().putString(MConstants.DOMAIN_UID, userId).commit();
            }

            payload.add(MConstants.DOMAIN_UID, userId);

            // The read, test and write of the visit fields happen under one lock, so two
            // concurrent events cannot both start a new visit.
            synchronized (this) {
                // get last visit timestamp
                Long lastVisitTime = prefs.getLong("lastVisitTime", 0l);

                // get last visited count
                Long visitCount = prefs.getLong("visitCount", 0l);

                // check if last visit is older than the visit interval
                if ((currentTime - lastVisitTime) >= this.lastVisitInterval) {

                    // A visit lasts one interval from its first event, not from the latest one.
                    // With 30 minutes, events at 0, 10 and 31 minutes get counts 1, 1 and 2. The
                    // very first event always starts visit 1, because lastVisitTime defaults to 0.
                    visitCount = visitCount + 1;

                    // update the last visited timestamp
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putLong("lastVisitTime", currentTime);
                    edit.putLong("visitCount", visitCount);
                    edit.commit();


                }
                // Added on every event, whether or not a new visit started.
                payload.add(MConstants.VISIT_COUNT, Long.toString(visitCount));
            }


            // add user language
            payload.add(MConstants.LANGUAGE, Locale.getDefault().toString().replaceAll("_", "-"));

            // add device info
            if (this.getDevice() != null) {

                // Each device map is added only when non-empty; addMap receives the base64 flag
                // together with both the encoded and the plain key.
                if (this.getDevice().getDeviceLocation().isEmpty() != true) {
                    payload.addMap(this.getDevice().getDeviceLocation(), this.base64Encoded, MConstants.DEVICE_LOCATION_ENCODED, MConstants.DEVICE_LOCATION);
                }

                if (this.getDevice().getDeviceMobile().isEmpty() != true) {
                    payload.addMap(this.getDevice().getDeviceMobile(), this.base64Encoded, MConstants.DEVICE_INFO_ENCODED, MConstants.DEVICE_INFO);
                }

            }

            // The status code returned by the following send is discarded; failures are only
            // logged inside requestBuilderGet.
            MLogger.v(TAG, "Request ready for sending: %s", payload);

            // Create the getRequestBuilder
            requestBuilderGet(payload);

        } catch (Exception ex) {
            // Any failure, including a cast error while building the URL, is printed and
            // swallowed, so no exception reaches the queued task.
            ex.printStackTrace();
        }

        return payload;

    }

    /**
     * Queues the work on MExecutor, keeping the blocking send out of this call; the returned
     * payload is only logged.
     */
    public void track(final MPageView event) {
        MExecutor.execute(new Runnable() {
            public void run() {
                MPayload payload = addEventPayload(event.getPayload(), event);
                MLogger.v(TAG, "Tracking Page View Event: %s", payload);
            }
        });
    }

    /**
     * Same flow as the page-view overload, for unstructured events.
     */
    public void track(final MUnstructured event) {
        MExecutor.execute(new Runnable() {
            public void run() {
                MPayload payload = addEventPayload(event.getPayload(), event);
                MLogger.v(TAG, "Tracking Page Ping Event: %s", payload);
            }
        });

    }

    /**
     * Same flow again; MListener's heartbeat sends its pings through this overload.
     */
    public void track(final MPagePing event) {
        MExecutor.execute(new Runnable() {
            public void run() {
                MPayload payload = addEventPayload(event.getPayload(), event);
                MLogger.v(TAG, "Tracking Page Ping Event: %s",  payload);
            }
        });
    }

    // Getters
    public String getTrackerVersion() { return this.trackerVersion; }

    /**
     * Returns null when the builder got no device; addEventPayload checks for that before reading
     * device data.
     */
    public MDevice getDevice() {
        MDevice device = this.device;
        return device;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getAppId() {
        return this.appId;
    }

    public boolean getBase64Encoded() {
        return this.base64Encoded;
    }

    public String getPlatform() {
        return this.devicePlatform;
    }

    public MLogger.LogLevel getLogLevel() {
        return this.level;
    }

    public int getThreadCount() {
        return this.threadCount;
    }

    /**
     * The seven constructor arguments are required. The rest have defaults: HTTPS, no device,
     * base64 on, the mobile platform value, logging off, one thread and a 30 minute visit
     * interval.
     */
    public static class Builder {

        // parameters
        protected final String collectorUrl;                           // required
        protected final MConstants.HttpMethod httpMethod;             // required
        protected final String namespace;                              // required
        protected final String appId;                                  // required
        protected final Context context;                               // required
        protected final String customerId;                             // required
        protected final String market;                                 // required
        protected MConstants.RequestSecurity requestSecurity = MConstants.RequestSecurity.HTTPS;
        protected MDevice device = null;
        protected boolean base64Encoded = true;
        protected String devicePlatform = MConstants.DEVICE_PLATFORM_MOBILE;
        protected MLogger.LogLevel logLevel = MLogger.LogLevel.OFF;
        protected int threadCount = 1;
        protected long lastVisitIntervalMins = 30;

        public Builder(final String collectorUrl,
                       final MConstants.HttpMethod httpMethod,
                       final String namespace,
                       final String appId,
                       final Context context,
                       final String customerId,
                       final String market) {
            this.collectorUrl = collectorUrl;
            this.httpMethod = httpMethod;
            this.namespace = namespace;
            this.appId = appId;
            this.context = context;
            this.customerId = customerId;
            this.market = market;

        }

        public Builder requestSecurity(final MConstants.RequestSecurity requestSecurity) {
            this.requestSecurity = requestSecurity;
            return this;
        }

        public Builder device(final MDevice device) {
            this.device = device;
            return this;
        }

        /**
         * Takes a Boolean but stores a primitive, so passing null throws NullPointerException.
         */
        public Builder base64(final Boolean base64Encoded) {
            this.base64Encoded = base64Encoded;
            return this;
        }

        public Builder platform(final String devicePlatform) {
            this.devicePlatform = devicePlatform;
            return this;
        }

        public Builder level(final MLogger.LogLevel log) {
            this.logLevel = log;
            return this;
        }

        /**
         * Values below one are raised to one by the MTracker constructor.
         */
        public Builder threadCount(final int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        /**
         * Minutes, converted to milliseconds by the MTracker constructor.
         */
        public Builder lastVisitIntervalMins(final long lastVisitIntervalMins) {
            this.lastVisitIntervalMins = lastVisitIntervalMins;
            return this;
        }

        public MTracker build() {
            return new MTracker(this);
        }
    }
}
