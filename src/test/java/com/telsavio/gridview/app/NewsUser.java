package com.telsavio.gridview.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.AppHost;
import standin.StandInServer;

/** Steps of the news jobs beside NewsApp's: tap a drawer item, find the page shown, fetch a page as the web view would. */
final class NewsUser {

	private NewsUser() {
	}

	/** Opens the drawer, scrolls it to the item showing this name and taps it; false if the drawer has none. */
	static boolean drawer(Activity rss, String name) {
		AppHost.openDrawer(rss);
		ExpandableListView list = (ExpandableListView) rss.findViewById(R.id.elv_drawer);
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < list.getChildCount(); c++) {
				View row = list.getChildAt(c);
				if (shows(row, name)) {
					int position = list.getPositionForView(row);
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
					DrawerLayout drawers = (DrawerLayout) rss.findViewById(R.id.drawer_layout);
					AppHost.idleUntil(() -> !drawers.isDrawerOpen(GravityCompat.START), 2000);
					return true;
				}
			}
		}
		return false;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** The page a view pager shows now. */
	static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == pager.getScrollX()) return child;
		}
		throw new AssertionError("no page shown");
	}

	/** Plays the web view's part: fetches a page it was asked to load (with the headers it was given); the body. */
	static String fetch(String url, Map<String, String> headers) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
			}
			if (c.getResponseCode() != 200) throw new AssertionError(url + " answered " + c.getResponseCode());
			return new String(StandInServer.readAll(c.getInputStream()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(url + ": " + e, e);
		}
	}
}
