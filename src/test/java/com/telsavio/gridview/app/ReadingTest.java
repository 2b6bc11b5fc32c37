package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.AppHost;

/** Issue 12 job 3: open an article from the news list and page to the next and the previous one. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	@Test
	public void aTappedArticleOpensAndPagesToTheNextAndThePreviousOne() {
		RSSActivity news = NewsApp.start();
		List<String> stored = NewsApp.stored(null);
		assertTrue(AppHost.click(news, stored.get(1)));
		ReadingActivity reading = AppHost.runUntil(ReadingActivity.class, 5000);
		assertNotNull(reading);
		ViewPager pager = (ViewPager) reading.findViewById(R.id.pager);
		assertEquals(stored.get(1), shown(pager));

		AppHost.swipe(pager, true);
		assertEquals(stored.get(2), shown(pager));
		AppHost.swipe(pager, false);
		AppHost.swipe(pager, false);
		assertEquals(stored.get(0), shown(pager));

		AppHost.back();
		assertSame(news, AppHost.current());
	}

	/** The article title shown on the page in view (the pager's child at its scroll position). */
	static String shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				String text = AppHost.describe(page);
				for (String title : NewsApp.stored(null)) {
					if (text.contains("  " + title + "\n")) {
						return title;
					}
				}
			}
		}
		return null;
	}
}
