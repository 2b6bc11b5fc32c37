/*
 * Opens a YouTube link in an external viewer. The URL is decoded, and a "/v/" embed path is
 * rewritten to a watch URL. A click-through page view is recorded when a tracker UA is set.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;

import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;

import java.net.URLDecoder;

public class YouTube extends ExtraHandler {
	private String _date = "";
	private String _edition = "";
	private String _pageNumber = "";

	public YouTube(String pageNumber, String edition, String date) {
		_date = date;
		_edition = edition;
		_pageNumber = pageNumber;
	}

	@Override
	public void handle(String anUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String anUrlStr = URLDecoder.decode(anUrl);
		if (anUrlStr.contains("/v/")) {
			// Only the first occurrence changes: for example, ".../v/abc" becomes
			// ".../watch?v=abc".
			anUrlStr = anUrlStr.replaceFirst("/v/", "/watch?v=");
		}

		// Track page view
		try {
			if (BrasaVia.getInstance().UA != null) {
				// The tracking path uses the original undecoded anUrl, not the rewritten one.
				String end_point = "/" + SharedVariables.gaBreakout + "/clickThroughs/" + anUrl.replaceAll("/", "|") + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";
				BrasaVia.getInstance().tracker.trackPageView(end_point);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		intent.setData(Uri.parse(anUrlStr));
		BrasaVia.getInstance().startActivity(intent);

	}
}
