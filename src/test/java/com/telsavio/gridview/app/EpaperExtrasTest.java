package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.EpaperPage.await;
import static com.telsavio.gridview.app.EpaperPage.download;
import static com.telsavio.gridview.app.EpaperPage.enc;
import static com.telsavio.gridview.app.EpaperPage.send;
import static com.telsavio.gridview.app.EpaperPage.sendWindow;
import static com.telsavio.gridview.app.EpaperPage.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.Extra;
import com.brasavia.android.extra.ExtraGallery;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppHost;

/** Page extras (gallery, links, video, YouTube, page jumps) and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpaperPage.Recorder.class)
public class EpaperExtrasTest {

	@Test
	public void galleryShowsThePhotosWithTheirCaptions() throws Exception {
		start();
		JsonObject issue = download("dailynews", "20240501");
		// The gallery's URL is the "url" of the first entry in the issue JSON's galleries array,
		// URL-encoded before it becomes jsonGallery.
		String gallery = issue.getAsJsonArray("galleries").get(0).getAsJsonObject().get("url").getAsString();
		send("local://xc_showGallery?jsonGallery=" + enc(gallery) + "&lun=5");
		// runUntil waits up to 5000 ms for an ExtraGallery; a null result means none appeared in
		// time.
		ExtraGallery photos = AppHost.runUntil(ExtraGallery.class, 5000);
		assertNotNull(photos);
		// The description of the screen doubles as the assertion message, so a failure shows what
		// was actually displayed.
		String screen = AppHost.describe(photos);
		assertTrue(screen, screen.contains("The market opens in the old square."));
	}

	@Test
	public void pageExtrasOpenTheirLinksVideosAndPages() throws Exception {
		BrasaVia reader = start();
		JsonObject issue = download("dailynews", "20240501");
		JsonArray pages = issue.getAsJsonArray("pages");
		// Five page ids (1 to 5, labelled A1 to B2) are announced first, so a page-jump extra has
		// a target; the jump later shows up as art_getPageId('4').
		send("local://pageloader_init?pageIds=1,2,3,4,5&pageNumbers=A1,A2,A3,B1,B2&frameWidth=600&frameHeight=840&doubleTruck=0,0,0,0,0&lun=6");
		// Only pages 1 and 2 send their extralinks, read from pages[page - 1] because page ids
		// start at 1; together they must yield the four extras counted below.
		for (int page = 1; page <= 2; page++) {
			send("local://xc_showExtra?pageid=" + page + "&extralinks=" + enc(pages.get(page - 1).getAsJsonObject().get("extralinks").getAsString())
					+ "&label=A" + page + "&date=20240501&edition=Metro&lun=7");
		}
		List<Extra> extras = new ArrayList<Extra>();
		// collect walks the whole scene container tree, so extras nested at any depth are counted.
		collect(reader.findViewById(R.id.scene_container), extras);
		assertEquals(4, extras.size());
		Context app = RuntimeEnvironment.getApplication();

		tap(extras, "gallery");
		Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ExtraGallery.class.getName(), gallery.getComponent().getClassName());
		// The gallery extra passes its gallery to ExtraGallery as JSON in the "json" extra; the
		// title check matches the serialized text exactly.
		assertTrue(gallery.getStringExtra("json").contains("\"title\":\"Spring market\""));

		tap(extras, "url");
		assertEquals("https://www.dailynews-standin.com/", EpaperAppTest.awaitStarted(reader, Intent.ACTION_VIEW).getDataString());

		tap(extras, "page");
		// A page extra produces no activity: the check is that the reader called into the page
		// with page id 4.
		assertNotNull(await("art_getPageId('4')", 1000));

		tap(extras, "youtube");
		assertEquals("https://www.youtube.com/watch?v=riverswim24", EpaperAppTest.awaitStarted(reader, Intent.ACTION_VIEW).getDataString());

		// the page plays the video of page B1
		send("local://xc_playVideo?video=" + enc("news.example/eebrowser/frame/dailynews/20240501/video/goal.mp4") + "&lun=8");
		Intent video = EpaperAppTest.awaitStarted(reader, Intent.ACTION_VIEW);
		assertEquals("video/mp4", video.getType());
		assertEquals("http://news.example/eebrowser/frame/dailynews/20240501/video/goal.mp4", video.getDataString());
	}

	@Test
	public void ratingPromptAfterDaysOfUseSendsWrittenFeedback() throws Exception {
		// the reader was used on each of the last three days, the last time yesterday
		RuntimeEnvironment.getApplication().getSharedPreferences("enter2", Context.MODE_PRIVATE).edit()
				.putLong("DateSession", System.currentTimeMillis() - 26L * 3600 * 1000).putInt("activeDaysNear", 3).putInt("activeDaysTotal", 3).apply();
		BrasaVia reader = start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		assertEquals("Do you enjoy the Daily News e-paper?", shadowOf(prompt).getMessage().toString());
		// The negative answer leads to a second dialog with a text field; findEdit takes the first
		// EditText in its decor view.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(200);
		AlertDialog write = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) findEdit(write.getWindow().getDecorView())).setText("More puzzles, please.");
		write.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppHost.idle(200);
		Intent chooser = EpaperAppTest.awaitStarted(reader, Intent.ACTION_CHOOSER);
		// The chooser wraps the mail intent in EXTRA_INTENT; the typed text must arrive unchanged
		// as EXTRA_TEXT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("epaper@news.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("More puzzles, please.", mail.getStringExtra(Intent.EXTRA_TEXT));
		// activeDaysNear started at 3, and the test expects it to read 1 after the prompt.
		assertEquals(1, reader.prefs.getInt("activeDaysNear", 0));
	}

	@Test
	public void ratingPromptAfterTwentyDaysOfUse() throws Exception {
		// the reader was used on twenty days in all, the last time yesterday
		RuntimeEnvironment.getApplication().getSharedPreferences("enter2", Context.MODE_PRIVATE).edit()
				.putLong("DateSession", System.currentTimeMillis() - 26L * 3600 * 1000).putInt("activeDaysNear", 1).putInt("activeDaysTotal", 20).apply();
		BrasaVia reader = start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		assertEquals("Do you enjoy the Daily News e-paper?", shadowOf(prompt).getMessage().toString());
		// The total goes from 20 to 21, showing that this start was counted as one more day of
		// use.
		assertEquals(21, reader.prefs.getInt("activeDaysTotal", 0));
	}

	@Test
	public void adOverItsPageShowsWhileReading() throws Exception {
		BrasaVia reader = start();
		download("dailynews", "20240501");
		// sendWindow gives the page loader the reader's full display size, with lun 5.
		sendWindow(reader, 5);
		send("local://pageloader_init?pageIds=1,2,3,4,5&pageNumbers=A1,A2,A3,B1,B2&frameWidth=600&frameHeight=840&doubleTruck=0,0,0,0,0&lun=6");
		// Right after init no ad page has been loaded; it may appear only after paging.
		assertNull(EpaperPage.loaded("/optionspage/template/splash3.html"));
		// the reader moves the seek bar to the middle page, A3
		android.widget.SeekBar seek = (android.widget.SeekBar) reader.findViewById(R.id.seekbar);
		// Progress 500 must land on page id 3, as the await below checks. onStopTrackingTouch is
		// called by hand because setProgress does not fire it.
		seek.setProgress(500);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertNotNull(await("xc_pageShow(3,", 2000));
		// the page's ad pops up over it
		String ad = await("/optionspage/template/splash3.html", 2000);
		assertEquals("http://news.example/eeLayout/dailynews/1.0.a/optionspage/template/splash3.html", ad);
		assertTrue(EpaperPage.text(ad).contains("The Daily News shop on Main Street"));
	}

	/**
	 * Only _extraParams[0] is compared, and the first match in tree order is clicked. The 200 ms
	 * idle lets the started activity or loaded URL be recorded; if no extra matches, an
	 * AssertionError names the type.
	 */
	private static void tap(List<Extra> extras, String type) {
		for (Extra extra : extras) {
			if (extra._extraParams[0].equals(type)) {
				extra.performClick();
				AppHost.idle(200);
				return;
			}
		}
		throw new AssertionError("no " + type + " extra");
	}

	/**
	 * Pre-order and depth-first: a view that is both an Extra and a ViewGroup is added, and its
	 * children are still searched.
	 */
	private static void collect(View view, List<Extra> out) {
		if (view instanceof Extra) out.add((Extra) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/**
	 * Returns the first EditText in depth-first order, or null if the tree holds none.
	 */
	private static View findEdit(View view) {
		if (view instanceof android.widget.EditText) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findEdit(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
