/*
 * Shows a weather Condition in a dialog. The constructor inflates the layout and caches its value
 * views, and setParameters fills them from one condition. Each text is set only when its value is
 * non-null, so calling setParameters again with a condition that lacks a value keeps the earlier
 * text. Temperature, dew point, wind and visibility are written as metric and imperial pairs. The
 * legend block is shown or hidden on each call.
 */
package com.telsavio.gridview.app.module.baronweather.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.telsavio.gridview.app.R;

/**
 * A {@link Dialog} that shows the information of a specific weather condition.
 */
public class ConditionInfoDialog extends Dialog {

    /**
     * Value views are looked up once in the constructor and reused by every setParameters call.
     */
    private final TextView temperature;
    private final TextView dewPoint;
    private final TextView rawMetar;
    private final TextView skyCondition;
    private final TextView wind;
    private final TextView visibility;

    private final ImageView icon;
    private final RelativeLayout legend;

    /**
     * Kept for the condition-image lookup in setParameters.
     */
    private final Context context;
    
    /**
     * Constructs the dialog.
     *
     * @param context context.
     */
    public ConditionInfoDialog(Context context) {
        super(context);
        this.context = context;

        // The content view must be set before the findViewById calls below, or they would find
        // nothing.
        setContentView(R.layout.baron_condition_info_dialog);
        setCanceledOnTouchOutside(true);

        temperature = (TextView) findViewById(R.id.conditionInfo_TextView_temperatureValue);
        dewPoint = (TextView) findViewById(R.id.conditionInfo_TextView_devPointValue);
        wind = (TextView) findViewById(R.id.conditionInfo_TextView_windValue);
        skyCondition = (TextView) findViewById(R.id.conditionInfo_TextView_skyConditionsValue);
        visibility = (TextView) findViewById(R.id.conditionInfo_TextView_visibilityValue);
        rawMetar = (TextView) findViewById(R.id.conditionInfo_TextView_rawMetarValue);

        icon = (ImageView) findViewById(R.id.conditionInfo_ImageView_weatherIcon);
        legend = (RelativeLayout) findViewById(R.id.conditionInfo_RelativeLayout_legendLayout);
    }

    /**
     * Sets the {@link Condition} that contains the information to display
     * and the boolean indicating if the legend should be displayed in the
     * layout supplied.
     *
     * @param condition the condition that contains the information to display
     * @param isLegendVisible boolean indicating whether the legend is visible or not
     */
    public void setParameters(Condition condition, boolean isLegendVisible) {
        // The condition must not be null; for each value that is null, that view's existing text
        // stays unchanged.
        if (condition.getTemperature() != null) {
            temperature.setText(condition.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit));
        }
        if (condition.getDewPoint() != null) {
            dewPoint.setText(condition.getDewPoint().getDescription(Units.Celsius, Units.Fahrenheit));
        }

        if (condition.getWindSpeed() != null) {
            // Wind speed is described in metres per second and miles per hour.
            wind.setText(condition.getWindSpeed().getDescription(Units.MeterPerSecond, Units.MilePerHour));
        }

        if (condition.getCloudCoverText() != null) {
            skyCondition.setText(condition.getCloudCoverText());
        }

        if (condition.getVisibility() != null) {
            // Visibility is described in kilometres and miles.
            visibility.setText(condition.getVisibility().getDescription(Units.Kilometer, Units.Mile));
        }

        if (condition.getRawMetar() != null) {
            rawMetar.setText(condition.getRawMetar());
        }

        // Unlike the icon code in MetarPinLayer, this runs without checking the weather code or
        // daylight for null and passes them straight to the lookup.
        int imageId = Resources.getConditionImageId(context, condition.getWeatherCodeValue(), condition.getDaylight());
        icon.setImageBitmap(MediaManager.getInstance().getBitmap(context, imageId));

        // GONE also removes the space the legend takes up, so the layout closes up around it.
        legend.setVisibility(isLegendVisible ? View.VISIBLE : View.GONE);

    }
}
