package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.AppHost;

/**
 * Open an article from the news list and page to the next and the previous one; the
 * article's floating menu opens inside the window.
 */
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

	@Test
	public void theArticleMenuOpensInsideTheWindow() {
		RSSActivity news = NewsApp.start();
		assertTrue(AppHost.click(news, NewsApp.stored(null).get(0)));
		ReadingActivity reading = AppHost.runUntil(ReadingActivity.class, 5000);
		assertNotNull(reading);
		AppHost.idle(300);
		ViewGroup content = (ViewGroup) reading.findViewById(android.R.id.content);
		int before = content.getChildCount();
		assertTrue(NewsUser.page((ViewPager) reading.findViewById(R.id.pager)).findViewById(R.id.floatingButton).performClick());
		// the menu's buttons (font size, favourite, share, ...) fly out over the screen's content
		assertTrue(AppHost.idleUntil(() -> flownOut(content, before), 5000));
		View window = reading.getWindow().getDecorView();
		for (int i = before; i < content.getChildCount(); i++) {
			int[] at = new int[2];
			content.getChildAt(i).getLocationInWindow(at);
			String where = "button " + (i - before + 1) + " at " + at[0] + "," + at[1] + " in " + window.getWidth() + "x" + window.getHeight();
			assertTrue(where, at[0] >= 0 && at[1] >= 0);
			assertTrue(where, at[0] + content.getChildAt(i).getWidth() <= window.getWidth()
					&& at[1] + content.getChildAt(i).getHeight() <= window.getHeight());
		}
	}

	/** Whether the menu's buttons (at least three) were added after the first ones and have ended their flight. */
	private static boolean flownOut(ViewGroup content, int before) {
		if (content.getChildCount() < before + 3) return false;
		for (int i = before; i < content.getChildCount(); i++) {
			View button = content.getChildAt(i);
			if (button.getTranslationX() != 0 || button.getTranslationY() != 0 || button.getAlpha() != 1 || button.isLayoutRequested()) return false;
		}
		return true;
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
