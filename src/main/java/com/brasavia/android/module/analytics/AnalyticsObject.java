/*
 * Holds one analytics destination for the service: its name, type and tracking behavior, plus
 * either a Google Analytics Tracker or an MListener. The object can be filled in three ways. The
 * three-argument constructor may build a listener. The five-argument constructor takes an existing
 * tracker and sets its app id. The three-argument constructor followed by
 * setAnalyticsModelFromJsonObj reads the account, pattern and OS from one JSON entry and creates
 * the tracker. After that, the service reads the object only through its getters to decide where
 * each hit goes.
 */
package com.brasavia.android.module.analytics;

import com.lorsavan.PSetup;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obbetro.listener.tracker.MListener;
import com.obbetro.listener.tracker.MLogger;
import com.brasavia.android.BrasaVia;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsObject {


    public String name;
    public String type;
    private String trackingBehavior;
    /**
     * Stays null after the three-argument constructor until setAnalyticsModelFromJsonObj succeeds,
     * so getTrackerObject can return null for a listener-only object.
     */
    private Tracker trackerObject;
    public String id;
    /**
     * Set only by setAnalyticsModelFromJsonObj and null otherwise; getGoogleAnalyticsString falls
     * back to its default pattern when given null.
     */
    private String pattern;
    private String os;
    public MListener listener;

    private String deviceFamily;

    AnalyticsObject(String name, String type, String trackingBehavior) {
        this.name = name;
        this.type = type;
        this.trackingBehavior = trackingBehavior;

        // The listener is built only when both Mather ids are configured and the type is exactly
        // "ObbeTro". Otherwise it stays null. type must not be null here.
        if (PSetup.getInstance().has("matherCustomerId")
                && PSetup.getInstance().has("matherSiteId")
                && type.equals("ObbeTro")) {
            this.listener =
                    new MListener.Builder(BrasaVia.getInstance(),
                            PSetup.getInstance().get("matherCustomerId"),
                            PSetup.getInstance().get("matherSiteId"))
                            .logLevel(MLogger.LogLevel.DEBUG)
                            .enableActivityTracking(true)
                            .build();
        }
    }

    /**
     * The tracker must be non-null because setAppId is called on it straight away, with the same
     * account id stored in id.
     */
    AnalyticsObject(String name, String type, String id, String trackingBehavior, Tracker tracker) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.trackingBehavior = trackingBehavior;
        this.trackerObject = tracker;
        this.trackerObject.setAppId(id);
    }


    /**
     * Example entry:
     * {"googleAccount": "UA-XXXXXXXXX-X", "OS": "Android", "pattern" : "{devicetype}/{category}/{articletitle}"}
     */
    AnalyticsObject setAnalyticsModelFromJsonObj(JSONObject jsonObject, GoogleAnalytics googleAnalytics) {
        try {
            // An entry with no "OS" key is accepted and its os is stored as ""; an entry whose OS
            // is anything other than "android" (any case) is rejected with null.
            if (jsonObject.has("OS") && !jsonObject.getString("OS").equalsIgnoreCase("android")) {
                return null;
            }

            // getString throws when "googleAccount" or "pattern" is missing, and the catch then
            // returns null; fields set before the failure stay on this object, but the caller
            // drops it.
            id = jsonObject.getString("googleAccount");
            pattern = jsonObject.getString("pattern");
            os = jsonObject.has("OS") ? jsonObject.getString("OS") : "";
            deviceFamily = jsonObject.has("deviceFamily") ? jsonObject.getString("deviceFamily") : "";

            trackerObject = googleAnalytics.newTracker(id);
            trackerObject.setAppId(id);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Returning this lets the caller chain the call onto the constructor and filter out nulls.
        return this;
    }

    public MListener getListener() {
        return listener;
    }

    public void setListener(MListener listener) {
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    String getTrackingBehavior() {
        return trackingBehavior;
    }

    Tracker getTrackerObject() {
        return trackerObject;
    }


    public String getPattern() {
        return pattern;
    }

    public String getOs() {
        return os;
    }

}
