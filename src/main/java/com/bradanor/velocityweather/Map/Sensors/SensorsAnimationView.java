/*
 * Draws weather station readings over a map, turning each station's coordinate into screen pixels
 * with the Projection given at construction. onDraw reads every SensorModel from the layer's
 * markers map. Depending on the layer type, it draws each one either as a small badge with a
 * condition icon and temperature, or as a wind-barb plot with a colored ring, temperature, dew
 * point and station id. All sizes are multiplied by the base view's scale. The paint field is
 * reused and restyled by each advanced marker, while text in both styles uses its own local Paint.
 */
package com.bradanor.velocityweather.Map.Sensors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;

import java.util.Collection;

final class SensorsAnimationView extends AnimationView {

    /**
     * Shared by every advanced marker and passed to AdvancedSensorModel's helpers; the ring
     * drawing sets its own stroke width, color and style before it draws.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Projection projection;

    public SensorsAnimationView(Context context, Layer layer, Projection projection) {
        super(context, layer);
        this.layer = layer;
        this.projection = projection;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cast assumes this view was built with a SensorsLayer; any other Layer throws
        // ClassCastException.
        SensorsLayer sensorsLayer = (SensorsLayer) layer;
        Collection<SensorModel> models = sensorsLayer.markers.values();
        // Any type other than BASIC falls through to the advanced wind-barb style.
        if (sensorsLayer.getType() == SensorsLayer.SensorLayerType.BASIC) {
            for (SensorModel model : models) {
                drawBasicSensor(canvas, model.station, model.metar, this.getScale());
            }
        } else {
            for (SensorModel model : models) {
                drawAdvancedSensor(canvas, model.station, model.metar, this.getScale());
            }
        }
    }

    private void drawBasicSensor(Canvas canvas, Station station, Condition metar, float scale) {
        // Base size before text: with scale 2 the badge is 50 px tall and 70 px plus the text
        // width wide.
        int sensorHeight = (int)(25 * scale);
        int sensorWidth = (int)(35 * scale);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(sensorHeight * 0.7f);
        float textWidth = 0;
        // Without a temperature the text width stays 0 and the badge keeps its base width.
        if (metar.getTemperature() != null) {
            textWidth = paint.measureText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit));
        }
        sensorWidth += (int)textWidth;
        Point locationPoint = projection.toScreenLocation(station.getCoordinate());
        // Centered horizontally on the station, reaching from one badge height above the point
        // down to the point itself.
        RectF rect = new RectF(locationPoint.x - sensorWidth / 2,
                locationPoint.y - sensorHeight,
                locationPoint.x + sensorWidth / 2,
                locationPoint.y);
        paint.setColor(Color.parseColor("#b0000000"));
        // A corner radius of half the height turns the short ends into semicircles.
        canvas.drawRoundRect(rect, 0.5f * sensorHeight, 0.5f *sensorHeight, paint);

        Bitmap bitmap = MediaManager.getInstance().getBitmap(this.getContext(), Resources.getConditionImageId(this.getContext(), metar.getWeatherCodeValue(), metar.getDaylight()));
        // A null bitmap leaves the badge without an icon.
        if (bitmap != null) {
            // A square one badge-height wide, inset 3*scale from the left edge; the null source
            // rect scales the whole bitmap into it.
            canvas.drawBitmap(bitmap, null, new
                    Rect(locationPoint.x - sensorWidth / 2 + (int) (3 * scale),
                    locationPoint.y - sensorHeight,
                    locationPoint.x - sensorWidth / 2 + sensorHeight + (int) (3 * scale), locationPoint.y), null);
        }

        paint.setColor(Color.WHITE);
        if (metar.getTemperature() != null) {
            paint.setTextSize(sensorHeight * 0.7f);
            // Starts right after the icon square, with the baseline a quarter of the height above
            // the bottom.
            canvas.drawText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit),
                    locationPoint.x - sensorWidth / 2 + sensorHeight + (int) (3 * scale),
                    locationPoint.y - 0.25f * sensorHeight,
                    paint);
        }
    }

    private void drawAdvancedSensor(Canvas canvas, Station station, Condition metar, float scale) {
        int size = (int)(30 * this.getScale());

        Point locationPoint = projection.toScreenLocation(station.getCoordinate());
        // Ring radius: with scale 1, size is 30 and len is 30/3 - 2 = 8, so the ring is 16 px
        // across.
        int len = size / 3 - (int)(2 * scale);
        Rect rect = new Rect(locationPoint.x - len, locationPoint.y - len, locationPoint.x + len, locationPoint.y + len);

        float op = 0;
        float WSs = 0;
        int WSb = 0;
        int WSo = 0;
        // If direction or speed is missing, every value stays 0, so no barbs are drawn and the
        // canvas is not rotated.
        if (metar.getWindDirection() != null && metar.getWindSpeed() != null) {
            // Direction 0 gives a rotation of -90, which turns the staff laid out along +x to
            // point up the screen.
            op = (float)(metar.getWindDirection().getSourceValue() - 90);
            WSs = (float)metar.getWindSpeed().getSourceValue();
            // Above 5, tens become full barbs and the remainder decides a half barb: 27 gives WSb
            // 2 and WSo 7. At 5 or below only WSo is set, so 5 gives a half barb and 3 gives none.
            if (WSs > 5 ) {
                WSb = (int)(WSs / 10);
                WSo = (int)WSs % 10;
            } else {
                WSo = Math.round(WSs);
            }
        }

        // Wind barbs are drawn along the x axis and rotated to the wind direction
        canvas.save();
        canvas.rotate(op, locationPoint.x, locationPoint.y);

        int color = AdvancedSensorModel.getColor(metar);

        if (WSs > 0 ) {
            // At 50 or more, the barb count is forced to one and the remainder dropped. This extra
            // line, from (6·len, 2·len) to (4·len, 0), meets the full barb's tip and the staff to
            // outline a triangle.
            if (WSs >= 50){
                WSb = 1;
                WSo = 0;
                AdvancedSensorModel.drawLine(canvas, this.paint, scale, new Point(locationPoint.x + len + len * 5, locationPoint.y + len * 2), new Point(locationPoint.x + len + len * 3, locationPoint.y), color, true);
            }
            // Barbs step 0.9·len inward from the staff's end: with len 8, the first starts 40 px
            // and the second 32 px along the rotated axis.
            for (int i = 0; i < WSb; i++)
                AdvancedSensorModel.drawLine(canvas, this.paint, scale, new Point((int)(locationPoint.x + len + len * (4 - 0.9 * i)), locationPoint.y), new Point((int)(locationPoint.x + len + len * (5 - 0.9 * i)), locationPoint.y + len * 2), color, true);

            // The half barb takes the slot after the full ones at half their length and height;
            // with no full barbs it still uses slot 1.
            if (WSo >= 5) {
                if (WSb == 0)
                    WSb = 1;
                AdvancedSensorModel.drawLine(canvas, this.paint, scale, new Point((int)(locationPoint.x + len + len * (4 - 0.9 * WSb)), locationPoint.y), new Point((int)(locationPoint.x + len + len * (5 - 0.9 * WSb - 0.5)), locationPoint.y + len), color, true);
            }

            AdvancedSensorModel.drawLine(canvas, this.paint, scale, new Point(locationPoint.x + len, locationPoint.y), new Point((int)(locationPoint.x + len + len * 4.1), locationPoint.y), color, false);
        }
        // With wind data this value is minus the wind direction; without it op is 0 and it is -90.
        AdvancedSensorModel.drawSectors(canvas, this.paint, scale, locationPoint, len, -90 - op, AdvancedSensorModel.getSectorsAngle(metar), color);

        // A colored ring 3·scale thick, then thin black rings 2·scale inside and scale outside it.
        this.paint.setStrokeWidth(3 * scale);
        this.paint.setColor(AdvancedSensorModel.getColor(metar));
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(new RectF(rect.left, rect.top, rect.right, rect.bottom), this.paint);

        this.paint.setStrokeWidth(scale);
        this.paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(rect.left + 2 * scale, rect.top + 2 * scale, rect.right - 2 * scale, rect.bottom - 2 * scale), this.paint);
        canvas.drawOval(new RectF(rect.left - scale, rect.top - scale, rect.right + scale, rect.bottom + scale), this.paint);

        // Restoring before the text keeps the labels horizontal whatever the wind direction.
        canvas.restore();

        int textSize = size;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize * 0.45f);

        if (metar.getTemperature() != null) {
            paint.setColor(Color.RED);
            paint.setTextSize(textSize * 0.45f);
            String text = metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit);
            float textWidth = paint.measureText(text);
            // Right-aligned by subtracting the measured width, so it ends half a size left of the
            // station.
            canvas.drawText(text, locationPoint.x - textSize / 2 - textWidth, locationPoint.y - textSize * 0.05f, paint);
        }

        if (metar.getDewPoint() != null) {

            int dewPointColor = Color.parseColor("#FF009600");
            paint.setColor(dewPointColor);
            String text = metar.getDewPoint().getDescription(Units.Celsius, Units.Fahrenheit);
            float textWidth = paint.measureText(text);
            // Same right edge as the temperature, with the baseline 0.4·size below the center.
            canvas.drawText(text, locationPoint.x - textSize / 2 - textWidth, locationPoint.y + textSize * 0.4f, paint);
        }

        if (station.getStationId() != null) {
            paint.setColor(Color.BLACK);
            // Starts half a size right of the station; the id's first character is dropped, so the
            // id needs at least one character.
            canvas.drawText(station.getStationId().substring(1), locationPoint.x + textSize / 2, locationPoint.y + textSize * 0.225f, paint);
        }
    }


}
