/*
 * Shows weather for one coordinate: current conditions, a seven-day daily list and a 24-hour
 * strip. onCreateView binds the views and either asks for location permission or calls
 * setupCoordinate, which uses a device fix, waits for one from LocationManager, or falls back, and
 * hands the result to setCoordinate. setCoordinate sets the coordinate field and starts four
 * loads: a current-condition request, a reverse geocode for the city, and two background tasks
 * that fan out daily and hourly requests and wait on latches. The loadGeneration counter ties each
 * task's results to the call that started it, so only the newest load reaches the screen.
 * onDestroyView unregisters the observer and the listener.
 */
package com.telsavio.gridview.app.module.baronweather.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.DailyForecast;
import com.bradanor.velocityweather.Core.HourlyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.bradanor.velocityweather.Utilities.Geocoder;
import com.bradanor.velocityweather.Utilities.Placemark;
import com.lorsavan.SharedVariables;
import com.google.android.gms.maps.model.LatLng;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.baronweather.forecast.HourlyForecastLayout;
import com.telsavio.gridview.library.utilities.LocationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps the bound views, the current coordinate and the displayed forecast lists between loads;
 * every screen update comes from the callbacks and tasks started in setCoordinate.
 */
public class WeatherForecastFragment extends Fragment
{
    /**
     * Log tag for every message this fragment writes.
     */
    private final String          TAG = "WEATHER.FORECAST";

    private ImageView             icon;
    private TextView              skyCondition;
    private TextView              temperature;
    private TextView              location;
    private ListView              dailyForecastsListView;
    private RelativeLayout        backgroundRelativeLayout;
    private LinearLayout          hourlyForecastsLinearLayout;

    private SharedPreferences     prefs;

    private LatLng                coordinate;

    private DailyForecastsAdapter dailyForecastsAdapter;

    /**
     * At most one observer and one listener are kept; setupCoordinate unregisters the previous one
     * before replacing it, and onDestroyView releases both.
     */
    private ContentObserver       locationObserver;
    private LocationListener      locationListener;
    /**
     * Incremented once per setCoordinate call; a task shows its results only if this still equals
     * the value it captured when it started.
     */
    private int                   loadGeneration;

    /**
     * "EEEE" yields the full weekday name, e.g. "Monday", and is handed to the daily adapter;
     * Locale.US keeps the names in English whatever the device locale.
     */
    private final SimpleDateFormat dailyDateFormatter    = new SimpleDateFormat( "EEEE",   Locale.US );
    /**
     * "ha" gives the hour and AM/PM marker without minutes, e.g. 3 PM becomes "3PM", used as the
     * label of each hourly row.
     */
    private final SimpleDateFormat hourlyDateFormatter   = new SimpleDateFormat( "ha",     Locale.US );
    /**
     * Replaced in onPostExecute from the answers gathered in doInBackground, then sorted and shown.
     */
    private final List<DailyForecast>  dailyForecasts    = new ArrayList<>();
    /**
     * Refilled from loadedHours in the hourly task's onPostExecute; unlike the daily list it feeds
     * no adapter, and its items are turned into views directly.
     */
    private final List<HourlyForecast> hourlyForecasts   = new ArrayList<>();

    /**
     * Request code 1340 matches the one passed to requestPermissions in onCreateView. The grant
     * results are not inspected: setupCoordinate checks access itself and, if it is still denied,
     * loads the stored or fixed coordinate.
     */
    @Override
    public void onRequestPermissionsResult ( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
    {

        switch ( requestCode )
        {
            case 1340:
            	setupCoordinate();
                break;
        }

    }

    /**
     * Decides where the coordinate comes from. With access, a nonzero shared fix is used at once;
     * otherwise a listener waits for one. Without access, or when the user declines to turn
     * location on, setCoordinate(null) uses the stored or fixed coordinate.
     */
    private void setupCoordinate ( )
    {

        // Dropping the earlier observer keeps repeated calls, such as one after a permission
        // result, from stacking observers that would each trigger a load.
        if ( locationObserver != null ) getContext( ).getContentResolver( ).unregisterContentObserver( locationObserver );
        locationObserver = new ContentObserver( new Handler( ) )
        {
            @Override
            public void onChange ( boolean selfChange )
            {
                super.onChange( selfChange );

                // getActivity() is null once the fragment is detached, so this check also keeps
                // isLocationEnabled from receiving a null context.
                if ( isAdded( ) && LocationUtils.isLocationEnabled( getActivity( ) ) ) 
                	setCoordinate( SharedVariables.currentLocation );
            }
        };

        // When the location settings change and location is on, reload using the shared last-known
        // location. The observer replaces any earlier one on every call to this method.
        getContext( ).getContentResolver( ).registerContentObserver( Settings.Secure.getUriFor( Settings.Secure.LOCATION_PROVIDERS_ALLOWED ), true, locationObserver );

        if ( LocationUtils.canAccessLocation( getContext( ) ) )
        {
            // Stays true unless location is off and the prompt returns false; false sends this
            // call to the fallback below.
            boolean result = true;

            if ( !LocationUtils.isLocationEnabled( getContext( ) ) )
                result = LocationUtils.promptUserToEnableLocationInSystemSettings( getContext( ), null );

            // Either coordinate being exactly 0 counts as no fix yet, and the listener path is
            // taken instead.
            if ( SharedVariables.currentLatitude != 0 && SharedVariables.currentLongitude != 0 ) 
            	setCoordinate( SharedVariables.currentLocation );
            else
            {
                
                LocationManager lm = ( LocationManager ) getContext( ).getSystemService( Context.LOCATION_SERVICE );
                LocationListener listener = new LocationListener( )
                {
                    @Override
                    public void onLocationChanged ( Location location )
                    {
                    	// Writing the fix to SharedVariables lets the observer above and later
                    	// setupCoordinate calls reuse it without waiting for another update.
                    	SharedVariables.currentLocation = location;
                    	SharedVariables.currentLatitude = location.getLatitude( );
                    	SharedVariables.currentLongitude = location.getLongitude( );

                        setCoordinate( SharedVariables.currentLocation );
                    }

                    @Override
                    public void onStatusChanged ( String provider, int status, Bundle extras )
                    {

                    }

                    @Override
                    public void onProviderEnabled ( String provider )
                    {

                    }

                    @Override
                    public void onProviderDisabled ( String provider )
                    {

                    }
                };

                // Only the newest listener stays registered with the LocationManager.
                if ( locationListener != null ) lm.removeUpdates( locationListener );
                locationListener = listener;
                String provider = LocationUtils.returnBestCoarseLocationProviderEnabled( getContext( ) );
                boolean isProviderEnabled = !StringUtils.isStringNullOrEmpty( provider );

                // Updates come at most every 35000 ms and after at least 10 m of movement, and
                // each one reloads the whole screen through setCoordinate. With no provider
                // nothing is requested, and while result is true nothing loads until the observer
                // fires or setupCoordinate runs again.
                if ( isProviderEnabled ) lm.requestLocationUpdates( provider, 35000, 10 , listener );

            }

            // When the user declined, this runs even after the shared-fix load above; it
            // increments loadGeneration again, so only this fallback load is displayed.
            if ( !result ) setCoordinate( null );
        }
        else setCoordinate( null );

    }

    /**
     * Chooses the coordinate in order: the given Location, then the "latitude" and "longitude"
     * preference strings, then a fixed pair. It then empties both lists and starts all four loads
     * against that coordinate.
     */
    private void setCoordinate ( Location value )
    {
        if ( value != null )
        {
            coordinate = new LatLng( value.getLatitude( ), value.getLongitude( ) );
            Log.d( TAG, "Fragment gps coordinate = " + coordinate );
        }
        else
        {
            // Both keys must exist, so the fallback strings passed to getString are not what gets
            // parsed. Values go through Float, so only about seven significant digits survive
            // before widening to double.
            if ( prefs.contains( "latitude" ) && prefs.contains( "longitude" ) ) 
            {
            	coordinate = new LatLng( Float.valueOf(prefs.getString( "latitude", "41.578518" )), Float.valueOf(prefs.getString( "longitude", "-85.804958" )));
                Log.d( TAG, "Fragment preferences coordinate = " + coordinate );
            }
            else
            {
            	// Used only when no Location was given and nothing is stored.
            	coordinate = new LatLng( 34.106390, -117.592200 );
                Log.d( TAG, "Fragment default coordinate = " + coordinate );
            }
        }

        // Each load replaces the days and hours of the previous one.
        dailyForecasts.clear( );
        hourlyForecasts.clear( );
        if ( dailyForecastsAdapter != null ) dailyForecastsAdapter.notifyDataSetChanged( );
        // Example: two calls in quick succession capture 1 and 2; when the first call's tasks
        // finish, loadGeneration is already 2, so they discard their results.
        final int generation = ++loadGeneration;
        // Callbacks fill these lists rather than the fields, so a stale load never touches what is
        // on screen; the synchronized wrappers serialize adds from callbacks whatever thread they
        // arrive on.
        final List<DailyForecast>  loadedDays  = Collections.synchronizedList( new ArrayList<DailyForecast>( ) );
        final List<HourlyForecast> loadedHours = Collections.synchronizedList( new ArrayList<HourlyForecast>( ) );

        try
        {
          // The answer fills the icon, sky text, temperature and background; the error argument is
          // not read, and a null condition leaves those views as they were.
          VelocityWeatherAPI.getInstance( ).requestMETAR( coordinate, new VelocityWeatherAPI.RequestMetarCallback( )
          {
              @Override
              public void onResponse ( Condition condition, Throwable error )
              {
                  if ( condition != null )
                  {

                      if ( condition.getWeatherCodeValue( ) != null )
                      {
                          // getResources() and getActivity() need the fragment attached.
                          if ( isAdded( ) )
                          {
                        	  int resId = weatherConditionResourceId( condition.getWeatherCodeValue( ), condition.getDaylight( ), getActivity( ) );
                        	  Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
                        	  icon.setImageBitmap(bm);
                          }
                      }

                      skyCondition.setText( condition.getWeatherCodeText( ) );
                      temperature.setText( condition.getTemperature().getDescription( Units.Celsius, Units.Fahrenheit ) );

                      // Both values are checked because setBackgroundForCondition unboxes
                      // daylight.
                      if ( condition.getWeatherCodeValue( ) != null && condition.getDaylight( ) != null ) setBackgroundForCondition( condition.getWeatherCodeValue(), condition.getDaylight( ) );
                      
                  }
              }
          } );
        }
        catch ( IllegalStateException ise )
        {
        	// The exception is only logged; the geocode and forecast loads below still start.
        	Log.d( TAG, "Caught ISE exception - complex handling with fragment and activity context" );
        }
        
        try
        {
            if ( isAdded( ) )
            {
                Geocoder geocoder = new Geocoder( getActivity( ) );
                // Runs synchronously in this call; only the first placemark is used, and an empty
                // list leaves the label unchanged.
                List<Placemark> placeMarkers = geocoder.reverseGeocodeCoordinate( coordinate );

                if ( placeMarkers.size( ) > 0 )
                {
                    Placemark placemark = placeMarkers.get( 0 );
                    // The city is written only for a real Location; stored or fixed coordinates
                    // keep whatever the label showed before.
                    if ( value != null ) location.setText( placemark.city );
                }
            }
        }
        catch ( NullPointerException npe )
        {
        	// A null anywhere in the geocode step is logged and skipped, so the forecast tasks
        	// below still start.
        	Log.d( TAG, "Caught NPE exception with geocoder - " + npe.getMessage() );
        }
        
        // Daily task: doInBackground issues seven requests and blocks until each callback has
        // counted down; onPostExecute copies loadedDays into dailyForecasts, sorts them and
        // refreshes the list.
        new AsyncTask<Void, Void, Void>( )
        {
            @Override
            protected void onPostExecute ( Void param )
            {
                super.onPostExecute( param );

                // Discards results from a cancelled task or from a setCoordinate call that a newer
                // one has superseded.
                if ( !isCancelled( ) && generation == loadGeneration )
                {
                    dailyForecasts.clear( );
                    dailyForecasts.addAll( loadedDays );
                    Collections.sort( dailyForecasts, new Comparator<DailyForecast>( )
                    {
                        @Override
                        public int compare ( DailyForecast a, DailyForecast b )
                        {
                            // Orders days by the start of their daytime part; when either side
                            // lacks it, the pair compares as equal.
                            return ((a.getDaytimeForecast( ) != null && a.getDaytimeForecast( ).getValidBegin( ) != null) && 
                            		(b.getDaytimeForecast( ) != null && b.getDaytimeForecast( ).getValidBegin( ) != null)) ? 
                            				a.getDaytimeForecast( ).getValidBegin( ).compareTo( b.getDaytimeForecast( ).getValidBegin( ) ) : 0;
                        }
                    } );

                    // The adapter is created on the first accepted load; if the fragment is
                    // detached at that moment none is set, and the next load tries again.
                    if ( dailyForecastsListView.getAdapter( ) == null )
                    {
                        if ( isAdded( ) )
                        {
                            dailyForecastsAdapter = new DailyForecastsAdapter( getActivity( ), dailyForecasts, dailyDateFormatter );
                            dailyForecastsListView.setAdapter( dailyForecastsAdapter );
                        }
                    }
                    else
                    {
                        dailyForecastsAdapter.notifyDataSetChanged( );
                    }
                }
            }

            @Override
            protected Void doInBackground ( Void... params )
            {
                // One count per day; await blocks this worker thread until all seven callbacks
                // fire, so a request whose callback never comes keeps the task, and the display,
                // waiting.
                CountDownLatch latch = new CountDownLatch( 7 );
                Date date = new Date( );

                for ( int i = 0; i < 7; i++ )
                {
                    // Offsets are i whole days from now, e.g. i = 2 gives now + 172,800,000 ms;
                    // the largest, 518,400,000 for i = 6, fits in an int.
                    date.setTime( System.currentTimeMillis( ) + ( i * 24 * 60 * 60 * 1000 ) );

                    VelocityWeatherAPI.getInstance( ).requestNDFDBasic( coordinate, date, new VelocityWeatherAPI.RequestDailyCallback( )
                    {
                        @Override
                        public void onResponse ( DailyForecast forecast, Throwable error )
                        {

                            // A failed day is dropped, so the list can show fewer than seven rows.
                            if ( error == null ) loadedDays.add( forecast );

                            latch.countDown();
                        }
                    } );
                }

                try { latch.await( ); } catch ( InterruptedException e ) { e.printStackTrace( ); }

                return null;
            }
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );

        // Hourly task: the same pattern as the daily one with 24 requests, and onPostExecute
        // rebuilds the hourly strip as views.
        new AsyncTask<Void, Void, Void>( )
        {
            @Override
            protected void onPostExecute ( Void param )
            {
                super.onPostExecute( param );

                if ( !isCancelled( ) && generation == loadGeneration )
                {
                    hourlyForecasts.clear( );
                    hourlyForecasts.addAll( loadedHours );
                    Collections.sort( hourlyForecasts, new Comparator<HourlyForecast>( )
                    {
                        @Override
                        public int compare ( HourlyForecast a, HourlyForecast b )
                        {
                            // Start times are compared only when both forecasts and both starts
                            // are present; otherwise the pair counts as equal.
                            return (a != null && a.getValidBegin( ) != null && b != null && b.getValidBegin( ) != null) ? a.getValidBegin( ).compareTo( b.getValidBegin( ) ) : 0;
                        }
                    } );

                    // Rows are rebuilt from scratch on every accepted load.
                    hourlyForecastsLinearLayout.removeAllViews( );
                    for ( HourlyForecast hourlyForecast : hourlyForecasts )
                    {
                        // Entries without a start time get no row.
                        if ( hourlyForecast.getValidBegin( ) != null )
                        {
                            String time = hourlyDateFormatter.format( hourlyForecast.getValidBegin( ) );
                            String code = hourlyForecast.getWeatherCodeValue( );
                            // This local String hides the temperature TextView field inside the
                            // loop.
                            String temperature = hourlyForecast.getTemperature( ).getDescription( Units.Celsius, Units.Fahrenheit );

                            if ( isAdded( ) )
                            {
                                HourlyForecastLayout layout = new HourlyForecastLayout( getActivity( ) );
                                // weatherConditionResourceId returns -1 for a code that is not a
                                // number, and that id is passed on to setParameters as is.
                                int resId = weatherConditionResourceId( code, hourlyForecast.getDaylight( ), getActivity( ).getApplicationContext( ) );

                                layout.setParameters( time, resId, temperature );
                                hourlyForecastsLinearLayout.addView( layout );
                            }
                        }
                    }
                }
            }

            @Override
            protected Void doInBackground ( Void... params )
            {
                // One count per hour; the loop runs i from 1 to 24, so the first slot is one hour
                // ahead rather than the current hour.
                CountDownLatch latch = new CountDownLatch( 24 );
                Date date = new Date( );

                for ( int i = 1; i < 25; i++ )
                {
                    // For example i = 24 gives now + 86,400,000 ms, exactly one day ahead.
                    date.setTime( System.currentTimeMillis( ) + ( i * 60 * 60 * 1000 ) );

                    VelocityWeatherAPI.getInstance( ).requestNDFDHourly( coordinate, date, new VelocityWeatherAPI.RequestHourlyCallback( )
                    {
                        @Override
                        public void onResponse ( HourlyForecast forecast, Throwable error )
                        {
                            // Any non-null forecast is kept, even when an error is reported
                            // alongside it.
                            if ( forecast != null ) loadedHours.add( forecast );

                            latch.countDown( );
                        }
                    } );
                }

                try { latch.await( ); } catch ( InterruptedException e ) { e.printStackTrace( ); }

                return null;
            }
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );

    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflated without attaching; the framework adds the returned view to container itself.
        View v = inflater.inflate( R.layout.baron_fragment_weather_forecast, container, false );

        icon                        = ( ImageView   ) v.findViewById( R.id.forecast_ImageView_weatherIcon         );
        skyCondition                = ( TextView    ) v.findViewById( R.id.forecast_TextView_skyCondition          );
        temperature                 = ( TextView    ) v.findViewById( R.id.forecast_TextView_temperature           );
        location                    = ( TextView    ) v.findViewById( R.id.forecast_TextView_location              );
        hourlyForecastsLinearLayout = ( LinearLayout) v.findViewById( R.id.forecast_LinearLayout_hourly           );
        backgroundRelativeLayout    = ( RelativeLayout ) v.findViewById( R.id.forecast_RelativeLayout                 );
        dailyForecastsListView      = ( ListView    ) v.findViewById( R.id.forecast_ListView                       );

        dailyForecastsListView.setFocusable( false );

        // Private preferences file (mode 0 is MODE_PRIVATE); it must be opened before
        // setupCoordinate runs, because setCoordinate reads the stored coordinate from it.
        prefs = getContext().getSharedPreferences( "enter2", 0 );

        // Without access, loading waits for onRequestPermissionsResult; with it, loading starts
        // during view creation.
        if ( !LocationUtils.canAccessLocation( getContext( ) ) )
            requestPermissions( SharedVariables.LOCATION_PERMISSIONS, 1340 );
        else
        	setupCoordinate();

        return v;
    }

    /**
     * Stops the observer and location updates so nothing reloads into a destroyed view; nulling
     * them keeps the next setupCoordinate from unregistering them a second time.
     */
    @Override
    public void onDestroyView ( )
    {
        super.onDestroyView( );
        if ( locationObserver != null ) getContext( ).getContentResolver( ).unregisterContentObserver( locationObserver );
        if ( locationListener != null ) ( ( LocationManager ) getContext( ).getSystemService( Context.LOCATION_SERVICE ) ).removeUpdates( locationListener );
        locationObserver = null;
        locationListener = null;
    }

    /**
     * Creates the fragment with the given text stored under the "msg" argument key.
     */
    public static WeatherForecastFragment newInstance ( String text )
    {
    	WeatherForecastFragment fragment = new WeatherForecastFragment( );
        Bundle bundle = new Bundle();
        bundle.putString( "msg", text );
        fragment.setArguments( bundle );

        return fragment;
    }

    /**
     * Builds a drawable name from the code and time of day, e.g. "14" and true give
     * "background_14_day". getIdentifier returns 0 when no drawable has that name, and
     * setBackgroundResource(0) removes the background.
     */
    protected void setBackgroundForCondition ( String weatherCode, Boolean daylight )
    {
        String dayNightStr = ( daylight ) ? "day" : "night";
        String drawableString = "background_".concat( weatherCode ).concat( "_" ).concat( dayNightStr );
        
        if ( isAdded( ) ) 
        {
        	int resID = getResources( ).getIdentifier( drawableString , "drawable", getActivity( ).getPackageName( ) );
        	backgroundRelativeLayout.setBackgroundResource( resID );
        }
    }

    /**
     * Maps a numeric code string to a drawable id. Returns -1 when the code does not parse, null
     * included, or when context is null; any other number gets an id, with unknown numbers using
     * "na". getIdentifier gives 0 if the named drawable is missing.
     */
    public static int weatherConditionResourceId ( String weatherCode, boolean daylight, Context context )
    {
        int resId = -1;
        int val = 0;

        try
        {
            val = Integer.parseInt( weatherCode );
        }
        catch ( Exception e )
        {
            return resId;
        }

        if ( context == null ) return resId;

        // Most four-digit 20xx codes share the drawable of their two-digit counterpart, e.g. 14
        // and 2014 both give "rain"; 2016 differs, giving "snow_rain_mix" while 16 gives "snow".
        // Only 6, 9000 to 9004 and 9101 to 9107 depend on daylight.
        switch ( val )
        {
            case 2:
            case 3:    resId = context.getResources( ).getIdentifier( "fog", "drawable", context.getPackageName( ) );               break;
            case 4:
            case 5:    resId = context.getResources( ).getIdentifier( "smoky", "drawable", context.getPackageName( ) );             break;
            case 6:    resId = context.getResources( ).getIdentifier( daylight ? "clear_day" : "clear_night", "drawable", context.getPackageName( ) ); break;
            case 11:   resId = context.getResources( ).getIdentifier( "hail", "drawable", context.getPackageName( ) );              break;
            case 12:
            case 2012: resId = context.getResources( ).getIdentifier( "flurries", "drawable", context.getPackageName( ) );          break;
            case 13:
            case 2013: resId = context.getResources( ).getIdentifier( "scattered_showers", "drawable", context.getPackageName( ) ); break;
            case 14:
            case 2014: resId = context.getResources( ).getIdentifier( "rain", "drawable", context.getPackageName( ) );              break;
            case 16:
            case 17:
            case 2017: resId = context.getResources( ).getIdentifier( "snow", "drawable", context.getPackageName( ) );              break;
            case 18:
            case 28:
            case 29:
            case 30:
            case 2018:
            case 2028:
            case 2029:
            case 2030: resId = context.getResources( ).getIdentifier( "sleet", "drawable", context.getPackageName( ) );             break;
            case 19:
            case 20:
            case 2019:
            case 2020: resId = context.getResources( ).getIdentifier( "freezing_rain", "drawable", context.getPackageName( ) );     break;
            case 21:
            case 2021: resId = context.getResources( ).getIdentifier( "thunderstorm", "drawable", context.getPackageName( ) );      break;
            case 22:
            case 23:
            case 2022:
            case 2023: resId = context.getResources( ).getIdentifier( "thundershowers", "drawable", context.getPackageName( ) );    break;
            case 24:
            case 25:
            case 27:
            case 2016:
            case 2024:
            case 2025:
            case 2027: resId = context.getResources( ).getIdentifier( "snow_rain_mix", "drawable", context.getPackageName( ) );     break;
            case 26:
            case 2026: resId = context.getResources( ).getIdentifier( "sleet_mix", "drawable", context.getPackageName( ) );         break;

            case 9000:
            case 9001: resId = context.getResources( ).getIdentifier( daylight ? "clear_day" : "clear_night", "drawable", context.getPackageName( ) ); break;

            case 9002:
            case 9003:
            case 9004: resId = context.getResources( ).getIdentifier( daylight ? "partly_cloudy_day" : "partly_cloudy_night", "drawable", context.getPackageName( ) ); break;

            case 9005: resId = context.getResources( ).getIdentifier( "cloudy", "drawable", context.getPackageName( ) ); break;
            case 9100: resId = context.getResources( ).getIdentifier( "windy", "drawable", context.getPackageName( ) ); break;
            case 9101:
            case 9102:
            case 9103:
            case 9104:
            case 9105:
            case 9106:
            case 9107: resId = context.getResources( ).getIdentifier( daylight ? "clear_day" : "clear_night", "drawable", context.getPackageName( ) ); break;
            case 9200: resId = context.getResources( ).getIdentifier( "snow_rain_mix", "drawable", context.getPackageName( ) ); break;
            case 9201: resId = context.getResources( ).getIdentifier( "thunderstorm", "drawable", context.getPackageName( ) ); break;
            // 9999 resolves to the same "na" drawable as the default branch.
            case 9999: resId = context.getResources( ).getIdentifier( "na", "drawable", context.getPackageName( ) ); break;
            default:   resId = context.getResources( ).getIdentifier( "na", "drawable", context.getPackageName( ) ); break;
        }

        return resId;

    }

}
