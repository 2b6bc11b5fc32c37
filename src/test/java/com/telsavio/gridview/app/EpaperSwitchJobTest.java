package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brasavia.android.BrasaVia;
import com.lorsavan.SharedVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's ePaper item switches from the news reader to the ePaper reader (BrasaVia). */
@RunWith(RobolectricTestRunner.class)
public class EpaperSwitchJobTest {

	@Test
	public void theDrawersEpaperItemStartsTheEpaperReader() throws Exception {
		RSSActivity news = JobHost.startNews("epaper-device");
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the start asked for is already on screen
		}
		assertTrue(JobHost.drawer(news, "Today's ePaper"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(BrasaVia.class.getName(), started.getComponent().getClassName());
		// an ePaper reader already open comes to the front instead of a second one; closing it returns to the news
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		assertTrue(SharedVariables.backToRssAfterClose);
	}
}
