package com.telsavio.gridview.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandInServer;

/** The host's part that the job tests share: a fresh device, the start to the news list, results and bound services. */
final class JobHost {

	private JobHost() {
	}

	/**
	 * A new process on a device with the given id: the paywall's process-wide instance is dropped (as a new process
	 * would), then the launcher starts the app, the tutorial is skipped and its result handed back to the news list.
	 */
	static RSSActivity startNews(String deviceId) throws Exception {
		StandInServer.start();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		Field paywall = com.quadevia.paywall.TaMeteredPaywall.class.getDeclaredField("instance");
		paywall.setAccessible(true);
		paywall.set(null, null);
		AppHost.start(SplashActivity.class, AppHost.launcherIntent(SplashActivity.class));
		RSSActivity news = AppHost.runUntil(RSSActivity.class, 20000);
		Activity tutorial = AppHost.runUntil(TutorialActivity.class, 10000);
		if (tutorial != null) {
			AppHost.click(tutorial, "Skip");
			returnResult(news, tutorial);
		}
		AppHost.idle(1500);
		return news;
	}

	/** Scrolls to and taps the first item of a list (e.g. the drawer) that shows the given text; false if none does. */
	static boolean clickItem(Activity activity, String text) {
		return clickItem(activity.getWindow().getDecorView(), text);
	}

	private static boolean clickItem(View view, String text) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View item = list.getAdapter().getView(i, null, list);
				if (shows(item, text)) {
					return list.performItemClick(item, i, list.getAdapter().getItemId(i));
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

	/** Hands a finished activity's result to the activity that started it for a result, as the system does. */
	static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Creates a service as the system does when the app binds it, and hands its binder to the app's connection. */
	static <T extends Service> T bind(Class<T> type, ServiceConnection connection) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		T service = Robolectric.setupService(type);
		connection.onServiceConnected(new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
		return service;
	}
}
