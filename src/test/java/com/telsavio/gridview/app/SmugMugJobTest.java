/*
 * Drives the photo upload screen reached from the drawer. A generated 64 by 48 PNG is written to
 * the cache directory and returned as the result of the gallery pick. Title and caption are typed
 * and submit is tapped. The test polls for the latest alert dialog that is not a ProgressDialog
 * and checks its message. Album 4102 is then read from ReaderEndpoints, and its stored title,
 * caption and the bytes at the stored URL are checked against the PNG.
 */
package com.telsavio.gridview.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppHost;
import standin.ReaderEndpoints;
import standin.StandInServer;

/** A reader sends a photo from the drawer's "Send Us a Photo" screen; it lands in the paper's upload album. */
@RunWith(RobolectricTestRunner.class)
public class SmugMugJobTest {

	@Test
	public void aReaderPhotoIsUploadedIntoTheUploadAlbum() throws Exception {
		RSSActivity news = JobHost.startNews("smugmug-device");
		assertTrue(JobHost.drawer(news, "Send Us a Photo"));
		SmugMugActivity upload = AppHost.runUntil(SmugMugActivity.class, 5000);

		// the reader picks a photo in the gallery
		byte[] png = StandInServer.png(64, 48, 0x3366cc);
		File photo = new File(upload.getCacheDir(), "harbour.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(png);
		}
		assertTrue(upload.findViewById(R.id.uploadGallery).performClick());
		ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		// A file: URI returned as the pick's result.
		shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		((EditText) upload.findViewById(R.id.imageTitle)).setText("Sunset over the harbour");
		((EditText) upload.findViewById(R.id.imageCaption)).setText("Taken from the new cycle lane");
		assertTrue(upload.findViewById(R.id.submitImage).performClick());
		AlertDialog done = null;
		// ProgressDialog is itself an AlertDialog, so the upload's progress dialog is skipped; up
		// to 100 rounds of 50.
		for (int i = 0; i < 100 && (done == null || done instanceof ProgressDialog); i++) {
			AppHost.idle(50);
			done = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(done);
		assertEquals("Image Uploaded successfully! Thanks for sharing!",
				((TextView) done.findViewById(android.R.id.message)).getText().toString());

		JsonArray album = ReaderEndpoints.album("4102");
		assertEquals(1, album.size());
		JsonObject stored = album.get(0).getAsJsonObject();
		assertEquals("Sunset over the harbour", stored.get("Title").getAsString());
		assertEquals("Taken from the new cycle lane", stored.get("Caption").getAsString());
		// The stored URL is URL-encoded, so it is decoded before the image is fetched back.
		assertArrayEquals(png, StandInServer.readAll(new URL(URLDecoder.decode(stored.get("URL").getAsString(), "UTF-8")).openStream()));
	}
}
