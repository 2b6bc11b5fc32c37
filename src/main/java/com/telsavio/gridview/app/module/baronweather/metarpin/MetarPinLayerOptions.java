/*
 * Carries the pin's first position to MetarPinLayer.layerDidLoad and sets a z-index of 1000 when
 * it is built.
 */
package com.telsavio.gridview.app.module.baronweather.metarpin;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.LatLng;

public class MetarPinLayerOptions extends LayerOptions {

    private final LatLng position;

    public MetarPinLayerOptions(LatLng position) {
        this.position = position;
        setZIndex(1000);
    }

    public LatLng getPosition() {
        return position;
    }
}
