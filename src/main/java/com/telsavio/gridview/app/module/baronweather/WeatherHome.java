/*
 * Hosts the weather screens in a two-page pager that cannot be swiped: forecast on page 0 and map
 * on page 1. The toolbar's back and right buttons are the only way between pages, and each one
 * rewrites the three toolbar labels to fit the page it opens. The right button appears only when
 * Google Play services are present and location access is allowed. The activity forwards its
 * resume, pause and destroy calls to the static weatherMapExt when it is set, and on destroy it
 * clears that field and unregisters networkStateIntentReceiver.
 */
package com.telsavio.gridview.app.module.baronweather;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bradanor.velocityweather.Map.WeatherMapExt;
import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.baronweather.fragments.WeatherForecastFragment;
import com.telsavio.gridview.app.module.baronweather.fragments.WeatherMapFragment;
import com.telsavio.gridview.app.module.verticals.util.NonSwipeViewPager;
import com.telsavio.gridview.library.utilities.LocationUtils;

public class WeatherHome extends AppCompatActivity {

    private static final int PRODUCT_PICKER = 101;
    public static IntentFilter networkStateChangedFilter;
    /**
     * onDestroy unregisters this receiver through this activity, so it must be registered with
     * this activity, or unregisterReceiver throws.
     */
    public static BroadcastReceiver networkStateIntentReceiver;
    /**
     * Held statically so the lifecycle methods here can reach it; each of them checks for null
     * because it may not be set.
     */
    public static WeatherMapExt weatherMapExt;
    NonSwipeViewPager pager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baron_activity_weather_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final ImageButton backButton = (ImageButton) toolbar.findViewById(R.id.back_button);
        final TextView backButtonText = (TextView) toolbar.findViewById(R.id.back_button_text);
        final TextView toolbarText = (TextView) toolbar.findViewById(R.id.toolbar_text);
        final TextView rightText = (TextView) toolbar.findViewById(R.id.right_text);

        backButton.setColorFilter(Color.parseColor("#007AFF"));
        backButtonText.setTextColor(Color.parseColor("#007AFF"));
        rightText.setTextColor(Color.parseColor("#007AFF"));
        toolbarText.setText(R.string.forecast);
        backButtonText.setText(R.string.back);
        rightText.setText(R.string.radar);

        // global back button listener
        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // On the forecast page back closes the activity; on
                                              // the map page it returns to forecast and restores
                                              // the labels set above.
                                              if (pager.getCurrentItem() == 0) {
                                                  WeatherHome.this.finish();
                                              } else if (pager.getCurrentItem() == 1) {
                                                  pager.setCurrentItem(0);
                                                  toolbarText.setText(R.string.forecast);
                                                  backButtonText.setText(R.string.back);
                                                  rightText.setText(R.string.radar);
                                              }
                                          }
                                      }

        );

        // Without Play services or location access the right button is hidden, so the map page
        // cannot be reached.
        if (SharedFunctions.areGooglePlayServicesAvailable(WeatherHome.this)) {
            if (LocationUtils.canAccessLocation(WeatherHome.this)) {
                rightText.setVisibility(View.VISIBLE);
                if (!LocationUtils.isLocationEnabled(
                        WeatherHome.this)) {
                    // The prompt only asks the user to turn location on; the right button stays
                    // visible either way.
                    LocationUtils.promptUserToEnableLocationInSystemSettings(WeatherHome.this, null);
                }
                // global next button listener
                rightText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the forecast page moves forward, and the map page shows just a back
                        // label reading forecast.
                        if (pager.getCurrentItem() == 0) {
                            pager.setCurrentItem(1);
                            rightText.setText("");
                            toolbarText.setText("");
                            backButtonText.setText(R.string.forecast);
                        }
                    }
                });
            } else {
                rightText.setVisibility(View.GONE);
            }
        } else {
            rightText.setVisibility(View.GONE);
        }

        // view pager
        pager = findViewById(R.id.viewPager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (weatherMapExt != null) {
            weatherMapExt.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (weatherMapExt != null) {
            weatherMapExt.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (weatherMapExt != null) {
            weatherMapExt.onDestroy();
            // The static field is cleared after onDestroy so a later activity does not reuse a
            // destroyed map.
            weatherMapExt = null;
        }
        if (networkStateIntentReceiver != null) {
            unregisterReceiver(networkStateIntentReceiver);
            networkStateIntentReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("D", "On Activity Result in Activity");

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment does not exist yet, and
     * getCount limits pages to positions 0 and 1.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {

                case 0:
                    return (WeatherForecastFragment.newInstance("WeatherForecastFragment, Instance 1"));
                case 1:
                    return (WeatherMapFragment.newInstance("WeatherMapFragment, Instance 1"));
                default:
                    // With getCount at 2 this branch runs only if the pager asks for a position
                    // other than 0 or 1.
                    return (WeatherForecastFragment.newInstance("WeatherForecastFragment, Default"));
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
