/*
 * Checks the launch path. With the server up, NewsApp.start lands on RSSActivity with the stored
 * articles and the served drawer sections. With StandInServer stopped, the splash start must end
 * in a non-cancelable dialog whose exit button kills the process and starts no activity. The
 * finally block starts the server again for later tests.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Process;

import com.brasavia.android.translate.Translator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import standin.AppHost;
import standin.StandInServer;

/** The launcher's start, with and without the publisher's server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheNewsListOfTheStoredArticlesWithTheServedSections() {
		RSSActivity news = NewsApp.start();
		List<String> stored = NewsApp.stored(null);
		assertEquals(stored, NewsApp.listed());
		assertTrue(AppHost.describe(news).contains(stored.get(0)));

		assertTrue(AppHost.openDrawer(news));
		String drawer = AppHost.describe(news);
		for (String item : new String[] { "NEWS", "Home", "Local", "Sports", "Business", "Entertainment", "Favorites",
				"My Home", "CLASSIFIEDS", "Weather" }) {
			// Matching "  item\n" keeps partial names out: "  Home\n" is not in "  My Home\n".
			assertTrue(item + " in " + drawer, drawer.contains("  " + item + "\n"));
		}
	}

	@Test
	public void withoutServerTheAppSaysSoAndClosesOnExit() {
		StandInServer.stop();
		try {
			AppHost.start(SplashActivity.class, AppHost.launcherIntent(SplashActivity.class));
			// Waits up to 15000 for the start to give up and show its dialog.
			assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 15000));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(Translator.getInstance().noServer, shadowOf(dialog).getMessage().toString());
			assertEquals(Translator.getInstance().confirmExit, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			assertFalse(shadowOf(dialog).isCancelable());

			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.idle(100);
			// ShadowProcess records the kill, so the process is not ended for real.
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
			assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			StandInServer.start();
		}
	}
}
