/*
 * Background thread that takes a URL with query parameters and downloads a zip into data storage.
 * The download is skipped when the local file's modification time equals the given server
 * timestamp. Downloads are tried up to three times, and the file is then stamped with that
 * timestamp. The page's xc_ JavaScript callbacks get the lun id and an error flag, unless
 * haltJSConfirm is set.
 */
package com.brasavia.android;

import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class LoadZippedFullPageThread extends Thread {

	public String url;

	public LoadZippedFullPageThread(String inUrl) {
		url = inUrl;
	}

	@Override
	public void run() {
		
		// Without a "?" indexOf returns -1, so the whole URL is parsed as parameters.
		String stringParams = url.substring(url.indexOf("?")+1);
		HashMap<String, String> params = StringUtils.getParams(stringParams);
		String toLoad = params.get("toLoad");
		String localUrl = params.get("localUrl");						
		String lun = params.get("lun");
		String type = params.get("type");
		// Seconds become milliseconds as text, e.g. "1500" to "1500000"; a missing value gives
		// "null000", parsing fails and the time stays 0.
		String timestamp = params.get("timestamp") + "000";
		long longTimestamp = 0;
		try {
			longTimestamp = Long.parseLong(timestamp);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// The path uses the still-encoded localUrl minus its first character, plus the type, e.g.
		// "/a/b.zip" and "text" give "a/b.ziptext".
		String saveToFile = BrasaVia.getInstance().dataStorage + localUrl.substring(1) + type;
		
		// A path resolving outside data storage is reported as an error without downloading.
		if (!isInsideFolder(BrasaVia.getInstance().dataStorage, saveToFile)) {
			if (!BrasaVia.getInstance().haltJSConfirm) {
				final String javascriptCall = String.format("xc_msg_process_finished('%s',%s); xc_ajax_process_finished('%s',%s);", lun, "false", lun, "true");
				BrasaVia.executeJavascript(javascriptCall);
			}
			return;
		}
		
		File saveToFileF = new File(saveToFile);
		
		// skip the download when the local zip is already up to date
		if (!BrasaVia.getInstance().haltJSConfirm && saveToFileF.exists() && saveToFileF.lastModified() == longTimestamp) {			
			
			final String javascriptCall = String.format("xc_msg_process_finished('%s',%s); xc_ajax_process_finished('%s',%s);", lun, "false", lun, "false");
			BrasaVia.executeJavascript(javascriptCall);
			
		} else {
			toLoad = StringUtils.decode(toLoad);
			localUrl = StringUtils.decode(localUrl);
			
			String localFile = "";
			
			boolean foundEntry = false;
			
			// Only "text" can count as already present, either as the saved file or as a PDF entry
			// in the page zip; for other types localFile is empty, so a download always follows.
			if (type.compareTo("text") == 0) {
				localFile = saveToFile;
				try {
					String pageZip = BrasaVia.getInstance().dataStorage + localUrl.substring(1);
					foundEntry = isInsideFolder(BrasaVia.getInstance().dataStorage, pageZip) && BrasaViaUtil.pagetextPdfIsInZip(pageZip);
				} catch (IOException e) {
					foundEntry = false;
					e.printStackTrace();
				}
			}
					
			File fileF = new File(localFile);
			
			String error = "false";
					
			if (!fileF.exists() && !foundEntry) {
				// continue jumps to the loop test after finally reloads the file list, so up to
				// three attempts run until the zip lists entries.
				int retry = 3;
				String missingFilesZip = saveToFile;
				ArrayList<String> missingFiles = null;
				do {
					try {
						WebUtil.saveUrl(missingFilesZip, toLoad, BrasaVia.getInstance().localTempFolder);
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					} finally {
						missingFiles = HelperFileUtil.getFileList(missingFilesZip);
					}
				} while ((missingFiles == null || missingFiles.size() == 0) && --retry > 0);
				
				// Error is reported when the zip still lists nothing or was never written.
				if ((missingFiles == null || missingFiles.size() == 0) || !saveToFileF.exists()) {
					error = "true";
				}
			}
			// stamp the local zip with the server timestamp
			if (saveToFileF.exists() && longTimestamp > 0) {
				// Stamping with the server time is what lets the next run's equality check skip
				// the download.
				saveToFileF.setLastModified(longTimestamp);

			}
			if (!BrasaVia.getInstance().haltJSConfirm) {
				final String javascriptCall = String.format("xc_msg_process_finished('%s',%s); xc_ajax_process_finished('%s',%s);", lun, "false", lun, error);
				BrasaVia.executeJavascript(javascriptCall);
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links; the added separator keeps "/data/x2" from counting
	 * as inside "/data/x", and any IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
