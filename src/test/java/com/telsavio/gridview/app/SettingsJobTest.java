/*
 * Exercises SettingsActivity. Each test starts the app with NewsApp.start, reaches settings
 * through the drawer's Settings item with openSettings, changes one option and checks the effect
 * back on RSSActivity or at the next launch. find() walks the view tree for a TextView whose text
 * equals the title exactly, without trimming. share() climbs from that view to the level of the
 * list's grandchildren and divides that view's width by the list's width. touch() feeds a
 * synthetic down, move and up gesture to an activity, and @After resets NewsEndpoints so published
 * articles do not carry over.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavia.android.BrasaVia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import standin.AppHost;
import standin.NewsEndpoints;

/** Change the settings (SettingsActivity) and see them applied. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	private static final String SMALL_TILE = "Bakery chain opens its tenth shop downtown";

	@After
	public void resetServer() {
		NewsEndpoints.reset();
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void listLayoutChosenInSettingsLaysTheNewsOutAsAListOnReturn() {
		RSSActivity rss = NewsApp.start();
		// In the grid the small tile takes about half the list's width (0.5, give or take 0.05).
		assertEquals(0.5, share(rss, SMALL_TILE), 0.05);
		SettingsActivity settings = openSettings(rss);
		assertTrue(AppHost.click(settings, "List layout"));
		AppHost.back();
		AppHost.idle(300);
		// After List layout the same title's row spans the whole width (1.0).
		assertEquals(1.0, share(rss, SMALL_TILE), 0.05);
		View list = rss.findViewById(R.id.listView);
		// In the list layout the headline's own view is wider than half the list, beside its
		// picture.
		assertTrue("the headline beside its picture", find(list, SMALL_TILE).getWidth() > list.getWidth() / 2);
	}

	@Test
	public void deletingTheDownloadedNewsFetchesThemAfresh() {
		RSSActivity rss = NewsApp.start();
		String title = "Night ferry returns for the summer";
		// Published before the deletion, so only a fresh download can bring this title into the
		// list.
		NewsEndpoints.publish("Local", title, "The night ferry sails again from June.", "<p>The night ferry sails again from June.</p>");
		SettingsActivity settings = openSettings(rss);
		assertTrue(AppHost.click(settings, "Delete downloaded news"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the deletion in the dialog that asks first.
		assertTrue(ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		AppHost.back();
		// Waits up to 10000 for the refetched list to show the new title.
		assertTrue(AppHost.idleUntil(() -> AppHost.describe(rss).contains(title), 10000));
	}

	@Test
	public void startInEpaperChosenInSettingsOpensTheEpaperAtTheNextLaunch() {
		RSSActivity rss = NewsApp.start();
		SettingsActivity settings = openSettings(rss);
		assertTrue(AppHost.click(settings, "Start in ePaper"));
		AppHost.back();
		// A new launch through the launcher intent; the ePaper choice must now send it to
		// BrasaVia.
		AppHost.start(SplashActivity.class, AppHost.launcherIntent(SplashActivity.class));
		ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
		// Started activities are polled from a queue until one targets BrasaVia or the limit runs
		// out.
		assertTrue(AppHost.idleUntil(() -> {
			Intent next = device.getNextStartedActivity();
			return next != null && BrasaVia.class.getName().equals(next.getComponent().getClassName());
		}, 10000));
	}

	@Test
	public void aFlingAfterATapNearTheLeftEdgeLeavesTheSettingsOpen() {
		RSSActivity rss = NewsApp.start();
		SettingsActivity settings = openSettings(rss);
		View screen = settings.getWindow().getDecorView();
		float middle = screen.getWidth() / 2f;
		// a tap near the left edge, then a quick scroll up in the middle of the screen
		touch(settings, 10, screen.getHeight() / 2f, 10, screen.getHeight() / 2f);
		AppHost.idle(300);
		// Example on an 800-high screen: the finger goes from y=560 up to y=240 in the middle
		// column.
		touch(settings, middle, screen.getHeight() * 0.7f, middle, screen.getHeight() * 0.3f);
		AppHost.idle(300);
		// Neither gesture may close the settings screen.
		assertFalse(settings.isFinishing());
	}

	/** A finger put down on the screen at (x, y), moved to (toX, toY) in five steps of 10 ms and lifted. */
	private static void touch(Activity screen, float x, float y, float toX, float toY) {
		// Every event shares one down time; the moves are stamped down+10 to down+50.
		long down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 5; step++) {
			// Linear steps: from y=560 to 240, step 3 gives 560 + (240-560)*3/5 = 368.
			screen.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
					x + (toX - x) * step / 5, y + (toY - y) * step / 5, 0));
		}
		// The lift carries the same time as the last move, down+50.
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private static SettingsActivity openSettings(RSSActivity rss) {
		assertTrue(NewsUser.drawer(rss, "Settings"));
		SettingsActivity settings = AppHost.runUntil(SettingsActivity.class, 5000);
		assertNotNull(settings);
		return settings;
	}

	/** The share of the news list's width that the tile showing this title takes. */
	private static double share(RSSActivity rss, String title) {
		View list = rss.findViewById(R.id.listView);
		// The tile may appear after a delay, so the search is retried for up to 3000 before
		// measuring.
		assertTrue(title + " is shown", AppHost.idleUntil(() -> find(list, title) != null, 3000));
		View tile = find(list, title);
		while (tile.getParent() != null && ((View) tile.getParent()).getParent() != list) tile = (View) tile.getParent();
		return (double) tile.getWidth() / list.getWidth();
	}

	private static View find(View view, String text) {
		// An exact, untrimmed match on the whole text, so a title with extra spaces around it is
		// not found.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
