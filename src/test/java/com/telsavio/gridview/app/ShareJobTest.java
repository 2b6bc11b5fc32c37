/*
 * Follows an article's share action through to the mail intent. The test opens Local, taps the
 * bridge article, finds the page in view, opens its floating menu and taps the third ImageView
 * added to the content view. It answers the chooser with a mail compose component, then polls
 * started activities for the intent aimed at that component. It checks the subject and the text's
 * three lines, and that the short link resolves to the article's source URL.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.AppHost;

/** Share an article by e-mail with the short link the server makes. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

	private static final String BRIDGE = "Harbour bridge reopens after two years of repairs";

	@Test
	public void anArticleIsSharedByMailWithItsShortLink() throws Exception {
		RSSActivity news = JobHost.startNews("share-device");
		assertTrue(JobHost.drawer(news, "Local"));
		assertTrue(AppHost.click(news, BRIDGE));
		ReadingActivity reading = AppHost.runUntil(ReadingActivity.class, 8000);

		// the article's menu button, then its share item (the third of the circle: text size, favourite, share)
		View page = reading.viewPager.getChildAt(0);
		// The page in view is the pager child whose left edge equals the scroll position; child 0
		// is the fallback.
		for (int i = 0; i < reading.viewPager.getChildCount(); i++) {
			if (reading.viewPager.getChildAt(i).getLeft() == reading.viewPager.getScrollX()) page = reading.viewPager.getChildAt(i);
		}
		assertTrue(page.findViewById(R.id.floatingButton).performClick());
		ViewGroup overlay = reading.findViewById(android.R.id.content);
		int items = 0;
		View share = null;
		for (int i = 0; i < overlay.getChildCount(); i++) {
			// Only ImageViews are counted and the third is kept; with fewer than three, share
			// stays null and the click below fails.
			if (overlay.getChildAt(i) instanceof ImageView && ++items == 3) share = overlay.getChildAt(i);
		}
		assertTrue(share.performClick());

		// the system's chooser: the reader picks the mail app
		ShadowActivity.IntentForResult pick = shadowOf(reading).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
		// A copy of the intent the chooser wraps, given a compose component, stands for the
		// reader's pick.
		Intent chosen = new Intent((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT));
		chosen.setComponent(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
		// Returned as the chooser's result, as if the reader had picked the mail app.
		shadowOf(reading).receiveResult(pick.intent, Activity.RESULT_OK, chosen);

		Intent mail = null;
		// Up to 100 rounds of 50 of idling; activities not aimed at the chosen component are
		// skipped.
		for (int i = 0; i < 100 && mail == null; i++) {
			AppHost.idle(50);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && started.getComponent() != null && chosen.getComponent().equals(started.getComponent())) mail = started;
		}
		assertNotNull(mail);
		assertEquals("Daily News: " + BRIDGE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Expected lines: title, summary, short link.
		String[] text = mail.getStringExtra(Intent.EXTRA_TEXT).split("\n");
		assertEquals(BRIDGE, text[0]);
		assertEquals(mail.getStringExtra("summary"), text[1]);
		// the short link leads to the article
		assertTrue(text[2], text[2].matches("https?://news\\.example/s/\\w+"));
		// HttpURLConnection does not follow a redirect that changes protocol, and here the request
		// is made over https.
		HttpURLConnection link = (HttpURLConnection) new URL(text[2].replace("http:", "https:")).openConnection();
		assertEquals(200, link.getResponseCode());
		// After the response, getURL gives the address reached after redirects, compared with the
		// intent's source extra.
		assertEquals(mail.getStringExtra("source"), link.getURL().toString());
	}
}
