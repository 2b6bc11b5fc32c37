/*
 * Keeps key/value settings in a Properties object that is loaded from a file in the app's files
 * folder when constructed, and writes the whole set back to that file on each save.
 */
package com.brasavia.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class UserSettings {
	// Reads and writes user settings and preferences to a file.
	Properties userSettings = new Properties();
	String userSettingsFileName = null;

	public UserSettings(Context context) {

		userSettingsFileName = context.getFilesDir() + "/userconfig.properties";
		readUserSettings();
	}
	
	/**
	 * The filename is appended directly to the files folder path, which has no trailing separator,
	 * so it needs its own leading one.
	 */
	public UserSettings(Context context, String filename) {

		userSettingsFileName =  context.getFilesDir().getAbsolutePath() + filename;
		readUserSettings();
	}

	public void saveSetting(String key, String value) {

		userSettings.setProperty(key, value);

		saveUserSettings();
	}

	/**
	 * A missing key gives an empty string, never null.
	 */
	public String readSetting(String key) {

		String value = "";
		value = userSettings.getProperty(key);

		if (value == null) {
			value = "";
		}
		return value;
	}

	private void readUserSettings() {

		File userSettingsFile = new File(userSettingsFileName);
		// An empty file is created first so the load below has something to read on the first run.
		if (!userSettingsFile.exists()) {
			try {
				userSettingsFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try (FileInputStream in = new FileInputStream(userSettingsFileName)) {
			userSettings.load(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void saveUserSettings() {

		try (FileOutputStream out = new FileOutputStream(userSettingsFileName)) {
			userSettings.store(out, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
