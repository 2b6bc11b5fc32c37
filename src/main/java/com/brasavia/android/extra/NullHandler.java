package com.brasavia.android.extra;

import android.util.Log;

/**
 * Handler for extras of an unknown type: a click does nothing.
 */
public class NullHandler extends ExtraHandler {

	private static final String TAG = "NullHandler";

	@Override
	public void handle(String anUrl) {
		Log.d(TAG, "no action for extra " + anUrl);
	}
}
