/*
 * Resolves a video link to its final media resource by following redirects by hand, then records a
 * click-through page view and opens the resource with an ACTION_VIEW intent. The intent's MIME
 * type is the response content-type. Any failure shows a short "could not be loaded" toast, and
 * the connection is disconnected in every case.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class Video extends ExtraHandler {
	private String _date = "";
	private String _edition = "";
	private String _pageNumber = "";

	public Video(String pageNumber, String edition, String date) {
		_date = date;
		_edition = edition;
		_pageNumber = pageNumber;
	}

	@Override
	public void handle(String anUrl) {
		HttpURLConnection ucon = null;
		try {
			URL url = new URL(Uri.parse(URLDecoder.decode(anUrl)).toString());
			ucon = (HttpURLConnection) url.openConnection();

			// Automatic redirects are off so that the loop can inspect each response. It keeps
			// resolving the Location header against the current URL, which allows relative
			// targets, until the content-type contains "video".
			ucon.setInstanceFollowRedirects(false);

			// Loop through finding the actual resource
			for (; !ucon.getHeaderField("content-type").contains("video"); ucon.disconnect(), ucon = (HttpURLConnection) url.openConnection()) {
				// get redirect url from "location" header field
				url = new URL(url, ucon.getHeaderField("Location"));
			}
			// Track page
			try {
				if (BrasaVia.getInstance().UA != null) {
					String end_point = "/" + SharedVariables.gaBreakout + "/clickThroughs/" + anUrl.replaceAll("/", "|") + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";
					BrasaVia.getInstance().tracker.trackPageView(end_point);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url.toString()),
					ucon.getHeaderField("content-type"));
			BrasaVia.getInstance().startActivity(intent);

		} catch (Exception e) {
			// This also covers a response with no content-type header, where the contains check
			// throws.
			e.printStackTrace();
			Toast toast = Toast.makeText(BrasaVia.getInstance(),
					"This video could not be loaded.", Toast.LENGTH_SHORT);
			toast.show();
		} finally {
			// This closes the last connection opened by the loop.
			if (ucon != null) {
				ucon.disconnect();
			}
		}
	}
}
