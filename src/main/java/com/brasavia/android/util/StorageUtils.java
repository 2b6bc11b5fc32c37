package com.brasavia.android.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

public class StorageUtils {

	/**
	 * Check the available space on the sdcard. If a minimum of 150MB is
	 * available
	 * 
	 * @return true if the space available is greater than 150MB.
	 */
	public static boolean checkSdAvailableSpace() {

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Both factors are cast to long before multiplying so the product cannot overflow int,
		// e.g. 4096 * 40000 = 163840000 bytes, about 156MB.
		long bytesAvailable = (long) stat.getBlockSize()
				* (long) stat.getAvailableBlocks();
		// It must be strictly more than 150MB; exactly 150 returns false.
		if ((bytesAvailable / (1024 * 1024)) > 150) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the root, then mirrors only subfolders; files are not created.
	 */
	public static void createDirectoryStructureOnSd(
			String externalStoragePath, File[] filelist) {
		File f = new File(externalStoragePath);
		f.mkdirs();
		if (filelist != null) {

			for (int i = 0; i < filelist.length; i++) {
				if (filelist[i].isDirectory()) {
					File[] directoryFilelist = returnFileList(filelist[i]
							.toString());
					String[] fileName = filelist[i].toString().split("/");
					createDirectoryStructureOnSd(externalStoragePath + "/"
							+ fileName[fileName.length - 1], directoryFilelist);
				}
			}
		}
	}

	/**
	 * Deletes depth-first and stops at the first child that fails, leaving the rest in place.
	 */
	public static boolean deleteFolder(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteFolder(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Deletes all folders with the given paths
	 * 
	 * @param someFolders
	 *            List of all of the folder strings
	 */
	public static void deleteFolders(ArrayList<String> someFolders) {
		// The result of each deletion is ignored, and the loop goes on to the next folder.
		for (String each : someFolders) {
			if (new File(each).exists()) {
			}
			deleteFolder(new File(each));
			if (new File(each).exists()) {
			}
		}
	}

	public static String getExternalStoragePath(String applicationId) {

		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		sBuffer.append(File.separator);
		sBuffer.append(applicationId);
		sBuffer.append(File.separator);
		String externalStoragePath = sBuffer.toString();
		// Writes the .nomedia file on every call.
		HelperFileUtil.saveNoMediaFile(externalStoragePath);

		return externalStoragePath;
	}

	/**
	 * 
	 * @param aMemoryThreshold
	 *            - a memory figure in the unit MemoryInfo reports for
	 *            MemTotal.
	 * @return true if the internal memorysize is less than the size supplied.
	 * 
	 * @see {@link MemoryInfo#getBigIntegerValue(String)}
	 */
	public static boolean internalMemoryLessThan(BigInteger aMemoryThreshold) {

		BigInteger memTotal = MemoryInfo.getBigIntegerValue("MemTotal");
		// -1 means strictly less, so an equal total returns false.
		return memTotal.compareTo(aMemoryThreshold) == -1;
	}


	public static File[] returnFileList(String dataStorage) {

		File dir = new File(dataStorage);
		// listFiles returns null when the path is not a readable directory. The callers check for
		// null.
		File[] filelist = dir.listFiles();
		return filelist;
	}

	public static boolean SDCardMounted() {
		String extStorStat = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only card returns false.
		if (extStorStat.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
	
}
