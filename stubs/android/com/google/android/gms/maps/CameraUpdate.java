// Stand-in for Google Play services maps: com.google.android.gms.maps.CameraUpdate, a camera change made by
// CameraUpdateFactory and applied by GoogleMap.moveCamera / animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition current);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
