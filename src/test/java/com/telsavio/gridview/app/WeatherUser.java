package com.telsavio.gridview.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.maps.MapScreen;
import com.google.android.gms.maps.model.LatLng;
import com.telsavio.gridview.app.module.baronweather.ProductPicker;
import com.telsavio.gridview.app.module.baronweather.WeatherHome;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AppHost;
import standin.StandInServer;
import standin.WeatherEndpoints;

/** Plays the device and the user for the weather tests. */
final class WeatherUser {

	static final LatLng NEW_YORK = new LatLng(40.7306, -73.9866);
	static final LatLng ONTARIO = new LatLng(34.10639, -117.5922);
	static final LatLng MIAMI = new LatLng(25.80, -80.33);
	private static final String[] HOSTS = { "api", "api1", "api2", "api3", "api4", "api5", "secure", "maps", "a.maps",
			"b.maps", "c.maps", "d.maps" };

	private WeatherUser() {
	}

	/** A device just switched on: location on and allowed, the app's process new, the weather service as stored. */
	static void freshDevice() throws UnknownHostException {
		StandInServer.start();
		WeatherEndpoints.reset();
		// Names are resolved once, before the app cancels (interrupts) requests: the JDK's hosts-file lookup fails
		// in an interrupted thread, which a device's resolver does not (pom: resolved names are kept).
		for (String host : HOSTS) InetAddress.getAllByName(host + ".velocityweather.com");
		// the device's clock shows the real time (Robolectric's starts in 1970)
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** The app's process starts again: its application is created again (AppProcess); stored preferences stay. */
	static void newProcess() {
		AppHost.newProcess();
	}

	/** The device's network goes (or comes back), and the system says so. */
	static void network(boolean connected) {
		Application app = RuntimeEnvironment.getApplication();
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		broadcast.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		app.sendBroadcast(broadcast);
		AppHost.idle(200);
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** WeatherHome, started with the intent the drawer's Weather item builds. */
	static WeatherHome open() {
		return AppHost.start(WeatherHome.class, new Intent(RuntimeEnvironment.getApplication(), WeatherHome.class));
	}

	/** The app started from the launcher, and its news reader's drawer item "Weather" tapped. */
	static WeatherHome fromDrawer() {
		AppHost.start(SplashActivity.class, AppHost.launcherIntent(SplashActivity.class));
		final RSSActivity news = AppHost.runUntil(RSSActivity.class, 30000);
		if (news == null || !waitFor(() -> news.findViewById(R.id.elv_drawer) != null, 20000)) throw new AssertionError("no news");
		((DrawerLayout) news.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		AppHost.idle(300);
		ExpandableListView drawer = (ExpandableListView) news.findViewById(R.id.elv_drawer);
		for (int group = 0; group < drawer.getExpandableListAdapter().getGroupCount(); group++) {
			int position = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
			View row = drawer.getAdapter().getView(position, null, drawer);
			StringBuilder texts = new StringBuilder();
			collect(row, texts);
			if (texts.toString().equals("Weather")) {
				drawer.performItemClick(row, position, drawer.getItemIdAtPosition(position));
				return AppHost.runUntil(WeatherHome.class, 10000);
			}
		}
		throw new AssertionError("no Weather in the drawer");
	}

	/** The device's GPS finds itself at the place. */
	static void fix(LatLng place) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(place.latitude);
		location.setLongitude(place.longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
	}

	interface Condition {
		boolean met();
	}

	/** Lets the app run until the condition holds; false after the time-out. */
	static boolean waitFor(Condition condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) return false;
			AppHost.idle(50);
		}
		return true;
	}

	/** The weather service's answer to a GET of the path (signed as the SDK signs). */
	static org.json.JSONObject service(String pathAndQuery) throws Exception {
		java.util.Map<String, String> credentials = StandInServer.readProperties("weather/credentials.properties");
		String key = credentials.get("key");
		String url = com.bradanor.velocityweather.Utilities.Signature.signRequest(
				"http://api1.velocityweather.com/v1/" + key + "/" + pathAndQuery, key, credentials.get("secret"));
		java.io.InputStream in = new java.net.URL(url).openStream();
		try {
			return new org.json.JSONObject(new String(StandInServer.readAll(in), "UTF-8"));
		} finally {
			in.close();
		}
	}

	/** The METAR the service reports for the place. */
	static org.json.JSONObject metar(LatLng place) throws Exception {
		return service(String.format(java.util.Locale.US, "metar/nearest.json?lat=%.5f&lon=%.5f", place.latitude, place.longitude));
	}

	/** Whether the shown text is the METAR's temperature in whole degrees of the unit ("F" or "C"). */
	static boolean showsTemperature(org.json.JSONObject metar, String unit, String shown) throws Exception {
		double celsius = metar.getJSONObject("temperature").getDouble("value");
		double value = unit.equals("F") ? celsius * 9 / 5 + 32 : celsius;
		return shown.endsWith("\u00b0" + unit)
				&& Math.abs(Integer.parseInt(shown.substring(0, shown.length() - 2)) - value) <= 0.5 + 1e-9;
	}

	static String text(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}

	/** Toolbar "Radar": the map page, once the map shows its products (the legend is up). */
	static WeatherMapView openMap(final WeatherHome home) {
		AppHost.click(home, home.getString(R.string.radar));
		final View legend = home.findViewById(R.id.legendView);
		if (!waitFor(() -> legend.getVisibility() == View.VISIBLE, 10000)) throw new AssertionError("no map");
		return (WeatherMapView) home.findViewById(R.id.mapview);
	}

	/** The products button, then a tap on each text in the picker, then back to the map. */
	static void pick(WeatherHome home, String... taps) {
		home.findViewById(R.id.weatherMapToolbar_ImageButton_products).performClick();
		Activity picker = AppHost.next(5000);
		if (!(picker instanceof ProductPicker)) throw new AssertionError("no product picker: " + picker);
		for (String tap : taps) {
			View view = find(picker.getWindow().getDecorView(), tap);
			if (view == null) throw new AssertionError("nothing shows " + tap);
			if (view.isClickable()) view.performClick();
			else AppHost.click(picker, tap);
			AppHost.idle(50);
		}
		back(home, picker);
	}

	/** Back from the picker: it closes and the map gets its answer. */
	static void back(WeatherHome home, Activity picker) {
		picker.finish();
		shadowOf(home).receiveResult(new Intent(home, ProductPicker.class), Activity.RESULT_CANCELED, null);
		AppHost.idle(100);
	}

	/** The texts of the map's info window, "|"-joined; "" when none is open. */
	static String infoWindow(WeatherMapView map) {
		View window = MapScreen.infoWindow(map);
		StringBuilder texts = new StringBuilder();
		if (window != null) collect(window, texts);
		return texts.toString();
	}

	/** The first view showing the text. */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) texts.append(texts.length() > 0 ? "|" : "").append(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
