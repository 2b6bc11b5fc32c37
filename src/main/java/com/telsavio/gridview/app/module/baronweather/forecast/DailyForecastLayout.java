/*
 * Row view for one day of the forecast list, showing the day, a weather icon and the maximum and
 * minimum temperatures. Each constructor inflates the item layout into this LinearLayout and
 * caches its four child views. This lets setParameters fill a row, new or reused, without looking
 * the views up again.
 */
package com.telsavio.gridview.app.module.baronweather.forecast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavio.gridview.app.R;

public class DailyForecastLayout extends LinearLayout{

    private TextView day;
    private ImageView icon;
    private TextView max;
    private TextView min;

    public DailyForecastLayout(Context context) {
        super(context);
        initialize(context);
    }

    public DailyForecastLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public DailyForecastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot as true adds the inflated views as children of this layout, and the
        // lookups below depend on that.
        inflater.inflate(R.layout.baron_daily_forecast_list_item, this, true);

        day = (TextView) findViewById(R.id.daily_forecast_TextView_day);
        icon = (ImageView) findViewById(R.id.daily_forecast_ImageView);
        max = (TextView) findViewById(R.id.daily_forecast_TextView_temperatureMax);
        min = (TextView) findViewById(R.id.daily_forecast_TextView_temperatureMin);

    }


    public void setParameters(String dayDate, int bitmapId, String maxTemperature, String minTemperature){
        day.setText(dayDate);

        // A new bitmap is decoded from the id on every call. If the resource cannot be decoded the
        // result is null, and setting null clears the image.
        Bitmap iconBitmap = BitmapFactory.decodeResource(this.getResources(), bitmapId);
        icon.setImageBitmap(iconBitmap);

        max.setText(maxTemperature);
        min.setText(minTemperature);
    }


}
