package com.brasavia.android;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The start-up picture for the landscape orientation (layout ids startup_view_controller_landscape and
 * startup_view_controller_landscape_stretch).
 */
public class StartupViewControllerLandscape extends StartupViewController {

	public StartupViewControllerLandscape(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
