package com.brasavia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The start-up picture that covers BrasaVia while the web app loads. The layout gives the picture
 * (android:src) and how it is fitted (android:scaleType: the "_stretch" views fill the screen).
 * BrasaVia shows it at full size and hides it by shrinking it to 0 x 0 once the index is loaded.
 */
public class StartupViewController extends ImageView {

	public StartupViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
