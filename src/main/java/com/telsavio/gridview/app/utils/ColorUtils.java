package com.telsavio.gridview.app.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class ColorUtils {

	/**
	 * Tints the background of a button (or any view) with the given "#RRGGBB" colour.
	 */
	public static void tintImageButtonColor(View view, String color) {
		if (view == null) return;
		ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(Color.parseColor(color)));
	}

	/**
	 * Returns a copy of the drawable resId painted in the given colour (the drawable's shape keeps
	 * its alpha).
	 */
	public static Drawable changeDrawableColor(Context context, int resId, int color) {
		Drawable drawable = ContextCompat.getDrawable(context, resId);
		if (drawable == null) return null;
		drawable = drawable.mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	/**
	 * The complementary colour: each RGB channel inverted, alpha kept.
	 */
	public static int getComplimentColor(int color) {
		return Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
	}
}
