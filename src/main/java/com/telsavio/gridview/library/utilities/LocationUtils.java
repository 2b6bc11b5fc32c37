package com.telsavio.gridview.library.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.library.R;

/**
 * Location permission, settings and provider helpers.
 */
public class LocationUtils {

	/**
	 * True when the app holds the fine or the coarse location permission.
	 */
	public static boolean canAccessLocation(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Whether location is switched on in the system settings (SharedFunctions.isLocationEnabled).
	 */
	public static boolean isLocationEnabled(Context context) {
		return SharedFunctions.isLocationEnabled(context);
	}

	/**
	 * Asks the user to switch location on and offers the system location settings. Declining
	 * shows a short notice and turns locationSwitch (if given) off. Returns whether the question
	 * could be shown (it needs an activity).
	 */
	public static boolean promptUserToEnableLocationInSystemSettings(final Context context, final CompoundButton locationSwitch) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return false;
		}
		new AlertDialog.Builder(context)
				.setMessage(R.string.dialogLocationMessage)
				.setPositiveButton(R.string.openLocationSettings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(context, R.string.toastLocationDisabled, Toast.LENGTH_SHORT).show();
						if (locationSwitch != null) {
							locationSwitch.setChecked(false);
						}
					}
				})
				.show();
		return true;
	}

	/**
	 * Best enabled provider with fine accuracy, or null.
	 */
	public static String returnBestFineLocationProviderEnabled(Context context) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		return getBestProvider(context, criteria);
	}

	/**
	 * Best enabled provider with coarse accuracy, or null.
	 */
	public static String returnBestCoarseLocationProviderEnabled(Context context) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		return getBestProvider(context, criteria);
	}

	/**
	 * Best enabled provider of any accuracy (may be the passive one), or null.
	 */
	public static String returnBestLocationProviderEnabled(Context context) {
		return getBestProvider(context, new Criteria());
	}

	private static String getBestProvider(Context context, Criteria criteria) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager != null ? locationManager.getBestProvider(criteria, true) : null;
	}
}
