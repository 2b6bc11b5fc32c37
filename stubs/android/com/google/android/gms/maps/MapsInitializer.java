// Stand-in for Google Play services maps: com.google.android.gms.maps.MapsInitializer. The stand-in needs no
// set-up; it answers success (0, ConnectionResult.SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
