/*
 * Robolectric tests that drive the weather screen the way a device and a user would, through the
 * WeatherUser helpers. Before each test the device is reset. A test then opens the screen and
 * changes one input: a GPS fix, the network state, a denied permission or stored keys. It polls
 * with waitFor until the views show what is expected. Expected temperatures come from the same
 * service the app calls, fetched as METAR answers, so the checks follow the live data rather than
 * fixed numbers.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.WeatherUser.MIAMI;
import static com.telsavio.gridview.app.WeatherUser.NEW_YORK;
import static com.telsavio.gridview.app.WeatherUser.text;
import static com.telsavio.gridview.app.WeatherUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradanor.velocityweather.Core.APIClient;
import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.maps.MapScreen;
import com.google.android.gms.maps.model.LatLng;
import com.telsavio.gridview.app.module.baronweather.WeatherHome;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;

/** The rules and error paths the weather jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherRulesTest {

	/**
	 * Runs before every test, so each one starts with the server up, endpoints reset, location
	 * allowed and enabled, and the device clock at real time.
	 */
	@Before
	public void device() throws Exception {
		WeatherUser.freshDevice();
	}

	/** Values in the unit of the chosen system, whole above 10 and for temperatures, else to a tenth. */
	@Test
	public void unitsAsTheScreensShowThem() {
		// The measurement system is global on the client singleton, so it must be set before each
		// group of descriptions that depends on it.
		APIClient.getInstance().setMeasurementSystem(APIClient.MEASUREMENT_SYSTEM_IMPERIAL);
		// 6.2 °C is 43.16 °F, and temperatures are always shown whole.
		assertEquals("43\u00b0F", new DataValue(6.2, Units.Celsius).getDescription(Units.Celsius, Units.Fahrenheit));
		// 9 kn is about 10.36 mph, which is above 10 and so shown whole.
		assertEquals("10 mph", new DataValue(9, Units.Knot).getDescription(Units.MeterPerSecond, Units.MilePerHour));
		// 5 kn is about 5.75 mph, which is below 10 and so kept to a tenth, giving 5.8.
		assertEquals("5.8 mph", new DataValue(5, Units.Knot).getDescription(Units.MeterPerSecond, Units.MilePerHour));
		assertEquals("10000 ft", new DataValue(10000, Units.Foot).getDescription(Units.Meter, Units.Foot));
		APIClient.getInstance().setMeasurementSystem(APIClient.MEASUREMENT_SYSTEM_METRIC);
		assertEquals("6\u00b0C", new DataValue(6.2, Units.Celsius).getDescription(Units.Celsius, Units.Fahrenheit));
		// A value stored in Fahrenheit is converted back: (17.6 − 32) × 5 / 9 = −8.
		assertEquals("-8\u00b0C", new DataValue(17.6, Units.Fahrenheit).getDescription(Units.Celsius, Units.Fahrenheit));
		assertEquals("4.6 m/s", new DataValue(9, Units.Knot).getDescription(Units.MeterPerSecond, Units.MilePerHour));
		// 10 mi is about 16.09 km, shown whole because it is above 10.
		assertEquals("16 km", new DataValue(10, Units.Mile).getDescription(Units.Kilometer, Units.Mile));
		assertEquals("3048 m", new DataValue(10000, Units.Foot).getDescription(Units.Meter, Units.Foot));
	}

	/** A new fix (the device moved) replaces the conditions, the seven days and the 24 hours. */
	@Test
	public void aNewFixReplacesTheForecast() throws Exception {
		final WeatherHome home = WeatherUser.open();
		final ListView days = (ListView) home.findViewById(R.id.forecast_ListView);
		final ViewGroup hours = (ViewGroup) home.findViewById(R.id.forecast_LinearLayout_hourly);
		WeatherUser.fix(NEW_YORK);
		// Polls in 50 ms idle steps for up to 15 s until all three lists are filled, so the first
		// forecast is complete before the move.
		assertTrue(waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 7 && hours.getChildCount() == 24, 15000));

		// updates come at most every 35 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		WeatherUser.fix(MIAMI);
		final JSONObject miami = WeatherUser.metar(MIAMI);
		// Waits on the temperature first because it is the visible sign that the Miami answer
		// arrived; the extra idle then lets the daily and hourly lists settle before they are
		// counted.
		assertTrue(waitFor(() -> showsTemperature(miami, text(home, R.id.forecast_TextView_temperature)), 10000));
		AppHost.idle(3000);
		assertEquals(7, days.getAdapter().getCount());
		assertEquals(24, hours.getChildCount());
		assertEquals("Miami", text(home, R.id.forecast_TextView_location));
	}

	/** Without location access: the forecast of the place the news index names, no place name, no map link. */
	@Test
	public void withoutLocationAccessTheIndexPlace() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With both location permissions denied, the screen has to fall back to the stored
		// coordinates below.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// as the news index stored them
		app.getSharedPreferences("enter2", Context.MODE_PRIVATE).edit().putString("latitude", "40.7306")
				.putString("longitude", "-73.9866").commit();
		final WeatherHome home = WeatherUser.open();
		String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
		int code = shadowOf(home).getLastRequestedPermission().requestCode;
		// Answers the screen's own permission request with −1 for each permission, the platform's
		// denied value, just as the system dialog would.
		home.onRequestPermissionsResult(code, asked, new int[] { -1, -1 });

		final JSONObject newYork = WeatherUser.metar(NEW_YORK);
		assertTrue(waitFor(() -> showsTemperature(newYork, text(home, R.id.forecast_TextView_temperature)), 10000));
		// With no fix there is no place to name, so the label stays empty even though the New York
		// forecast is shown.
		assertEquals("", text(home, R.id.forecast_TextView_location));
		assertEquals(View.GONE, home.findViewById(R.id.right_text).getVisibility());
	}

	/** The forecast product: its coming hours from the next one on, its legend's ends named; kept after a restart. */
	@Test
	public void forecastProductKeptAfterARestart() throws Exception {
		final WeatherHome home = WeatherUser.open();
		WeatherUser.openMap(home);
		WeatherUser.pick(home, "Forecast", "Precipitation forecast");
		assertTrue(waitFor(() -> "Precipitation forecast".equals(text(home, R.id.weatherMapToolbar_TextView_product))
				&& "High".equals(text(home, R.id.legend_TextView_high)), 5000));
		assertEquals("Low", text(home, R.id.legend_TextView_low));
		// Integer division floors to the current hour, then adds one. For example, 10:20 becomes
		// 11:00, the first forecast hour the toolbar should show.
		long nextHour = (System.currentTimeMillis() / 3600000 + 1) * 3600000;
		// Pinned to the US locale so the day and AM/PM names match the toolbar text.
		final String soonest = new SimpleDateFormat("EEE MMM dd, yyyy h:mm aa", Locale.US).format(new java.util.Date(nextHour));
		assertTrue(waitFor(() -> soonest.equals(text(home, R.id.weatherMapToolbar_TextView_time)), 5000));

		// the app's process starts again: the choice is read back
		WeatherUser.newProcess();
		final WeatherHome again = WeatherUser.open();
		WeatherUser.openMap(again);
		assertEquals("Precipitation forecast", text(again, R.id.weatherMapToolbar_TextView_product));
	}

	/** Where no alert is in force and the device names no place: the station's name and its sky. */
	@Test
	public void pinWithoutAlerts() throws Exception {
		WeatherHome home = WeatherUser.open();
		final WeatherMapView map = WeatherUser.openMap(home);
		LatLng chicago = new LatLng(41.88, -87.63);
		// Moves the static map wrapper to Chicago at zoom 6 so that the pin targets that area's
		// station.
		WeatherHome.weatherMapExt.moveCamera(chicago, 6);
		AppHost.idle(500);
		home.findViewById(R.id.pin).performClick();
		assertTrue(waitFor(() -> !WeatherUser.infoWindow(map).isEmpty(), 5000));
		JSONObject metar = WeatherUser.metar(chicago);
		// infoWindow joins the texts of the visible views with "|": first the station title, then
		// the subtitle.
		String[] window = WeatherUser.infoWindow(map).split("\\|");
		assertEquals("Chicago O'Hare Intl", window[0]);
		// Splits at the first space only, so a sky text of several words stays whole.
		String[] subtitle = window[1].split(" ", 2);
		assertTrue(showsTemperature(metar, subtitle[0]));
		assertEquals(metar.getString("weather_text"), subtitle[1]);
	}

	/** Opened again offline after a visit: no map yet, so the network alert's Cancel leaves the weather. */
	@Test
	public void reopenedOfflineTheAlertCancelLeaves() throws Exception {
		ActivityController<WeatherHome> first = Robolectric.buildActivity(WeatherHome.class,
				new Intent(RuntimeEnvironment.getApplication(), WeatherHome.class)).setup();
		WeatherUser.openMap(first.get());
		// The first back press leaves the map and the second leaves the screen; only then is the
		// screen finishing.
		first.get().findViewById(R.id.back_button).performClick();
		first.get().findViewById(R.id.back_button).performClick();
		assertTrue(first.get().isFinishing());
		// Completes the first instance's lifecycle so that no earlier receiver or map is left when
		// the screen is reopened offline.
		first.pause().stop().destroy();

		// Offline before the screen starts, so no map is ever loaded and Cancel has nothing to
		// fall back to.
		WeatherUser.network(false);
		WeatherHome home = WeatherUser.open();
		// registering for the network's changes, the app hears the state at once
		WeatherUser.network(false);
		android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertTrue(WeatherUser.find(alert.getWindow().getDecorView(), "Internet is not connected") != null);
		// The negative button is Cancel, which is expected to finish the whole screen.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(100);
		assertTrue(home.isFinishing());
	}

	/** A subscription secret the service no longer takes: every request is refused and nothing is shown. */
	@Test
	public void refusedSignaturesShowNothing() throws Exception {
		// Written and committed before the screen opens, so the client reads these keys at
		// start-up.
		SharedPreferences keys = RuntimeEnvironment.getApplication().getSharedPreferences("VELOCITYWEATHER_PREFERENCES", Context.MODE_PRIVATE);
		keys.edit().putString("standin-app-key", "standin-subscription-key").putString("standin-open-secret", "an-old-secret").commit();
		WeatherHome home = WeatherUser.open();
		WeatherUser.fix(NEW_YORK);
		AppHost.idle(3000);
		// The check waits 3 s after the fix; with every request refused, no field may have been
		// filled in that time.
		assertEquals("", text(home, R.id.forecast_TextView_temperature));
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.forecast_LinearLayout_hourly)).getChildCount());
		ListView days = (ListView) home.findViewById(R.id.forecast_ListView);
		assertTrue(days.getAdapter() == null || days.getAdapter().getCount() == 0);
		// The refusals leave the stored secret as written; the app does not replace or clear it.
		assertEquals("an-old-secret", keys.getString("standin-open-secret", null));
	}

	/**
	 * Checks that the shown text is the METAR temperature in whole °F, within half a degree. Any
	 * exception, such as empty text that fails the integer parse or a missing field, counts as not
	 * yet shown, so waitFor keeps polling instead of failing.
	 */
	private static boolean showsTemperature(JSONObject metar, String shown) {
		try {
			return WeatherUser.showsTemperature(metar, "F", shown);
		} catch (Exception e) {
			return false;
		}
	}
}
