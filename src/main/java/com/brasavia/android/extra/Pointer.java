package com.brasavia.android.extra;

import android.util.Log;

/**
 * Handler for "pointer" extras, the marker icons that local://xc_showPointer puts on a page
 * (their URL field is empty). Extra and Extra2 test for this type to draw the marker's icon; a
 * click on the marker has no action of its own.
 */
public class Pointer extends ExtraHandler {

	private static final String TAG = "Pointer";

	@Override
	public void handle(String anUrl) {
		Log.d(TAG, "pointer clicked " + anUrl);
	}
}
