/*
 * Checks that pushed messages become notifications that open the article. deliver() sends the push
 * as a broadcast, runs the intent service the app's receiver started, and returns the one
 * notification posted, if any. The notification's content intent is then replayed through
 * AppHost.start, and the test checks that ReadingActivity gets the pushed feedId. The GCM tests
 * set GCMEnabled on NewsEndpoints before the app starts, and @After resets the settings. A further
 * test checks that coming back to the news list twice leaves only one receiver for the message
 * action.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telsavio.pushnotification.adm.ADMMessageHandler;
import com.telsavio.pushnotification.gcm.GcmIntentService;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.AppHost;
import standin.NewsEndpoints;
import standin.StandInServer;

/** A pushed breaking-news message (GCM, and Amazon's ADM) shows a notification that opens the article. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	/**
	 * The feedId is the md5 of the article's URL; tests compare ReadingActivity's feedId extra
	 * with it.
	 */
	private static final String FEED_ID = StandInServer.md5(
			"https://www.dailynews-standin.com/news/local/101-harbour-bridge-reopens-after-two-years-of-repairs.html");

	@After
	public void restoreSettings() {
		NewsEndpoints.reset();
	}

	@Test
	public void aGcmPushOpensThePushedArticle() throws Exception {
		StandInServer.start();
		// Set before startNews, so the app sees GCM enabled when it starts.
		NewsEndpoints.setSetting("GCMEnabled", "1");
		// the reader agrees to notifications at the first start
		JobHost.startNews("gcm-device", "Yes", "OK");
		// For GCM the feedId travels inside the message extra as "message=...&feedId=..."; the ADM
		// push below sends message and feedId as separate extras.
		Notification shown = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("edition", "Daily News")
				.putExtra("type", "breakingnews").putExtra("message", "message=Harbour bridge reopens&feedId=" + FEED_ID),
				GcmIntentService.class);
		assertNotNull(shown);
		assertEquals("Daily News", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Harbour bridge reopens", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// getSavedIntent gives the Intent wrapped by the notification's PendingIntent, so starting
		// it acts like a tap.
		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		AppHost.start(SplashActivity.class, tapped);
		ReadingActivity reading = AppHost.runUntil(ReadingActivity.class, 20000);
		assertNotNull(reading);
		assertEquals(FEED_ID, reading.getIntent().getStringExtra("feedId"));
	}

	@Test
	public void anAdmPushOpensThePushedArticle() throws Exception {
		RSSActivity news = JobHost.startNews("adm-device");
		Notification shown = deliver(new Intent("com.amazon.device.messaging.intent.RECEIVE")
				.putExtra("message", "Harbour bridge reopens").putExtra("feedId", FEED_ID), ADMMessageHandler.class);
		assertNotNull(shown);
		assertEquals("Harbour bridge reopens", shown.extras.getString(Notification.EXTRA_TITLE));

		// the reader had left the app; the notification opens the news reader on the article
		news.finish();
		AppHost.idle(300);
		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		AppHost.start(RSSActivity.class, tapped);
		ReadingActivity reading = AppHost.runUntil(ReadingActivity.class, 20000);
		assertNotNull(reading);
		assertEquals(FEED_ID, reading.getIntent().getStringExtra("feedId"));
	}

	@Test
	public void theNewsListListensForAdmMessagesOnceAfterTheReaderComesBack() throws Exception {
		RSSActivity news = JobHost.startNews("adm-return-device");
		// Twice into Settings and back: each return resumes the news list, where the app may
		// register its receiver again.
		for (int i = 0; i < 2; i++) {
			assertTrue(NewsUser.drawer(news, "Settings"));
			assertNotNull(AppHost.runUntil(SettingsActivity.class, 5000));
			AppHost.back();
		}
		int listening = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Counts the registered receivers whose filter holds the message action; more than 1
			// would mean a registration on each return.
			if (receiver.intentFilter.hasAction(news.getString(R.string.intent_msg_action))) listening++;
		}
		assertEquals(1, listening);
	}

	@Test
	public void aReaderWhoDeclinedNotificationsGetsNone() throws Exception {
		StandInServer.start();
		NewsEndpoints.setSetting("GCMEnabled", "1");
		// Only "No" is answered at the first start, declining notifications.
		JobHost.startNews("declined-device", "No");
		assertEquals(null, deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "message=Harbour bridge reopens&feedId=" + FEED_ID), GcmIntentService.class));
	}

	/**
	 * The host's delivery of a push: the broadcast goes to the app's receiver, the service it starts handles the
	 * intent; returns the notification shown, or null.
	 */
	private static Notification deliver(Intent push, Class<? extends IntentService> service) {
		Application app = RuntimeEnvironment.getApplication();
		// The package name is added as a category before the app's receiver gets the broadcast.
		app.sendBroadcast(push.addCategory(app.getPackageName()));
		// Idles the looper for 200 so the receiver runs and queues its service start.
		AppHost.idle(200);
		Intent work;
		do {
			// Started services come off a queue; others are skipped until the wanted class
			// appears, and an empty queue fails assertNotNull.
			work = shadowOf(app).getNextStartedService();
			assertNotNull(work);
		} while (!service.getName().equals(work.getComponent().getClassName()));
		// buildIntentService(...).create().handleIntent() runs the service's work at once on the
		// test thread.
		Robolectric.buildIntentService(service, work).create().handleIntent();
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// At most one notification is allowed, so get(0) is the one this push made.
		assertTrue(all.size() <= 1);
		return all.isEmpty() ? null : all.get(0);
	}
}
