/*
 * Shows the controls for the weather-map animation: a play/stop button, a product button, the
 * product name, the current frame's time and a progress bar. The view inflates its own layout and
 * sends clicks from both buttons to one OnToolbarClickListener. Pressing play does not change the
 * toolbar itself. It asks the listener for the opposite of the stored state, and the icon flips
 * only when the owner confirms by calling setButtonState. Owners push data in through the setters,
 * and setButtonsEnabled turns both buttons on or off together.
 */
package com.telsavio.gridview.app.module.baronweather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.telsavio.gridview.app.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WeatherMapToolbar extends RelativeLayout{

    /**
     * Holds the animation state last confirmed through setButtonState and starts as STOPPED. The
     * play button reads it to decide which state to request.
     */
    private WeatherMap.AnimationState toolbarButtonState = WeatherMap.AnimationState.STOPPED;

    private OnToolbarClickListener toolbarClickListener;

    /**
     * The US locale keeps day and month names in English whatever the device language is. The
     * pattern gives weekday, month, day, year and 12-hour time with an AM/PM marker.
     */
    private final SimpleDateFormat longFormat = new SimpleDateFormat("EEE MMM dd, yyyy h:mm aa", Locale.US);

    private ImageButton playButton;
    private ImageButton productsButton;
    private TextView weatherProductTextView;
    private TextView timeTextView;
    private ProgressBar progressBar;

    public WeatherMapToolbar(Context context) {
        super(context);
        init(context);
    }

    public WeatherMapToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeatherMapToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot as true makes the inflated views children of this toolbar, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.baron_weather_map_toolbar, this, true);

        playButton = (ImageButton) findViewById(R.id.weatherMapToolbar_ImageButton_play);
        productsButton = (ImageButton) findViewById(R.id.weatherMapToolbar_ImageButton_products);
        weatherProductTextView = (TextView) findViewById(R.id.weatherMapToolbar_TextView_product);
        timeTextView = (TextView) findViewById(R.id.weatherMapToolbar_TextView_time);
        progressBar = (ProgressBar) findViewById(R.id.weatherMapToolbar_ProgressBar);


        playButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click does nothing. For example, if the stored state is
                // PLAYING the listener gets STOPPED, and otherwise it gets PLAYING.
                if (toolbarClickListener != null){
                    boolean isPlaying = toolbarButtonState == WeatherMap.AnimationState.PLAYING;
                    toolbarClickListener.onStateButtonClick(isPlaying ? WeatherMap.AnimationState.STOPPED : WeatherMap.AnimationState.PLAYING);
                }
            }
        });

        productsButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click is reported only while the button is enabled and a listener is set.
                if (productsButton.isEnabled() && toolbarClickListener != null) {
                    toolbarClickListener.onProductButtonClick();
                }
            }
        });
    }

    public void setButtonState(WeatherMap.AnimationState state) {
        // only change the state on a valid change
        if (toolbarButtonState != state && state != null) {

            if (state == WeatherMap.AnimationState.PLAYING) {
                toolbarButtonState = WeatherMap.AnimationState.PLAYING;
                playButton
                        .setImageResource(R.drawable.stop);
            }
            else {
                toolbarButtonState = WeatherMap.AnimationState.STOPPED;
                playButton
                        .setImageResource(R.drawable.play);
            }
        }
    }

    public void setButtonsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        productsButton.setEnabled(enabled);
    }

    public void setTimestep(ProductInstance currentTimeStep) {
        // A null time step leaves the string empty, which clears any earlier timestamp from the
        // view.
        String timestamp = "";
        if (currentTimeStep != null) {
            timestamp = longFormat.format(currentTimeStep.getDate());
        }
        if (timeTextView != null) {
            timeTextView.setText(timestamp);
        }
    }

    public void setProgress(int value) {
        progressBar.setProgress(value);
    }

    public void setWeatherProduct(String weatherProduct) {
        weatherProductTextView.setText(weatherProduct);
    }

    public void setOnToolbarClickListener(OnToolbarClickListener listener) {
        this.toolbarClickListener = listener;
    }

    public interface OnToolbarClickListener {

        void onStateButtonClick(WeatherMap.AnimationState newState);

        void onProductButtonClick();
    }


}
