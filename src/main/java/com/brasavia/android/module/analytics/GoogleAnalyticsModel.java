/*
 * Collects key/value strings that describe one tracked screen and turns them into Google Analytics
 * output. It is Serializable, so it can travel in a message Bundle to the service. It produces two
 * things: a screen-view builder whose custom dimensions come from each key's position in
 * DIMENSIONS, and a screen name built by filling the placeholders of a pattern. The service also
 * uses size() to choose between its longer and shorter URL and category forms.
 */
package com.brasavia.android.module.analytics;

import com.google.android.gms.analytics.HitBuilders;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Settings object for logging Google Analytics events.
 */
public class GoogleAnalyticsModel implements Serializable {

    public static final String APPTYPE = "apptype";
    public static final String DEVICETYPE = "devicetype";
    public static final String DEVICENAME = "devicename";
    public static final String PAPER = "paper";
    public static final String PSETUP = "psetup";
    public static final String DATE = "date";
    public static final String LAYOUT = "layout";
    public static final String LABEL = "label";
    public static final String SECTION = "section";
    public static final String URL = "url";
    public static final String TYPE = "type";
    public static final String PAGENUMBER = "pagenumber";
    public static final String ARTICLE = "article";
    public static final String ARTICLETITLE = "articletitle";
    public static final String ARTICLEID = "articleid";
    public static final String CATEGORY = "category";
    /**
     * Used when the tracker has no pattern; it contains no {psetup} placeholder.
     */
    private static final String GOOGLE_ANALYTICS_STRING = "{apptype}/{devicetype}/{paper}/{category}/{date}/{layout}|{articletitle}";
    /**
     * Each key's custom dimension is its position here plus one: the device name is dimension 1
     * and the app type dimension 7, as in the service's startup hit.
     */
    private static final List<String> DIMENSIONS = Arrays.asList(DEVICENAME, DEVICETYPE, PAPER, PSETUP, DATE, LAYOUT, APPTYPE, LABEL, SECTION, URL, TYPE, PAGENUMBER, ARTICLE, ARTICLETITLE, ARTICLEID, CATEGORY);


    /**
     * Keys are normally the constants above; values may be null, since setValue stores whatever it
     * is given.
     */
    private HashMap<String, String> value = new HashMap<>();

    /**
     * Each stored entry is sent as the custom dimension of its key (DIMENSIONS).
     */
    HitBuilders.ScreenViewBuilder getHitBuildersScreenView() {

        HitBuilders.ScreenViewBuilder toReturn = new HitBuilders.ScreenViewBuilder();

        // HashMap iteration order is unspecified, which does not matter because each entry sets
        // its own dimension index.
        Iterator it = value.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            // For example PAPER is at position 2, so it becomes dimension 3; a key not in
            // DIMENSIONS gives indexOf -1, so it is passed as index 0.
            toReturn.setCustomDimension(DIMENSIONS.indexOf(pair.getKey()) + 1, (String)pair.getValue());
        }
        return toReturn;
    }

    String getGoogleAnalyticsString(String pattern) {
        if (pattern == null) {
            pattern = GOOGLE_ANALYTICS_STRING;
        }

        String toReturn;
        try {
            // Absent keys become "". The regex then turns runs of slashes and "/|" into one slash:
            // with only apptype "app", paper "P" and date "D", the default pattern gives
            // "app//P//D/|" and then "app/P/D/".
            toReturn = pattern
                    .replace("{apptype}", value.containsKey(APPTYPE) ? value.get(APPTYPE) : "")
                    .replace("{devicetype}", value.containsKey(DEVICETYPE) ? value.get(DEVICETYPE) : "")
                    .replace("{paper}", value.containsKey(PAPER) ? value.get(PAPER) : "")
                    .replace("{psetup}", value.containsKey(PSETUP) ? value.get(PSETUP) : "")
                    .replace("{category}", value.containsKey(CATEGORY) ? value.get(CATEGORY) : "")
                    .replace("{date}", value.containsKey(DATE) ? value.get(DATE) : "")
                    .replace("{layout}", value.containsKey(LAYOUT) ? value.get(LAYOUT) : "")
                    .replace("{articletitle}", value.containsKey(ARTICLETITLE) ? value.get(ARTICLETITLE) : "")
                    .replaceAll("/{2,}|/{2,}|/\\|", "/");
            // When the string ends in "|" (title empty after a non-empty layout, e.g. "D/L|"),
            // every "|" is removed, giving "D/L".
            if ((toReturn.lastIndexOf("|")) == (toReturn.length()-1)) {
                toReturn = toReturn.replace("|","");
            }
        } catch (Exception e) {
            // A key present with a null value makes replace throw, so the whole result becomes "".
            toReturn = "";
        }
        return toReturn;
    }

    public String getValue(String key) {
        return value.get(key);
    }

    public GoogleAnalyticsModel setValue(String key, String value) {
        this.value.put(key, value);
        return this;
    }

    /**
     * Counts every stored key, including those with null values.
     */
    public int size() {
        return value.size();
    }

}
