package com.brasavia.android;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The start-up picture for the portrait orientation (layout ids startup_view_controller_portrait and
 * startup_view_controller_portrait_stretch).
 */
public class StartupViewControllerPortrait extends StartupViewController {

	public StartupViewControllerPortrait(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
