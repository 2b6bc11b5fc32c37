// Stand-in for Google Play services: com.google.android.gms.common.GoogleApiAvailability. The stand-ins of
// Play services are always there, so it reports available (ConnectionResult.SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
