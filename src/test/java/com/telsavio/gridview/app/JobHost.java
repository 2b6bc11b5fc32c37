package com.telsavio.gridview.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;
import standin.StandInServer;

/** The host's part that the job tests share: a device with its own id, the start's dialogs, the drawer. */
final class JobHost {

	private JobHost() {
	}

	/**
	 * The app on a device with the given id: the launcher starts it, the start's dialogs get the given answers and the
	 * tutorial is skipped.
	 */
	static RSSActivity startNews(String deviceId, String... answers) throws Exception {
		StandInServer.start();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		AppHost.start(SplashActivity.class, AppHost.launcherIntent(SplashActivity.class));
		for (String answer : answers) {
			answer(answer);
		}
		RSSActivity news = AppHost.runUntil(RSSActivity.class, 20000);
		Activity tutorial = AppHost.runUntil(TutorialActivity.class, 10000);
		if (tutorial != null) {
			AppHost.click(tutorial, "Skip");
		}
		AppHost.idle(1500);
		return news;
	}

	/** Opens the navigation drawer, scrolls its list to the item that shows the given text and taps it; false if none does. */
	static boolean drawer(Activity activity, String text) {
		AppHost.openDrawer(activity);
		DrawerLayout layout = findDrawer(activity.getWindow().getDecorView());
		for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ExpandableListView) {
				// the reader opens the drawer's sections
				ExpandableListView sections = (ExpandableListView) child;
				for (int g = 0; g < sections.getExpandableListAdapter().getGroupCount(); g++) sections.expandGroup(g);
			}
			if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY && layout.isDrawerOpen(child)
					&& clickItem(child, text)) {
				// the app closes its drawer (Robolectric draws no frames of the slide: it is closed at once)
				AppHost.idle(300);
				layout.closeDrawer(child, false);
				AppHost.idle(200);
				return true;
			}
		}
		return false;
	}

	private static DrawerLayout findDrawer(View view) {
		if (view instanceof DrawerLayout) return (DrawerLayout) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			DrawerLayout found = findDrawer(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static boolean clickItem(View view, String text) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View item = list.getAdapter().getView(i, null, list);
				if (shows(item, text)) {
					// tapped, whether or not a listener says it handled the tap
					list.performItemClick(item, i, list.getAdapter().getItemId(i));
					return true;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickItem(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** Waits for a shown dialog with a button of the given text and taps that button. */
	static void answer(String button) {
		for (int t = 0; t < 100; t++) {
			AppHost.idle(50);
			for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
					Button b = dialog instanceof AlertDialog && dialog.isShowing() ? ((AlertDialog) dialog).getButton(which) : null;
					if (b != null && button.equals(String.valueOf(b.getText()))) {
						b.performClick();
						AppHost.idle(100);
						return;
					}
				}
			}
		}
		throw new AssertionError("no dialog offers " + button);
	}
}
