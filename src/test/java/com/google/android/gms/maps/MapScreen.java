package com.google.android.gms.maps;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapShape;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper (in the maps stand-in's package to read what it shows): the shapes and the info window the stand-in
 * map shows, a finger's taps, long presses and drags on it, and the colour a shape paints.
 */
public final class MapScreen {

	private MapScreen() {
	}

	/** The map of the view. */
	public static GoogleMap map(MapView view) {
		final GoogleMap[] map = new GoogleMap[1];
		view.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap m) {
				map[0] = m;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}

	/** The shapes of that kind the map shows. */
	public static <T extends MapShape> List<T> shapes(MapView view, Class<T> kind) {
		List<T> list = new ArrayList<T>();
		for (MapShape shape : map(view).shapes) {
			if (kind.isInstance(shape) && shape.isVisible()) list.add(kind.cast(shape));
		}
		return list;
	}

	/** The open info window, or null. */
	public static View infoWindow(MapView view) {
		return map(view).infoWindow;
	}

	/** A tap on the place (just above it: a marker's icon stands on its place). */
	public static void tap(MapView view, LatLng place) {
		Point p = map(view).getProjection().toScreenLocation(place);
		p.y -= 2;
		long down = touch(view, 0, MotionEvent.ACTION_DOWN, p);
		touch(view, down, MotionEvent.ACTION_UP, p);
	}

	/** A tap on the open info window. */
	public static void tapInfoWindow(MapView view) {
		GoogleMap map = map(view);
		// the screen is drawn, so the window has its place
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		android.graphics.RectF marker = map.infoWindowMarker.getTouchBounds(map.getProjection());
		Point p = new Point(Math.round(marker.centerX()), Math.round(marker.top) - 2);
		long down = touch(view, 0, MotionEvent.ACTION_DOWN, p);
		touch(view, down, MotionEvent.ACTION_UP, p);
	}

	/** A long press on the place, then (to not null) a drag to the other place before the finger lifts. */
	public static void longPress(MapView view, LatLng place, LatLng to) {
		GoogleMap map = map(view);
		Point p = map.getProjection().toScreenLocation(place);
		long down = touch(view, 0, MotionEvent.ACTION_DOWN, p);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		if (to != null) {
			Point q = map.getProjection().toScreenLocation(to);
			touch(view, down, MotionEvent.ACTION_MOVE, new Point((p.x + q.x) / 2, (p.y + q.y) / 2));
			p = q;
			touch(view, down, MotionEvent.ACTION_MOVE, p);
		}
		touch(view, down, MotionEvent.ACTION_UP, p);
	}

	private static long touch(View view, long down, int action, Point p) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(down == 0 ? now : down, now, action, p.x, p.y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		return now;
	}

	/** The colour (ARGB) the shape alone paints at the view's centre. */
	public static int colourAtCentre(MapView view, MapShape shape) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		shape.draw(new Canvas(bitmap), map(view).getProjection());
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}
}
