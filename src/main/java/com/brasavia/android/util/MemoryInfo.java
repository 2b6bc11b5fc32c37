package com.brasavia.android.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;

/**
 * Reads the kernel's memory figures from /proc/meminfo, where lines look like
 * "MemTotal:        2048000 kB".
 */
public class MemoryInfo {

	private static final String TAG = "MemoryInfo";
	private static final String MEMINFO = "/proc/meminfo";

	/**
	 * @param key a field name of /proc/meminfo, e.g. "MemTotal"
	 * @return its value in kB, or 0 if the file or the field cannot be read
	 */
	public static BigInteger getBigIntegerValue(String key) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(MEMINFO));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
					String value = line.substring(colon + 1).trim().split("\\s+")[0];
					return new BigInteger(value);
				}
			}
		} catch (IOException | NumberFormatException e) {
			Log.d(TAG, "cannot read " + key + " from " + MEMINFO + " " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return BigInteger.ZERO;
	}
}
