// Stand-in for Google Play services analytics: com.google.android.gms.analytics.GoogleAnalytics, makes the
// trackers (which keep their hits instead of sending them) and keeps them, so that their hits can be read.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final List<Tracker> trackers = new ArrayList<Tracker>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** The trackers made so far, oldest first. */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<Tracker>(trackers);
    }
}
