/*
 * Checks FullImageActivity, reached from a gallery tile in Entertainment and from a plain
 * article's picture. Each picture is identified by its centre pixel's RGB, compared with
 * StandInServer.colourOf for that image's path, so the check tells which image arrived whatever
 * its scaling. The second test also taps download and finds the saved file with saved(), which
 * looks one level of time folders and one level of title folders deep.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import standin.AppHost;
import standin.StandInServer;

/** An article's image gallery (FullImageActivity) and its video. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {

	@Test
	public void galleryTileShowsTheServersPicturesAndPlaysItsVideo() {
		RSSActivity rss = NewsApp.start();
		assertTrue(NewsUser.drawer(rss, "Entertainment"));
		AppHost.idle(300);
		assertTrue(AppHost.click(rss, "Photos: spring festival lights up the old town"));
		FullImageActivity gallery = AppHost.runUntil(FullImageActivity.class, 5000);
		assertNotNull(gallery);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		// Four pages in the gallery; the test expects the video on the last one, index 3.
		assertEquals(4, pager.getAdapter().getCount());

		View first = NewsUser.page(pager);
		assertEquals("Lantern trail", ((TextView) first.findViewById(R.id.imageTitleText)).getText().toString());
		ImageView picture = (ImageView) first.findViewById(R.id.articleImage);
		// The picture arrives later, so the test polls up to 5000 ms until a BitmapDrawable is
		// set.
		assertTrue("the picture came", AppHost.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 5000));
		assertEquals(StandInServer.colourOf("/images/gallery/lanterns.png"), centre(picture.getDrawable()));

		// False jumps straight to the last page without a smooth scroll.
		pager.setCurrentItem(3, false);
		AppHost.idle(200);
		View last = NewsUser.page(pager);
		VideoView video = (VideoView) last.findViewById(R.id.video);
		assertEquals(View.VISIBLE, video.getVisibility());
		// Only the path is fixed; the host may be any name of lowercase letters and dots.
		assertTrue(shadowOf(video).getVideoURIString().matches("http://[a-z.]+/video/festival/parade\\.mp4"));
		assertTrue(last.findViewById(R.id.playVideo).performClick());
		// After the tap, the shadow must report START and the preview must be hidden.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(View.GONE, last.findViewById(R.id.videoPreview).getVisibility());
	}

	@Test
	public void articlePictureWithoutGalleryOpensAloneWithTheBylineAsCaption() {
		RSSActivity rss = NewsApp.start();
		assertTrue(NewsUser.drawer(rss, "Local"));
		AppHost.idle(300);
		assertTrue(AppHost.click(rss, "Harbour bridge reopens after two years of repairs"));
		ReadingActivity reading = AppHost.runUntil(ReadingActivity.class, 5000);
		assertNotNull(reading);
		AppHost.idle(300);
		assertTrue(NewsUser.page((ViewPager) reading.findViewById(R.id.pager)).findViewById(R.id.imageViewArticle).performClick());
		FullImageActivity gallery = AppHost.runUntil(FullImageActivity.class, 5000);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		// An article with no gallery gives a single page.
		assertEquals(1, pager.getAdapter().getCount());
		View only = NewsUser.page(pager);
		assertEquals("Harbour bridge reopens after two years of repairs", ((TextView) only.findViewById(R.id.imageTitleText)).getText().toString());
		// Trimmed, so whitespace around the caption text doesn't fail the match.
		assertEquals("By Maria Okafor", ((TextView) only.findViewById(R.id.imageCaptionText)).getText().toString().trim());
		ImageView picture = (ImageView) only.findViewById(R.id.articleImage);
		assertTrue("the picture came", AppHost.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 5000));
		assertEquals(StandInServer.colourOf("/images/local/harbour-bridge.png"), centre(picture.getDrawable()));

		// the download button saves the picture under <app name>/galleries/<time>/<article title>/image.jpg
		assertTrue(only.findViewById(R.id.downloadButton).performClick());
		// The folder name comes from the app_name resource, so it follows any change to the app's
		// name.
		File galleries = new File(Environment.getExternalStorageDirectory(), gallery.getString(R.string.app_name) + "/galleries");
		// The save finishes later; saved() returns null until the image has bytes, so the poll
		// waits for that.
		assertTrue("saved", AppHost.idleUntil(() -> saved(galleries) != null, 5000));
		File file = saved(galleries);
		// The time folder's name is not checked, only the title folder and the file name.
		assertEquals("Harbour bridge reopens after two years of repairs/image.jpg", file.getParentFile().getName() + "/" + file.getName());
		// Decoding the saved file and comparing its centre colour shows that the same picture was
		// written.
		assertEquals(StandInServer.colourOf("/images/local/harbour-bridge.png"), centre(new BitmapDrawable(gallery.getResources(), BitmapFactory.decodeFile(file.getPath()))));
	}

	private static File saved(File dir) {
		File[] times = dir.listFiles();
		// listFiles gives null for a missing folder; the first entry at each level is taken, which
		// after a single save is the only one.
		File[] titles = times == null || times.length == 0 ? null : times[0].listFiles();
		File image = titles == null || titles.length == 0 ? null : new File(titles[0], "image.jpg");
		// A zero-length file counts as not saved yet.
		return image != null && image.length() > 0 ? image : null;
	}

	private static int centre(Drawable d) {
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// The mask drops alpha and keeps 0xRRGGBB; for example, opaque red 0xffff0000 becomes
		// 0xff0000, the form colourOf is compared in.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
	}
}
