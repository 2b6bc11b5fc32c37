package com.telsavio.gridview.library.utilities;

import java.util.HashMap;

/**
 * Sizing of advertisement web views.
 */
public class AdUtilities {

	/**
	 * WebView initial scale (percent) that fits an ad of adWidth x adHeight CSS pixels into a view
	 * of viewWidth x viewHeight pixels; 0 (the WebView default) while a size is unknown.
	 */
	public static int getScaleAboutSize(float adWidth, float adHeight, int viewWidth, int viewHeight) {
		if (adWidth <= 0 || adHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			return 0;
		}
		return (int) (Math.min(viewWidth / adWidth, viewHeight / adHeight) * 100);
	}

	/**
	 * The view's size in CSS pixels: "w" and "h".
	 */
	public static HashMap<String, Integer> getAdvertisementSizeParams(int viewWidth, int viewHeight, float density) {
		float scale = density > 0 ? density : 1;
		HashMap<String, Integer> size = new HashMap<String, Integer>();
		size.put("w", Math.round(viewWidth / scale));
		size.put("h", Math.round(viewHeight / scale));
		return size;
	}
}
