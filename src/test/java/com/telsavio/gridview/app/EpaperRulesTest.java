package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.EpaperPage.await;
import static com.telsavio.gridview.app.EpaperPage.download;
import static com.telsavio.gridview.app.EpaperPage.enc;
import static com.telsavio.gridview.app.EpaperPage.launch;
import static com.telsavio.gridview.app.EpaperPage.loaded;
import static com.telsavio.gridview.app.EpaperPage.send;
import static com.telsavio.gridview.app.EpaperPage.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.HelperFileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppHost;

/** The rules the ePaper jobs rest on: failed and refused downloads, request ids, paths, empty searches, offline start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpaperPage.Recorder.class)
public class EpaperRulesTest {

	/**
	 * Download prefix shared by every request here; each test appends an issue date, a file name
	 * and an adtype query.
	 */
	private static final String FRAME = EpaperPage.HOST + "/eebrowser/frame/dailynews/";

	@Test
	public void issueTheServerDoesNotHaveFailsUnderItsOwnRequestNumber() {
		BrasaVia reader = start();
		// Both toLoad and localUrl go through enc before they are joined into the request; lun=12
		// is the number the finished call must repeat.
		send("local://xcj_loadDatabase?toLoad=" + enc(FRAME + "20240503/dailynews_20240503_pages.zip?adtype=dailynews_20240503") + "&localUrl="
				+ enc("./newsmemvol/dailynews/20240503/dailynews_20240503_pages.zip") + "&lun=12");
		// Waits up to 10000 ms for request 12 to finish; the failure shows in the
		// xc_validationErrorCheck call and in the missing .db, not in this call.
		assertNotNull(await("xc_msg_process_finished(12,true)", 10000));
		assertNotNull(loaded("xc_validationErrorCheck("));
		// The .db would sit beside the zip's local path, with _pages.zip changed to _pages.db.
		assertFalse(new File(reader.getFilesDir(), "newsmemvol/dailynews/20240503/dailynews_20240503_pages.db").exists());
	}

	@Test
	public void downloadOutsideTheAppsStorageIsRefused() {
		BrasaVia reader = start();
		// a page whose local path climbs out of the app's files once fully decoded ("../../", encoded twice)
		send("local://xcj_loadDatabase?toLoad=" + enc(FRAME + "20240501/dailynews_20240501_pages.zip?adtype=dailynews_20240501") + "&localUrl="
				+ enc("/%2E%2E%2F%2E%2E%2Fescaped/dailynews_20240501_pages.zip") + "&lun=7");
		assertNotNull(await("xc_msg_process_finished(7,true)", 3000));
		// Two levels above the files directory is where the two climbing steps would lead, so an
		// "escaped" folder there would mean the path was followed.
		assertFalse(new File(reader.getFilesDir().getParentFile().getParentFile(), "escaped").exists());

		// nor is an issue deleted outside the downloaded issues
		send("local://xc_deleteIssue?issue=exec&newspaper=..&lun=8");
		// With newspaper "..", issue "exec" would point past the issues folder to files/exec, so
		// its ipad.php still being a file shows that nothing was deleted.
		assertTrue(new File(reader.getFilesDir(), "exec/ipad.php").isFile());
	}

	@Test
	public void packOfAPageTheServerLacksReportsAnError() throws Exception {
		BrasaVia reader = start();
		// The 20240501 edition must exist before a page pack can be added to it.
		download("dailynews", "20240501");
		send("local://xcj_loadMultiZippedImages?toLoad=" + enc(FRAME + "20240501/pages.zip?pages=p9") + "&baseLocalUrl="
				+ enc("/newsmemvol/dailynews/20240501/") + "&filenamesPlusPageId=p9pageID9&lun=6");
		// Unlike the calls above, this request finishes both a message and an ajax call, with the
		// number quoted as '6'.
		assertNotNull(await("xc_msg_process_finished('6',true); xc_ajax_process_finished('6',true);", 10000));
		assertFalse(new File(reader.getFilesDir(), "newsmemvol/dailynews/20240501/p9").exists());
		// No "9:" entry in the issue's image list means page 9 was never recorded for the edition.
		assertFalse(EpaperIssueTest.images(new File(reader.getFilesDir(), "newsmemvol/dailynews/20240501"), 100, "dailynews_20240501").contains("9:"));
	}

	@Test
	public void searchWithoutMatchesSaysSoAndKeepsNoTerm() throws Exception {
		BrasaVia reader = start();
		download("dailynews", "20240501");
		assertTrue(EpaperArticleTest.chooseFromMore(reader, "Search"));
		AppHost.idle(500);
		EditText box = (EditText) reader.findViewById(R.id.searchBox);
		box.setText("volcano");
		// Submits the box through the keyboard's search action, not a button.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.idle(300);
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No results", shadowOf(none).getTitle().toString());
		assertEquals("Nothing was found for volcano", shadowOf(none).getMessage().toString());
		// A search with no hits must store no lastSearch; the null default makes a missing value
		// show as null.
		assertNull(reader.prefs.getString("lastSearch", null));
	}

	@Test
	public void offlineStartOpensTheInstalledReader() {
		BrasaVia first = start();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the next launch see the device as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		assertNotNull(await("ipadstart.php", 10000));
		// The start page is read from the first reader's files directory, and offline it must set
		// online to 0.
		String page = HelperFileUtil.readFile(first.getFilesDir() + "/ipadstart.php");
		assertTrue(page, page.contains("var online = 0;"));
		// with no edition downloaded, the reader says so
		assertEquals("You are currently offline, but have no downloaded editions.  Please connect to the internet to view content.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
