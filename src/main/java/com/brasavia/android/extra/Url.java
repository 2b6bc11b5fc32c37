/*
 * Handles a link tap. It first records a click-through page view when a tracker UA is set, then
 * gives the URL a default protocol. The link opens in InAppBrowser when the setup value
 * openLinksInAppBrowser is "1", and otherwise through an ACTION_VIEW intent. Failures in tracking
 * or launching only print stack traces.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;

import com.lorsavan.PSetup;
import com.lorsavan.SharedVariables;
import com.brasavia.android.InAppBrowser;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.net.URLDecoder;

public class Url extends ExtraHandler {
	private String _date = "";
	private String _edition = "";
	private String _pageNumber = "";

	public Url(String pageNumber, String edition, String date) {
		_date = date;
		_edition = edition;
		_pageNumber = pageNumber;
	}

	@Override
	public void handle(String anUrl) {
		// Track page 
		try {
			if (BrasaVia.getInstance().UA != null) {
				// Slashes in the URL become "|" so that it stays one path segment: for example,
				// "a.com/x" becomes "a.com|x".
				String end_point = "/" + SharedVariables.gaBreakout + "/clickThroughs/" + anUrl.replaceAll("/", "|") + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";
				BrasaVia.getInstance().tracker.trackPageView(end_point);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String s = StringUtils.addProtocolDefault(anUrl);

		try {
			if ("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))) {
				Intent openUrl = new Intent(BrasaVia.getInstance().getApplicationContext(), InAppBrowser.class);
				openUrl.putExtra("URLTOLOAD", s);
				BrasaVia.getInstance().startActivity(openUrl);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Only the external-viewer branch URL-decodes the link; the in-app browser gets
				// the undecoded string.
				intent.setData(Uri.parse(URLDecoder.decode(s, "UTF-8")));
				BrasaVia.getInstance().startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
