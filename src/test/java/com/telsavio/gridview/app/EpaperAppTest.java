/*
 * Covers how the ePaper reader installs and refreshes its web reader files and offers an update of
 * the app itself. Each test starts the reader with EpaperPage.start; the later-start tests call
 * launch to start it again, which brings up the update offer that awaitDialog waits for. Files
 * under the reader's files directory and the enter2 values lastHybridVersion and
 * lastJavascriptUpdateIncrement show what was fetched. awaitStarted polls the application for a
 * started intent with a given action and is also used by EpaperArticleTest.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.EpaperPage.await;
import static com.telsavio.gridview.app.EpaperPage.launch;
import static com.telsavio.gridview.app.EpaperPage.send;
import static com.telsavio.gridview.app.EpaperPage.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.HelperFileUtil;

import java.io.File;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppHost;

/** The ePaper's web reader app: installed, refreshed, and the app's own update. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpaperPage.Recorder.class)
public class EpaperAppTest {

	@Test
	public void firstStartInstallsTheReaderAndANewerButtonSetIsFetched() {
		BrasaVia reader = start();
		File exec = new File(reader.getFilesDir(), "exec");
		// The exec directory holds the installed reader code, so its version script shows the
		// install happened.
		assertTrue(new File(exec, "code/js/version.js").isFile());
		// The start page is written with the publication setup and its path baked in as script
		// variables.
		String page = HelperFileUtil.readFile(reader.getFilesDir() + "/ipadstart.php");
		assertTrue(page, page.contains("var pSetup = 'news_android';"));
		assertTrue(page, page.contains("var subPath = 'eebrowser/ipad/v2';"));

		// a previous version of the app kept button set 2; the publisher's is 3
		File bar = new File(exec, "hybrid/buttonBarBrowsePhone.json");
		// Deleting the bar file and storing version 2 makes the stored set older than the
		// publisher's, so xc_indexLoaded has to fetch the file again and store version 3.
		assertTrue(bar.delete());
		reader.getSharedPreferences("enter2", Context.MODE_PRIVATE).edit().putInt("lastHybridVersion", 2).apply();
		send("local://xc_indexLoaded?lun=1");
		// Three seconds let the button set download and be written before the checks.
		AppHost.idle(3000);
		assertTrue(bar.isFile());
		assertEquals(3, reader.getSharedPreferences("enter2", Context.MODE_PRIVATE).getInt("lastHybridVersion", 0));
	}

	@Test
	public void nextStartOffersTheNewerAppAndDownloadsIt() throws Exception {
		start();
		BrasaVia reader = launch();
		AlertDialog offer = awaitDialog();
		assertEquals("A new version of the Daily News app is available. Update now?", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the offer must start a VIEW intent of the package-archive type on the
		// downloaded file.
		Intent install = awaitStarted(reader, Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The download lands at apk/brasavia.apk in the files directory.
		assertEquals(new File(reader.getFilesDir(), "apk/brasavia.apk"), apk);
		ZipFile zip = new ZipFile(apk);
		try {
			// The Version-Code attribute in the archive's manifest identifies the build that was
			// downloaded.
			assertEquals("2", new Manifest(zip.getInputStream(zip.getEntry("META-INF/MANIFEST.MF"))).getMainAttributes().getValue("Version-Code"));
		} finally {
			zip.close();
		}
	}

	@Test
	public void declinedUpdateStillRefreshesTheReaderOnANewIncrement() {
		BrasaVia first = start();
		File help = new File(first.getFilesDir(), "exec/code/pages/help.html");
		// help.html is deleted so that its return proves the reader files were refreshed even
		// though the update was declined.
		assertTrue(help.delete());
		launch();
		awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Waits up to 10 s for the start page to be loaded again after the refresh.
		assertNotNull(await("ipadstart.php", 10000));
		assertTrue(help.isFile());
		// The default for the error flag is true, so the check needs it written as false.
		assertEquals(4, first.getSharedPreferences("enter2", Context.MODE_PRIVATE).getInt("lastJavascriptUpdateIncrement", 0));
		assertFalse(first.getSharedPreferences("enter2", Context.MODE_PRIVATE).getBoolean("javascriptDownloadStateInError", true));
	}

	@Test
	public void laterStartShowsTheButtonBarAndItsMoreMenu() {
		start();
		BrasaVia reader = launch();
		ViewGroup bar = (ViewGroup) reader.findViewById(R.id.buttonBarContainer);
		// The bar already holds its five buttons while the update offer is still showing.
		assertEquals(5, bar.getChildCount());
		awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(200);
		View pane = reader.findViewById(R.id.buttonFragment);
		// After the offer is dismissed and 200 ms of layout, the button pane must have a non-zero
		// height and the bar must match it exactly.
		assertTrue(pane.getHeight() + " px", pane.getHeight() > 0 && bar.getHeight() == pane.getHeight());
		// The More menu must open and offer Search.
		assertTrue(EpaperArticleTest.tapMore(reader, "Search"));
	}

	private static AlertDialog awaitDialog() {
		// Polls up to 50 times at 100 ms, about 5 s, for any alert dialog.
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) AppHost.idle(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static Intent awaitStarted(android.app.Activity activity, String action) {
		// Each getNextStartedActivity call takes the intent off the queue, so intents with another
		// action are skipped for good; up to 100 rounds of 100 ms.
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
			if (next != null && action.equals(next.getAction())) return next;
			AppHost.idle(100);
		}
		throw new AssertionError("no " + action + " started");
	}
}
