package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.EpaperPage.await;
import static com.telsavio.gridview.app.EpaperPage.download;
import static com.telsavio.gridview.app.EpaperPage.send;
import static com.telsavio.gridview.app.EpaperPage.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.articlemode.Index;
import com.brasavia.android.module.minimaledition.EditorialViewPagerActivity;
import com.brasavia.android.module.minimaledition.MainView;
import com.brasavia.android.module.minimaledition.PDFView;
import com.brasavia.android.module.thumbnailmode.ThumbnailMode;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;

/** An issue's articles: article mode, translation, sharing, search, index, thumbnails, speech, the simple edition. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpaperPage.Recorder.class)
public class EpaperArticleTest {

	@Test
	public void articleModeShowsTheTextThenTheGraphic() throws Exception {
		BrasaVia reader = openArticle(1, 1);
		// Opening article 1 on page 1 first makes the app align the page to it, with false as the
		// last argument.
		assertNotNull(await("xc_alignPageToArticle(1, 1, false)", 2000));
		assertShows(reader, "text", "<h1>City council backs new bridge plan</h1>");
		EpaperPage.click(article(reader).getView(), "toggleGraphic");
		// The toggle switches the pager page to its graphic web view, whose data must carry xmlId
		// 1 and no leftover ~INSERTELEMENT~ placeholder.
		String graphic = assertShows(reader, "graphic", "\"xmlId\":1");
		assertFalse(graphic, graphic.contains("~INSERTELEMENT~"));
	}

	@Test
	public void translatesTheArticleIntoTheChosenLanguage() throws Exception {
		BrasaVia reader = openArticle(1, 2);
		EpaperPage.click(article(reader).getView(), "translate");
		Dialog languages = null;
		// Polls up to 5 s for a dialog that is showing; a dismissed earlier dialog does not count.
		for (int i = 0; i < 50 && languages == null; i++) {
			AppHost.idle(100);
			languages = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null;
		}
		assertNotNull(languages);
		assertTrue(EpaperPage.clickText(languages.getWindow().getDecorView(), "Deutsch"));
		// Choosing Deutsch reloads the text view with the translated heading.
		assertShows(reader, "text", "<h1>Regen returns zu die Tal</h1>");
	}

	@Test
	public void sharesTheArticleLink() throws Exception {
		BrasaVia reader = openArticle(1, 1);
		EpaperPage.click(article(reader).getView(), "share");
		Intent share = EpaperAppTest.awaitStarted(reader, Intent.ACTION_SEND);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text must contain a publink.php link whose shareid is word characters;
		// fetching that link must return the article's page.
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("http://news\\.example/publink\\.php\\?shareid=\\w+").matcher(text);
		assertTrue(text, link.find());
		assertTrue(EpaperPage.text(link.group()).contains("City council backs new bridge plan"));
	}

	@Test
	public void searchFindsTheIssuesArticlesAndOpensOne() throws Exception {
		BrasaVia reader = start();
		download("dailynews", "20240501");
		assertTrue(chooseFromMore(reader, "Search"));
		AppHost.idle(500);
		EditText box = (EditText) reader.findViewById(R.id.searchBox);
		box.setText("river");
		// The search runs on the keyboard's search action from the box, not on a button.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.idle(300);
		ListView results = (ListView) reader.findViewById(R.id.searchResults);
		assertEquals(3, results.getAdapter().getCount());
		assertTrue(AppHost.describe(reader), AppHost.describe(reader).contains("river - 3 results"));
		// Search results are prefixed with the bullet operator U+2219, while index entries below
		// use the bullet U+2022.
		assertTrue(AppHost.click(reader, "\u2219 River swim set for Sunday"));
		// The matched word is highlighted in red in the opened article's text.
		assertShows(reader, "text", "<h1><a style='color:red;'>River</a> swim set for Sunday</h1>");
	}

	@Test
	public void indexListsTheSectionsAndOpensAnArticle() throws Exception {
		BrasaVia reader = start();
		download("dailynews", "20240501");
		send("local://openIndex?issue=20240501&lun=5");
		AppHost.idle(1000);
		Fragment index = reader.getSupportFragmentManager().findFragmentById(R.id.articleFragment);
		assertTrue(index instanceof Index);
		String screen = AppHost.describe(reader);
		assertTrue(screen, screen.contains("Business") && screen.contains("Sport"));
		// The first tap opens the Sport section so that its article entry can be tapped next.
		assertTrue(AppHost.click(reader, "\u2022Sport"));
		AppHost.idle(500);
		assertTrue(AppHost.click(reader, "\u2022River swim set for Sunday"));
		assertShows(reader, "text", "<h1>River swim set for Sunday</h1>");
	}

	@Test
	public void thumbnailsShowThePagesAndJumpToOne() throws Exception {
		BrasaVia reader = start();
		download("dailynews", "20240501");
		// The reader is given its five pages (ids, labels, frame size and doubleTruck flags)
		// before thumbnails are asked for, so that there are pages to show.
		send("local://pageloader_init?pageIds=1,2,3,4,5&pageNumbers=A1,A2,A3,B1,B2&frameWidth=600&frameHeight=840&doubleTruck=0,0,0,0,0&lun=6");
		send("local://showNewThumbnails?lun=7");
		AppHost.idle(1000);
		assertTrue(reader.getSupportFragmentManager().findFragmentById(R.id.articleFragment) instanceof ThumbnailMode);
		String screen = AppHost.describe(reader);
		assertTrue(screen, screen.contains("Sport"));
		// Tapping the thumbnail labelled 4 must make the app scroll the reader to page 4.
		assertTrue(AppHost.click(reader, "4"));
		assertNotNull(await("xcj_scrollToPageS(4)", 2000));
	}

	@Test
	public void speaksTheArticle() throws Exception {
		BrasaVia reader = start();
		download("dailynews", "20240501");
		send("local://xc_startTextToSpeech?pageId=1&artId=2&paper=dailynews&issue=20240501&rate=0.2&title=&subtitle=&lun=5");
		// The spoken text is read from the shadow of the static textToSpeech straight after the
		// command, with no idling.
		String spoken = shadowOf(BrasaVia.textToSpeech).getLastSpokenText();
		assertNotNull(spoken);
		assertTrue(spoken, spoken.contains("After a dry spring the rain is back."));
		send("local://xc_stopTextToSpeech?lun=6");
	}

	@Test
	public void simpleEditionListsTheSectionsTitlesAndShowsAnArticleAndItsPage() throws Exception {
		BrasaVia reader = start();
		download("dailynews", "20240501");
		assertTrue(chooseFromMore(reader, "Simple edition"));
		MainView simple = AppHost.runUntil(MainView.class, 3000);
		assertNotNull(simple);
		String screen = AppHost.describe(simple);
		// The sections come first, in order, and the first article title follows them directly.
		assertTrue(screen, screen.contains("  News\n  Business\n  Sport\n  City council backs new bridge plan\n"));
		assertTrue(AppHost.click(simple, "Mayor opens summer music festival"));
		EditorialViewPagerActivity article = AppHost.runUntil(EditorialViewPagerActivity.class, 3000);
		assertNotNull(article);
		AppHost.idle(500);
		View page = shownPage((ViewPager) article.findViewById(R.id.minimalEditorialViewPager));
		String html = shadowOf((WebView) page.findViewById(R.id.minimalEditorialView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h1>Mayor opens summer music festival</h1>"));
		// The page button opens PDFView, whose image view must have an image loaded.
		page.findViewById(R.id.viewPDFPageButton).performClick();
		PDFView pdf = AppHost.runUntil(PDFView.class, 3000);
		assertNotNull(pdf);
		assertTrue(((SubsamplingScaleImageView) pdf.findViewById(R.id.pdfView)).hasImage());
	}

	/** The pager's page that fills the screen. */
	private static View shownPage(ViewPager pager) {
		// ViewPager keeps neighbouring pages as children, so child order does not tell which is
		// shown; the child whose left edge equals the pager's scroll offset fills the screen.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
		}
		throw new AssertionError("no page shown");
	}

	/**
	 * Turns the device and chooses the entry of the button bar's More menu: at a first start the reader builds the bar
	 * on the next rotation (it was not yet installed when the activity was created), half a second after the
	 * rotation's layout.
	 */
	static boolean chooseFromMore(BrasaVia reader, String entry) {
		// Feeding the current configuration back acts as a rotation without changing orientation,
		// so the reader rebuilds its bar.
		reader.onConfigurationChanged(reader.getResources().getConfiguration());
		// The layout request starts the layout pass after which the bar is built; tapMore's wait
		// for five buttons covers the half-second delay.
		reader.getWindow().getDecorView().requestLayout();
		return tapMore(reader, entry);
	}

	/** Taps the button bar's More button (its fifth) and chooses the entry of the menu it opens. */
	static boolean tapMore(BrasaVia reader, String entry) {
		android.view.ViewGroup bar = (android.view.ViewGroup) reader.findViewById(R.id.buttonBarContainer);
		// Waits up to 5 s for the fifth button, because the bar may still be being built.
		AppHost.idleUntil(() -> bar.getChildCount() >= 5, 5000);
		android.view.ViewGroup button = (android.view.ViewGroup) bar.getChildAt(4);
		// The latest dialog is remembered so that only a newly shown dialog counts as the opened
		// menu.
		Dialog before = ShadowDialog.getLatestDialog();
		for (int i = 0; i < button.getChildCount(); i++) {
			// The click goes to the image view inside the fifth button, not to the button group
			// itself.
			if (button.getChildAt(i) instanceof android.widget.ImageView) button.getChildAt(i).performClick();
		}
		AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 3000);
		// then its entries are laid out
		AppHost.idle(300);
		// The result of clickText is returned so that callers can assert that the entry was found.
		return EpaperPage.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
	}

	private static BrasaVia openArticle(int pageId, int articleId) throws Exception {
		BrasaVia reader = start();
		download("dailynews", "20240501");
		send("local://openArticle?pageId=" + pageId + "&articleId=" + articleId + "&lun=5");
		AppHost.idle(1000);
		assertNotNull(article(reader));
		return reader;
	}

	private static ArticleMode article(BrasaVia reader) {
		Fragment f = reader.getSupportFragmentManager().findFragmentById(R.id.articleFragment);
		// Null when another fragment or none is in articleFragment, which assertShows treats as
		// nothing shown yet.
		return f instanceof ArticleMode ? (ArticleMode) f : null;
	}

	/** Runs the app until the article pager's current page shows the text in its text or graphic web view. */
	private static String assertShows(BrasaVia reader, String mode, String part) {
		String shown = "";
		// Up to 50 polls at 100 ms, re-reading the fragment each time because it may be replaced.
		for (int i = 0; i < 50 && !shown.contains(part); i++) {
			AppHost.idle(100);
			shown = article(reader) == null ? "" : shown(reader, mode);
		}
		assertTrue(shown, shown.contains(part));
		return shown;
	}

	/** What the article pager's current page shows in its text or graphic web view. */
	private static String shown(BrasaVia reader, String mode) {
		ViewPager pager = (ViewPager) article(reader).getView().findViewById(R.id.mArticleModeViewPager);
		// Each page's web views are tagged with the page index followed by the mode: item 0 in
		// text mode has the tag "0text".
		WebView view = (WebView) pager.findViewWithTag(pager.getCurrentItem() + mode);
		// An empty string until the view has loaded data, so the caller can keep polling with
		// contains.
		return shadowOf(view).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(view).getLastLoadDataWithBaseURL().data;
	}
}
