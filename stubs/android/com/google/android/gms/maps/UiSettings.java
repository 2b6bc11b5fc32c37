// Stand-in for Google Play services maps: com.google.android.gms.maps.UiSettings, the map's control and gesture
// switches; the stand-in MapView pans and takes taps only while gestures are enabled.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean gesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return gesturesEnabled;
    }

    /** The stand-in draws no controls. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    /** The stand-in draws no controls. */
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
