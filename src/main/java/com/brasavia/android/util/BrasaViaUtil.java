/*
 * Collects static helpers used across the app: unpacking zip archives into their folder, moving
 * the stored volume files from internal storage to external storage, resetting PDF page rotation,
 * hashing the device ID with MD5, and measuring the screen and the heap. Most helpers read shared
 * state from the BrasaVia singleton, such as its data storage path, user settings and screen size.
 * moveToSd also rewrites that path. moveToSd must copy the files before it saves the SD setting,
 * because copyFilesToSd returns at once when that setting already reads SD.
 */
package com.brasavia.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.RSSActivity;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BrasaViaUtil {

	static final int BUFFER = 1024;

	/**
	 * Creates the parent folders of dst first. The streams are closed whether or not writeFile
	 * returns normally.
	 */
	public static void copy(File src, File dst) throws IOException {
		(new File(dst.getParent())).mkdirs();
		// The input stream is opened before the try, so a missing source throws before anything
		// needs closing; the nested finally closes fos even when closing fis throws.
		FileInputStream fis = new FileInputStream(src);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dst);
			HelperFileUtil.writeFile(fis, fos);
		} finally {
			try {
				fis.close();
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		}
	}

	/**
	 * Recursively mirrors filelist into externalStoragePath, one directory level per call, naming
	 * each target after the last path segment; because the method is synchronized, two copies
	 * cannot run at once.
	 */
	private static synchronized void copyFilesToSd(String externalStoragePath,
			File[] filelist) {
		// Once the storage setting reads SD the files count as moved, so the whole copy is
		// skipped.
		if (BrasaVia.getInstance().userSettings.readSetting("datastorage")
				.equalsIgnoreCase("SD")) {
			return;
		}
		if (filelist != null) {
			FileInputStream fis = null;
			FileOutputStream fos = null;
			for (int i = 0; i < filelist.length; i++) {
				try {
					if (filelist[i].isDirectory()) {
						File[] directoryFilelist = StorageUtils
								.returnFileList(filelist[i].toString());
						String[] fileName = filelist[i].toString().split("/");
						copyFilesToSd(externalStoragePath + "/"
								+ fileName[fileName.length - 1],
								directoryFilelist);
					} else {
						File currentFile = filelist[i];
						
						// .db files are neither copied nor deleted, so they stay in the old data
						// storage.
						if(currentFile.toString().endsWith(".db")){
							continue;
						}

						String[] fileName = currentFile.toString().split("/");

						File outputFile = new File(externalStoragePath + "/"
								+ fileName[fileName.length - 1]);
						File inputFile = new File(currentFile.toString());

						// Each file is copied before its source is removed, so a copy that throws
						// leaves the source in place.
						fis = new FileInputStream(currentFile);
						fos = new FileOutputStream(outputFile);
						HelperFileUtil.writeFile(fis, fos);
						fis.close();
						fos.close();

						if (!currentFile.toString().endsWith("low.jpg")) { // Delete
																			// only
																			// the
																			// full
																			// image
																			// since
																			// low
																			// res
																			// image
																			// is
																			// needed
																			// to
																			// be
																			// present
																			// at
																			// startup.
							inputFile.delete();
						} else {
							// Create a symbolic link instead of saving the same
							// file in two locations.
							HelperFileUtil.makeSymLink(
									currentFile.toString(),
									outputFile.toString());
						}
					}
				} catch (Exception e) {
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the entry named exactly pagetext.pdf into the archive's own folder and replaces any
	 * file of that name; for example, /v/1/archive.zip yields /v/1/pagetext.pdf.
	 */
	static void extractPdfFromZip(String archive) {
		ZipEntry entry;
		ZipFile zipfile;
		try {
			zipfile = new ZipFile(archive);
			Enumeration<?> e = zipfile.entries();
			// Every entry is checked.
			while (e.hasMoreElements()) {
				entry = (ZipEntry) e.nextElement();
				if (entry.getName().compareTo("pagetext.pdf") == 0) {
					String folder = archive.substring(0,
							archive.lastIndexOf("/") + 1);
					try {
						HelperFileUtil.writeFile(new BufferedInputStream(
								zipfile.getInputStream(entry)), new BufferedOutputStream(
								new FileOutputStream(folder + entry.getName()),
								2048));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			zipfile.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static HashMap<String, String> fetchParams(String url) {
		// Takes everything after the first '?'; with no '?' indexOf gives -1, so the whole url is
		// parsed, and "a=1&b=2" is used as it is.
		String stringParams = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(stringParams);
		return params;
	}

	/**
	 * Extracts all entries of the zip file into its folder, links them into
	 * the local storage when it differs from the data storage, then deletes
	 * the zip file.
	 * @param path
	 * @param dataStorage
	 * @param localStorage
	 * @return the names of the entries, or null on error
	 */
	public static ArrayList<String> getFileListAndExtractAll(String path, String dataStorage, String localStorage) {
		ArrayList<String> toRet = new ArrayList<String>();
		File f = new File(path);
		BufferedOutputStream bos;
		ZipFile z = null;
		ZipEntry entry;
		try {
			if (f.exists()) {
				z = new ZipFile(path);
				String fileName;
				Enumeration<?> e = z.entries();

				while (e.hasMoreElements()) {
					entry = (ZipEntry) e.nextElement();
					// folder keeps its trailing slash, so /sd/app/vol/archive.zip gives
					// /sd/app/vol/ and entry names append directly.
					String folder = path.substring(0, path.lastIndexOf("/") + 1);
					fileName = folder + entry.getName();
					// Entries whose names resolve outside the archive's folder, such as ../x, are
					// skipped and left out of the list.
					if (!isInsideFolder(folder, fileName)) {
						continue;
					}
					// Directory entries only create folders and are not added to the returned
					// list.
					if (entry.isDirectory()) {
						new File(fileName).mkdirs();
						continue;
					}
					// Parents are created because a file entry can come before its directory
					// entry, or without one.
					File parent = new File(fileName).getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					toRet.add(entry.getName());

					bos = new BufferedOutputStream(new FileOutputStream(
							fileName));
					
					try {
						HelperFileUtil.writeFile(new BufferedInputStream(
								z.getInputStream(entry)), bos);
					} finally {
						try {
							bos.close();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
					
					// When the two roots differ, each file gets a link at the same relative spot
					// under localStorage; with dataStorage /sd/app/ and localStorage /data/app/,
					// /sd/app/vol/p.png maps to /data/app/vol/p.png.
					if(!dataStorage.equals(localStorage)) {
						String linkName = fileName.replace(dataStorage, localStorage);
						HelperFileUtil.makeSymLink(fileName, linkName);
					}
				}
				// The archive is deleted only after every entry is written; any exception keeps
				// the archive and returns null.
				z.close();
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (z != null) {
				try {
					z.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			toRet = null;
		}
		return toRet;
	}

	/**
	 * Canonical paths resolve .. and symbolic links before the comparison; the trailing separator
	 * stops /d/vol from accepting /d/vol2/x, and an empty folder means the current directory.
	 */
	private static boolean isInsideFolder(String folder, String fileName)
			throws IOException {
		String base = new File(folder.length() == 0 ? "." : folder)
				.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return new File(fileName).getCanonicalPath().startsWith(base);
	}

	/**
	 * gets the lun from the url
	 */
	public static String getLun(String url) {
		// The whole value, e.g. "?lun=12&p=1" gives "12".
		return fetchParams(url).get("lun");
	}

	/**
	 * Returns the md5 of the device's Android id and stores it in the
	 * paywall preferences if not yet present.
	 */
	public static String getMachineId() {
		// The hash is computed on every call and returned even when the preference step fails or a
		// different value is already stored.
		String toReturn = md5(Settings.Secure.getString(BrasaVia
				.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
		Log.d("D", "checkPaywallLogin in BrasaviaUtil with toReturn = "
				+ toReturn);
		SharedPreferences preferences = null;
		try {
			// The RSSActivity preferences are used when that instance exists; otherwise the
			// BrasaVia ones are used.
			if (RSSActivity.getInstance() != null) {
				preferences = RSSActivity.getInstance().getSharedPreferences(
						"ta_metered_paywall", Context.MODE_PRIVATE);
				Log.d("D", "machineIDDebug in Main");
			} else if (BrasaVia.getInstance() != null) {
				preferences = BrasaVia.getInstance().getSharedPreferences(
						"ta_metered_paywall", Context.MODE_PRIVATE);
				Log.d("D", "checkPaywallLogin in Brasavia");
			}
			// Only a missing key is written, so the first stored machine ID stays; apply writes to
			// disk asynchronously.
			if (preferences != null && !preferences.contains("ta_MACHINE_ID")) {
				preferences.edit().putString("ta_MACHINE_ID", toReturn).apply();
			} else if (preferences != null) {
				Log.d("D",
						"checkPaywallLogin doesn't contain "
								+ preferences.contains("ta_MACHINE_ID"));
			} else {
				Log.d("D", "checkPaywallLogin shared pref null");
			}
		} catch (Exception e) {
			Log.d("D", "checkPaywallLogin exception with e = " + e.getMessage());
		}

		return toReturn;
	}

	/**
	 * Returns 90 only for landscape; portrait and undefined orientations give 0, so isPortrait is
	 * true for anything that is not landscape.
	 */
	public static int getOrientation() {
		int orientation = 0;
		if (BrasaVia.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 90;

		}
		return orientation;
	}

	public static boolean isPortrait() {
		return getOrientation() == 0;
	}

	public static String manipulatePdf(String src) throws IOException,
			DocumentException {
		// Drops the last four characters, taking them as a .pdf suffix, so /v/pagetext.pdf becomes
		// /v/pagetext_rotated.pdf.
		String pathToUse = src.substring(0, src.length() - 4);
		pathToUse += ("_rotated.pdf");

		PdfReader reader = new PdfReader(src);
		int n = reader.getNumberOfPages();
		PdfDictionary page;
		// Pages are numbered from 1; setting ROTATE to 0 on each page dictionary changes the
		// reader, and the stamper writes those changes to the new file when it is closed.
		for (int i = 1; i <= n; i++) {
			page = reader.getPageN(i);
			page.put(PdfName.ROTATE, new PdfNumber(0));
		}
		PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(
				pathToUse));
		stamper.close();
		reader.close();
		return pathToUse;
	}

	public static String getPdfFileName(String fileName) {
		// replaceAll takes a regular expression, so the dot matches any character; /v/text.gif
		// becomes /v/pagetext.pdf.
		String returnName = fileName.replaceAll("text.gif", "pagetext.pdf");
		PdfReader pdfr = null;
		try {
			pdfr = new PdfReader(returnName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the rotation of page 1 is checked; if it is not 0, the name of an unrotated copy is
		// returned, and a failed copy falls back to the original name.
		if (pdfr != null && pdfr.getPageRotation(1) != 0) {
			try {
				returnName = manipulatePdf(returnName);
			} catch (Exception e) {
			}
		}
		if (pdfr != null) {
			pdfr.close();
		}
		return returnName;

	}

	public static String getPngFileName(String fileName) {
		return fileName.replaceAll("text.gif", "text.png");
	}

	public static boolean isMidResText(String imageName) {
		// matches must fit the whole string, so only a name equal to text.gif gives true, with any
		// character allowed in place of the dot.
		return imageName.matches("text.gif");
	}

	public static boolean haveAvailableHeap(int neededBytes) {
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		long freeHeap = rt.freeMemory();
		long currentHeapSize = rt.totalMemory();

		// Adds the room the heap can still grow by to the free space it already holds: max 64 MB,
		// total 40 MB and free 10 MB give 34 MB, which must exceed neededBytes.
		long maxHeapAvailable = maxMemory - currentHeapSize + freeHeap;

		if (maxHeapAvailable > neededBytes) {
			return true;
		}

		return false;
	}

	/**
	 * Get if device is tablet or isPhone
	 * 
	 * @return true if the screen diagonal is at least 6.5 inches
	 */
	public static boolean isTablet() {
		DisplayMetrics dm = BrasaVia.getInstance().getResources()
				.getDisplayMetrics();
		float x = 0, y = 0;
		// Pixels divided by dots per inch give inches per side; for example, 720/320 = 2.25 and
		// 1280/320 = 4 give a diagonal near 4.59, so the device is not a tablet.
		x = BrasaVia.getInstance().screenWidth / dm.xdpi;
		y = BrasaVia.getInstance().screenHeight / dm.ydpi;
		float diag_inches = (float) Math.sqrt((x * x) + (y * y));
		if (diag_inches >= 6.5) {
			return true;
		}
		return false;
	}

	/**
	 * Determines if the device is a 10 inch android tablet
	 * 
	 * @return true if the screen diagonal is at least 8.5 inches
	 */
	public static boolean isTenInchTablet() {
		DisplayMetrics dm = BrasaVia.getInstance().getResources()
				.getDisplayMetrics();
		float x = 0, y = 0;
		x = BrasaVia.getInstance().screenWidth / dm.xdpi;
		y = BrasaVia.getInstance().screenHeight / dm.ydpi;
		float diag_inches = (float) Math.sqrt((x * x) + (y * y));

		Log.d("D", "IS 10 INCH TABLET DEBUG WITH DIAG_INCH = " + diag_inches);
		if (diag_inches >= 8.5) {
			return true;
		}
		return false;
	}

	public final static String md5(final String s) {

		try {
			// Create MD5 Hash
			if(s == null || s.length() == 0)
				return "";
			
			// Null or empty input has already returned an empty string; getBytes uses the platform
			// default charset.
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF makes each byte 0 to 255, and padding keeps two digits per
				// byte, so 16 digest bytes give 32 characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void moveToSd() {

		// The new volume folder is <external root>/<applicationId>/newsmemvol/.
		final String externalStoragePath = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator
				+ BrasaVia.getInstance().applicationId
				+ File.separator + "newsmemvol/";
		final String dataStorage = BrasaVia.getInstance().dataStorage
				+ "/newsmemvol/";
		File[] filelist = StorageUtils.returnFileList(dataStorage);

		StorageUtils.createDirectoryStructureOnSd(externalStoragePath, filelist);
		copyFilesToSd(externalStoragePath, filelist);

		// dataStorage is switched only after copying, and it points at the application folder with
		// a trailing separator, not at newsmemvol.
		BrasaVia.getInstance().dataStorage = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator
						+ BrasaVia.getInstance().applicationId
						+ File.separator).getAbsolutePath()
				+ File.separator;

		HelperFileUtil.saveNoMediaFile(externalStoragePath);
		BrasaVia.getInstance().userSettings.saveSetting("datastorage", "SD");

		// Hiding the progress dialog is posted to the web view so it runs on that view's thread.
		BrasaVia.getInstance().myWebView.post(new Runnable() {
			@Override
			public void run() {
				BrasaVia.getInstance()._progressDialog.hide();
			}
		});
	}

	/**
	 * Determines if pagetext.pdf is in the archive.zip next to the given file
	 * @param fileName
	 * @return true if the archive exists and contains pagetext.pdf
	 * @throws IOException
	 */
	public static boolean  pagetextPdfIsInZip(String fileName) throws IOException {
		ZipEntry entry = null;
		ZipFile zipfile;
		// The archive is looked up beside fileName, so /v/1/page.gif checks /v/1/archive.zip; a
		// missing archive gives false.
		String archive = fileName.substring(0,
				fileName.lastIndexOf("/") + 1)
				+ "archive.zip";
		boolean result = false;
		if (new File(archive).exists()) {
			zipfile = new ZipFile(archive);
			entry = zipfile.getEntry("pagetext.pdf");
			zipfile.close();
		}

		return entry != null ? true : result;
	}

}
