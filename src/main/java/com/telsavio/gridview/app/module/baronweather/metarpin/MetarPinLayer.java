/*
 * Keeps one draggable map marker and shows the weather at its spot. Alerts and then a METAR
 * condition are requested for the marker's position and stored in fields, and getInfoWindow builds
 * the info window from those fields. A long press on the map or the end of a drag moves the lookup
 * point and fetches again. Tapping the info window opens a dialog that lists the alerts when there
 * are any. layerDidLoad creates the marker, and most other methods do nothing while it is null;
 * layerDidUnload removes the marker and cancels any open alert dialog.
 */
package com.telsavio.gridview.app.module.baronweather.metarpin;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Alert;
import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.LocationManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.baronweather.utilities.AlertDescriptionDialog;
import com.telsavio.gridview.library.utilities.LocationUtils;

import java.util.List;

public class MetarPinLayer extends Layer {


    /**
     * The only marker this layer owns; it is null until layerDidLoad succeeds, and every marker
     * callback compares its argument against it.
     */
    private Marker marker;
    /**
     * Latest METAR result; it is null before the first response or when a request returned none,
     * and getInfoWindow then shows the no-data texts.
     */
    private Condition metar;
    /**
     * The open alert dialog, if any, kept so that layerDidUnload can cancel it; its cancel
     * listener sets it back to null.
     */
    private AlertDescriptionDialog alertDialog;
    /**
     * Alerts for the current marker position, replaced on each updatePinInfo response; when it is
     * null or empty the info-window arrow is hidden and tapping does nothing.
     */
    private List<Alert> alerts;


    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        // The options must be a MetarPinLayerOptions; any other LayerOptions type makes this cast
        // throw.
        MetarPinLayerOptions options = (MetarPinLayerOptions) layerOptions;
        try {
            marker = addMarker(new MarkerOptions()
                    .position(options.getPosition())
                    .icon(MetarPinResources.getBitmapDescriptor(getContext()))
                    .draggable(true)
                    .visible(true));
            // Fetches data for the first position right away, so the info window has content
            // without waiting for a move.
            updatePinInfo();
        } catch (LayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void layerDidUnload() {
        if (marker != null) {
            marker.remove();
        }
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    @Override
    public void onSelectMarker(Marker marker) {
        // This callback also receives other layers' markers, so the info window opens only for
        // this layer's own marker.
        if (marker != null && marker.equals(this.marker)) {
            marker.showInfoWindow();
        }
    }

    private void setPosition(LatLng position) {
        if (marker != null) {
            marker.setPosition(position);
            // Hides the info window so it does not keep showing data for the old point;
            // updatePinInfo's METAR response opens it again.
            marker.hideInfoWindow();
        }
    }

    public LatLng getPosition() {
        // Falls back to (0, 0) before the marker exists, and MetarPinAnimationView would then
        // project that point.
        return marker != null ? marker.getPosition() : new LatLng(0, 0);
    }

    @Override
    protected AnimationView getAnimationView() {
        // Stays null when getProjection throws LayerException, so the caller then gets no
        // animation view.
        MetarPinAnimationView animationView = null;

        try {
            animationView = new MetarPinAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            e.printStackTrace();
        }
        return animationView;
    }

    public void updatePinInfo() {
        if (marker != null) {
            // The two requests are chained: METAR is requested only inside the alerts response, so
            // the alerts are already stored when the info window opens. The alerts field is
            // overwritten even when the request reports an error.
            VelocityWeatherAPI.getInstance().requestAlerts(marker.getPosition(), new VelocityWeatherAPI.RequestAlertsCallback() {
                @Override
                public void onResponse(List<Alert> alerts, Throwable error) {
                    MetarPinLayer.this.alerts = alerts;
                    VelocityWeatherAPI.getInstance().requestMETAR(marker.getPosition(), new VelocityWeatherAPI.RequestMetarCallback() {
                        @Override
                        public void onResponse(Condition condition, Throwable throwable) {
                            metar = condition;
                            // The METAR result is stored even on failure, which leaves metar null
                            // so the next info window shows no data. The window opens only when a
                            // condition arrived without an error.
                            if (metar != null && throwable == null) {
                                marker.showInfoWindow();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onMapLongClick(LatLng position) {
        //Centrate the marker.
        try {
            // Recentres on the pressed point and keeps the current zoom.
            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(position, getCameraPosition().zoom));
        } catch (LayerException e) {
            e.printStackTrace();
        }
        // The position must be set before updatePinInfo, because both requests read the marker's
        // position.
        setPosition(position); //set marker position
        updatePinInfo(); //refresh layer info
    }

    @Override
    protected void setVisible(boolean visible) {
        if (marker != null) {
            marker.setVisible(visible);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Opens the dialog only for this marker and only when there are alerts; this is the same
        // condition that makes the arrow visible in getInfoWindow.
        if (marker.equals(this.marker) && alerts != null && !alerts.isEmpty()) {
            showAlertDialog(alerts);
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // When the drag ends the marker already holds its new position, so the refetch uses the
        // dropped point.
        if (marker.equals(this.marker)) {
            updatePinInfo();
        }
    }

    @Override
    public View getInfoWindow(Context context, Marker marker) {
        View view = null;
        if (marker.equals(this.marker)) {
            // Each call inflates a new view with no parent, so nothing from an earlier window is
            // reused.
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wm_info_window_layout, null);
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pin_info_window_bg));

            TextView titleTV = (TextView) view.findViewById(R.id.wm_infoWindow_TextView_title);
            TextView subtitleTV = (TextView) view.findViewById(R.id.wm_infoWindow_TextView_subtitle);
            ImageView weatherIconIV = (ImageView) view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
            ImageView arrowImageView = (ImageView) view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

            titleTV.setTextColor(Color.WHITE);
            subtitleTV.setTextColor(Color.WHITE);
            arrowImageView.setColorFilter(Color.WHITE);

            // No METAR yet: placeholder texts are shown and both images are hidden.
            if (metar == null) {
                titleTV.setText(context.getString(R.string.location_not_found));
                subtitleTV.setText(context.getString(R.string.no_data));
                weatherIconIV.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.GONE);
            } else {

                // The title starts as "not found". With location access it is replaced by a
                // geocoded name, or by the station name when geocoding returns empty. Without
                // access it stays "not found". When location services are off, the user is
                // prompted each time the window is built.
                String locationName = context.getString(R.string.location_not_found);
                if (LocationUtils.canAccessLocation(context)) {
                    if (!LocationUtils.isLocationEnabled(context)) {
                        LocationUtils.promptUserToEnableLocationInSystemSettings(context, null);
                    }
                    locationName = LocationManager.requestLocationName(context, marker.getPosition());

                    if (TextUtils.isEmpty(locationName)) {
                        if (metar.getStation() != null && metar.getStation().getName() != null) {
                            locationName = metar.getStation().getName();
                        } else {
                            locationName = context.getString(R.string.location_not_found);
                        }
                    }
                }
                titleTV.setText(locationName);
                // The subtitle is built in steps: first the no-data text, then the temperature
                // text if there is one, then the alert or weather text below.
                subtitleTV.setText(context.getString(R.string.no_data));

                //set temperature
                if (metar.getTemperature() != null) {
                    subtitleTV.setText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit));
                }

                //set alerts and metar text
                if (alerts != null && alerts.size() == 1) {
                    subtitleTV.setText(subtitleTV.getText() + " " + alerts.get(0).getType());
                } else if (alerts != null && alerts.size() > 1) {
                    subtitleTV.setText(subtitleTV.getText() + " " + alerts.get(0).getType() + " and others");
                } else if (metar.getWeatherCodeText() != null) {
                    // Weather text is used only when there are no alerts. The subtitle is rebuilt
                    // from scratch here, so without a temperature it becomes just the weather
                    // text.
                    subtitleTV.setText((metar.getTemperature() != null ? metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit) + " " : "") + metar.getWeatherCodeText());
                }

                //set condition icon
                if ((metar.getWeatherCodeValue() != null) && (metar.getDaylight() != null)) {
                    weatherIconIV.setImageBitmap(MediaManager.getInstance().getBitmap(context, Resources.getConditionImageId(context, metar.getWeatherCodeValue(), metar.getDaylight())));
                } else {
                    weatherIconIV.setVisibility(View.GONE);
                }

                //show or hide arrow image
                if (alerts != null && alerts.size() > 0) {
                    arrowImageView.setVisibility(View.VISIBLE);
                } else {
                    arrowImageView.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    private void showAlertDialog(List<Alert> alerts) {
        alertDialog = new AlertDescriptionDialog(getContext(), alerts);
        alertDialog.show();
        // The cancel listener sets the field back to null, so layerDidUnload does not cancel a
        // dialog that was already cancelled.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog = null;
            }
        });
    }
}
