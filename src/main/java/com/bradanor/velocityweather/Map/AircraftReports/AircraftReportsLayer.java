package com.bradanor.velocityweather.Map.AircraftReports;

import android.util.Log;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * The pilot reports of the visible region: reports of icing or turbulence show their symbol, the
 * others the sky cover circle with the wind barb; the flight level is the marker's title. The
 * reports are fetched again when the camera stops and on refresh.
 */
public class AircraftReportsLayer extends Layer {

    private static final String TAG = "AircraftReportsLayer";

    private List<AircraftReportModel> models = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private RequestTextProduct request;
    private boolean visible = true;

    public List<AircraftReportModel> getAircraftReportModels() {
        return new ArrayList<>(models);
    }

    @Override
    protected void layerDidLoad(LayerOptions options) {
        loadReports();
    }

    @Override
    protected void layerDidUnload() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        removeMarkers();
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        loadReports();
    }

    @Override
    protected void onRefresh() {
        loadReports();
    }

    @Override
    protected void setVisible(boolean visible) {
        this.visible = visible;
        for (Marker marker : markers) {
            marker.setVisible(visible);
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            return new AircraftReportsAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    private void loadReports() {
        VisibleRegion region;
        try {
            region = getProjection().getVisibleRegion();
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return;
        }
        if (request != null) {
            request.cancel();
        }
        request = VelocityWeatherAPI.getInstance().requestAircraftReports(region.farLeft, region.nearRight,
                new VelocityWeatherAPI.RequestAircraftReportsCallback() {
                    @Override
                    public void onResponse(List<AircraftReport> reports, Throwable error) {
                        request = null;
                        if (error != null || reports == null) {
                            Log.d(TAG, "No pilot reports: " + (error != null ? error.getMessage() : "empty answer"));
                            return;
                        }
                        showReports(reports);
                    }
                });
    }

    private void showReports(List<AircraftReport> reports) {
        removeMarkers();
        float scale = getScale();
        List<AircraftReportModel> newModels = new ArrayList<>();
        try {
            for (AircraftReport report : reports) {
                if (report.getCoordinate() == null) {
                    continue;
                }
                AircraftReportModel model = new AircraftReportModel(report, scale);
                newModels.add(model);
                MarkerOptions options = new MarkerOptions().position(report.getCoordinate())
                        .alpha(getOpacity()).zIndex(getZIndex()).visible(visible);
                if (report.getFlightLevel() != 0) {
                    options.title("FL" + report.getFlightLevel());
                }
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
                    options.icon(BitmapDescriptorFactory.fromBitmap(model.getSectorsBitmap(model.width, model.height)))
                            .anchor(0.15f, 0.33f)
                            .rotation(rotation);
                }
                markers.add(addMarker(options));
            }
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
        }
        models = newModels;
    }

    private void removeMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }
}
