// Stand-in for the old Google Analytics for Android (v1) tracker: com.google.android.apps.analytics
// .GoogleAnalyticsTracker. One tracker for the app; it keeps the page views it is sent ("account page") in a list.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private String accountId;

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void start(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
    }

    public void trackPageView(String pageUrl) {
        hits.add(accountId + " " + pageUrl);
    }

    public void stop() {
        accountId = null;
    }

    /** The page views tracked so far, oldest first. */
    public List<String> getHits() {
        return new ArrayList<String>(hits);
    }
}
