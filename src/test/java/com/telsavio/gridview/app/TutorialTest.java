/*
 * Runs the app from the launcher twice against the local test server. On the first start
 * SplashActivity leads to TutorialActivity, which records the "tutorialShown" flag and shows a
 * 540x960 page image, and Skip leads to RSSActivity. On the second start the flag written the
 * first time sends the app straight to RSSActivity.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** The tutorial of the served index on the first start, and not on later ones. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Test
	public void theFirstStartShowsTheServedPhoneTutorialAndLaterStartsDoNot() {
		StandInServer.start();
		AppHost.start(SplashActivity.class, AppHost.launcherIntent(SplashActivity.class));
		TutorialActivity tutorial = AppHost.runUntil(TutorialActivity.class, 30000);
		assertNotNull(tutorial);
		// The flag is already set while the tutorial is on screen, before Skip is tapped.
		assertTrue(SharedPreferencesUtils.getBoolean(tutorial, "enter2", "tutorialShown"));
		ImageView page = (ImageView) tutorial.findViewById(R.id.tutorialContentWrapperImage);
		assertTrue(AppHost.idleUntil(() -> page.getDrawable() instanceof BitmapDrawable, 10000));
		// the server's phone image (the tablet ones are 1024x768)
		assertEquals(540, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
		assertEquals(960, ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight());

		assertTrue(AppHost.click(tutorial, "Skip"));
		AppHost.idle(200);
		assertTrue(AppHost.current() instanceof RSSActivity);

		AppHost.start(SplashActivity.class, AppHost.launcherIntent(SplashActivity.class));
		assertNotNull(AppHost.runUntil(RSSActivity.class, 30000));
		// RSSActivity has already been reached, so three seconds without a TutorialActivity shows
		// the tutorial was not opened on this start.
		assertNull(AppHost.runUntil(TutorialActivity.class, 3000));
	}
}
