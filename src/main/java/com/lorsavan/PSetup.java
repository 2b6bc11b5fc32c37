package com.lorsavan;

import com.brasavia.android.util.HelperFileUtil;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Class that handles the PSetup. Specifically takes a default PSetup
 * and a given pSetup (can be the same). The given will overwrite the 
 * default if that key exists on the given.
 * Key - Values are always Strings
 */
public class PSetup {

	//Default (Configuration) PSetup
	private String pSetupDefault;
	private HashMap<String, String> pSetupDefaultValues;

	//Active (Changeable) PSetup
	private String pSetupActive;
	private HashMap<String, String> pSetupValues;

	//File to Write the changed HashMap
	private String baseFilePath;

	//Use Default client's PSetup or the Loaded one
	private boolean useDefault;

	//Singleton Field
	private static PSetup instance = null;
	
	private PSetup(String basePSetupDefault, String lastActivePSetup, String baseFilePath) {
		this.useDefault = false;
		this.pSetupDefault = basePSetupDefault;
		// Always ends with a separator, so a file path is this prefix plus the PSetup name.
		// Example: "/data/x" gives "/data/x/pSetup/" and name "abc" gives "/data/x/pSetup/abc".
		this.baseFilePath = baseFilePath + File.separator + "pSetup" + File.separator;
		this.pSetupActive = lastActivePSetup;

		//Load values
		pSetupValues = loadValuesFromFile(getActivePath());
		pSetupDefaultValues = loadValuesFromFile(getDefaultPath());

		//Create folder to Write it
		FileUtils.mkDir(this.baseFilePath);
	}

	/**
	 * Singleton
	 * 
	 * @param defaultPSetup
	 * @param lastActivePsetup
	 * @param baseFilePath
	 */
	public static void init(String defaultPSetup, String lastActivePsetup,
			String baseFilePath) {

		// Only the first call creates the instance; arguments of later calls are ignored.
		if (instance == null) {
			synchronized (PSetup.class) {
				if (instance == null) {
					instance = new PSetup(defaultPSetup, lastActivePsetup,
							baseFilePath);
				}
			}
		}

	}
	
	/**
	 * Null until init has been called.
	 */
	public static PSetup getInstance() {
		return instance;
	}
	
	// -------------------------------------------------------------------------------------------

	public void change(String newPSetupToUse) {
		// Not already the active one
		if (!pSetupActive.equals(newPSetupToUse)) {
			//save existing
			writeOnFile(getActivePath(),pSetupToString(pSetupValues));

			// Change the new one
			this.pSetupActive = newPSetupToUse;
			
			//Load the new one file
			pSetupValues = loadValuesFromFile(getActivePath());
		}
	}

	public String active() {
		return pSetupActive;
	}
	
	public String getDefault() {
		return pSetupDefault;
	}
	
	// -------------------------------------------------------------------------------------------

	public String get(String key) {

		// An active entry that holds an empty string hides the default and yields "", because
		// containsKey decides which map is read.
		String value;

		// use the given ones
		if (!useDefault && pSetupValues.containsKey(key)) {
			value = pSetupValues.get(key);
		} else {
			// Use Default
			value = pSetupDefaultValues.get(key);
		}

		if (StringUtils.isStringNullOrEmpty(value)) {
			return "";
		}

		// Values are stored raw and decoded only when read; empty or missing values return "" and
		// are never decoded, so the result is never null.
		return StringUtils.decode(value);

	}

	/**
	 * Same layering as get: active values overwrite defaults unless useDefault is set.
	 */
	public HashMap<String, String> gets() {
		HashMap<String, String> toReturn = new HashMap<String, String>();

		for (String key : pSetupDefaultValues.keySet()) {
			toReturn.put(key, StringUtils.decode(pSetupDefaultValues.get(key)));
		}

		if (!useDefault) {
			for (String key : pSetupValues.keySet()) {
				toReturn.put(key, StringUtils.decode(pSetupValues.get(key)));
			}
		}

		return toReturn;
	}

	/**
	 * Uses the same lookup as get, so an empty active entry makes this false even if the default
	 * has a value.
	 */
	public boolean has(String key) {

		String value;

		// use the given ones
		if (!useDefault && pSetupValues.containsKey(key)) {
			value = pSetupValues.get(key);
		} else {
			// Use Default
			value = pSetupDefaultValues.get(key);
		}

		return !StringUtils.isStringNullOrEmpty(value);
	}

	// -------------------------------------------------------------------------------------------

	public void put(String key, String value) {
		// Write it to RAM
		pSetupValues.put(key, value);
	}

	/**
	 * Merges into the active map, replacing existing keys, and rewrites the active file even when
	 * the given map is empty.
	 */
	public void puts(HashMap<String, String> pSetupValues) {

		// Decided once, before the loop: when no default values were loaded, the first values
		// given also become the defaults, in memory only, since the default file is never written.
		boolean patchDefaultWithSame = pSetupDefaultValues.size() == 0;

		if (!pSetupValues.isEmpty()) {
			for (String key : pSetupValues.keySet()) {

				// Write it to RAM
				this.pSetupValues.put(key, pSetupValues.get(key));

				if (patchDefaultWithSame) {
					pSetupDefaultValues.put(key, pSetupValues.get(key));
				}
			}
		}

		//save to File
		writeOnFile(getActivePath(), pSetupToString(this.pSetupValues));
	}

	// -------------------------------------------------------------------------------------------

	
	public boolean isEmpty() {
		return pSetupValues.size() + pSetupDefaultValues.size() == 0;
	}
	
	/**
	 * Use Default id
	 * 
	 * @param status
	 */
	public void useDefault(boolean status) {
		// Only affects reads; put and puts still write into the active map.
		this.useDefault = status;
	}
	
	// -------------------------------------------------------------------------------------------

	//path for files
	private String getActivePath() {
		return baseFilePath + pSetupActive;
	}
	private String getDefaultPath() {
		return baseFilePath + pSetupDefault;
	}
	
	// -------------------------------------------------------------------------------------------

	
	/**
	 * Write values to an a file
	 * 
	 * @param filePath
	 * @param pSetupValues
	 */
	private void writeOnFile(String filePath, String pSetupValues) {
		// The old file is deleted before writing; if writing then fails, the exception is printed
		// and the file may be left missing. getBytes uses the platform default charset.
		try {

			File mFile = new File(filePath);

			if (mFile.exists()) {
				// Delete file
				org.apache.commons.io.FileUtils.forceDelete(new File(filePath));
			}

			// write the changes
			HelperFileUtil.writeFile(
					new ByteArrayInputStream(pSetupValues.getBytes()),
					new FileOutputStream(mFile));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load values from a file
	 * 
	 * @param pathToLoad
	 */
	private HashMap<String, String> loadValuesFromFile(String pathToLoad) {
		// A missing or unreadable file gives an empty map, never null.
		HashMap<String, String> temp = null;

		File mFile = new File(pathToLoad);

		if (mFile.exists()) {
			temp = FileUtils.readDefaultConfigFile(pathToLoad);
		}

		// nothing on file
		if (temp == null) {
			temp = new HashMap<String, String>();
		}

		return temp;
	}

	/**
	 * Translate HashMap to & based Key = Value
	 * 
	 * @param pSetup
	 */
	private String pSetupToString(HashMap<String, String> pSetup) {
		// Each pair ends with "&", so {a=1, b=2} becomes "a=1&b=2&" in HashMap order. Nothing is
		// escaped.
		StringBuilder str = new StringBuilder();
		for (String key : pSetup.keySet()) {
			str.append(key).append("=").append(pSetup.get(key)).append("&");
		}
		return str.toString();
	}

	// -------------------------------------------------------------------------------------------

	public String getBaseFilePath() {
		return baseFilePath;
	}
	// -------------------------------------------------------------------------------------------

}
