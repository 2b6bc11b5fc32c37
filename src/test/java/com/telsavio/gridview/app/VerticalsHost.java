package com.telsavio.gridview.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.model.DrawerItem;

import java.lang.reflect.Method;

import standin.AppHost;

/** What the classifieds tests share: the drawer, pickers, the map, the databases. */
final class VerticalsHost {

	private VerticalsHost() {
	}

	/** Hands the drawer item of that name to the news reader's drawer handler and returns the screen it opens. */
	static <T extends Activity> T open(RSSActivity rss, String name, Class<T> type) {
		for (DrawerItem section : SharedVariables.indexItems) {
			if (section.getChildren() == null) continue;
			for (DrawerItem item : section.getChildren()) {
				if (item.getName().equals(name)) rss.onDrawerItemClickListener(item);
			}
		}
		return AppHost.runUntil(type, 10000);
	}

	/** Taps a field that opens the bottom-sheet picker, turns the picker to the value and taps Done. */
	static void pick(Activity activity, int field, int value) {
		activity.findViewById(field).performClick();
		AppHost.idle(400);
		((NumberPicker) activity.findViewById(R.id.number_picker)).setValue(value);
		activity.findViewById(R.id.bottompicker_done).performClick();
		AppHost.idle(400);
	}

	/** The picker's current choices. */
	static String[] choices(Activity activity) {
		return ((NumberPicker) activity.findViewById(R.id.number_picker)).getDisplayedValues();
	}

	/** Runs the app until the screen shows the text (or the time is up) and returns the screen's texts (not its title). */
	static String waitFor(Activity activity, String text, long millis) {
		View screen = activity.getWindow().getDecorView();
		AppHost.idleUntil(() -> AppHost.describe(screen).contains(text), millis);
		// one more round, so the list lays out the rows that came with the text
		AppHost.idle(100);
		return AppHost.describe(screen);
	}

	/** The number of rows a query finds in one of the app's databases (files/<db>). */
	static int rows(Activity activity, String db, String sql, String... args) {
		SQLiteDatabase database = SQLiteDatabase.openDatabase(activity.getFilesDir() + "/" + db, null, SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor c = database.rawQuery(sql, args);
			int n = c.getCount();
			c.close();
			return n;
		} finally {
			database.close();
		}
	}

	/** Pans the screen's map to the place, as a user would, and taps the given pixels above it (markers stand on their point). */
	static void tapMap(Activity activity, int mapId, LatLng place, int above) {
		MapView view = (MapView) activity.findViewById(mapId);
		final GoogleMap[] map = new GoogleMap[1];
		view.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap m) {
				map[0] = m;
			}
		});
		AppHost.idle(200);
		LatLng at = map[0].getCameraPosition().target;
		if (Math.abs(at.latitude - place.latitude) + Math.abs(at.longitude - place.longitude) > 1e-6) {
			map[0].moveCamera(CameraUpdateFactory.newLatLng(place));
			AppHost.idle(1000);
		}
		Point p = map[0].getProjection().toScreenLocation(place);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - above, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - above, 0));
		AppHost.idle(1000);
	}

	/**
	 * Scrolls the list down in small steps, as a finger does (in touch mode, so the list keeps no selection to jump
	 * back to), until it holds the given number of rows or reaches its end.
	 */
	static void scrollDown(ListView list, int rows) {
		try {
			Object root = View.class.getMethod("getViewRootImpl").invoke(list);
			Method touchMode = root.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
			touchMode.setAccessible(true);
			touchMode.invoke(root, true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		for (int i = 0; i < 80 && list.getCount() < rows; i++) {
			list.scrollListBy(40);
			AppHost.idle(60);
		}
	}
}
