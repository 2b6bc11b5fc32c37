/*
 * Reports connectivity by asking the system connectivity service for its active network; a missing
 * service and having no active network both count as not connected.
 */
package com.bradanor.velocityweather.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class InternetConnectionManager {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting gives false.
        return info != null && info.isConnected();
    }
}
