/*
 * Turns a list of DailyForecast items into DailyForecastLayout rows for a list view. For each
 * position it takes the date and weather code from the daytime part and formats both temperatures.
 * It then gets an icon resource id from WeatherForecastFragment and passes all of it to the row's
 * setParameters.
 */
package com.telsavio.gridview.app.module.baronweather.fragments;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bradanor.velocityweather.Core.DailyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.baronweather.forecast.DailyForecastLayout;

import java.text.SimpleDateFormat;
import java.util.List;

class DailyForecastsAdapter extends ArrayAdapter<DailyForecast>{

    private final Context context;
    private final SimpleDateFormat dailyDateFormatter;

    DailyForecastsAdapter(Context context, List<DailyForecast> dailyForecasts, SimpleDateFormat dailyDateFormatter) {
        super(context, R.layout.baron_daily_forecast_list_item, dailyForecasts);
        this.context = context;
        this.dailyDateFormatter = dailyDateFormatter;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        DailyForecast dailyForecast = getItem(position);
        // A recycled view is reused as it is. The cast below holds because rows come only from
        // this method, which creates DailyForecastLayout instances.
        if (convertView == null)
            convertView = new DailyForecastLayout(context);


        // Each value stays null when its source is missing, and setText shows null as empty text,
        // so a partial forecast still fills the row.
        String dayDate = null;
        String icon = null;
        String max = null;
        String min = null;

        if (dailyForecast != null) {

            // The day label and the weather code both come from the daytime forecast, so a row
            // without one has neither.
            if (dailyForecast.getDaytimeForecast() != null) {
                dayDate = dailyDateFormatter.format(dailyForecast.getDaytimeForecast().getValidBegin());
                icon = dailyForecast.getDaytimeForecast().getWeatherCodeValue();
            }

            if (dailyForecast.getTemperatureMax() != null)
                max = dailyForecast.getTemperatureMax().getDescription(Units.Celsius, Units.Fahrenheit);


            if (dailyForecast.getTemperatureMin() != null)
                min = dailyForecast.getTemperatureMin().getDescription(Units.Celsius, Units.Fahrenheit);

        }

        // icon is still null here if the item or its daytime forecast was missing.
        int bitmapId = WeatherForecastFragment.weatherConditionResourceId(icon, true, context);
        ((DailyForecastLayout) convertView).setParameters(dayDate, bitmapId, max, min);
        return convertView;
    }
}
