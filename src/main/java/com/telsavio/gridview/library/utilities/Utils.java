package com.telsavio.gridview.library.utilities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.brasavia.android.util.HelperFileUtil;
import com.lorsavan.SharedFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Device and object helpers. The network, tablet and letter tests are the ones the app already
 * has (verticals Utils, SharedFunctions); they are reached from here under the library names.
 */
public class Utils {

	private static final String TAG = "Utils";
	private static final String ADM_CLASS = "com.amazon.device.messaging.ADM";

	public static boolean isNetworkAvailable(Context context) {
		return com.telsavio.gridview.app.module.verticals.util.Utils.isNetworkAvailable(context);
	}

	/**
	 * Diagonal of 6.5 inches or more (SharedFunctions.isTablet).
	 */
	public static boolean isTablet(Context context) {
		return SharedFunctions.isTablet(context);
	}

	public static boolean isLetter(char c) {
		return SharedFunctions.isLetter(c);
	}

	/**
	 * Amazon Device Messaging is there when its class can be loaded (it ships with the device).
	 */
	public static boolean isADMAvailable() {
		return ApplicationUtils.checkIfClassExist(ADM_CLASS);
	}

	/**
	 * Extracts zipName (in the files folder) to outName beside it: the entry called outName, else
	 * the first file entry. The archive is kept.
	 */
	public static void unZip(Context context, String zipName, String outName) {
		File filesDir = context.getFilesDir();
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(new File(filesDir, zipName));
			ZipEntry entry = zipFile.getEntry(outName);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while ((entry == null || entry.isDirectory()) && entries.hasMoreElements()) {
				entry = entries.nextElement();
			}
			if (entry == null || entry.isDirectory()) {
				Log.d(TAG, zipName + " holds no file");
				return;
			}
			HelperFileUtil.writeFile(zipFile.getInputStream(entry), new FileOutputStream(new File(filesDir, outName)));
		} catch (IOException e) {
			Log.d(TAG, "could not unzip " + zipName + ": " + e);
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					Log.d(TAG, "could not close " + zipName);
				}
			}
		}
	}

	/**
	 * Deep copy of a Parcelable through a Parcel round trip.
	 */
	public static Object cloneObject(Object object) {
		if (!(object instanceof Parcelable)) {
			throw new IllegalArgumentException("cannot clone " + object);
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeParcelable((Parcelable) object, 0);
			parcel.setDataPosition(0);
			return parcel.readParcelable(object.getClass().getClassLoader());
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Value of the static int field name of an R class (e.g. R.drawable.class), or 0 when there
	 * is none.
	 */
	public static int getResId(String name, Class<?> resourceClass) {
		try {
			return resourceClass.getField(name).getInt(null);
		} catch (Exception e) {
			Log.d(TAG, "no resource " + name + " in " + resourceClass.getName());
			return 0;
		}
	}
}
