// Stand-in for the old comScore analytics library: com.comscore.analytics.comScore. Keeps its settings and the
// foreground events it is told of ("enter"/"exit") in a list.
package com.comscore.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class comScore {

    private static final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private static Context appContext;
    private static String appName;
    private static String customerC2;
    private static String publisherSecret;

    private comScore() {
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static void onEnterForeground() {
        hits.add("enter " + customerC2 + " " + appName);
    }

    public static void onExitForeground() {
        hits.add("exit " + customerC2 + " " + appName);
    }

    /** The foreground events so far, oldest first. */
    public static List<String> getHits() {
        return new ArrayList<String>(hits);
    }
}
