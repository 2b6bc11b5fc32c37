package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.brasavia.android.BrasaVia;

/**
 * Handler for "mailto:" links: opens the user's mail app on the address, as InAppBrowser does.
 */
public class Email extends ExtraHandler {

	private static final String TAG = "Email";

	@Override
	public void handle(String anUrl) {
		if (anUrl == null) {
			return;
		}
		String mail = Uri.decode(anUrl).replaceFirst("mailto:", "");
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + mail));
		try {
			BrasaVia.getInstance().startActivity(intent);
		} catch (Exception e) {
			Log.d(TAG, "no mail app for " + mail + " " + e);
		}
	}
}
