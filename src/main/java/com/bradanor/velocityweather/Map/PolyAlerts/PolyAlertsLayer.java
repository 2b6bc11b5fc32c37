/*
 * Draws the areas of the alerts in the visible region as polygons; RegionLayer decides when to
 * fetch and calls showItems with each answer. showItems removes all shown polygons and adds one
 * polygon for each alert with at least three coordinates. The outline uses the alert's colour, and
 * the fill uses the same colour at a low alpha scaled by the layer's opacity. The visible flag is
 * applied to new polygons, so areas arriving while the layer is hidden stay hidden.
 */
package com.bradanor.velocityweather.Map.PolyAlerts;

import android.graphics.Color;
import android.util.Log;

import com.bradanor.velocityweather.Core.Alert;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.RegionLayer;
import com.bradanor.velocityweather.Map.RegionLoader;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * The areas of the watches and warnings in force in the visible region, outlined and lightly
 * filled in each alert type's colour. The areas are fetched again when the camera stops and on
 * refresh.
 */
public class PolyAlertsLayer extends RegionLayer<Alert> {

    private static final String TAG = "PolyAlertsLayer";
    /** Alpha of the fill, the outline being opaque. */
    private static final int FILL_ALPHA = 0x40;

    /**
     * Every polygon now on the map, so that they can be hidden, shown or removed together.
     */
    private final List<Polygon> polygons = new ArrayList<>();
    private boolean visible = true;

    public PolyAlertsLayer() {
        super(TAG, "No alert areas");
    }

    @Override
    protected RequestTextProduct requestItems(VisibleRegion region, RegionLoader.Callback<Alert> callback) {
        return VelocityWeatherAPI.getInstance().requestAlertPolygons(region.farLeft, region.nearRight, callback::onResponse);
    }

    @Override
    protected void setVisible(boolean visible) {
        this.visible = visible;
        for (Polygon polygon : polygons) {
            polygon.setVisible(visible);
        }
    }

    @Override
    protected void showItems(List<Alert> alerts) {
        // The previous answer's polygons are removed before the new ones are added.
        removeObjects();
        float scale = getScale();
        try {
            for (Alert alert : alerts) {
                // Fewer than three coordinates cannot enclose an area, so the alert is skipped.
                if (alert.getCoordinates().size() < 3) {
                    continue;
                }
                int color = alert.getColor();
                // Only the fill's alpha is scaled: at opacity 0.5, alpha 0x40 (64) becomes 32,
                // while the outline keeps the alert colour unchanged.
                int fill = Color.argb(Math.round(FILL_ALPHA * getOpacity()), Color.red(color), Color.green(color), Color.blue(color));
                polygons.add(addPolygon(new PolygonOptions()
                        .addAll(alert.getCoordinates())
                        .strokeColor(color)
                        .strokeWidth(2 * scale)
                        .fillColor(fill)
                        .zIndex(getZIndex())
                        .visible(visible)));
            }
        } catch (LayerException e) {
            // Polygons added before the failure stay on the map, and the remaining alerts are not
            // drawn.
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    protected void removeObjects() {
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        polygons.clear();
    }
}
