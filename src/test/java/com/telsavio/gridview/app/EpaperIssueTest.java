package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.EpaperPage.await;
import static com.telsavio.gridview.app.EpaperPage.download;
import static com.telsavio.gridview.app.EpaperPage.enc;
import static com.telsavio.gridview.app.EpaperPage.loaded;
import static com.telsavio.gridview.app.EpaperPage.send;
import static com.telsavio.gridview.app.EpaperPage.sendWindow;
import static com.telsavio.gridview.app.EpaperPage.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.DeleteActivity;
import com.brasavia.android.OptionPage;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppHost;

/** Choosing, downloading, reading and deleting issues, and the offline settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpaperPage.Recorder.class)
public class EpaperIssueTest {

	@Test
	public void optionPageOpensTheChosenIssue() throws Exception {
		BrasaVia reader = start();
		// The option page URL is relative; the loaded URL must be under the host, with the
		// reader's own query parameters ending in isPhone=1&isAndroid=1.
		send("local://xc_openOptionPage?url=" + enc("eebrowser/ipad/v2/initpage.php?pSetup=news_android") + "&lun=5");
		OptionPage options = AppHost.runUntil(OptionPage.class, 5000);
		String url = shadowOf(options.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://news.example/eebrowser/ipad/v2/initpage.php?pSetup=news_android&"));
		assertTrue(url, url.endsWith("&isPhone=1&isAndroid=1"));
		// the page lists the papers' issues; the user taps the Metro edition of 2 May
		String link = EpaperPage.link(url, "Metro 02/05/2024");
		// Calling shouldOverrideUrlLoading directly stands in for the user's tap on the link.
		shadowOf(options.webView).getWebViewClient().shouldOverrideUrlLoading(options.webView, link);
		// The expected call carries the paper, base URL, date, edition and paper name into the
		// reader's page, within 8000 ms.
		assertEquals("javascript: xc_setNewspaperAndRead('dailynews','http://news.example/eebrowser/ipad/v2','20240502','Metro','Daily News','dailynews')",
				await("xc_setNewspaperAndRead(", 8000));
		assertEquals("20240502", reader.prefs.getString("last_issue", ""));
		assertEquals("Metro", reader.prefs.getString("last_edition", ""));
		assertTrue(options.isFinishing());
	}

	@Test
	public void downloadsTheIssueThenMorePagesInPacks() throws Exception {
		BrasaVia reader = start();
		JsonObject issue = download("dailynews", "20240502");
		// Issue files live under newsmemvol/<paper>/<date> in the files directory. download()
		// brings only the first pages, so p2 exists but p3 does not yet.
		File dir = new File(reader.getFilesDir(), "newsmemvol/dailynews/20240502");
		assertTrue(new File(dir, "dailynews_20240502_pages.db").isFile());
		assertTrue(new File(dir, "p2/graph.jpg").isFile());
		assertFalse(new File(dir, "p3").exists());
		// images(dir, 5) gives the first five rows sorted by pageId, type and path: four rows for
		// page 1 (LG, LL and two LT) and then page 2's LG.
		assertEquals("1:LG ./newsmemvol/dailynews/20240502/p1/graph.jpg,1:LL ./newsmemvol/dailynews/20240502/p1/low.jpg,1:LT ./newsmemvol/dailynews/20240502/p1/pagetext.pdf,"
				+ "1:LT ./newsmemvol/dailynews/20240502/p1/text.gif,2:LG ./newsmemvol/dailynews/20240502/p2/graph.jpg", images(dir, 5));

		JsonObject pack = issue.getAsJsonArray("packs").get(0).getAsJsonObject();
		// filenamesPlusPageId goes into the URL as it stands, while toLoad and baseLocalUrl are
		// encoded with enc.
		send("local://xcj_loadMultiZippedImages?toLoad=" + enc(pack.get("toLoad").getAsString()) + "&baseLocalUrl="
				+ enc(pack.get("baseLocalUrl").getAsString()) + "&filenamesPlusPageId=" + pack.get("filenamesPlusPageId").getAsString() + "&lun=6");
		// Here the lun appears quoted ('6') in both finished callbacks, unlike download's unquoted
		// 3.
		assertNotNull(await("xc_msg_process_finished('6',false); xc_ajax_process_finished('6',false);", 15000));
		assertTrue(new File(dir, "p4/low.jpg").isFile());
		// The larger limit of 100 lets rows added by the pack appear past the first five.
		assertTrue(images(dir, 100).contains("4:LL ./newsmemvol/dailynews/20240502/p4/low.jpg"));
	}

	@Test
	public void readsPagesThroughZoomedAndInHighResolution() throws Exception {
		BrasaVia reader = start();
		JsonObject issue = download("dailynews", "20240502");
		sendWindow(reader, 6);
		send("local://pageloader_init?pageIds=1,2,3,4&pageNumbers=A1,A2,B1,B2&frameWidth=600&frameHeight=840&doubleTruck=0,0,0,0&lun=7");
		// After init the reader asks the page for page 1's LL image; until the draw message
		// arrives, the scene holds no bitmap.
		assertNotNull(await("xc_getImage(1,1,'LL')", 3000));
		ViewGroup scene = (ViewGroup) reader.findViewById(R.id.scene_container);
		assertFalse(hasPicture(scene));
		// xc_getImage_draw tells the reader where the file lies; afterwards hasPicture must find a
		// bitmap somewhere in the scene.
		send("local://xc_getImage_draw?pageId=1&imgType=LL&localUrl=" + enc("./newsmemvol/dailynews/20240502/p1/low.jpg"));
		assertTrue(hasPicture(scene));

		// the forward button, then the seek bar
		reader.findViewById(R.id.scroll_forward_page_button).performClick();
		assertNotNull(await("xc_pageShow(2,", 2000));
		SeekBar seek = (SeekBar) reader.findViewById(R.id.seekbar);
		// With four pages, progress 750 must land on page id 4, as the await checks.
		seek.setProgress(750);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertNotNull(await("xc_pageShow(4,", 2000));

		// the page zooms onto an article's box
		send("local://xc_setZoom?pageId=1&x=20&y=100&w=200&h=300&programmatically=true");
		// Of the zoom onto the box 200 × 300 at (20, 100), only actualScale rising above 1 is
		// checked.
		assertTrue(reader.actualScale > 1);

		// the full page of page 1 in tiles, its graphic zip kept beside the page
		JsonObject full = issue.getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonObject("fullpage");
		// The timestamp is in seconds; the kept zip's lastModified is in milliseconds, so
		// 1714608000 becomes 1714608000000.
		send("local://xcj_loadFullPage?toLoad=" + enc(full.get("graphZip").getAsString()) + "&localUrl=" + enc(full.get("localUrl").getAsString())
				+ "&lun=8&type=graph&timestamp=1714608000");
		assertNotNull(await("xc_ajax_process_finished('8',false)", 5000));
		File zip = new File(reader.getFilesDir(), "newsmemvol/dailynews/20240502/p1/archive.zipgraph");
		assertEquals(1714608000000L, zip.lastModified());
	}

	@Test
	public void backButtonsShowOnceThePagesArePagedForward() throws Exception {
		BrasaVia reader = start();
		download("dailynews", "20240502");
		sendWindow(reader, 6);
		send("local://pageloader_init?pageIds=1,2,3,4&pageNumbers=A1,A2,B1,B2&frameWidth=600&frameHeight=840&doubleTruck=0,0,0,0&lun=7");
		View back = reader.findViewById(R.id.scroll_back_page_button);
		reader.findViewById(R.id.scroll_forward_page_button).performClick();
		assertNotNull(await("xc_pageShow(2,", 2000));
		// A further second of idling runs after the page shows, before the back buttons'
		// visibility is checked.
		AppHost.idle(1000);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.scroll_back_section_button).getVisibility());
		back.performClick();
		assertNotNull(await("xc_pageShow(1,", 2000));
		// Back on page 1, the back button must be INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, back.getVisibility());
	}

	@Test
	public void deletesOneIssueThenAllData() throws Exception {
		BrasaVia reader = start();
		download("dailynews", "20240502");
		File issue = new File(reader.getFilesDir(), "newsmemvol/dailynews/20240502");
		assertTrue(issue.isDirectory());
		// The issue directory must already be gone when send returns; the finished callback with
		// lun 5 is awaited afterwards.
		send("local://xc_deleteIssue?issue=20240502&newspaper=dailynews&lun=5");
		assertFalse(issue.exists());
		assertNotNull(await("xc_msg_process_finished(5,false)", 2000));

		// The issue is downloaded again so the delete-all flow has files to remove.
		download("dailynews", "20240502");
		send("local://xc_openOptionPage?url=" + enc("eebrowser/ipad/v2/ipad_connection.php?pSetup=news_android") + "&lun=6");
		OptionPage options = AppHost.runUntil(OptionPage.class, 5000);
		String link = EpaperPage.link(shadowOf(options.webView).getLastLoadedUrl(), "Delete all downloaded editions and settings");
		shadowOf(options.webView).getWebViewClient().shouldOverrideUrlLoading(options.webView, link);
		DeleteActivity delete = AppHost.runUntil(DeleteActivity.class, 3000);
		assertNotNull(delete);
		// The delete-all flow asks three confirmations. After the first, the files and database.db
		// are gone and deleteDB(); is loaded. After the second, last_issue is cleared and
		// deleteLS(); is loaded. After the third, deleted(); is loaded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(200);
		assertFalse(new File(reader.getFilesDir(), "newsmemvol").exists());
		assertFalse(new File(reader.getFilesDir(), "database.db").exists());
		assertNotNull(loaded("deleteDB();"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(200);
		assertFalse(reader.getSharedPreferences("enter2", Context.MODE_PRIVATE).contains("last_issue"));
		assertNotNull(loaded("deleteLS();"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(200);
		assertNotNull(loaded("deleted();"));
		// the app restarts from the launcher activity
		android.app.AlarmManager alarms = (android.app.AlarmManager) reader.getSystemService(Context.ALARM_SERVICE);
		// The last step schedules an alarm whose PendingIntent targets SplashActivity.
		android.app.PendingIntent restart = shadowOf(alarms).getNextScheduledAlarm().operation;
		assertEquals(SplashActivity.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void offlineSettingsChooseTheNetworkAndEditionsKept() {
		BrasaVia reader = start();
		send("local://showOfflinePage?offlinePageToShow=Connectivity");
		AppHost.idle(500);
		// Tapping wifiSetting stores network "2" and reports it to the page through
		// xc_refresh_settings_variables(2).
		reader.findViewById(R.id.wifiSetting).performClick();
		assertEquals("2", reader.prefs.getString("network", ""));
		assertNotNull(await("xc_refresh_settings_variables(2)", 1000));
		android.widget.Spinner kept = (android.widget.Spinner) reader.findViewById(R.id.numberEditionsToStoreSpinner);
		// Spinner position 4 must be stored as limitToStore 4 in the "BrasaVia" preferences file,
		// which is read here directly rather than through reader.prefs.
		kept.setSelection(4);
		AppHost.idle(200);
		assertEquals(4, reader.getSharedPreferences("BrasaVia", Context.MODE_PRIVATE).getInt("limitToStore", -1));
	}

	/**
	 * Defaults the issue prefix to dailynews_20240502, the issue downloaded by the tests in this
	 * class.
	 */
	static String images(File dir, int n) {
		return images(dir, n, "dailynews_20240502");
	}

	/** The images rows of the issue's pages database, "pageId:type path" sorted, at most n. */
	static String images(File dir, int n, String issue) {
		// The pages database is opened read-only, so reading it cannot change what the reader
		// wrote.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, issue + "_pages.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		StringBuilder rows = new StringBuilder();
		// Sorting by all three columns makes the string independent of insertion order, so it can
		// be compared exactly; n is bound as the LIMIT parameter.
		Cursor c = db.rawQuery("SELECT pageId, type, base64image FROM images ORDER BY pageId, type, base64image LIMIT ?", new String[] { String.valueOf(n) });
		while (c.moveToNext()) rows.append(rows.length() > 0 ? "," : "").append(c.getInt(0)).append(':').append(c.getString(1)).append(' ').append(c.getString(2));
		c.close();
		db.close();
		return rows.toString();
	}

	/**
	 * Only a BitmapDrawable with a non-null bitmap counts. The search is depth-first and stops at
	 * the first match.
	 */
	static boolean hasPicture(View view) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() != null) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasPicture(((ViewGroup) view).getChildAt(i))) return true;
			}
		}
		return false;
	}
}
