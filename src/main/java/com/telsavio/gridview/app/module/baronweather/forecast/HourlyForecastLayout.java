/*
 * Row view for one hour of the forecast, showing the time, a weather icon and the temperature. The
 * constructors inflate the item layout into this LinearLayout and cache the three child views that
 * setParameters later fills.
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

public class HourlyForecastLayout extends LinearLayout{

    private TextView time;
    private ImageView icon;
    private TextView temperature;

    public HourlyForecastLayout(Context context) {
        super(context);
        initialize(context);
    }

    public HourlyForecastLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public HourlyForecastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated views become children of this layout, so the findViewById calls that follow
        // can find them.
        inflater.inflate(R.layout.baron_hourly_forecast_list_item, this, true);

        time = (TextView) findViewById(R.id.hourly_forecast_TextView_time);
        icon = (ImageView) findViewById(R.id.hourly_forecast_ImageView);
        temperature = (TextView) findViewById(R.id.hourly_forecast_TextView_temperature);

    }


    public void setParameters(String date, int bitmapId, String temperature){
        time.setText(date);

        // A fresh bitmap is decoded from the resource id on each call. An id that cannot be
        // decoded gives null, which clears the icon.
        Bitmap iconBitmap = BitmapFactory.decodeResource(this.getResources(), bitmapId);
        icon.setImageBitmap(iconBitmap);

        // The field needs this because the parameter with the same name hides it.
        this.temperature.setText(temperature);
    }


}
