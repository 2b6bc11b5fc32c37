// Stand-in for Google Play services maps: com.google.android.gms.maps.OnMapReadyCallback, told when MapView's
// map is ready (MapView.getMapAsync).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
