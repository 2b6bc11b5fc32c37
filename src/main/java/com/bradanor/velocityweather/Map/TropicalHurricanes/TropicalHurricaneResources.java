/*
 * Supplies marker images for tropical storm points on the map, either as plain bitmaps or as map
 * BitmapDescriptors. History points are drawn at runtime as filled circles and kept in the
 * MediaManager caches under a key built from the size and color. Base and fan points come from
 * drawable resources that Resources picks by storm type, and MediaManager loads them at the
 * requested size. In each type-based method a null type falls back to "td".
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public abstract class TropicalHurricaneResources {

	//================================================================================
	// Historic tracks
	//================================================================================
	public static Bitmap getHistoryPointBitmap(Context context, int width, int height, int fillColor) {
		// Calls with the same width, height and color share one cached image, so every history
		// marker of one style reuses a single bitmap.
		String key = String.format("Tropical_History_%dx%d_%d", width, height, fillColor);
		Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);
		// If the cache holds a bitmap that has been recycled, the bitmap is drawn again and
		// replaces that cache entry.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(0);
			paint.setColor(fillColor);
			// The radius is a quarter of the width, so the circle spans half the width. For
			// example, a 16 px bitmap gets a circle 8 px across, and the rest of the bitmap stays
			// transparent.
			int r = width / 4;
			canvas.drawCircle(width / 2, width / 2, r, paint);
			MediaManager.getInstance().addBitmapToCache(key, bitmap);
		}
		return bitmap;
	}

	public static Bitmap getBasePointBitmap(Context context, String type, int size) {
		if (type == null)
			type = "td";
		int resourceId = Resources.getTropicalBaseImageId(context, type);

		return MediaManager.getInstance().getBitmap(context, resourceId, size);
	}

	public static Bitmap getFanPointBitmap(Context context, String type, int size) {
		if (type == null)
			type = "td";

		int resourceId = Resources.getTropicalFanImageId(context, type);
		return MediaManager.getInstance().getBitmap(context, resourceId, size);
	}

	public static BitmapDescriptor getHistoryPointBitmapDescriptor(Context context, int width, int height, int type) {
		String key = String.format("Tropical_History_%dx%d_%d", width, height, type);
		BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);
		// On a cache miss the descriptor is built from the history bitmap, which
		// getHistoryPointBitmap also caches. Both caches then hold an entry under the same key
		// string.
		if (bitmapDescriptor == null) {
			Bitmap bitmap = getHistoryPointBitmap(context, width, height, type);
			bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
			MediaManager.getInstance().addBitmapDescriptorToCache(key, bitmapDescriptor);
		}
		return bitmapDescriptor;
	}

	public static BitmapDescriptor getBasePointBitmapDescriptor(Context context, String type, int size) {
		if (type == null)
			type = "td";
		int resourceId = Resources.getTropicalBaseImageId(context, type);
		return MediaManager.getInstance().getBitmapDescriptor(context, resourceId, size);
	}

	public static BitmapDescriptor getFanPointBitmapDescriptor(Context context, String type, int size) {
		if (type == null)
			type = "td";

		int resourceId = Resources.getTropicalFanImageId(context, type);

		return MediaManager.getInstance().getBitmapDescriptor(context, resourceId, size);
	}
}
