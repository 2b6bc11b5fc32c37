/*
 * Reports the device's total RAM and its processor count. readTotalMemoryKb scans /proc/meminfo
 * for the MemTotal line, and getAndroidInfo turns that kilobyte figure into whole gigabytes beside
 * the runtime's processor count.
 */
package com.telsavio.gridview.library.utilities;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Hardware facts of the device.
 */
public class SystemUtils {

	private static final String TAG = "SystemUtils";
	private static final String MEMINFO = "/proc/meminfo";

	/**
	 * "ram": total memory in whole GB (rounded; 0 when unknown), "cores": processors available.
	 */
	public static HashMap<String, Integer> getAndroidInfo() {
		HashMap<String, Integer> info = new HashMap<String, Integer>();
		// Kilobytes over 1024*1024 give gigabytes: 3,884,000 kB / 1,048,576 ≈ 3.70, which rounds
		// to 4, and a failed read of 0 kB gives 0.
		info.put("ram", Math.round(readTotalMemoryKb() / (1024f * 1024f)));
		info.put("cores", Runtime.getRuntime().availableProcessors());
		return info;
	}

	private static long readTotalMemoryKb() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(MEMINFO));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// Removing every non-digit turns "MemTotal:  3884000 kB" into 3884000.
					return Long.parseLong(line.replaceAll("[^0-9]", ""));
				}
			}
		} catch (IOException | NumberFormatException e) {
			Log.d(TAG, "cannot read " + MEMINFO + ": " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.d(TAG, "cannot close " + MEMINFO);
				}
			}
		}
		// Reached on a read error, a bad number, or when no line starts with MemTotal.
		return 0;
	}
}
