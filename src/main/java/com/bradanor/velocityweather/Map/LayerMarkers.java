package com.bradanor.velocityweather.Map;

import com.bradanor.velocityweather.Core.LayerException;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The markers a layer shows: each is put on the map with the layer's opacity and z-index, and
 * shown or hidden as the layer is.
 */
public class LayerMarkers {

    private final Layer layer;
    private final List<Marker> markers = new ArrayList<>();
    private boolean visible = true;

    public LayerMarkers(Layer layer) {
        this.layer = layer;
    }

    public void add(MarkerOptions options) throws LayerException {
        markers.add(layer.addMarker(options
                .alpha(layer.getOpacity())
                .zIndex(layer.getZIndex())
                .visible(visible)));
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        for (Marker marker : markers) {
            marker.setVisible(visible);
        }
    }

    public void removeAll() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }
}
