package com.lorsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.telsavio.gridview.app.RSSActivity;
import com.telsavio.gridview.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.AppHost;
import standin.StandInServer;

/** The pSetup that the application start sets up, and the served settings written back and read again. */
@RunWith(RobolectricTestRunner.class)
public class PSetupTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences enter2 = app.getSharedPreferences("enter2", 0);

	@Test
	public void theApplicationStartSetsUpThePSetupAndTheStartWritesTheServedOneBack() throws Exception {
		PSetup pSetup = PSetup.getInstance();
		assertEquals("news_android", pSetup.getDefault());
		assertEquals("news_android", pSetup.active());
		assertEquals(app.getFilesDir() + "/pSetup/", pSetup.getBaseFilePath());
		assertTrue(enter2.getBoolean("defaultPSetupChanged", false));

		startUntilNewsList();
		String saved = new String(Files.readAllBytes(new File(pSetup.getBaseFilePath(), "news_android").toPath()),
				StandardCharsets.UTF_8);
		// The saved file is expected to hold form-encoded pairs, with the space written as "+".
		assertTrue(saved, saved.contains("paperName=Daily+News&"));
		assertEquals("Daily News", pSetup.get("paperName"));
		assertEquals("news.example", pSetup.get("siteDomain"));
		assertEquals("Daily News", enter2.getString("paperName", ""));
	}

	@Test
	public void aLaterStartTakesTheActiveEditionOverTheDefaultAndWithoutServerItsSavedSettings() {
		startUntilNewsList();
		// the reader chose the weekend edition (the ePaper's edition page stores it so)
		enter2.edit().putString("activePSetup", "news_weekend").commit();

		AppHost.newProcess();
		PSetup pSetup = PSetup.getInstance();
		assertEquals("news_weekend", pSetup.active());
		assertEquals("news_android", pSetup.getDefault());
		// On this later start the flag is expected to be false, unlike the true seen on the first
		// start.
		assertFalse(enter2.getBoolean("defaultPSetupChanged", true));
		startUntilNewsList();
		assertEquals("Daily News Weekend", enter2.getString("paperName", ""));
		// the news reader reads the default pSetup (RSSActivity: useDefault)
		assertEquals("Daily News", pSetup.get("paperName"));

		// The server is restarted in finally, so a failing assertion does not leave it stopped for
		// later tests.
		StandInServer.stop();
		try {
			AppHost.newProcess();
			// Removing paperName means the value asserted next must come from this start made
			// without the server.
			enter2.edit().remove("paperName").commit();
			startUntilNewsList();
			assertEquals("Daily News Weekend", enter2.getString("paperName", ""));
		} finally {
			StandInServer.start();
		}
	}

	/**
	 * Each wait fails the test when it runs out: 30 s for RSSActivity, then 20 s for loaded items.
	 */
	private static void startUntilNewsList() {
		StandInServer.start();
		AppHost.start(SplashActivity.class, AppHost.launcherIntent(SplashActivity.class));
		assertNotNull(AppHost.runUntil(RSSActivity.class, 30000));
		assertTrue(AppHost.idleUntil(() -> !SharedVariables.itemRefEverything.isEmpty(), 20000));
	}
}
