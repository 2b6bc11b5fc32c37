/*
 * Shows each pilot report of the region as one marker and keeps one model per shown report. Each
 * answer to the region request goes through showItems, which replaces every marker and the whole
 * model list. A report with icing gets the icing symbol. One without icing but with turbulence
 * gets the turbulence symbol. Only reports with neither get the rotated sky cover bitmap.
 * getAircraftReportModels hands out a copy of the current list.
 */
package com.bradanor.velocityweather.Map.AircraftReports;

import android.util.Log;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.LayerMarkers;
import com.bradanor.velocityweather.Map.RegionLayer;
import com.bradanor.velocityweather.Map.RegionLoader;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * The pilot reports of the visible region: reports of icing or turbulence show their symbol, the
 * others the sky cover circle with the wind barb; the flight level is the marker's title. The
 * reports are fetched again when the camera stops and on refresh.
 */
public class AircraftReportsLayer extends RegionLayer<AircraftReport> {

    private static final String TAG = "AircraftReportsLayer";

    private List<AircraftReportModel> models = new ArrayList<>();
    private final LayerMarkers markers = new LayerMarkers(this);

    public AircraftReportsLayer() {
        super(TAG, "No pilot reports");
    }

    public List<AircraftReportModel> getAircraftReportModels() {
        return new ArrayList<>(models);
    }

    @Override
    protected RequestTextProduct requestItems(VisibleRegion region, RegionLoader.Callback<AircraftReport> callback) {
        // The far-left and near-right corners give the request its box, and the answer is passed
        // straight on to the loader's callback.
        return VelocityWeatherAPI.getInstance().requestAircraftReports(region.farLeft, region.nearRight, callback::onResponse);
    }

    @Override
    protected void setVisible(boolean visible) {
        markers.setVisible(visible);
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            // Returns null when the layer is not on a loaded map, because getProjection then
            // throws; by the Layer contract, null keeps the markers shown while the map animates.
            return new AircraftReportsAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    protected void showItems(List<AircraftReport> reports) {
        // All markers are removed before drawing, so an empty answer leaves the layer with no
        // markers and no models.
        markers.removeAll();
        // Read once here, and every model of this answer is built at this scale.
        float scale = getScale();
        List<AircraftReportModel> newModels = new ArrayList<>();
        try {
            for (AircraftReport report : reports) {
                // Reports without a coordinate get neither a model nor a marker.
                if (report.getCoordinate() == null) {
                    continue;
                }
                AircraftReportModel model = new AircraftReportModel(report, scale);
                newModels.add(model);
                MarkerOptions options = new MarkerOptions().position(report.getCoordinate());
                // A flight level of 350 becomes the title FL350, and a level of 0 leaves the
                // marker untitled.
                if (report.getFlightLevel() != 0) {
                    options.title("FL" + report.getFlightLevel());
                }
                // Icing is checked first, so a report with both conditions shows the icing symbol;
                // both symbols are anchored at their centre.
                if (model.icingCondition != null) {
                    options.icon(BitmapDescriptorFactory.fromBitmap(
                            model.getIcingAirRepBitmap(getContext(), model.icingCondition.getIntensity(), model.height)))
                            .anchor(0.5f, 0.5f);
                } else if (model.turbulenceCondition != null) {
                    options.icon(BitmapDescriptorFactory.fromBitmap(
                            model.getTurbulenceAirRepBitmap(getContext(), model.turbulenceCondition.getIntensity(), model.height)))
                            .anchor(0.5f, 0.5f);
                } else {
                    // The barb is drawn along +x; turned by the wind direction less 90 it points
                    // into the wind, about the station circle.
                    float rotation = report.getWindDirection() != null ? (float) report.getWindDirection().getSourceValue() - 90 : 0;
                    // With wind from 270 the rotation is 180, and without a wind direction the
                    // bitmap keeps rotation 0.
                    options.icon(BitmapDescriptorFactory.fromBitmap(model.getSectorsBitmap(model.width, model.height)))
                            .anchor(0.15f, 0.33f)
                            .rotation(rotation);
                }
                markers.add(options);
            }
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
        }
        // This is set after the catch, so when a LayerException stops the loop, the models built
        // before it still replace the old list.
        models = newModels;
    }

    @Override
    protected void removeObjects() {
        markers.removeAll();
    }
}
