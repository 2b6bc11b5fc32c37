package com.telsavio.gridview.library.utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;

import com.telsavio.gridview.library.listener.HandleFinishListener;

/**
 * Application and package helpers: ids and versions, timers, opening links, closing and
 * restarting the app.
 */
public class ApplicationUtils {

	private static final String TAG = "ApplicationUtils";
	private static final long RESTART_DELAY = 100;

	public static String getApplicationId(Context context) {
		return context.getPackageName();
	}

	/**
	 * versionCode of the installed package, or 0 when it cannot be read.
	 */
	public static int getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	/**
	 * versionName of the installed package, or "" when it cannot be read.
	 */
	public static String getAndroidVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null && info.versionName != null ? info.versionName : "";
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "package not found: " + e);
			return null;
		}
	}

	/**
	 * Calls listener.onFinish once after milliseconds on the calling (looper) thread. The
	 * returned timer can be cancelled.
	 */
	public static CountDownTimer handleFunction(final HandleFinishListener listener, long milliseconds) {
		return new CountDownTimer(milliseconds, milliseconds) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}
		}.start();
	}

	/**
	 * Ends the app's process at once.
	 */
	public static void hardCloseApp() {
		Process.killProcess(Process.myPid());
	}

	/**
	 * Starts activityClass in a fresh process: the start is scheduled, then this process ends.
	 */
	public static void restartApp(Context context, Class<?> activityClass) {
		Intent intent = new Intent(context, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY, pendingIntent);
		hardCloseApp();
	}

	public static boolean checkIfClassExist(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static void clearCookies(Context context) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookies(null);
		cookieManager.flush();
	}

	/**
	 * Opens the URL in whatever app handles it (browser, dialer, mail, maps, store).
	 */
	public static void openNativeBrowserOrApp(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "no app opens " + url);
		}
	}

	/**
	 * True when an app store can show this app's page.
	 */
	public static boolean isMarketAppInstalled(Activity activity) {
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationId(activity)));
		return market.resolveActivity(activity.getPackageManager()) != null;
	}

	/**
	 * Height of the navigation (soft buttons) bar: full display height minus the usable one.
	 */
	public static int getSoftButtonsBarHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;
		return realHeight > usableHeight ? realHeight - usableHeight : 0;
	}

	/**
	 * Asset text in UTF-8, or "" (FileUtils.readAssetFile).
	 */
	public static String readFileFromAssets(String fileName, Context context) {
		return FileUtils.readAssetFile(context, fileName);
	}
}
