/*
 * Plays the weather screen's jobs as a user would, on a fresh device from WeatherUser.freshDevice.
 * Native graphics mode means map markers and tiles are really drawn and can be hit or sampled.
 * Each test opens WeatherHome, mostly through WeatherUser.open and openMap, then sets a location
 * fix or a product. It waits with WeatherUser.waitFor for the screen to settle and compares the
 * shown texts with the service's own answers from WeatherUser.metar. Map work goes through
 * MapScreen, which taps, long-presses and lists shapes; the helpers at the end count markers,
 * sample tile colours and measure distances in kilometres.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.WeatherUser.MIAMI;
import static com.telsavio.gridview.app.WeatherUser.NEW_YORK;
import static com.telsavio.gridview.app.WeatherUser.ONTARIO;
import static com.telsavio.gridview.app.WeatherUser.text;
import static com.telsavio.gridview.app.WeatherUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.view.ViewGroup;

import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapScreen;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.telsavio.gridview.app.module.baronweather.ProductPicker;
import com.telsavio.gridview.app.module.baronweather.WeatherHome;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;

/** The weather jobs, each as the user does it, against the stand-in weather service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherJobsTest {

	@Before
	public void device() throws Exception {
		WeatherUser.freshDevice();
	}

	/** 1. From the drawer: the conditions and the name of where the device is. */
	@Test
	public void currentConditionsForMyPlace() throws Exception {
		final WeatherHome home = WeatherUser.fromDrawer();
		// The fix is set after the screen opens, and the wait for a non-empty temperature covers
		// the fetch that follows it.
		WeatherUser.fix(NEW_YORK);
		assertTrue(waitFor(() -> !text(home, R.id.forecast_TextView_temperature).isEmpty(), 10000));

		JSONObject metar = WeatherUser.metar(NEW_YORK);
		// The reading is from the station the service picks for New York; the screen must show its
		// temperature in Fahrenheit and its weather text unchanged.
		assertEquals("KLGA", metar.getJSONObject("station").getString("id"));
		assertTrue(WeatherUser.showsTemperature(metar, "F", text(home, R.id.forecast_TextView_temperature)));
		assertEquals(metar.getString("weather_text"), text(home, R.id.forecast_TextView_skyCondition));
		assertEquals("New York", text(home, R.id.forecast_TextView_location));
	}

	/** 2. The next seven days, one row a day in order, and the next 24 hours. */
	@Test
	public void sevenDaysAndTheNextDayHourByHour() throws Exception {
		WeatherHome home = WeatherUser.open();
		WeatherUser.fix(NEW_YORK);
		final ListView days = (ListView) home.findViewById(R.id.forecast_ListView);
		final ViewGroup hours = (ViewGroup) home.findViewById(R.id.forecast_LinearLayout_hourly);
		// Waits until seven days are listed and 24 hourly views are added, so the checks below see
		// the full rows.
		assertTrue(waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 7 && hours.getChildCount() == 24, 15000));

		// days: New York's local days from today on (the service's day starts at 07:00 local time)
		SimpleDateFormat day = new SimpleDateFormat("EEEE", Locale.US);
		// Subtracting five hours before dividing by 86400 counts days whose boundaries fall at
		// 05:00 UTC; at 03:00 UTC, for example, the result is the previous UTC day. Each expected
		// label is noon of day today+i, formatted as a weekday name.
		long today = Math.floorDiv(System.currentTimeMillis() / 1000 - 5 * 3600, 86400L);
		for (int i = 0; i < 7; i++) {
			// Row texts are joined with "|", so parts[0] is the day and parts[1] and parts[2] the
			// two temperatures; the first of these must not be below the second.
			String row = rowTexts(days.getAdapter().getView(i, null, days));
			String[] parts = row.split("\\|");
			assertEquals(row, day.format(new Date(((today + i) * 86400L + 12 * 3600) * 1000)), parts[0]);
			assertTrue(row, degrees(parts[1]) >= degrees(parts[2]));
		}
		// hours: the top of each of the next 24 hours
		SimpleDateFormat hour = new SimpleDateFormat("ha", Locale.US);
		long now = System.currentTimeMillis();
		for (int i = 0; i < 24; i++) {
			String row = rowTexts(hours.getChildAt(i));
			// Row i must start with the hour label of now plus i+1 hours; at 14:20 the first row
			// reads 3PM and the last 2PM the next day.
			assertTrue(row, row.startsWith(hour.format(new Date(now + (i + 1) * 3600000L)) + "|"));
			// degrees is called here only for its format check on the hour's temperature.
			degrees(row.split("\\|")[1]);
		}
	}

	/** 3. The radar map with its legend, its loop played and stopped. */
	@Test
	public void radarMapWithLegendAndLoop() throws Exception {
		final WeatherHome home = WeatherUser.open();
		WeatherUser.openMap(home);
		assertEquals("Radar", text(home, R.id.weatherMapToolbar_TextView_product));
		assertEquals("5 dBZ", text(home, R.id.legend_TextView_low));
		assertEquals("65 dBZ", text(home, R.id.legend_TextView_high));

		// stopped: the newest radar picture, at the end of the timeline
		final ProgressBar progress = (ProgressBar) home.findViewById(R.id.weatherMapToolbar_ProgressBar);
		// The time label stays empty until the first radar frame is shown; while stopped, the bar
		// stands at 100 on the newest frame.
		assertTrue(waitFor(() -> !text(home, R.id.weatherMapToolbar_TextView_time).isEmpty(), 5000));
		String newest = text(home, R.id.weatherMapToolbar_TextView_time);
		assertEquals(100, progress.getProgress());
		long newestTime = time(newest);
		// The newest frame must be at most 11 minutes old and not in the future.
		assertTrue(newest, System.currentTimeMillis() - newestTime < 11 * 60000 && newestTime <= System.currentTimeMillis());

		// playing: every picture from the oldest to the newest, five minutes apart
		home.findViewById(R.id.weatherMapToolbar_ImageButton_play).performClick();
		final Set<String> shown = new LinkedHashSet<String>();
		// The loop starts 55 minutes before the newest frame: 12 frames five minutes apart,
		// indexes 11 down to 0.
		final String first = format(newestTime - 55 * 60000);
		assertTrue(waitFor(() -> first.equals(text(home, R.id.weatherMapToolbar_TextView_time)), 15000));
		assertEquals(0, progress.getProgress());
		// Each poll records the label shown, in first-seen order, until the newest appears; the
		// recorded list must then equal the 12 expected labels, so no frame is skipped or shown
		// out of order.
		assertTrue(waitFor(() -> {
			shown.add(text(home, R.id.weatherMapToolbar_TextView_time));
			return shown.contains(newest);
		}, 20000));
		List<String> expected = new ArrayList<String>();
		for (int i = 11; i >= 0; i--) expected.add(format(newestTime - i * 5 * 60000));
		assertEquals(expected, new ArrayList<String>(shown));

		// stopped again: back to the newest
		home.findViewById(R.id.weatherMapToolbar_ImageButton_play).performClick();
		// Stopping returns to the newest frame, with the bar back at 100.
		AppHost.idle(1000);
		assertEquals(newest, text(home, R.id.weatherMapToolbar_TextView_time));
		assertEquals(100, progress.getProgress());
	}

	/** 4. Watches and warnings on the map; the pin's conditions and alerts where it is put. */
	@Test
	public void watchesWarningsAndThePin() throws Exception {
		WeatherHome home = WeatherUser.open();
		final WeatherMapView map = WeatherUser.openMap(home);
		// Polygons are the watch and warning areas, and waiting for one means they have loaded.
		assertTrue(waitFor(() -> !MapScreen.shapes(map, Polygon.class).isEmpty(), 5000));

		// The info window's texts split on "|" into place, then temperature and alert; with no fix
		// set here, the place reads Ontario, California.
		home.findViewById(R.id.pin).performClick();
		assertTrue(waitFor(() -> !WeatherUser.infoWindow(map).isEmpty(), 5000));
		String[] window = WeatherUser.infoWindow(map).split("\\|");
		assertEquals("Ontario, California", window[0]);
		assertTrue(window[1], window[1].endsWith(" Red Flag Warning"));
		// The first word of the second field is the temperature, checked against the Ontario
		// station's reading in Fahrenheit.
		assertTrue(WeatherUser.showsTemperature(WeatherUser.metar(ONTARIO), "F", window[1].split(" ")[0]));

		// the user pans to New York and long-presses there: the pin moves
		WeatherHome.weatherMapExt.moveCamera(NEW_YORK, 7);
		AppHost.idle(500);
		// The camera was moved first so New York is on screen for the long press; the pin then
		// moves there and its window shows New York's reading and alerts.
		MapScreen.longPress(map, NEW_YORK, null);
		assertTrue(waitFor(() -> WeatherUser.infoWindow(map).startsWith("New York"), 5000));
		window = WeatherUser.infoWindow(map).split("\\|");
		assertEquals("New York, New York", window[0]);
		assertTrue(WeatherUser.showsTemperature(WeatherUser.metar(NEW_YORK), "F", window[1].split(" ")[0]));
		assertTrue(window[1], window[1].endsWith(" Flood Watch and others"));
		// Tapping the window opens a dialog listing each alert with its end time; it is dismissed
		// so the next tap's dialog is the latest.
		MapScreen.tapInfoWindow(map);
		String alerts = dialogTexts();
		assertTrue(alerts, alerts.startsWith("FLOOD WATCH\nUNTIL ") && alerts.contains("|WIND ADVISORY\nUNTIL "));
		ShadowDialog.getLatestDialog().dismiss();

		WeatherHome.weatherMapExt.moveCamera(MIAMI, 7);
		AppHost.idle(500);
		MapScreen.longPress(map, MIAMI, null);
		assertTrue(waitFor(() -> WeatherUser.infoWindow(map).startsWith("Miami"), 5000));
		assertTrue(WeatherUser.infoWindow(map), WeatherUser.infoWindow(map).endsWith(" Hurricane Warning and others"));
		MapScreen.tapInfoWindow(map);
		// Miami's window names the hurricane warning and others, and its dialog must include a
		// tornado warning among them.
		assertTrue(dialogTexts(), dialogTexts().contains("TORNADO WARNING\nUNTIL "));
	}

	/** 5a. Station conditions at a tapped station; the tropical summary of a tapped storm point. */
	@Test
	public void stationSensorsAndTropicalSummary() throws Exception {
		WeatherHome home = WeatherUser.open();
		final WeatherMapView map = WeatherUser.openMap(home);
		final LatLng ontarioStation = new LatLng(34.056, -117.601);
		// markersAt counts markers within 10 metres, so exactly one means the station marker
		// stands alone there.
		assertTrue(waitFor(() -> markersAt(map, ontarioStation) == 1, 5000));
		MapScreen.tap(map, ontarioStation);
		String conditions = dialogTexts();
		// The conditions dialog must carry the station's raw report as one of its texts and be
		// titled with the station's place.
		assertTrue(conditions, conditions.contains("|" + WeatherUser.metar(ONTARIO).getString("raw")));
		assertEquals("Ontario, California", String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
		ShadowDialog.getLatestDialog().dismiss();

		// pick chooses a product from the picker's "Other products" group; the camera then moves
		// so both storm points are on the map.
		WeatherUser.pick(home, "Other products", "Tropical storm tracks");
		WeatherHome.weatherMapExt.moveCamera(new LatLng(22, -92), 4);
		final LatLng alberto = new LatLng(24.2, -78.0);
		assertTrue(waitFor(() -> markersAt(map, alberto) == 1 && markersAt(map, new LatLng(14.6, -102.2)) == 1, 5000));
		MapScreen.tap(map, alberto);
		String summary = dialogTexts();
		// The summary's first fields are name, kind and position, with 24.2, -78.0 shown as 24N
		// 78W.
		assertTrue(summary, ("|" + summary).startsWith("|Alberto|Hurricane|24N 78W|"));
	}

	/** 5b. The other map layers: model tracks, reconnaissance flights, storm vectors, lightning. */
	@Test
	public void otherMapLayers() throws Exception {
		WeatherHome home = WeatherUser.open();
		final WeatherMapView map = WeatherUser.openMap(home);
		// One wide view at zoom 3 serves every layer below, each counted by shape type.
		WeatherHome.weatherMapExt.moveCamera(new LatLng(33, -88), 3);

		WeatherUser.pick(home, "Other products", "Storm track models");
		assertTrue(waitFor(() -> MapScreen.shapes(map, Polyline.class).size() == 8, 5000));

		WeatherUser.pick(home, "Other products", "Hurricane reconnaissance");
		assertTrue(waitFor(() -> markersTitled(map, "AF301") == 5, 5000));

		WeatherUser.pick(home, "Other products", "Storm vectors (weather service)");
		// A count of 3 markers for each storm-vector source shows that picking a product clears
		// the previous layer's markers.
		assertTrue(waitFor(() -> MapScreen.shapes(map, Marker.class).size() == 3, 5000));
		WeatherUser.pick(home, "Other products", "Storm vectors (radar)");
		assertTrue(waitFor(() -> MapScreen.shapes(map, Marker.class).size() == 3, 5000));

		WeatherUser.pick(home, "Other products", "Lightning");
		assertTrue(waitFor(() -> MapScreen.shapes(map, Marker.class).size() > 10, 5000));
		LatLng[] storms = { new LatLng(25.85, -80.4), new LatLng(29.8, -95.4), new LatLng(40.7, -74.3), new LatLng(26.5, -86.0) };
		int[] near = new int[storms.length];
		// Each strike is assigned to the nearest of the four storm centres and must lie within 45
		// km of it; every centre must then have at least one strike.
		for (Marker strike : MapScreen.shapes(map, Marker.class)) {
			int nearest = 0;
			for (int i = 1; i < storms.length; i++) {
				if (km(strike.getPosition(), storms[i]) < km(strike.getPosition(), storms[nearest])) nearest = i;
			}
			assertTrue(strike.getPosition().toString(), km(strike.getPosition(), storms[nearest]) < 45);
			near[nearest]++;
		}
		for (int count : near) assertTrue(count > 0);
	}

	/** 6. The picker's settings: metric units, the dark map, 30 % opacity, applied to the map. */
	@Test
	public void productPickerSettingsApplied() throws Exception {
		final WeatherHome home = WeatherUser.open();
		final WeatherMapView map = WeatherUser.openMap(home);
		home.findViewById(R.id.weatherMapToolbar_ImageButton_products).performClick();
		ProductPicker picker = (ProductPicker) AppHost.next(5000);
		assertTrue(AppHost.click(picker, "Settings"));
		AppHost.idle(200);
		AppHost.click(picker, "Metric units");
		AppHost.click(picker, "Dark map");
		SeekBar opacity = (SeekBar) picker.findViewById(R.id.productPicker_settings_SeekBar_transparency);
		// The touch lands 30 % along the track inside the padding: with width 500 and padding 20
		// on each side, x = 20 + 460 * 30 / 100 = 158.
		int x = opacity.getPaddingLeft() + (opacity.getWidth() - opacity.getPaddingLeft() - opacity.getPaddingRight()) * 30 / 100;
		long down = android.os.SystemClock.uptimeMillis();
		opacity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, opacity.getHeight() / 2f, 0));
		opacity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, opacity.getHeight() / 2f, 0));
		assertEquals("30", text(picker, R.id.productPicker_settings_TextView_transparent_value));
		// WeatherUser.back leaves the picker for home, where the new settings apply to the map.
		WeatherUser.back(home, picker);

		// the dark base map drawn from the service's tiles, the radar over it at 30 %
		final GoogleMap googleMap = MapScreen.map(map);
		// MAP_TYPE_NONE means the base map comes only from the service's tiles, drawn as ground
		// overlays; the dark one paints the colour checked at the centre.
		assertEquals(GoogleMap.MAP_TYPE_NONE, googleMap.getMapType());
		assertTrue(waitFor(() -> overlayColours(map, false).contains(0xFF2B2F3A), 10000));
		// a tile that has just loaded sits at 0.99 transparency until its follow-up 200 ms later
		boolean settled = waitFor(() -> {
			List<Integer> radar = overlayColours(map, true);
			// 30 % opacity gives alpha 0.3 * 255 = 76.5, so every radar tile must have alpha 77
			// give or take one, and at least one radar tile must be painted.
			for (int colour : radar) if (Math.abs((colour >>> 24) - 77) > 1) return false;
			return !radar.isEmpty();
		}, 10000);
		assertTrue(String.valueOf(overlayColours(map, true)), settled);

		// metric units where the pin shows the temperature
		home.findViewById(R.id.pin).performClick();
		assertTrue(waitFor(() -> !WeatherUser.infoWindow(map).isEmpty(), 5000));
		// The window's temperature must now match the Ontario reading in Celsius.
		String temperature = WeatherUser.infoWindow(map).split("\\|")[1].split(" ")[0];
		assertTrue(temperature, WeatherUser.showsTemperature(WeatherUser.metar(ONTARIO), "C", temperature));
	}

	/** 7. Manual storm tracking: the storm's way dragged to the west, the stations in its path marked. */
	@Test
	public void manualStormTracking() throws Exception {
		WeatherHome home = WeatherUser.open();
		final WeatherMapView map = WeatherUser.openMap(home);
		final LatLng losAngeles = new LatLng(33.938, -118.389);
		assertTrue(waitFor(() -> markersAt(map, losAngeles) == 1, 5000));

		home.findViewById(R.id.manualStormVector).performClick();
		assertTrue(home.findViewById(R.id.manualStormVector).isSelected());
		Marker end = null;
		for (Marker marker : MapScreen.shapes(map, Marker.class)) {
			// The draggable marker more than 1 km from Ontario is taken as the vector's end; if
			// several qualify, the last one listed wins.
			if (marker.isDraggable() && km(marker.getPosition(), ONTARIO) > 1) end = marker;
		}
		// the end point starts to the north-east; the user drags it past Los Angeles
		assertTrue(end.getPosition().latitude > ONTARIO.latitude && end.getPosition().longitude > ONTARIO.longitude);
		// The long press picks up the end point and drops it west of Los Angeles, so the storm's
		// way passes that station.
		MapScreen.longPress(map, end.getPosition(), new LatLng(33.85, -118.75));
		// A mark on the Los Angeles station makes two markers at that spot, while the station near
		// Ontario still has one.
		assertTrue(waitFor(() -> markersAt(map, losAngeles) == 2, 5000));
		assertEquals(1, markersAt(map, new LatLng(34.056, -117.601)));

		home.findViewById(R.id.manualStormVector).performClick();
		assertFalse(home.findViewById(R.id.manualStormVector).isSelected());
		// Turning tracking off removes the mark, leaving the Los Angeles station marker alone.
		assertEquals(1, markersAt(map, losAngeles));
	}

	/** 8. Losing the network is shown on the map page, and coming back online is taken up. */
	@Test
	public void losingTheNetworkIsShown() throws Exception {
		final WeatherHome home = WeatherUser.open();
		WeatherUser.openMap(home);
		final View play = home.findViewById(R.id.weatherMapToolbar_ImageButton_play);
		assertTrue(play.isEnabled());

		// Cutting the network must show the "Internet is not connected" dialog within two seconds
		// and disable both play and the pin.
		WeatherUser.network(false);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000));
		assertTrue(dialogTexts(), dialogTexts().contains("Internet is not connected"));
		assertFalse(play.isEnabled());
		assertFalse(home.findViewById(R.id.pin).isEnabled());

		// Back online, the dialog must close and play be enabled again.
		WeatherUser.network(true);
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && play.isEnabled(), 5000));
	}

	private static String rowTexts(View row) {
		StringBuilder texts = new StringBuilder();
		WeatherUser.collect(row, texts);
		return texts.toString();
	}

	private static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns "" when no dialog has been shown, so a caller's contains check fails with the
		// empty text as its message.
		return dialog == null ? "" : rowTexts(dialog.getWindow().getDecorView());
	}

	private static int degrees(String shown) {
		assertTrue(shown, shown.matches("-?\\d+\u00b0F"));
		// Checks the form of, for example, "-3°F" and parses it without its two-character suffix,
		// giving -3.
		return Integer.parseInt(shown.substring(0, shown.length() - 2));
	}

	/**
	 * The same pattern builds the expected labels in format() and parses the shown ones in time(),
	 * so it must match the toolbar's label exactly.
	 */
	private static final SimpleDateFormat TOOLBAR_TIME = new SimpleDateFormat("EEE MMM dd, yyyy h:mm aa", Locale.US);

	private static String format(long time) {
		return TOOLBAR_TIME.format(new Date(time));
	}

	private static long time(String shown) throws Exception {
		return TOOLBAR_TIME.parse(shown).getTime();
	}

	private static int markersAt(WeatherMapView map, LatLng place) {
		int count = 0;
		for (Marker marker : MapScreen.shapes(map, Marker.class)) {
			// 0.01 km is 10 metres, close enough to count only markers standing on the same point.
			if (km(marker.getPosition(), place) < 0.01) count++;
		}
		return count;
	}

	private static int markersTitled(WeatherMapView map, String title) {
		int count = 0;
		for (Marker marker : MapScreen.shapes(map, Marker.class)) {
			if (title.equals(marker.getTitle())) count++;
		}
		return count;
	}

	/** The colours the base map's (or the radar's) tiles paint at the map's centre (transparent ones left out). */
	private static List<Integer> overlayColours(WeatherMapView map, boolean radar) {
		List<Integer> colours = new ArrayList<Integer>();
		for (GroundOverlay overlay : MapScreen.shapes(map, GroundOverlay.class)) {
			int colour = MapScreen.colourAtCentre(map, overlay);
			// Tiles with a z-index above 0.3 count as radar and the rest as base map; fully
			// transparent samples (colour 0) are skipped.
			if (overlay.getZIndex() > 0.3f == radar && colour != 0) colours.add(colour);
		}
		return colours;
	}

	private static double km(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude), dLon = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Haversine distance on a sphere of radius 6371 km.
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}
}
