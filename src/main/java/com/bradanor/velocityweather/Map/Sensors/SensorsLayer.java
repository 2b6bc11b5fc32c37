/*
 * requestItems asks the API for the METARs inside the rectangle spanned by the visible region's
 * far-left and near-right corners. showItems rebuilds every marker from a list of observations: it
 * projects each station to the screen, keeps the first station in each cell, draws a bitmap for
 * the layer's style and records the marker in markers. That map is shared with onSelectMarker,
 * setVisible, removeObjects and the animation view, while the visible flag carries the last
 * visibility over to markers created later.
 */
package com.bradanor.velocityweather.Map.Sensors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.RegionLayer;
import com.bradanor.velocityweather.Map.RegionLoader;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The observations (METARs) of the stations in the visible region, one marker per station: in
 * BASIC style a pill with the condition icon and the temperature, in ADVANCED style a station plot
 * (flight category ring, sky cover, wind barb, temperature, dew point and station id). Where
 * stations crowd, only one per 50 dp cell is shown. The stations are fetched again when the camera
 * stops and on refresh; a tap on a marker goes to the click listener.
 */
public class SensorsLayer extends RegionLayer<Condition> {

    private static final String TAG = "SensorsLayer";
    /**
     * Side of the thinning cell; showItems turns it into pixels with getScale, so at scale 2 a
     * cell is 100 px square.
     */
    private static final int CELL_DP = 50;

    public enum SensorLayerType {
        BASIC,
        ADVANCED
    }

    public interface OnSensorClickListener {
        /**
         * isSelected is true when the station becomes the selected one, false when a tap on the
         * selected station deselects it.
         */
        void onClick(SensorModel data, SensorLayerType type, boolean isSelected);
    }

    /** The shown stations by their markers; read by the animation view. */
    final Map<Marker, SensorModel> markers = new LinkedHashMap<>();

    /**
     * Fixed at construction; it picks the bitmap and anchor in showItems and is passed to the
     * listener on every tap.
     */
    private final SensorLayerType type;
    private OnSensorClickListener onSensorClickListener;
    /**
     * Id of the station last reported as selected, or null when none is.
     */
    private String selectedStationId;
    /**
     * Remembered so that markers made by a later showItems start hidden or shown as setVisible
     * last asked.
     */
    private boolean visible = true;

    public SensorsLayer(SensorLayerType type) {
        super(TAG, "No stations");
        this.type = type;
    }

    public SensorLayerType getType() {
        return type;
    }

    public void setOnSensorClickListener(OnSensorClickListener listener) {
        this.onSensorClickListener = listener;
    }

    @Override
    protected RequestTextProduct requestItems(VisibleRegion region, RegionLoader.Callback<Condition> callback) {
        // callback::onResponse adapts the loader's callback to the API's, and the request object
        // goes back to the caller.
        return VelocityWeatherAPI.getInstance().requestMETARs(region.farLeft, region.nearRight, callback::onResponse);
    }

    @Override
    protected void setVisible(boolean visible) {
        this.visible = visible;
        // Only existing markers change here; new ones take the flag when showItems creates them.
        for (Marker marker : markers.keySet()) {
            marker.setVisible(visible);
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            // Building the view needs the map projection, so no animation view is made when it is
            // unavailable.
            return new SensorsAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public void onSelectMarker(Marker marker) {
        SensorModel model = markers.get(marker);
        if (model == null) {
            return;
        }
        String stationId = model.station.getStationId();
        // Tapping the selected station deselects it; any other station selects. A station with a
        // null id always counts as selected and leaves selectedStationId null, so each tap on it
        // selects again.
        boolean isSelected = stationId == null || !stationId.equals(selectedStationId);
        selectedStationId = isSelected ? stationId : null;
        // The selection state changes even when no listener is set.
        if (onSensorClickListener != null) {
            onSensorClickListener.onClick(model, type, isSelected);
        }
    }

    @Override
    protected void showItems(List<Condition> conditions) {
        // Old markers go first, so a failed projection leaves the layer empty rather than showing
        // stale stations.
        removeObjects();
        Projection projection;
        try {
            projection = getProjection();
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return;
        }
        float scale = getScale();
        // Clamped to at least 1 px, because Math.floorDiv throws on a zero divisor.
        int cell = Math.max(1, (int) (CELL_DP * scale));
        Set<String> usedCells = new HashSet<>();
        try {
            for (Condition metar : conditions) {
                // A station without a coordinate cannot be projected or placed, so it is skipped.
                if (metar.getStation() == null || metar.getStation().getCoordinate() == null) {
                    continue;
                }
                Point point = projection.toScreenLocation(metar.getStation().getCoordinate());
                // floorDiv keeps negative screen positions in their own cells: at a 100 px cell, x
                // = -30 gives cell -1, while plain division would give 0 and clash with stations
                // just inside the view.
                String cellKey = Math.floorDiv(point.x, cell) + ":" + Math.floorDiv(point.y, cell);
                // add is false when the cell already holds a station, so the earliest observation
                // in the list wins it.
                if (!usedCells.add(cellKey)) {
                    continue;
                }
                SensorModel model = new SensorModel(metar);
                boolean basic = type == SensorLayerType.BASIC;
                Bitmap icon = basic ? drawBasicIcon(metar, scale) : drawAdvancedIcon(metar, scale);
                // The pill is anchored at its bottom centre so it sits above the station; the
                // station plot is centred because its circle is drawn at the bitmap's centre.
                Marker marker = addMarker(new MarkerOptions()
                        .position(metar.getStation().getCoordinate())
                        .icon(BitmapDescriptorFactory.fromBitmap(icon))
                        .anchor(0.5f, basic ? 1f : 0.5f)
                        .alpha(getOpacity())
                        .zIndex(getZIndex())
                        .visible(visible));
                // Insertion order follows the order the stations were accepted.
                markers.put(marker, model);
            }
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    protected void removeObjects() {
        // Every marker is taken off the map and the lookup emptied, so later taps on removed
        // markers find no model.
        for (Marker marker : new ArrayList<>(markers.keySet())) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * The pill of a basic sensor: 25 dp high, the condition icon and the temperature on a
     * half-transparent black ground, as the animation view draws it.
     */
    private Bitmap drawBasicIcon(Condition metar, float scale) {
        // At least 1 px high, since Bitmap.createBitmap rejects zero sizes; at scale 2 the pill is
        // 50 px high.
        int height = Math.max(1, (int) (25 * scale));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(height * 0.7f);
        String temperature = metar.getTemperature() != null
                ? metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit) : "";
        // The 35 dp hold the 3 dp left margin, the 25 dp square icon and 7 dp after the text; the
        // text width is measured at the final text size.
        int width = (int) (35 * scale) + (int) paint.measureText(temperature);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(Color.parseColor("#b0000000"));
        // Corner radii of half the height give fully round ends.
        canvas.drawRoundRect(new RectF(0, 0, width, height), 0.5f * height, 0.5f * height, paint);

        Bitmap conditionIcon = MediaManager.getInstance().getBitmap(getContext(),
                Resources.getConditionImageId(getContext(), metar.getWeatherCodeValue(), metar.getDaylight()));
        int iconLeft = (int) (3 * scale);
        if (conditionIcon != null) {
            canvas.drawBitmap(conditionIcon, null, new Rect(iconLeft, 0, iconLeft + height, height), null);
            conditionIcon.recycle();
        }
        paint.setColor(Color.WHITE);
        // Text starts right after the icon square; a baseline at 75% of the height with a 70% text
        // size roughly centres it.
        canvas.drawText(temperature, iconLeft + height, 0.75f * height, paint);
        return bitmap;
    }

    /**
     * The station plot of an advanced sensor, centred in its bitmap: the ring in the flight
     * category colour with the sky cover filled in, the wind barb pointing into the wind, the
     * temperature (red) and dew point (green) on the left and the station id on the right.
     */
    private Bitmap drawAdvancedIcon(Condition metar, float scale) {
        // At scale 2: size 60, circle radius len = 20 - 4 = 16, half = 16 * 7 + 60 = 172, so the
        // bitmap is 344 px square and leaves room for the barb, which reaches 6 len from the
        // centre in any direction, and the side labels.
        int size = (int) (30 * scale);
        int len = Math.max(1, size / 3 - (int) (2 * scale));
        int half = len * 7 + size;
        Bitmap bitmap = Bitmap.createBitmap(2 * half, 2 * half, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Point centre = new Point(half, half);
        int color = AdvancedSensorModel.getColor(metar);

        float rotation = 0;
        float speed = 0;
        if (metar.getWindDirection() != null && metar.getWindSpeed() != null) {
            // Canvas angles run clockwise from +x, so subtracting 90 turns a direction of 0
            // (north) into -90, pointing the shaft up; from 270 (west) gives 180 and points it
            // left. Without direction or speed, nothing rotates and no barb is drawn.
            rotation = (float) (metar.getWindDirection().getSourceValue() - 90);
            speed = (float) metar.getWindSpeed().getSourceValue();
        }
        canvas.save();
        canvas.rotate(rotation, centre.x, centre.y);
        if (speed > 0) {
            // Speed 27 gives tens 2 and rest 7 (one half barb); 4 rounds to rest 4 and draws only
            // the shaft; 5.6 becomes rest 5. At 50 or more there is one extra diagonal line, one
            // full barb and no half barb.
            int tens = speed >= 50 ? 1 : (int) (speed / 10);
            int rest = speed >= 50 ? 0 : (speed > 5 ? (int) speed % 10 : Math.round(speed));
            if (speed >= 50) {
                AdvancedSensorModel.drawLine(canvas, paint, scale, new Point(centre.x + len * 6, centre.y + len * 2),
                        new Point(centre.x + len * 4, centre.y), color, true);
            }
            // Full barbs step inward from the tip by 0.9 len each; with len 16 the first starts 80
            // px out and ends at 96 px, 32 px to the side.
            for (int i = 0; i < tens; i++) {
                AdvancedSensorModel.drawLine(canvas, paint, scale, new Point((int) (centre.x + len + len * (4 - 0.9 * i)), centre.y),
                        new Point((int) (centre.x + len + len * (5 - 0.9 * i)), centre.y + len * 2), color, true);
            }
            if (rest >= 5) {
                // The half barb takes the slot after the full barbs, and never the tip slot 0, so
                // a lone 5 sits one step in from the end of the shaft.
                int slot = Math.max(1, tens);
                AdvancedSensorModel.drawLine(canvas, paint, scale, new Point((int) (centre.x + len + len * (4 - 0.9 * slot)), centre.y),
                        new Point((int) (centre.x + len + len * (4.5 - 0.9 * slot)), centre.y + len), color, true);
            }
            // The shaft runs from the circle's edge (radius len) to 5.1 len with a flat cap, so it
            // meets the ring exactly.
            AdvancedSensorModel.drawLine(canvas, paint, scale, new Point(centre.x + len, centre.y),
                    new Point((int) (centre.x + len + len * 4.1), centre.y), color, false);
        }
        // The canvas is still rotated, so starting at -90 - rotation cancels the turn and the sky
        // cover always fills clockwise from the top.
        AdvancedSensorModel.drawSectors(canvas, paint, scale, centre, len, -90 - rotation, AdvancedSensorModel.getSectorsAngle(metar), color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * scale);
        paint.setColor(color);
        // The ring is stroked after the fill so that it covers the fill's edge.
        canvas.drawCircle(centre.x, centre.y, len, paint);
        // Restored before the text so that the labels stay upright whatever the wind.
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size * 0.45f);
        if (metar.getTemperature() != null) {
            String text = metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit);
            paint.setColor(Color.RED);
            // Right-aligned to end size / 2 left of the centre; at size 60 the text ends 30 px
            // left, clear of the 16 px circle.
            canvas.drawText(text, centre.x - size / 2 - paint.measureText(text), centre.y - size * 0.05f, paint);
        }
        if (metar.getDewPoint() != null) {
            String text = metar.getDewPoint().getDescription(Units.Celsius, Units.Fahrenheit);
            paint.setColor(Color.parseColor("#FF009600"));
            canvas.drawText(text, centre.x - size / 2 - paint.measureText(text), centre.y + size * 0.4f, paint);
        }
        String stationId = metar.getStation().getStationId();
        // The label drops the id's first character, and ids of length 0 or 1 get none.
        if (stationId != null && stationId.length() > 1) {
            paint.setColor(Color.BLACK);
            canvas.drawText(stationId.substring(1), centre.x + size / 2, centre.y + size * 0.225f, paint);
        }
        return bitmap;
    }
}
